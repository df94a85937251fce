/*
 * Drives Ultralight-family PICC operations through an RL8000 reader. Connect and Disconnect go
 * straight to the DriverRL8000 held in m_reader, while Access picks one of five operations by
 * access code. Each operation packs its request into a fresh 256-byte BufferPack with a matching
 * Encode helper. It then sends the request through the APL object in m_apl with an Ultralight
 * access code from TAG_CMD_CODING. A lock request reuses the multiple-page write command, sending
 * one page whose bits come from a fixed table. Disconnect and the APL calls expect the handle to
 * be an RL8600ISO14443aPiccConnHandle.
 */
package com.milerio.spec.rl8000;

import com.milerio.def.TAG_CMD_CODING;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecReadMultiplePages;
import com.milerio.iso14443a.tagaccess.Ultralight_SpecWriteMultiplePages;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ULTRALIGHT;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.tagaccess.Ultralight_SpecAuthenticate;
import com.milerio.spec.tagaccess.Ultralight_SpecLockPage;
import com.milerio.spec.tagaccess.Ultralight_SpecUpdatePassword;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccUltralight extends L0_PICC_ULTRALIGHT {
    /**
     * 创建PICC读卡对象
     */
    public static RL8600PiccUltralight create() {
        return new RL8600PiccUltralight();
    }

    @Override
    public int Connect(SpecConnectParams Params, 
            TagOperateHandle hOut) {
        // 调用读卡器执行基于ISO14443a的PICC卡连接
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        // Params must be a SpecConnPrmsISO114443a and m_reader a DriverRL8000, or the casts throw
        // ClassCastException. The driver's return code is passed back unchanged.
        return prdr.CmdISO14443AConnect(this, (SpecConnPrmsISO114443a) Params, hOut);
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        // 进行基于ISO14443a的PICC卡解连接
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle) h;
        // Only the connection id stored in the handle reaches the reader.
        return prdr.CmdTagDisconnect(hTagConn.m_conn_id);
    }
    
    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // -3 stays the result for any access code not matched below, so an unknown request is
        // reported without contacting the tag. Each branch relies on tagAccess being the subclass
        // its helper casts to; for example, code 2 needs an Ultralight_SpecReadMultiplePages.
        int iret = -3;
        if (tagAccess.m_AccessCode == 2L) {
            iret = UltralightReadMultiplePages(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 3L) {
            iret = UltralightWriteMultiplePages(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4L) {
            iret = UltralightAuthticate(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 5L) {
            iret = UltralightUpdatePassword(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 0L) {
            iret = UltralightLock(h, tagAccess);
        }
        return iret;
    }

    @Override
    public long GetHardId() {
        // Fixed identifier 1 for this PICC driver; the ISO14443a APL class reports 2 and the
        // ISO14443b one reports 3.
        return 1L;
    }
    
    private int UltralightReadMultiplePages(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        // Casting to the base L0_APL is enough here, because Transceive is virtual and the
        // override of whatever object m_apl holds still runs.
        L0_APL apl = (L0_APL)m_apl;
        
        Ultralight_SpecReadMultiplePages p = (Ultralight_SpecReadMultiplePages)tagAccess;

        EncodeSpecReadMultiplePagesReq(p, params);

        int iret = apl.Transceive(h, TAG_CMD_CODING.MFULTRALIGHT_ACC_READ_MULTIPLE_PAGES, params, result);
        // On failure the error code returns at once and m_respPageData is left unchanged.
        if (iret != 0)
        return iret;
    
        // The whole readable part of result is appended to m_respPageData, so every byte the
        // reader returned reaches the caller with no length check here.
        p.m_respPageData.WriteData(result.GetReadtableBuffer(), 0, result.GetReadtableBuffer().length);
        return 0;
    }
  

    private static void EncodeSpecReadMultiplePagesReq(
            Ultralight_SpecReadMultiplePages p, BufferPack params) {
            // The request holds the start page and then the page count, each written through a
            // char cast of its field.
            params.WriteData((char)p.m_reqPageStart);
            params.WriteData((char)p.m_reqPageNum);
    }

    private int UltralightWriteMultiplePages(
            L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        L0_APL apl = (L0_APL)m_apl;
        Ultralight_SpecWriteMultiplePages p = (Ultralight_SpecWriteMultiplePages)tagAccess;
    
        EncodeSpecWriteMultiplePagesReq(p, params);

        int iret = apl.Transceive(h, 
                TAG_CMD_CODING.MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES, params, result);
        // A write brings no data back; only the status code from Transceive is returned.
        return iret;
    }
    
    private int EncodeSpecAuthenticationReq(
                byte AuthKeySelect,
                Ultralight_SpecAuthenticate p, BufferPack params) {
        
        // With no key supplied, the request carries only the reader's key selector, and selector 0
        // is refused with -3 before anything is sent. With a key, a 0x00 selector goes first,
        // followed by the first 16 bytes of m_reqKey's readable buffer.
        if (p.m_reqKey.readable_length() == 0) {
        	if (AuthKeySelect == 0)
        		return -3;
        	
        	params.WriteData(AuthKeySelect);
        } else {
        	params.WriteData((byte)0x00);
        	params.WriteData(p.m_reqKey.GetReadtableBuffer(), 0, 16);
        }
        return 0;
    }

    private int UltralightAuthticate(
            L0_PICC_HANDLE h, 
            SpecTagAccess tagAccess) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        RL8600_APL_ISO14443a apl = (RL8600_APL_ISO14443a) m_apl;
        Ultralight_SpecAuthenticate p = (Ultralight_SpecAuthenticate)tagAccess;
        
        // m_AuthKeySelect on the driver is narrowed to a byte. An encoding error stops here, so
        // Transceive is never called.
        int iret = EncodeSpecAuthenticationReq((byte)prdr.m_AuthKeySelect, p, params);
        if (iret != 0) {
            return iret;
        }

        iret = apl.Transceive(h, 
                TAG_CMD_CODING.MFULTRALIGHT_ACC_AUTHENTICATE, params, result);
        if (iret != 0) {
            return iret;
        }
        
        
        // result is discarded; success is a zero status and nothing more.
        return 0;
    }

    private void EncodeSpecUpdatePassword(Ultralight_SpecUpdatePassword p, BufferPack params) {
        	// Sends exactly 16 bytes from the start of the new key's readable buffer, with no
        	// selector byte in front, unlike authentication.
        	params.WriteData(p.m_reqKey.GetReadtableBuffer(), 0, 16);
    }

    private int UltralightUpdatePassword(
            L0_PICC_HANDLE h,SpecTagAccess tagAccess) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        RL8600_APL_ISO14443a apl = (RL8600_APL_ISO14443a) m_apl;
        Ultralight_SpecUpdatePassword p = (Ultralight_SpecUpdatePassword)tagAccess;
    
        EncodeSpecUpdatePassword(p, params);
        
        int iret = apl.Transceive(h, 
                TAG_CMD_CODING.MFULTRALIGHT_ACC_UPDATE_PWD, params, result);
        if (iret != 0) {
            return iret;
        }
        
        
        return 0;
    }
    
    /**
     * Maps m_reqPageType to one page number and a single set bit in a four-byte page image. On
     * page 0x02, types 0-4 set bits 3-7 of byte 2 and types 5-12 set bits 0-7 of byte 3. On page
     * 0x28, types 13-18 set bits 1, 2, 3, 5, 6 and 7 of byte 0, and types 19-22 set bits 4-7 of
     * byte 1. For example, type 6 gives page 0x02 with data 00 00 00 02. Any other type returns
     * before writing anything to params.
     */
    private void EncodeSpecLockPageReq(Ultralight_SpecLockPage p, BufferPack params) {
        byte pageNo;
        byte pageData[] = new byte[4];
        switch(p.m_reqPageType) {
            case 0:
                pageNo = 0x02;
                pageData[2] = (byte)(1 << 3); 
                break;
            case 1:
                pageNo = 0x02;
                pageData[2] = (byte)(1 << 4); 
                break;
            case 2:
                pageNo = 0x02;
                pageData[2] = (byte)(1 << 5); 
                break;
            case 3:
                pageNo = 0x02;
                pageData[2] = (byte)(1 << 6); 
                break;
            case 4:
                pageNo = 0x02;
                pageData[2] = (byte)(1 << 7); 
                break;
            case 5:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 0); 
                break;
            case 6:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 1); 
                break;
            case 7:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 2); 
                break;
            case 8:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 3); 
                break;
            case 9:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 4); 
                break;
            case 10:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 5); 
                break;
            case 11:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 6); 
                break;
            case 12:
                pageNo = 0x02;
                pageData[3] = (byte)(1 << 7); 
                break;
            case 13:
                pageNo = 0x28;
                pageData[0] = (byte)(1 << 1); 
                break;
            case 14:
                pageNo = 0x28;
                pageData[0] = (byte)(1 << 2); 
                break;
            case 15:
                pageNo = 0x28;
                pageData[0] = (byte)(1 << 3); 
                break;
            case 16:
                pageNo = 0x28;
                pageData[0] = (byte)(1 << 5); 
                break;
            case 17:
                pageNo = 0x28;
                pageData[0] = (byte)(1 << 6); 
                break;
            case 18:
                pageNo = 0x28;
                pageData[0] = (byte)(1 << 7); 
                break;
            case 19:
                pageNo = 0x28;
                pageData[1] = (byte)(1 << 4); 
                break;
            case 20:
                pageNo = 0x28;
                pageData[1] = (byte)(1 << 5); 
                break;
            case 21:
                pageNo = 0x28;
                pageData[1] = (byte)(1 << 6); 
                break;
            case 22:
                pageNo = 0x28;
                pageData[1] = (byte)(1 << 7); 
                break;
            default:
                return;
        }
        
        // Laid out like a multiple-page write (start page, a count of 1, then the four page
        // bytes), so UltralightLock can send it with the write command.
        params.WriteData((char)pageNo);
        params.WriteData((char)0x01);
        params.WriteData(pageData, 0, 4);
    }

    private int UltralightLock(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        BufferPack params = new BufferPack(256);
        BufferPack result = new BufferPack(256);
        RL8600_APL_ISO14443a apl = (RL8600_APL_ISO14443a) m_apl;
        Ultralight_SpecLockPage p = (Ultralight_SpecLockPage)tagAccess;
    
        EncodeSpecLockPageReq(p, params);
        
        // Lock has no command of its own; it goes out as MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES
        // with the request built above.
        int iret = apl.Transceive(h, 
                TAG_CMD_CODING.MFULTRALIGHT_ACC_WRITE_MULTIPLE_PAGES, params, result);
        if (iret != 0) {
            return iret;
        }
        
        return 0;
    }
    
    private static void EncodeSpecWriteMultiplePagesReq(Ultralight_SpecWriteMultiplePages p, BufferPack params) {
        params.WriteData((char)p.m_reqPageStart);
        params.WriteData((char)p.m_reqPageNum);
        // The data size is four bytes per page. For example, start 4 with count 2 reads 8 bytes
        // from m_reqPageDataToWrite and appends them after the two header fields.
        byte q[] = new byte[(int)(p.m_reqPageNum * 4)];
        if (q != null) {
            p.m_reqPageDataToWrite.ReadData(q, (int)(p.m_reqPageNum * 4));
            params.WriteData(q, 0, (int)(p.m_reqPageNum * 4));
        }
    }

}
