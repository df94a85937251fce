/*
 * Converts ISO 18000-6C write, lock and kill requests to and from the byte form the M60 reader
 * uses for commands embedded in an inventory. Encoding writes one command byte followed by an EBV
 * length and that command's parameters. Decoding walks the reader's result records, each a command
 * byte, a status byte and, for read status, a length byte plus data, and adds one result object
 * per known command to a SpecTagAccessSet. Both directions rely on the same command byte fields.
 */
package com.milerio.spec.m60;

import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecKill;
import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecLock;
import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecWrite;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TypeEBV;

public class M60TagAccessTransform
{

    /**
     * These command bytes are written by the encoder and matched against each reply record's first
     * byte by the decoder.
     */
    private byte M60_EMBEDDED_CMD_WRITE      = (byte) 0x11;
    private byte M60_EMBEDDED_CMD_LOCK       = (byte) 0x12;
    private byte M60_EMBEDDED_CMD_KILL       = (byte) 0x13;

    /**
     * Only status 0 marks a failed command. Status 2 is the only one that is followed by a length
     * byte and data.
     */
    private byte M60_TAG_ACCESS_STA_FAIL = 0x00;
    private byte M60_TAG_ACCESS_STA_WRITE_SUCCESS = 0x01;
    private byte M60_TAG_ACCESS_STA_READ_SUCCESS = 0x02;


    /**
     * Access code 21 maps to write, 23 to lock and 22 to kill. A null access or any other code
     * writes nothing, so cmdPck stays as it was.
     */
    public void Transform(SpecTagAccess access, BufferPack cmdPck) {
        if (access == null) {
            return;
        }
        if (access.m_AccessCode == 21L){
            cmdPck.WriteData(M60_EMBEDDED_CMD_WRITE);
            EncodeCmdWriteReq(access, cmdPck);
        }
        else if (access.m_AccessCode == 23L){
            cmdPck.WriteData(M60_EMBEDDED_CMD_LOCK);
            EncodeCmdLockReq(access, cmdPck);
        }
        else if (access.m_AccessCode == 22L){
            cmdPck.WriteData(M60_EMBEDDED_CMD_KILL);
            EncodeCmdKillReq(access, cmdPck);
        }
    }

    /**
     * embCmdsLen is the byte budget of the embedded section, so reading stops at its end even when
     * pck holds more data. A record cut short by either limit ends parsing quietly, and results
     * already added to set stay there.
     */
    public void Transform(BufferPack pck, SpecTagAccessSet set, int embCmdsLen) {
        while(pck.readable_length() > 0 && embCmdsLen > 0) {
            if (pck.readable_length() < 2 || embCmdsLen < 2) {
                return;
            }
            int dlen = 0;
            BufferPack datas = new BufferPack(256);

            byte code = pck.ReadData();
            byte status = pck.ReadData();

            // The budget is charged for the two header bytes as well as for any data.
            embCmdsLen -= 2;

            if (status == M60_TAG_ACCESS_STA_READ_SUCCESS) {
                if (pck.readable_length() < 1 || embCmdsLen < 1) {
                    return ;
                }
                // The length byte arrives signed, so adding 256 restores it; for example 0xC8
                // reads as -56 and becomes 200.
                dlen = pck.ReadData();
                if (dlen < 0) {
                    dlen += 256;
                }
                embCmdsLen -= 1;

                if(pck.readable_length() < dlen || embCmdsLen < dlen) {
                    return ;
                }
                // The data bytes have to be consumed so that the next record starts at the right
                // offset. They are copied only into the local datas buffer.
                byte []raw = new byte[dlen];
                pck.ReadData(raw,dlen);
                datas.WriteData(raw,0,dlen);

                embCmdsLen -= dlen;
            }
            // An unknown command byte creates no result, but its bytes are already consumed, so
            // the loop moves on to the next record.
            if (code == M60_EMBEDDED_CMD_WRITE) {
                ISO180006C_TA_SpecWrite pCmdWrite = ISO180006C_TA_SpecWrite.Create();
                if (pCmdWrite != null) {
                    // Status 0 gives error code -1. Status 1 or 2 gives 0.
                    if (status == M60_TAG_ACCESS_STA_FAIL) {
                        pCmdWrite.m_ErrorCode = -1;
                    } else {
                        pCmdWrite.m_ErrorCode = 0;
                    }
                    set.AddTagAccess(pCmdWrite);
                }
            }
            else if (code == M60_EMBEDDED_CMD_LOCK) {
                ISO180006C_TA_SpecLock pCmdLock = ISO180006C_TA_SpecLock.Create();
                if (pCmdLock != null) {
                    if (status == M60_TAG_ACCESS_STA_FAIL) {
                        pCmdLock.m_ErrorCode = -1;
                    } else {
                        pCmdLock.m_ErrorCode = 0;
                    }
                    set.AddTagAccess(pCmdLock);
                }
            }
            else if (code == M60_EMBEDDED_CMD_KILL){
                ISO180006C_TA_SpecKill pCmdKill = ISO180006C_TA_SpecKill.Create();
                if (pCmdKill != null) {
                    if (status == M60_TAG_ACCESS_STA_FAIL) {
                        pCmdKill.m_ErrorCode = -1;
                    } else {
                        pCmdKill.m_ErrorCode = 0;
                    }
                    set.AddTagAccess(pCmdKill);
                }
            }
        }
    }


    /**
     * Writes an EBV parameter length, then the memory bank byte, the EBV word pointer, the word
     * count byte and the word data. For example, with a pointer whose EBV takes one byte and a
     * count of 2, prmLen = 1 + 1 + 1 + 4 = 7.
     */
    public void EncodeCmdWriteReq(SpecTagAccess access, BufferPack data)
    {
        TypeEBV ebv = new TypeEBV();
        TypeEBV ebv2 = new TypeEBV();
        ISO180006C_TA_SpecWrite pCmdWrite = (ISO180006C_TA_SpecWrite)access;
        if (pCmdWrite == null)
        {
            return;
        }
        long val = 1;

        ebv.FromDWord(pCmdWrite.m_WordPtr);
        long prmLen = val; /// 1 byte for Membank
        prmLen += ebv.m_len; ///the WordPtr.
        prmLen += 1;  //// 1 byte for WordCnt
        prmLen += pCmdWrite.m_WordCount*2; //// length of WordData.
        ebv2.FromDWord(prmLen);

        // The length comes before the fields, so its EBV is built from the totals computed above.
        data.WriteData(ebv2.m_value, 0, (int) ebv2.m_len);
        data.WriteData((byte) pCmdWrite.m_MemBank);
        data.WriteData(ebv.m_value,0,(int)ebv.m_len);
        // Only the low 8 bits of m_WordCount are sent, while prmLen above uses the full count.
        data.WriteData((byte)pCmdWrite.m_WordCount);
        data.WriteData(pCmdWrite.m_WordData);
    }

    /**
     * The declared parameter length is a constant 4, which has to equal the bytes written for
     * m_mask and m_action together.
     */
    public void EncodeCmdLockReq(SpecTagAccess pCmd, BufferPack data)
    {
        ISO180006C_TA_SpecLock  pCmdLock = (ISO180006C_TA_SpecLock) pCmd;
        if (pCmdLock == null)
        {
            return;
        }

        TypeEBV ebv = new TypeEBV() ;

        ebv.FromDWord(4);

        data.WriteData(ebv.m_value, 0, (int) ebv.m_len);

        data.WriteData(pCmdLock.m_mask);
        data.WriteData(pCmdLock.m_action);
    }

    /**
     * The declared length is a constant 5 and covers the password, narrowed to int before writing,
     * plus the rfu value that follows it.
     */
    public void EncodeCmdKillReq(SpecTagAccess pCmd, BufferPack data)
    {
        ISO180006C_TA_SpecKill  pCmdKill = (ISO180006C_TA_SpecKill) pCmd;
        if (pCmdKill == null)
        {
            return ;
        }

        TypeEBV ebv = new TypeEBV();

        ebv.FromDWord(5);

        data.WriteData(ebv.m_value, 0, (int) ebv.m_len);
        data.WriteData((int) (pCmdKill.password));
        data.WriteData( pCmdKill.rfu);
    }

}
