/*
 * Implements NTAG21x tag operations for the RL8000 reader. Connect and Disconnect go straight to
 * DriverRL8000 commands, while Access dispatches each SpecTagAccess to a Cmd method by its numeric
 * access code. Each Cmd method casts the access object to its concrete request type and encodes
 * the request fields into a fresh BufferPack. It then sends one Transceive through L0_APL with a
 * TAG_CMD_CODING value, checks the response length and decodes the reply into the same object's
 * response fields. Transceive errors pass through unchanged, and responses that are too short
 * yield -12.
 */
package com.milerio.spec.rl8000;

import com.milerio.basetype.UINT16;
import com.milerio.def.TAG_CMD_CODING;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_NTAG21x;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.tagaccess.NTAG21x_SpecAuthenticate;
import com.milerio.spec.tagaccess.NTAG21x_SpecGetVersion;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadCnt;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadMultiplePages;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadSig;
import com.milerio.spec.tagaccess.NTAG21x_SpecWriteMultiplePages;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNTAG21x extends L0_PICC_NTAG21x
{
    public static RL8600PiccNTAG21x create(){ return new RL8600PiccNTAG21x(); }

    @Override
    public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
    {
        // m_reader must be a DriverRL8000 and Params a SpecConnPrmsISO114443a; any other type
        // throws ClassCastException here.
        DriverRL8000 driver = (DriverRL8000)m_reader;

        return driver.CmdISO14443AConnect(this, (SpecConnPrmsISO114443a)Params,hOut);

    }

    @Override
    public  int 	Disconnect(L0_PICC_HANDLE h)
    {
        DriverRL8000 driver = (DriverRL8000)m_reader;
        // The handle must be the ISO 14443A connection handle created by Connect; only its
        // m_conn_id is needed to close the link.
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;
        return driver.CmdTagDisconnect(hTagConn.m_conn_id);
    }

    @Override
    public long GetHardId()
    {
        return 1L;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        // Codes 0 to 5 map to read pages, write pages, authenticate, get version, read counter and
        // read signature, and any other code leaves -3. The access object must be of the matching
        // NTAG21x_Spec subclass or the cast in the Cmd method fails.
        int		iret = -3;
        if( tagAccess.m_AccessCode == 2L)
        {
           iret = CmdAuthticate(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == 3L)
        {
            iret = CmdGetVersion(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == 4L)
        {
            iret = CmdReadCnt(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == 0L)
        {
            iret = CmdReadMultiplePages(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == 5L)
        {
            iret = CmdReadSig(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == 1L)
        {
            iret = CmdWriteMultiplePages(h,tagAccess);
        }

        return iret;
    }
    private void EncodeSpecReadMultiplePagesReq( NTAG21x_SpecReadMultiplePages p, BufferPack params)
    {
        // The read request is just the first page followed by the page count, with no data bytes.
        params.WriteData((char)p.m_reqPageStart );
        params.WriteData((char)p.m_reqPageNum);
    }
    public void EncodeSpecWriteMultiplePagesReq( NTAG21x_SpecWriteMultiplePages p, BufferPack params)
    {
        params.WriteData( (char)p.m_reqPageStart );
        params.WriteData( (char)p.m_reqPageNum );
        // 4 bytes per page
        byte[] pageData = new byte[(int)(p.m_reqPageNum*4)];
        if( pageData != null )
        {
            // For 3 pages this pulls 12 bytes from m_reqPageDataToWrite and appends them after the
            // start and count values, so that buffer is expected to hold the page bytes in order.
            p.m_reqPageDataToWrite.ReadData(pageData,(int)(p.m_reqPageNum*4));
            params.WriteData( pageData , 0,(int)(p.m_reqPageNum*4) );
        }
    }

    public void EncodeSpecAuthenticationReq(byte AuthKeySelect,NTAG21x_SpecAuthenticate p,BufferPack params)
    {
        // The key-select byte always goes first; the password follows as an int only when key
        // select is 0, so any other selection sends a single byte.
        params.WriteData(AuthKeySelect);
        if( AuthKeySelect == 0)
        {
            params.WriteData( (int)p.m_reqPwd );
        }
    }
    private int CmdReadMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        L0_APL apl = (L0_APL)m_apl;

        NTAG21x_SpecReadMultiplePages p = (NTAG21x_SpecReadMultiplePages)tagAccess;
        EncodeSpecReadMultiplePagesReq( p, params);

        int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_FASTREAD,params,result);
        if( iret != 0 )
        {
            return iret;
        }

        // No minimum length is checked here; whatever the reader returned is appended to
        // m_respPageData.
        p.m_respPageData.WriteData( result.GetReadtableBuffer(),0,result.readable_length());
        return 0;
    }
    private int CmdWriteMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        L0_APL apl = (L0_APL)m_apl;

        NTAG21x_SpecWriteMultiplePages p = (NTAG21x_SpecWriteMultiplePages)tagAccess;
        EncodeSpecWriteMultiplePagesReq( p, params);

        // A successful write returns 0, and the response buffer is never inspected.
        int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES,params,result);

        if( iret != 0 )
            return iret;

        return 0;
    }
    private int CmdAuthticate(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        DriverRL8000 driver = (DriverRL8000)m_reader;
        L0_APL apl = (L0_APL)m_apl;

        NTAG21x_SpecAuthenticate p = (NTAG21x_SpecAuthenticate)tagAccess;
        // The key selection comes from the driver's m_AuthKeySelect rather than from the access
        // object, so the value set on the shared driver at call time decides the request layout.
        EncodeSpecAuthenticationReq((byte) driver.m_AuthKeySelect, p,params);

        int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_PWDAUTH,params,result);
        if( iret != 0 )
        {
            return iret;
        }

        // response too short
        if( result.readable_length() < 2)
        {
            return -12;
        }

        // The first two response bytes are read as one UINT16 into m_respPack; any bytes beyond
        // two are ignored.
        UINT16 v = new UINT16((char)0);
        result.ReadData( v );
        p.m_respPack =v.getValue();
        return 0;
    }
    private int CmdGetVersion(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        L0_APL apl = (L0_APL)m_apl;

        NTAG21x_SpecGetVersion p = (NTAG21x_SpecGetVersion)tagAccess;

        int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_GETVERSION,params,result);
        if( iret != 0 )
        {
            return iret;
        }

        // At least 8 bytes are required; exactly 8 are copied into m_respVer and any extra bytes
        // are left unread.
        if( result.readable_length() < 8)
        {
            return -12;
        }

        result.ReadData( p.m_respVer , 8 );
        return 0;
    }
    private int CmdReadCnt(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        L0_APL apl = (L0_APL)m_apl;

        NTAG21x_SpecReadCnt p = (NTAG21x_SpecReadCnt)tagAccess;

        int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_READCNT,params,result);
        if( iret != 0 )
        {
            return iret;
        }

        if( result.readable_length() < 3)
        {
            return -12;
        }

        // 24-bit counter, least significant byte first
        p.m_respReadCnt = 0;
        byte[] cntBytes = new byte[3];
        // Masking with 0xFF stops sign extension: bytes 0x01, 0x02, 0x03 give 1 + 0x0200 +
        // 0x030000 = 197121, and a byte 0xFF adds 255 rather than -1.
        result.ReadData( cntBytes ,3);
        p.m_respReadCnt += ((long)(cntBytes[0] & 0xFF));
        p.m_respReadCnt += ((long)((cntBytes[1] & 0xFF)<<8) );
        p.m_respReadCnt += ((long)((cntBytes[2] & 0xFF)<<16) );
        return 0;
    }
    private int CmdReadSig(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);

        L0_APL apl = (L0_APL)m_apl;

        NTAG21x_SpecReadSig p = (NTAG21x_SpecReadSig)tagAccess;

        int iret = apl.Transceive(h, TAG_CMD_CODING.ULTRALIGHT_ACC_READSIG,params,result);
        if( iret != 0 )
        {
            return iret;
        }

        // The signature needs at least 32 bytes; exactly 32 go into m_respSignature.
        if( result.readable_length() < 32)
        {
            return -12;
        }

        result.ReadData( p.m_respSignature , 32 );
        return 0;
    }
}
