/*
 * Carries out tag access for an ISO 18000-6C tag handle on a DriverM60 reader by running filtered
 * inventory rounds. Access dispatches on the access code: code 20 reads memory through an
 * inventory read, and codes 21 to 23 attach the access to the inventory so that each selected tag
 * performs it. Both paths hold the reader's m_syncLock for the whole exchange. Both build a Select
 * whose mask is the handle's stored EPC from its fifth byte on, run one inventory per configured
 * access antenna, and accept only reports whose EPC carries that same mask. ParseParseTagReport
 * turns each report into EPC and data byte arrays.
 */
package com.milerio.spec.m60;

import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecRead;
import com.milerio.l0.L0_ISO180006C_PICC_HANDLE;
import com.milerio.l0.L0_ISO18000_6C_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverM60;
import com.milerio.spec.ISO18000p6CTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.Vector;

public class M60_PICC_ISO18000_6C extends L0_ISO18000_6C_PICC {
    /**
     * Timeout put into the stop trigger of each inventory round that the two access paths start.
     */
    private final int MAX_ACCESS_TIME=15000;

    /**
     * Returns a new instance on each call; nothing is cached.
     */
    public static M60_PICC_ISO18000_6C create()
    {
        M60_PICC_ISO18000_6C tag=new M60_PICC_ISO18000_6C();
        return  tag;
    }

    /**
     * Hands the connection to m_apl, which must be an M60_AIP_ISO180006C. With no m_apl it returns
     * -1 at once, and an m_apl of another type would throw ClassCastException.
     */
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut){
        int iret=0;
        M60_AIP_ISO180006C apl=null;
        apl=(M60_AIP_ISO180006C)m_apl;
        if(apl==null){
            iret=-1;
            return  iret;
        }
        iret = apl.Connect(this,Params,hOut);
        return iret;
    }

    /**
     * Does nothing and returns 0 for any handle, null included.
     */
    @Override
    public  int Disconnect(L0_PICC_HANDLE h)
    {
        return 0;
    }

    /**
     * Picks the operation by m_AccessCode. Code 20 runs an inventory read that returns the words
     * into the access object, and 21, 22 and 23 all run the access embedded in an inventory. Any
     * other code returns -22 without touching the reader.
     */
    @Override
    public  int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=0;
        switch((int)tagAccess.m_AccessCode)
        {

            case 20:
                iret=InventoryReadCmd(h,tagAccess);
                break;

            case 21:
                iret=InventoryWithEmbeddedCmd(h,tagAccess);
                break;

            case 22:
                iret=InventoryWithEmbeddedCmd(h,tagAccess);
                break;

            case 23:
                iret=InventoryWithEmbeddedCmd(h,tagAccess);
                break;

            default:
                return -22;

        }
        return iret;
    }

    /**
     * Copies the EPC and the read data out of one inventory report into the caller's buffers. Each
     * one-element length array carries the buffer capacity in and the bytes written out, and it
     * keeps its input value when its flag bit is clear. Returns false for a null report or one
     * whose m_AIPType is not 4. Only flag bits 0x01 (EPC) and 0x20 (tag data) fill anything, and a
     * report with no flags has 0x01 set on it.
     */
    private boolean ParseParseTagReport(TagDataReport p,byte[] epc,int[] epcLen,byte[] tagdata,int[] tadataLen)
    {
        int ncopy = 0;
        // A report of another TagDataReport subtype throws ClassCastException here; null passes
        // the cast and is rejected next.
        ISO18000p6CTagDataReport ptdr=(ISO18000p6CTagDataReport)p;
        if(ptdr==null)
            return false;
        if(ptdr.m_AIPType!=4L) {
            return false;
        }
        // no flags set: report at least the EPC
        if(ptdr.m_metaFlags==0)
            ptdr.m_metaFlags |= 1;

        if((ptdr.m_metaFlags&1)!=0)
        {
            // Rounds the bit count up to whole bytes and clamps it to the capacity. For example,
            // 96 bits give 12 bytes and 100 bits give (100+7)/8 = 13, but with a capacity of 8
            // only 8 are copied.
            ncopy = (ptdr.m_bitsLen+7)/8;
            if(ncopy>epcLen[0])
                ncopy = epcLen[0];
            System.arraycopy(ptdr.m_epc.GetReadtableBuffer(),0,epc,0,ncopy);
            epcLen[0] = ncopy;
        }
        if((ptdr.m_metaFlags&2)!=0)
        {

        }

        if((ptdr.m_metaFlags&4)!=0)
        {

        }

        if((ptdr.m_metaFlags&8)!=0)
        {

        }
        if((ptdr.m_metaFlags&0x10)!=0)
        {

        }
        if((ptdr.m_metaFlags&0x20)!=0)
        {
            // Copies as much of the report's data buffer as fits. With an empty buffer nothing is
            // read and the output length becomes 0.
            ncopy = ptdr.m_tagData.getBufferLen();
            if(ncopy>tadataLen[0])
                ncopy = tadataLen[0];

            if(ncopy>0)
            {
                ptdr.m_tagData.ReadData(tagdata,ncopy);
            }
            tadataLen[0] = ncopy;
        }
        return true;
    }

    /**
     * Reads tag memory by inventorying with a Select on the handle's EPC and an inventory read of
     * pAccess's bank, word pointer and word count, then stores the data of the first matching
     * report in pAccess.m_WordData. Returns -3 for null inputs or a handle with no reader, and -6
     * when the parameter object can't be made or the stored EPC has 4 or fewer bytes. A reader
     * error code is returned as is; otherwise the result is 0 on a match with data and -1 when
     * nothing matches.
     */
    private int InventoryReadCmd(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        int iret = -1, i=0;
        DriverM60 pT=null;
        ISO180006C_TA_SpecRead pAccess = null;
        SpecInvenParamSet mInvenParam = new SpecInvenParamSet();
        SpecAIPInvenParamISO180006C iso180006cparam = null;
        L0_ISO180006C_PICC_HANDLE picc = null;
        // Holds up to 251 mask bytes, so the stored EPC can be at most 255 bytes long for the copy
        // below.
        byte[] m_maskBits = new byte[256 - 5];
        int  m_maskBitsLen=0;
        int m_maskByteLen=0;
        // Up to 64 antenna IDs are taken from mAccessAntennas; later entries are ignored, which
        // also keeps the byte counter within range.
        byte[] mAntennasId = new byte[64];
        byte mAntennasCnt = 0;
        boolean isSuccess=false;
        int idx=0;
        byte[] pCurrentAntID=null;

        if(h==null || tagAccess==null) {
            iret=-3;
            return iret;
        }
        pAccess = (ISO180006C_TA_SpecRead)tagAccess;
        picc = (L0_ISO180006C_PICC_HANDLE)h;
        pT=(DriverM60) h.m_reader;
        if(pT==null) {
            iret=-3;
            return iret;
        }

        // Held until every return below, so other users of this reader wait for the whole
        // multi-antenna search. Each early return unlocks it first.
        pT.m_syncLock.lock();
        //stop trigger
        mInvenParam.m_StopTrigger.m_enable=true;
        mInvenParam.m_StopTrigger.m_triggerType=3;
        mInvenParam.m_StopTrigger.m_timeout=MAX_ACCESS_TIME;
        mInvenParam.m_StopTrigger.m_triggerValue=0;

        iso180006cparam = SpecAIPInvenParamISO180006C.create();
        if(iso180006cparam==null) {
            iret=-6;
            pT.m_syncLock.unlock();
            return iret;
        }

        if(picc.m_epc_len<=4){
            iret=-6;
            pT.m_syncLock.unlock();

            return iret;
        }

        // select mask is the stored EPC without its 4 leading bytes
        m_maskByteLen = picc.m_epc_len-4;
        // For a 16-byte stored EPC the mask is bytes 4 to 15, that is 12 bytes or 96 bits.
        System.arraycopy(picc.m_epc,4,m_maskBits,0,m_maskByteLen);
        m_maskBitsLen = m_maskByteLen*8;
        iso180006cparam.m_enSelectParam=false ;
        iso180006cparam.m_enInventoryRead=false;
        iso180006cparam.m_enMetaData=false;

        iso180006cparam.m_protoParam.m_selType=0;
        iso180006cparam.m_protoParam.m_session=0;
        iso180006cparam.m_protoParam.m_Target=0;
        iso180006cparam.m_protoParam.m_Q=0;

        //custom select
        iso180006cparam.m_enSelectParam=true;
        iso180006cparam.m_selectParam.m_target=4;
        iso180006cparam.m_selectParam.m_action=0;
        iso180006cparam.m_selectParam.m_memBank=1;
        // The pointer is in bits: 32 bits equal the 4 skipped bytes, so the mask lines up with the
        // part of the bank that follows them. Bank 1 is the EPC bank in ISO 18000-6C.
        iso180006cparam.m_selectParam.m_pointer=32L;
        iso180006cparam.m_selectParam.m_maskBits.WriteData(m_maskBits,0,m_maskByteLen);
        iso180006cparam.m_selectParam.m_maskBitsLen = m_maskBitsLen;
        iso180006cparam.m_selectParam.m_truncate=0;

        //inventory read
        iso180006cparam.m_enInventoryRead=true;
        iso180006cparam.m_readParam.m_MemBank=(byte)pAccess.m_MemBank;
        iso180006cparam.m_readParam.m_WordPtr=pAccess.m_WordPtr;
        iso180006cparam.m_readParam.m_WordCount=pAccess.m_WordCount;


        //meta data
        //report epc and tag data
        iso180006cparam.m_enMetaData=true;
        // 33 is 0x21, the two flags ParseParseTagReport copies out: 0x01 for the EPC and 0x20 for
        // the read data.
        iso180006cparam.m_metaDataOption=33L;

        //sec param
        iso180006cparam.m_accessPwd=picc.m_accessPwb;
        mInvenParam.AddAirProtocol(iso180006cparam);

        for(i=0;i<pT.mAccessAntennas.size()&&i<mAntennasId.length;i++)
        {
            mAntennasId[i]=pT.mAccessAntennas.get(i).byteValue();
            mAntennasCnt++;
        }
        pCurrentAntID=null;
        // Runs one inventory per antenna in list order and stops after the round that yields a
        // match. With an empty antenna list it runs a single inventory with count 0 and no antenna
        // ID, and ++idx then gives 1 >= 0, which ends the loop.
        for(;;)
        {
            Vector<TagDataReport> report=new Vector<>();
            // Reached only when a match broke the report loop while antennas remained, so no
            // further round is started.
            if(isSuccess) {
                break;
            }
            if(mAntennasCnt>0)
            {
                if(pCurrentAntID==null)
                    pCurrentAntID=new byte[1];
                pCurrentAntID[0]=mAntennasId[idx];
            }
            iret=pT.CmdInventory(1,(byte)(pCurrentAntID==null?0:1),pCurrentAntID,mInvenParam,report);
            // -21 is handled like 0, so that round's reports are still checked. Any other nonzero
            // code ends the search and is returned.
            if(iret!=0&&iret!=-21){
                pT.m_syncLock.unlock();
                return iret;
            }

            for(i=0;i<report.size();i++)
            {
                // New buffers are made for each report because the parser reads the lengths as
                // capacities and overwrites them.
                byte[] epc=new byte[255];
                int[] epcLen=new int[1];
                byte[] tagdata=new byte[255];
                int[] tadataLen=new int[1];
                epcLen[0]=255;
                tadataLen[0]=tagdata.length;
                if(ParseParseTagReport(report.get(i),epc,epcLen,tagdata,tadataLen))
                {
                    // Each report's EPC is checked again against the mask. It must have more than
                    // 4 bytes and at least the mask length after them; for example, a 16-byte
                    // stored EPC needs reports of 16 bytes or more.
                    if(epcLen[0]<=4||epcLen[0]-4<m_maskByteLen)
                    {
                        continue;
                    }
                    // Mask bytes are compared from EPC offset 4, the same offset used to build the
                    // mask. Trailing EPC bytes beyond the mask are not checked.
                    boolean isMatch=true;
                    for(int y=0;y<m_maskByteLen;y++)
                    {
                        if(epc[4+y]!=m_maskBits[y])
                            isMatch=false;
                    }
                    if(!isMatch)
                        continue;
                    // A matching tag that returned no data doesn't count, and the search goes on
                    // with later reports and antennas.
                    if(tadataLen[0]>0)
                    {
                        pAccess.m_WordData.WriteData(tagdata,0,tadataLen[0]);
                        isSuccess=true;
                        break;
                    }
                }
            }
            if(++idx>=mAntennasCnt)
                break;
        }

        if(isSuccess)
            iret=0;
        else
            iret=-1;

        pT.m_syncLock.unlock();

        return iret;
    }


    /**
     * Runs tagAccess inside the inventory so that each tag passing the Select performs it.
     * Succeeds when a report with a matching EPC carries a result for the same access code with
     * error code 0. Unlike the read path, it returns -3 for a stored EPC of 4 or fewer bytes,
     * requests only the EPC as metadata, and leaves the antenna loop directly on success.
     */
    private int InventoryWithEmbeddedCmd(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        int iret=-1,i=0;
        DriverM60 pT=null;
        SpecInvenParamSet mInvenParam = new SpecInvenParamSet();
        SpecAIPInvenParamISO180006C iso180006cparam = null;
        L0_ISO180006C_PICC_HANDLE picc = null;
        byte[] m_maskBits = new byte[256 - 5];
        int  m_maskBitsLen=0;
        int m_maskByteLen=0;
        byte[] mAntennasId = new byte[64];
        byte mAntennasCnt = 0;
        boolean isSuccess=false;
        int idx=0;
        byte[] pCurrentAntID=null;

        if(h==null || tagAccess==null) {
            iret=-3;
            return iret;
        }

        picc = (L0_ISO180006C_PICC_HANDLE)h;
        pT=(DriverM60) h.m_reader;
        if(pT==null) {
            iret=-3;
            return iret;
        }

        pT.m_syncLock.lock();
        //stop trigger
        mInvenParam.m_StopTrigger.m_enable=true;
        mInvenParam.m_StopTrigger.m_triggerType=3;
        mInvenParam.m_StopTrigger.m_timeout=MAX_ACCESS_TIME;
        mInvenParam.m_StopTrigger.m_triggerValue=0;

        iso180006cparam = SpecAIPInvenParamISO180006C.create();
        if(iso180006cparam==null) {
            iret=-6;
            pT.m_syncLock.unlock();
            return iret;
        }

        if(picc.m_epc_len<=4){
            iret=-3;
            pT.m_syncLock.unlock();
            return iret;
        }

        // select mask is the stored EPC without its 4 leading bytes
        m_maskByteLen = picc.m_epc_len-4;
        m_maskBitsLen = m_maskByteLen*8;
        System.arraycopy(picc.m_epc,4,m_maskBits,0,m_maskByteLen);

        iso180006cparam.m_enSelectParam=false ;
        iso180006cparam.m_enInventoryRead=false;
        iso180006cparam.m_enMetaData=false;

        iso180006cparam.m_protoParam.m_selType=0;
        iso180006cparam.m_protoParam.m_session=0;
        iso180006cparam.m_protoParam.m_Target=0;
        iso180006cparam.m_protoParam.m_Q=0;

        //custom select
        iso180006cparam.m_enSelectParam=true;
        iso180006cparam.m_selectParam.m_target=4;
        iso180006cparam.m_selectParam.m_action=0;
        iso180006cparam.m_selectParam.m_memBank=1;
        iso180006cparam.m_selectParam.m_pointer=32L;
        iso180006cparam.m_selectParam.m_maskBits.WriteData(m_maskBits,0,m_maskByteLen);
        iso180006cparam.m_selectParam.m_maskBitsLen = m_maskBitsLen;
        iso180006cparam.m_selectParam.m_truncate=0;

        //meta data
        //report epc
        iso180006cparam.m_enMetaData=true;
        // Only the EPC is requested. The result of the embedded access comes with each report.
        iso180006cparam.m_metaDataOption=1L;

        //sec param
        iso180006cparam.m_accessPwd=picc.m_accessPwb;
        // The caller's access object itself goes into the parameter set, so its settings are what
        // each selected tag executes. The outcome is taken from the reports, not from this object.
        iso180006cparam.m_accessSet.AddTagAccess(tagAccess);
        mInvenParam.AddAirProtocol(iso180006cparam);

        for(i=0;i<pT.mAccessAntennas.size()&&i<mAntennasId.length;i++)
        {
            mAntennasId[i]=pT.mAccessAntennas.get(i).byteValue();
            mAntennasCnt++;
        }
        pCurrentAntID=null;
        for(;;)
        {
            Vector<TagDataReport> report=new Vector<>();
            if(mAntennasCnt>0)
            {

                if(pCurrentAntID==null)
                    pCurrentAntID=new byte[1];
                pCurrentAntID[0]=mAntennasId[idx];
            }
            // Same handling as the read path: 0 and -21 go on to the reports, and other codes
            // unlock and return.
            iret=pT.CmdInventory(1,(byte)(pCurrentAntID==null?0:1),pCurrentAntID,mInvenParam,report);
            if(iret!=0&&iret!=-21){
                pT.m_syncLock.unlock();
                return iret;
            }
            for(i=0;i<report.size();i++)
            {
                boolean isMatch=false;
                byte[] epc=new byte[255];
                int[] epcLen={255};
                byte[] tagdata=new byte[256];
                int[] tadataLen={tagdata.length};
                if(ParseParseTagReport(report.get(i),epc,epcLen,tagdata,tadataLen))
                {
                    if(epcLen[0]<=4||epcLen[0]-4<m_maskByteLen)
                    {
                        continue;
                    }
                    isMatch=true;
                    for(int y=0;y<m_maskByteLen;y++)
                    {
                        if(epc[4+y]!=m_maskBits[y])
                            isMatch=false;
                    }
                    if(!isMatch)
                        continue;
                    // The tag's result is the one that the report's access set decoded.
                    SpecTagAccess result=report.get(i).m_accessSet.GetTagAccessByOprCode(tagAccess.m_AccessCode);
                    // A report with no result for this code, or with a nonzero error code, is
                    // skipped and the search continues.
                    if(result!=null&&result.m_ErrorCode==0) {
                        isSuccess=true;
                        break;
                    }
                }
            }
            // Success ends the search at once; otherwise the next antenna is tried until the list
            // is used up. An empty list allows only the single round without an antenna ID.
            if(isSuccess||++idx>=mAntennasCnt)
                break;
        }
        if(isSuccess)
            iret=0;
        else
            iret=-1;
        pT.m_syncLock.unlock();
        return iret;
    }
}
