/*
 * Implements the ISO 18000-6C air protocol layer for the M60 reader. It turns inventory settings
 * into the reader's parameter block, parses each tag report the reader sends back, and creates a
 * tag handle for later operations. EncodeInvenParam writes a fixed basic block and an extend flags
 * byte, then only the optional sections whose flags are set, passing embedded write, lock and kill
 * commands to M60TagAccessTransform. DecodeInvenTagReport reads a 16-bit meta flag word and then
 * each flagged field in a fixed order. Before every read it checks both the buffer and the
 * remaining nSize, and it returns null on any shortfall.
 */
package com.milerio.spec.m60;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.l0.L0_APL_ISO18000_6C;
import com.milerio.l0.L0_ISO180006C_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.reader.DriverM60;
import com.milerio.spec.ISO18000p6CTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO180006C;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;
import com.milerio.utility.TypeEBV;

public class M60_AIP_ISO180006C extends L0_APL_ISO18000_6C
{
    /**
     * Bits of the basic parameter flag byte. EncodeInvenParam sets only Sel, Session, Target and
     * Q, so DR, M and TRext are never sent.
     */
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_DR      =       (byte) 0x01;
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_M       =        (byte)0x02;
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_TRext       =    (byte)0x04;
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Sel       =      (byte)0x08;
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Session     =    (byte)0x10;
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Target      =    (byte)0x20;
    final byte M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Q           =    (byte)0x40;

    /**
     * Extend option bits. The optional sections that follow are written in the order select,
     * inventory read, embedded commands, with the meta word first when META is set.
     */
    final byte  M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_META         =   (byte)0x01;
    final byte  M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_SELECT       =   (byte)0x02;
    final byte  M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_READ         =   (byte)0x04;
    final byte  M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_EMBEDDED     =   (byte)0x80;

    /**
     * Bit layout of the reader's meta word, used both to request fields and to test incoming
     * reports. It differs from m_metaDataOption and from the report's m_metaFlags; for example,
     * option bit 0x20 maps to TAGDATA 0x40 here.
     */
    final char  M60_I8000p6C_META_BIT_MASK_EPC        =     (char)0x01;
    final char  M60_I8000p6C_META_BIT_MASK_ANT        =     (char)0x02;
    final char  M60_I8000P6C_META_BIT_MASK_TIMESTAMP  =     (char)0x04;
    final char  M60_I8000P6C_META_BIT_MASK_FREQ       =     (char)0x08;
    final char  M60_I8000p6C_META_BIT_MASK_RSSI       =     (char)0x10;
    final char  M60_I8000p6C_META_BIT_MASK_READCNT    =     (char)0x20;
    final char  M60_I8000p6C_META_BIT_MASK_TAGDATA    =     (char)0x40;
    final char  M60_I8000p6C_META_BIT_MASK_EMBEDDED   =     (char)0x80;

    public static M60_AIP_ISO180006C create() {
        return new M60_AIP_ISO180006C();
    }

    /**
     * pSpec must be a SpecAIPInvenParamISO180006C or the cast throws. The method always returns 0.
     */
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binaryData) {
        TypeEBV ebv = new TypeEBV();

        SpecAIPInvenParamISO180006C iso180006c = (SpecAIPInvenParamISO180006C)pSpec;

        //// basic params
        byte basicPrmFlags = 0;
        basicPrmFlags |= M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Sel;
        basicPrmFlags |= M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Session;
        basicPrmFlags |= M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Target;
        basicPrmFlags |= M60_PROTOC_BASIC_PARAM_FLAG_BIT_MASK_Q;

        // The flag byte is followed by four values in flag bit order: select type, session, target
        // and Q.
        binaryData.WriteData(basicPrmFlags);

        binaryData.WriteData(iso180006c.m_protoParam.m_selType);
        binaryData.WriteData(iso180006c.m_protoParam.m_session);
        binaryData.WriteData(iso180006c.m_protoParam.m_Target);
        binaryData.WriteData(iso180006c.m_protoParam.m_Q);


        /////extend params
        /// Extend flags enable
        byte extendPrmFlags = 0;

        if (iso180006c.m_enMetaData) {
            extendPrmFlags |= M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_META;
        }
        if (iso180006c.m_enSelectParam) {
            extendPrmFlags |= M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_SELECT;
        }
        if (iso180006c.m_enInventoryRead) {
            extendPrmFlags |= M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_READ;
        }

        // The embedded bit depends on how many commands are in m_accessSet, not on a separate
        // switch.
        if (iso180006c.m_accessSet.GetCount() > 0) {
            extendPrmFlags |= M60_PROTOC_EXTEND_PARAM_OPT_BIT_MASK_EMBEDDED;
        }

        binaryData.WriteData(extendPrmFlags);

        if(iso180006c.m_enMetaData ) {
            char metaFlags = 0;
            // The antenna is always requested, so every report from this request carries a tx/rx
            // pair for the decoder to map.
            metaFlags |= M60_I8000p6C_META_BIT_MASK_ANT;

            // Option bits 0x01, 0x02, 0x04, 0x08, 0x10 and 0x20 become reader bits 0x01, 0x04,
            // 0x08, 0x10, 0x20 and 0x40. For example, option 0x09 gives 0x02 | 0x01 | 0x10 = 0x13.
            if ((iso180006c.m_metaDataOption & 0x01L)!= 0) {
                metaFlags |= M60_I8000p6C_META_BIT_MASK_EPC;
            }
            if ((iso180006c.m_metaDataOption & 0x20L)!= 0) {
                metaFlags |= M60_I8000p6C_META_BIT_MASK_TAGDATA;
            }
            if ((iso180006c.m_metaDataOption & 0x10L)!= 0) {
                metaFlags |= M60_I8000p6C_META_BIT_MASK_READCNT;
            }
            if ((iso180006c.m_metaDataOption & 0x08L)!= 0) {
                metaFlags |= M60_I8000p6C_META_BIT_MASK_RSSI;
            }
            if ((iso180006c.m_metaDataOption & 0x02L)!= 0) {
                metaFlags |= M60_I8000P6C_META_BIT_MASK_TIMESTAMP;
            }
            if ((iso180006c.m_metaDataOption & 0x04L)!= 0) {
                metaFlags |= M60_I8000P6C_META_BIT_MASK_FREQ;
            }

            binaryData.WriteData(metaFlags);
        }

        if (iso180006c.m_enSelectParam) {
            binaryData.WriteData(iso180006c.m_selectParam.m_target);
            binaryData.WriteData(iso180006c.m_selectParam.m_action);
            binaryData.WriteData(iso180006c.m_selectParam.m_memBank);
            // The select pointer is EBV encoded, so its width varies with its value.
            ebv.FromDWord(iso180006c.m_selectParam.m_pointer);
            binaryData.WriteData(ebv.m_value, 0, (int) ebv.m_len);
            binaryData.WriteData((byte)iso180006c.m_selectParam.m_maskBitsLen);
            binaryData.WriteData(iso180006c.m_selectParam.m_maskBits);
            binaryData.WriteData(iso180006c.m_selectParam.m_truncate);
        }

        // One access password is sent whenever inventory read or embedded commands are present,
        // and both of them share it.
        if (iso180006c.m_enInventoryRead || iso180006c.m_accessSet.GetCount()>0) {
            binaryData.WriteData((int)iso180006c.m_accessPwd);
        }

        if (iso180006c.m_enInventoryRead) {
            binaryData.WriteData(iso180006c.m_readParam.m_MemBank);
            ebv.FromDWord(iso180006c.m_readParam.m_WordPtr);
            binaryData.WriteData(ebv.m_value, 0, (int) ebv.m_len);
            binaryData.WriteData((byte) iso180006c.m_readParam.m_WordCount);
        }

        if (iso180006c.m_accessSet.GetCount() > 0) {
            // The command count is sent as a single byte ahead of the encoded commands.
            binaryData.WriteData((byte)iso180006c.m_accessSet.GetCount());

            M60TagAccessTransform M60transform = new M60TagAccessTransform();
            SpecTagAccess p = iso180006c.m_accessSet.m_TagAccessList;
            while(p!= null) {
                // Each command is encoded into a fresh packet and appended. An unrecognised access
                // code appends nothing but is still included in the count byte written above.
                BufferPack tagPacket = new BufferPack(256);
                M60transform.Transform(p, tagPacket);
                binaryData.WriteData(tagPacket);
                p = (SpecTagAccess) p.m_next;
            }
        }

        return 0;
    }

    /**
     * nSize is the byte length of this report. Any field that is short in the buffer or in nSize
     * makes the method return null, leaving the bytes already read consumed.
     */
    public TagDataReport DecodeInvenTagReport(BufferPack reportdata, long nSize) {
        BufferPack id = new BufferPack(128);
        ISO18000p6CTagDataReport pTagReport = ISO18000p6CTagDataReport.create();
        if (pTagReport == null) {
            return null;
        }

        if (nSize<2 || reportdata.readable_length() < 2) {
            return null;
        }

        char metaFlags;
        pTagReport.m_metaFlags = 0;
        UINT16 metaFlagsTmp = new UINT16((char)0);
        reportdata.ReadData(metaFlagsTmp);
        metaFlags = metaFlagsTmp.getValue();
        nSize -= 2;

        // A zero meta word is treated as a report that carries only the EPC.
        if(metaFlags == 0) {
            metaFlags |= M60_I8000p6C_META_BIT_MASK_EPC;
        }

        if ((metaFlags & M60_I8000p6C_META_BIT_MASK_EPC) != 0) {
            if(reportdata.readable_length() < 2 || nSize < 2) {
                return null;
            }
            char epcBitsLen, epclen;
            UINT16 epcBitsLenTmp = new UINT16((char)0);

            reportdata.ReadData(epcBitsLenTmp);
            epcBitsLen = epcBitsLenTmp.getValue();
            nSize -= 2;

            // Bits are rounded up to whole bytes: 96 bits gives 12 bytes and 100 bits gives 13.
            epclen = (char)((epcBitsLen+7) / 8);
            if(reportdata.readable_length() < epclen || nSize < epclen) {
                return null;
            }
            byte[] epcData = new byte[epclen];

            pTagReport.m_bitsLen = epcBitsLen;
            reportdata.ReadData(epcData,epclen);

            pTagReport.m_epc.WriteData(epcData,0,epclen);
            nSize -= epclen;

            id.WriteData(epcData,0,epclen);

            // The report's m_metaFlags has its own layout: 0x01 EPC, 0x02 timestamp, 0x04
            // frequency, 0x08 RSSI, 0x10 read count and 0x20 tag data. The antenna sets no bit.
            pTagReport.m_metaFlags|= 0x01;
        }

        if ((metaFlags & M60_I8000p6C_META_BIT_MASK_ANT) > 0) {
            if (reportdata.readable_length() < 2 || nSize < 2) {
                return null;
            }
            byte tx, rx;
            tx = reportdata.ReadData();
            rx = reportdata.ReadData();
            // m_AntID is the 1-based index of the first antenna whose tx and rx both match, or 0
            // if none does. m_reader must be a DriverM60.
            pTagReport.m_AntID = 0;
            DriverM60 reader = (DriverM60) m_reader;
            for (int i = 0; i < reader.GetAntennaInterfaceCount(); i ++) {
                if (reader.m_antennas[i].m_tx == tx && reader.m_antennas[i].m_rx == rx) {
                    pTagReport.m_AntID = i + 1;
                    break;
                }
            }
            nSize -= 2;
        }
        if ((metaFlags & M60_I8000P6C_META_BIT_MASK_TIMESTAMP)>0) {
            if (reportdata.readable_length() < 4 || nSize < 4) {
                return null;
            }
            UINT32 m_timeStamp = new UINT32(0);
            pTagReport.m_timeStamp = 0;
            reportdata.ReadData(m_timeStamp);
            pTagReport.m_timeStamp = m_timeStamp.getValue();
            nSize -= 4;
            pTagReport.m_metaFlags |= 0x02;
        }

        if ((metaFlags & M60_I8000P6C_META_BIT_MASK_FREQ)>0) {
            if (reportdata.readable_length() < 3 || nSize < 3) {
                return null;
            }
            byte[] tmp = new byte[3];
            pTagReport.m_freq = 0;
            reportdata.ReadData(tmp,3);
            // The three bytes are little-endian; for example, 0x20 0xA1 0x0D gives 0x0DA120 =
            // 893216.
            long ch1 = tmp[0]&0xff;
            long ch2 = tmp[1]&0xff;
            long ch3 = tmp[2]&0xff;
            pTagReport.m_freq = ch1|ch2<<8|ch3<<16;
            nSize -= 3;
            pTagReport.m_metaFlags|= 0x04;
        }

        if ((metaFlags & M60_I8000p6C_META_BIT_MASK_RSSI)>0) {
            if (reportdata.readable_length() < 1 || nSize < 1) {
                return null;
            }
            // RSSI is kept as the signed byte received, while the read count below is made
            // unsigned, so 0xFF becomes 255.
            pTagReport.m_RSSI = reportdata.ReadData();
            nSize -= 1;
            pTagReport.m_metaFlags |= 0x08;
        }

        if ((metaFlags & M60_I8000p6C_META_BIT_MASK_READCNT)>0) {
            if (reportdata.readable_length() < 1 || nSize < 1) {
                return null;
            }
            pTagReport.m_readCnt = reportdata.ReadData();
            if (pTagReport.m_readCnt < 0) {
                pTagReport.m_readCnt+=256;
            }
            nSize -= 1;
            pTagReport.m_metaFlags |= 0x10;
        }

        if ((metaFlags & M60_I8000p6C_META_BIT_MASK_TAGDATA)>0) {
            if (reportdata.readable_length() < 2 || nSize < 2) {
                return null;
            }
            char tagDataBitsLen, tagDataLen;
            UINT16 tagDataBitsLenTmp = new UINT16((char)0);

            reportdata.ReadData(tagDataBitsLenTmp);
            tagDataBitsLen = tagDataBitsLenTmp.getValue();
            nSize -= 2;

            // The bit count is divided by 8 without rounding up; for example, 64 bits gives 8
            // bytes.
            tagDataLen = (char)(tagDataBitsLen / 8);
            if(reportdata.readable_length() < tagDataLen || nSize < tagDataLen) {
                return null;
            }
            byte[] tagData = new byte[tagDataLen];

            reportdata.ReadData(tagData,tagDataLen);
            pTagReport.m_tagData.WriteData(tagData,0,tagDataLen);
            nSize -= tagDataLen;

            id.WriteData(tagData,0,tagDataLen);

            pTagReport.m_metaFlags|= 0x20;
        }

        if((metaFlags&M60_I8000p6C_META_BIT_MASK_EMBEDDED)>0) {
            TypeEBV ebv = new TypeEBV();
            // The embedded section starts with an EBV length. A malformed EBV returns null, and
            // nSize is reduced by the EBV's own size before it is compared with that length.
            if(!TypeEBV.ParseDWordEBV(reportdata,ebv)) {
                return null;
            }
            nSize -= ebv.m_len;
            long embLen = ebv.ToDWord();
            if (nSize < embLen || reportdata.readable_length() < embLen) {
                return null;
            }

            M60TagAccessTransform transform = new M60TagAccessTransform();
            // Parsed results are appended to the report's m_accessSet, reading at most embLen
            // bytes.
            transform.Transform(reportdata, pTagReport.m_accessSet, (int) embLen);
        }

        // The identifier is the hex form of the EPC bytes followed by the tag data bytes, and it
        // is empty when neither field was present.
        pTagReport.m_Identifier =  GFunction.encodeHexStr(id.GetBuffer(),id.getBufferLen());
        return pTagReport;

    }

    /**
     * Returns the constant 1 regardless of reader state.
     */
    public long GetHardId()
    {
        return 1;
    }

    /**
     * Params must be a SpecConnPrmsISO180006C; only a null value returns -3. The handle gets
     * m_epc_len bytes of EPC plus the access password, and is stored in hOut even when Create
     * returns null. Otherwise the result is 0.
     */
    public int Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut)
    {
        int iret = 0;

        SpecConnPrmsISO180006C iso18000p6cPrm = (SpecConnPrmsISO180006C) Params;
        if (iso18000p6cPrm == null)
        {
            iret = -3;
            return iret;
        }

        L0_ISO180006C_PICC_HANDLE h = L0_ISO180006C_PICC_HANDLE.Create();
        if (h != null)
        {
            h.m_picc = picc;
            System.arraycopy(iso18000p6cPrm.m_epc, 0, h.m_epc, 0, iso18000p6cPrm.m_epc_len);
            h.m_epc_len = iso18000p6cPrm.m_epc_len;

            h.m_accessPwb = iso18000p6cPrm.m_accessPwb;
        }

        hOut.setTagHandle(h);

        return iret;
    }


}
