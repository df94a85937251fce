/*
 * Static MIFARE Classic operations for the RL8000 reader. Connect and disconnect call DriverRL8000
 * commands directly. Each block operation casts the SpecTagAccess to its request type, encodes the
 * block address and operands into a new params pack, sends it through the tag's application layer
 * Transceive with a TAG_CMD_CODING code, and returns that call's nonzero result or 0. Only
 * read_block looks at the result pack, and every operation needs a handle that carries the
 * connection id of a connected tag.
 */
package com.milerio.spec.rl8000;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.def.TAG_CMD_CODING;
import com.milerio.iso14443a.tagaccess.MFCL_SpecAuthenticate;
import com.milerio.iso14443a.tagaccess.MFCL_SpecDecrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecFormatValueBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecIncrement;
import com.milerio.iso14443a.tagaccess.MFCL_SpecReadBlock;
import com.milerio.iso14443a.tagaccess.MFCL_SpecRestore;
import com.milerio.iso14443a.tagaccess.MFCL_SpecWriteBlock;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class RL800MifareClass 
{
    /**
     * Key-type bytes written into the authenticate frame.
     */
    private static byte MFCL_KEY_TYPE_A = 0x60;
    private static byte MFCL_KEY_TYPE_B = 0x61;
    
    public static int picc_connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut) {
        DriverRL8000 prdr = (DriverRL8000) picc.m_reader;

        // Params must be SpecConnPrmsISO114443a, or the cast throws.
        return prdr.CmdISO14443AConnect(picc, (SpecConnPrmsISO114443a) Params, hOut);
    }

    public static int picc_disconnect(L0_PICC_HANDLE h) {
        L0_PICC picc = (L0_PICC)h.m_picc;
        DriverRL8000 prdr = (DriverRL8000)picc.m_reader;
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;
        
        // Releases the reader connection named by the handle's connection id.
        return prdr.CmdTagDisconnect(hTagConn.m_conn_id);
    }

    private static void EncodeSpecAuthenticateReq(MFCL_SpecAuthenticate p, BufferPack reqdata) {
        byte keyType = 0x0;
        // m_reqKeyType 0 selects key A (0x60) and 1 selects key B (0x61); any other value sends 0.
        if (p.m_reqKeyType == 0) {

            keyType = MFCL_KEY_TYPE_A;
        }            
        else if (p.m_reqKeyType == 1) {
            
            keyType = MFCL_KEY_TYPE_B;
        }           
        
        // Frame: block address, key type, a zero byte, then the first 6 key bytes.
        reqdata.WriteData(p.m_reqBlkAddr);
        reqdata.WriteData(keyType);
        reqdata.WriteData((byte) 0);
        reqdata.WriteData(p.m_reqKey.GetBuffer(),0,6);
    }

    public static int auth_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

      L0_PICC picc = (L0_PICC)h.m_picc;
      // Each call allocates its own 50 KiB request and result packs.
      BufferPack params = new BufferPack(50 * 1024);
      BufferPack result = new BufferPack(50 * 1024);

      int iret = -1;
      L0_APL apl = (L0_APL)picc.m_apl;
      MFCL_SpecAuthenticate p = (MFCL_SpecAuthenticate) tagAccess;

      EncodeSpecAuthenticateReq(p, params);	
      iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_AUTHEN, params, result);
      if (iret !=0) {
          return iret;
      }        

      return 0;
    }

    public static int read_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        L0_PICC picc = (L0_PICC)h.m_picc;
        BufferPack params = new BufferPack(50 * 1024);
        BufferPack result = new BufferPack(50 * 1024);
        int iret = -1;

        L0_APL apl = (L0_APL)picc.m_apl;
        MFCL_SpecReadBlock p = (MFCL_SpecReadBlock)tagAccess; 

        EncodeSpecReadBlockReq(p, params);
        iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_READ, params, result);
        if (iret != 0) {

           return iret;
        }

        // -12 when fewer than 16 bytes came back; only the first 16 are copied into m_respBlkData.
        if (result.GetReadtableBuffer().length < 16) {

            return -12;
        }
        p.m_respBlkData.WriteData(result.GetReadtableBuffer(), 0, 16);

        return 0;
    }

    private static void EncodeSpecReadBlockReq(MFCL_SpecReadBlock p, BufferPack data) {

      // Read frame: block address, then bytes 1 and 0.
      data.WriteData(p.m_reqBlkAddr);
      data.WriteData((byte) 1);
      data.WriteData((byte) 0);
    }            

    public static int write_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        L0_PICC picc = (L0_PICC)h.m_picc;
        BufferPack params = new BufferPack(50 * 1024);
        BufferPack result = new BufferPack(50 * 1024);

        L0_APL apl = (L0_APL)picc.m_apl;
        int iret = -1;
        MFCL_SpecWriteBlock p = (MFCL_SpecWriteBlock) tagAccess;

        // Overload resolution picks the MFCL_SpecWriteBlock variant, which also appends the 16
        // data bytes.
        EncodeSpecReadBlockReq(p, params);

        iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_WRITE, params, result);
        if (iret != 0) {

            return iret;
        }

        return 0;
    }

    private static void EncodeSpecReadBlockReq(MFCL_SpecWriteBlock p, BufferPack reqdata) {

        reqdata.WriteData(p.m_reqBlkAddr);
        reqdata.WriteData((byte) 1);
        reqdata.WriteData((byte) 0);
        reqdata.WriteData(p.m_reqBlkData.GetBuffer(), 0, 16);
    }

    public static int format_value_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        L0_PICC picc = (L0_PICC)h.m_picc;
        BufferPack params = new BufferPack(50 * 1024);
        BufferPack result = new BufferPack(50 * 1024);
        int iret = -1;
        L0_APL apl = (L0_APL)picc.m_apl;
        MFCL_SpecFormatValueBlock p = (MFCL_SpecFormatValueBlock)tagAccess;

        EncodeSpecFormatValueBlockReq(p, params);

        // The formatted value block goes out under the write command code as an ordinary 16-byte
        // block write.
        iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_WRITE, params, result);
        if (iret != 0) {

            return iret;
        }

        return 0;
    }	
    private static void EncodeSpecFormatValueBlockReq(MFCL_SpecFormatValueBlock p, BufferPack params) {

        byte[] block = new byte[16];

        // create_value_block fills the 16-byte block from the block address and the initial value.
        MIFARE_CLASSIC.create_value_block(p.m_reqBlkAddr, p.m_reqInitValue, block);

        params.WriteData(p.m_reqBlkAddr);
        params.WriteData((byte) 1);
        params.WriteData((byte) 0);
        params.WriteData(block,0,16);
    }

    public static int restore_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        L0_PICC picc = (L0_PICC)h.m_picc;
        BufferPack params = new BufferPack(50 * 1024);
        BufferPack result = new BufferPack(50 * 1024);
        int iret = -1;
        L0_APL apl = (L0_APL)picc.m_apl;
        MFCL_SpecRestore p = (MFCL_SpecRestore)tagAccess;

        EncodeSpecRestoreReq(p, params);

        iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_RESTORE, params, result);
        if (iret != 0) {

            return iret;
        }

        return 0;    
    }
    private static void EncodeSpecRestoreReq(MFCL_SpecRestore p, BufferPack params) {

        // Restore frame: block address, a zero operand, then byte 1.
        params.WriteData(p.m_reqBlkAddr);
        params.WriteData(0);
        params.WriteData((byte) 1);
    }

    public static int increment_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        L0_PICC picc = (L0_PICC)h.m_picc;
        BufferPack params = new BufferPack(50 * 1024);
        BufferPack result = new BufferPack(50 * 1024);
        int iret = -1;
        L0_APL apl = (L0_APL)picc.m_apl;
        MFCL_SpecIncrement p = (MFCL_SpecIncrement)tagAccess;

        EncodeSpecIncrementReq(p, params);

        iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_INCREMENT, params, result);
        if (iret != 0) {

            return iret;
        }

        return 0;    
    }
    private static void EncodeSpecIncrementReq(MFCL_SpecIncrement p, BufferPack reqdata) {

        // Increment frame: block address, m_reqVal cast to int as the operand, then byte 1;
        // decrement uses the same layout with its own command code.
        reqdata.WriteData(p.m_reqBlkAddr);
        reqdata.WriteData((int)p.m_reqVal);
        reqdata.WriteData((byte) 1);
    }

    public static int decrement_block(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        L0_PICC picc = (L0_PICC)h.m_picc;
        BufferPack params = new BufferPack(50 * 1024);
        BufferPack result = new BufferPack(50 * 1024);
        int iret = -1;
        L0_APL apl = (L0_APL)picc.m_apl;
        MFCL_SpecDecrement p = (MFCL_SpecDecrement)tagAccess;

        EncodeSpecDecrementReq(p, params);

        iret = apl.Transceive(h, TAG_CMD_CODING.MFCL_ACC_DECREMENT, params, result);
        if (iret != 0) {

            return iret;
        }

        return 0;    
    }
    private static void EncodeSpecDecrementReq(MFCL_SpecDecrement p, BufferPack reqdata) {

        reqdata.WriteData(p.m_reqBlkAddr);
        reqdata.WriteData((int)p.m_reqVal);
        reqdata.WriteData((byte) 1);

    }
}
