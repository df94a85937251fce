/*
 * Carries ISO14443A traffic between PICC handles and the RL8000 reader. Transceive with an access
 * code forwards packed requests to the driver's access_transceive. Transceive with a SpecTagTransc
 * sends raw frames, chosen by m_EnableP4, either under message id 0x39, whose reply has a one-byte
 * length, or under 0x36, where request and reply lengths are EBV-coded. Every reader exchange runs
 * while the driver's m_syncLock is held, which also guards the shared snd_pack and recv_pack
 * fields that the raw paths reuse. DecodeInvenTagReport turns UID bytes into an
 * ISO14443ATagDataReport, while Inventory and EncodeInvenParam do no work here.
 */
package com.milerio.spec.rl8000;

import com.milerio.api.GFunction;
import com.milerio.l0.L0_APL_ISO14443A;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.ISO14443ATagDataReport;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagTransc;
import com.milerio.spec.SpecTagTranscISO14443a;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TypeEBV;

public class RL8600_APL_ISO14443a extends L0_APL_ISO14443A {

    public static RL8600_APL_ISO14443a create() {
        return new RL8600_APL_ISO14443a();
    }

    @Override
    public int Inventory(byte AIType, int mTimeout,
            SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams) {
        // Always returns -1; no inventory is run through this object.
        return -1;
    }

    @Override
    public TagDataReport DecodeInvenTagReport(long antID, long tagId,
            byte[] pReprtData, long dLen) {
        // The hex string covers the whole array, while m_uid gets only the first dLen bytes, and
        // m_uidlen holds dLen narrowed to a byte. If dLen exceeds either the source array or
        // m_uid, arraycopy throws.
        String strUID = GFunction.encodeHexStr(pReprtData);
        
        ISO14443ATagDataReport pTDR = ISO14443ATagDataReport.create();
    	if (pTDR != null) {
    		pTDR.m_AIPType = 2L;
    		pTDR.m_PICCType = tagId;
    		pTDR.m_AntID = antID;
    		pTDR.m_Identifier = strUID;
    		pTDR.m_uidlen =(byte) dLen;
    		System.arraycopy(pReprtData, 0, pTDR.m_uid, 0, (int)dLen);
    	}
    	return pTDR;
    }

    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec,
            BufferPack binayData) {
        // Writes nothing and reports success, so ISO14443A inventory parameters get no bytes from
        // this class.
        return 0;
    }
    
    /**
     * Same as the four-argument form, except that the length comes from the array itself.
     */
    public TagDataReport DecodeInvenTagReport(long antID, long tagId,
            byte[] pReprtData) {
        String strUID = GFunction.encodeHexStr(pReprtData);
        
        ISO14443ATagDataReport pTDR = ISO14443ATagDataReport.create();
        if (pTDR != null) {
            pTDR.m_AIPType = 2L;
            pTDR.m_PICCType = tagId;
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            pTDR.m_uidlen =(byte) pReprtData.length;
            System.arraycopy(pReprtData, 0, pTDR.m_uid, 0, pReprtData.length);
        }
        return pTDR;
    }
    
    @Override
    public long GetHardId() {
        return 2L;
    }

    @Override
    public int Transceive(L0_PICC_HANDLE h, long AccessCode,
        BufferPack parameters, BufferPack result) {
        // Uses a fixed timeout of 1000 for every access-code request.
        return Transceive(h, AccessCode, parameters, result, 1000);
    }
    
    
    private int Transceive(L0_PICC_HANDLE h, long AccessCode,
            BufferPack parameters, BufferPack result, long timeout) {
        int iret = -1;
        BufferPack connParam = new BufferPack(128);
        DriverRL8000 prdr = (DriverRL8000) m_reader;
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle) h;
        
        // The driver lock serialises this exchange with other users of the same reader; connParam
        // is sent empty.
        prdr.m_syncLock.lock();
        iret = prdr.access_transceive(h, hTagConn.m_conn_id, connParam, AccessCode, 
                parameters, result, timeout);
        
        prdr.m_syncLock.unlock();
        return iret;
    }

    /**
     * Reads an EBV length field by copying bytes into ebv.m_value while the top bit 0x80 is set.
     * It stops after the first byte without that bit or after five bytes; for input 0x81 0x05 it
     * stores two bytes and sets m_len to 2. It returns false if the packet ends before the field
     * is complete, leaving the bytes read so far in ebv.
     */
    boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv) {
        if (pck.readable_length() < 1)
            return false;
        
        byte val = pck.ReadData();
        ebv.m_value[0] = val;
        ebv.m_len = 1;
        if ((val & 0x80)== 0) {
            return true;
        }
        
        if (pck.readable_length() < 1)
            return false;
        
        val = pck.ReadData();
        ebv.m_value[1] = val;
        ebv.m_len = 2;
        if ((val & 0x80) == 0) 
            return true;
        
        if (pck.readable_length() < 1)
            return false;
        
        val = pck.ReadData();
        ebv.m_value[2] = val;
        ebv.m_len = 3;
        if ((val & 0x80)== 0) 
            return true;
        
        if (pck.readable_length() < 1)
            return false;
        
        val = pck.ReadData();
        ebv.m_value[3] = val;
        ebv.m_len = 4;
        if ((val & 0x80) == 0) 
            return true;
        
        if (pck.readable_length() < 1)
            return false;
        
        val = pck.ReadData();
        ebv.m_value[4] = val;
        ebv.m_len = 5;
        
        return true;
    }
    
    /**
     * Shared send and receive buffers for the raw paths; they are flushed and filled only while
     * m_syncLock is held, so two calls cannot mix frames.
     */
    private BufferPack snd_pack = new BufferPack(256);
    private BufferPack recv_pack = new BufferPack(256);
    
    private int ISO14443ap3_Transc(L0_PICC_HANDLE h, 
            SpecTagTranscISO14443a pSpecTransc) {
    	DriverRL8000 prdr = (DriverRL8000) m_reader;

        prdr.m_syncLock.lock();
    	snd_pack.flush();
    	recv_pack.flush();
    	
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle) h;
    	
    	// The request is message id 0x39, then the connection id from the handle, then the
    	// caller's frame unchanged.
    	snd_pack.WriteData((byte)0x39);  //MID
    	snd_pack.WriteData(hTagConn.m_conn_id);
    	snd_pack.WriteData(pSpecTransc.m_reqData);
    	
    	int iret = prdr.transceive((byte)0x39, snd_pack, recv_pack, 2000);
    	// Every early return unlocks first, since nothing else in this method releases the lock.
    	if (iret != 0) {
            prdr.m_syncLock.unlock();
            return iret;
    	}
    	
    	// A non-zero reader error byte is returned negated, so error 5 returns -5.
    	byte err = recv_pack.ReadData(); //Error
    	if (err != 0) {
    		iret = -err;
            prdr.m_syncLock.unlock();
    		return iret;
    	}
    	
        // The length byte is masked to 0-255, and if fewer bytes than that remain in the reply,
        // the result is -12. For example, length 3 with 3 bytes left copies all 3 into m_respData.
        int rcvLen = recv_pack.ReadData() & 0xFF;
    	if (recv_pack.readable_length() < rcvLen) {
    		iret = -12;
            prdr.m_syncLock.unlock();
    		return iret;
    	}
    	
    	byte rcvData[] = new byte[rcvLen];
    	recv_pack.ReadData(rcvData, rcvLen);
    	pSpecTransc.m_respData.WriteData(rcvData, 0, rcvLen);
    	
        iret = 0;
        prdr.m_syncLock.unlock();
        return iret;
    }
    
    private int ISO14443ap4_Transc(L0_PICC_HANDLE h, 
            SpecTagTranscISO14443a pSpecTransc) {
        DriverRL8000 prdr = (DriverRL8000) m_reader;

        prdr.m_syncLock.lock();
        snd_pack.flush();
        recv_pack.flush();
        
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle) h;
        
        snd_pack.WriteData((byte)0x36);  //MID
        snd_pack.WriteData(hTagConn.m_conn_id);
        TypeEBV ebv = new TypeEBV(); 
        // The request length is sent as an EBV ahead of the frame, built from the buffer length of
        // m_reqData.
        ebv.FromDWord(pSpecTransc.m_reqData.getBufferLen());
        snd_pack.WriteData(ebv.m_value, 0, (int)ebv.m_len);
        snd_pack.WriteData(pSpecTransc.m_reqData);
    
        int iret = prdr.transceive((byte)0x36, snd_pack, recv_pack, 2000);
        if (iret != 0) {
            prdr.m_syncLock.unlock();
            return iret;
        }
        
        // This reply starts with an EBV length rather than the error byte used by the 0x39 path; a
        // truncated field or short data both give -12.
        if (! ParseDWordEBV(recv_pack, ebv)) {
            iret = -12;
            prdr.m_syncLock.unlock();
            return iret;
        }
        
        int rcvLen = (int)ebv.ToDWord();
        if (recv_pack.readable_length() < rcvLen) {
            iret = -12;
            prdr.m_syncLock.unlock();
            return iret;
        }
        
        byte rcvData[] = new byte[rcvLen];
        recv_pack.ReadData(rcvData, rcvLen);
        pSpecTransc.m_respData.WriteData(rcvData, 0, rcvLen);
        
        iret = 0;
        prdr.m_syncLock.unlock();
        return iret;
    }
    
    @Override
    public int Transceive(L0_PICC_HANDLE h, SpecTagTransc pSpecTransc) {
        int iret = -1;
        // A null handle or request gives -3; otherwise pSpecTransc must be a
        // SpecTagTranscISO14443a.
        if (h == null || pSpecTransc == null) 
            return -3;
        
        SpecTagTranscISO14443a p = (SpecTagTranscISO14443a)pSpecTransc;
        if (p.m_EnableP4) {
            iret = ISO14443ap4_Transc(h, p);
        } else {
            iret = ISO14443ap3_Transc(h, p);
        }
        
        return iret;
    }
}
