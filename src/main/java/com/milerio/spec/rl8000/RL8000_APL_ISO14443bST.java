/*
 * Application layer for ISO14443bST tags on the RL8000 reader. It turns inventory report bytes
 * into tag data reports and carries commands to connected tags. Raw command-code transceives go
 * through the driver's access_transceive. SpecTagTransc requests are framed here as reader
 * commands 0x39 (plain) or 0x36 (EBV length prefix) and their replies parsed back. Each exchange
 * runs under the driver's m_syncLock, which also guards the shared snd_pack and recv_pack buffers;
 * Inventory returns -1 and EncodeInvenParam writes nothing.
 */
package com.milerio.spec.rl8000;

import com.milerio.api.GFunction;
import com.milerio.l0.L0_APL_ISO14443bST;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.ISO14443ATagDataReport;
import com.milerio.spec.STISO14443BTagDataReport;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagTransc;
import com.milerio.spec.SpecTagTranscISO14443a;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TypeEBV;

public class RL8000_APL_ISO14443bST extends L0_APL_ISO14443bST 
{
    public static RL8000_APL_ISO14443bST create() { return new RL8000_APL_ISO14443bST(); }
    
    public RL8000_APL_ISO14443bST() {}    
       
    @Override    
    public int Inventory(byte invenMode,int singulateMaxTime,SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParm) {         
        return -1;
    }       
    
    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec, BufferPack binayData) {        
        return 0;
    }    
       
    @Override
    public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData, long dLen) {
        
        // Reverses the report bytes in place, so the caller's array changes too and the hex UID is
        // built from the reversed order; e.g. 01 02 … 08 becomes 08 … 01.
        GFunction.BytesReverse(pReprtData, (int)dLen);
        String strUID = GFunction.encodeHexStr(pReprtData);                        
        STISO14443BTagDataReport pTDR = STISO14443BTagDataReport.create();
        
        if (pTDR != null) {

            // Air-protocol type 6, the same value the three-argument overload sets.
            pTDR.m_AIPType = 6;
            pTDR.m_PICCType = tagId;            
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            // Copies exactly 8 bytes into the tag data whatever dLen is.
            pTDR.m_tagData.WriteData(pReprtData, 0, 8);
        }
        return pTDR;
    }    
    
    /**
     * Overload without byte reversal that builds an ISO14443A report; the UID length is the array
     * length, so the array must fit into m_uid or arraycopy throws.
     */
    public TagDataReport DecodeInvenTagReport(long antID, long tagId, byte[] pReprtData) {
    
        String strUID = GFunction.encodeHexStr(pReprtData);                        
        ISO14443ATagDataReport pTDR = ISO14443ATagDataReport.create();
        
        if (pTDR != null) {

            pTDR.m_AIPType = 6;
            pTDR.m_PICCType = tagId;            
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            
            pTDR.m_uidlen = (byte)pReprtData.length;
            System.arraycopy(pReprtData, 0, pTDR.m_uid, 0, pReprtData.length);            
        }
        return pTDR;
    }

    @Override
    public long GetHardId() { return 13; }

    @Override
    public int Transceive(L0_PICC_HANDLE h,long cmdCode, BufferPack parameters, BufferPack result) 
    {
        // Default timeout of 1000 ms for command-code transceives.
        return Transceive(h,cmdCode,parameters,result,1000);    
    }
    private int Transceive(L0_PICC_HANDLE h,long cmdCode, BufferPack parameters, BufferPack result, long millisecond) 
    {     
        int iret = -1;                  
        BufferPack connParam = new BufferPack(128);
        
        DriverRL8000 prdr = (DriverRL8000)this.m_reader;
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;
 
        // Holding the reader lock keeps this exchange from interleaving with other commands on the
        // same driver.
        prdr.m_syncLock.lock();
        
        iret = prdr.access_transceive(h, hTagConn.m_conn_id, connParam, cmdCode, parameters, result, millisecond);
        
        prdr.m_syncLock.unlock();
        
        return iret;
    }
    
    // Reads an EBV-encoded value of up to 5 bytes; a set high bit means another byte follows
    boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv)
    {
        if (pck.readable_length() < (long)0) return false;
        // Each step stores the byte and the length before testing the high bit, so m_len is right
        // on every exit; e.g. 0x81 0x05 stops at m_len 2. A fifth byte ends the value whatever its
        // high bit.
        byte val = pck.ReadData();
        ebv.m_value[0] = val;
        ebv.m_len = 1;
        if ((val & 0x80) == 0) return true;
        if (pck.readable_length() < (long)0) return false;
        val = pck.ReadData();
        ebv.m_value[1] = val;
        ebv.m_len = 2;
        if ((val & 0x80) == 0) return true;
        if (pck.readable_length() < (long)0) return false;
        val = pck.ReadData();
        ebv.m_value[2] = val;
        ebv.m_len = 3;
        if ((val & 0x80) == 0) return true;
        if (pck.readable_length() < (long)0) return false;
        val = pck.ReadData();
        ebv.m_value[3] = val;
        ebv.m_len = 4;
        if ((val & 0x80) == 0) return true;
        if (pck.readable_length() < (long)0) return false;
        val = pck.ReadData();
        ebv.m_value[4] = val;
        ebv.m_len = 5;
        
        return true;
    }
    
    /**
     * Request and response buffers shared by both framed transceive paths; each path flushes them
     * only after taking m_syncLock, so they must be used only while holding it.
     */
    private BufferPack snd_pack = new BufferPack(256);
    private BufferPack recv_pack = new BufferPack(256);  
    
    private int ISO14443ap3_Transc(L0_PICC_HANDLE h,SpecTagTranscISO14443a pSpecTransc)
    {
        int iret = -1;              
        DriverRL8000 prdr = (DriverRL8000)this.m_reader;
        prdr.m_syncLock.lock();
        
        snd_pack.flush();
        recv_pack.flush();
        
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;        

        // Request frame: command 0x39, connection id, then the raw request bytes.
        snd_pack.WriteData((byte)0x39);
        snd_pack.WriteData(hTagConn.m_conn_id);
        snd_pack.WriteData(pSpecTransc.m_reqData);
        
        iret = prdr.transceive((byte)0x39, snd_pack, recv_pack, 2000);    
        // Every return path below unlocks m_syncLock before leaving.
        if (iret != 0) {

            prdr.m_syncLock.unlock();
            return iret;
        }
        // First reply byte is the reader status; a nonzero status is returned negated, e.g. status
        // 5 gives -5.
        byte err = recv_pack.ReadData();
        if (err != 0) {

            iret = -err;
            prdr.m_syncLock.unlock();
            return iret;
        }
        
        // Then one length byte; -12 when fewer bytes remain than it announces.
        byte rcvLen = recv_pack.ReadData();
        if (recv_pack.readable_length() < rcvLen) {

            iret = -12;
            prdr.m_syncLock.unlock();
            return iret;
        }
        byte[] rcvData = new byte[rcvLen];
        recv_pack.ReadData(rcvData, rcvLen);
        
        // Appends the reply to m_respData.
        pSpecTransc.m_respData.WriteData(rcvData, 0, rcvLen);
        iret = 0;

        prdr.m_syncLock.unlock();
        
        return iret;
    }
    
    private int ISO14443ap4_Transc(L0_PICC_HANDLE h,SpecTagTranscISO14443a pSpecTransc) {
        int iret = -1;              
        DriverRL8000 prdr = (DriverRL8000)this.m_reader;
        
        prdr.m_syncLock.lock();

        snd_pack.flush();
        recv_pack.flush();
        
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;        

        // Request frame: command 0x36, connection id, EBV-encoded request length, then the request
        // bytes.
        snd_pack.WriteData((byte)0x36);
        snd_pack.WriteData(hTagConn.m_conn_id);
        TypeEBV ebv = new TypeEBV();
        ebv.FromDWord(pSpecTransc.m_reqData.getBufferLen());
        snd_pack.WriteData(ebv.m_value,0,(int)ebv.m_len);
        snd_pack.WriteData(pSpecTransc.m_reqData);
        
        iret = prdr.transceive((byte)0x36, snd_pack, recv_pack, 2000);    
        if (iret != 0) {

            prdr.m_syncLock.unlock();
            return iret;
        }        
        // This reply starts with an EBV length instead of a status and a single length byte; -12
        // when the packet is too short for it.
        if (ParseDWordEBV(recv_pack, ebv) == false) {
            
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
        byte[] rcvData = new byte[rcvLen];
        recv_pack.ReadData(rcvData, rcvLen);
        
        pSpecTransc.m_respData.WriteData(rcvData, 0, rcvLen);
        iret = 0;

        prdr.m_syncLock.unlock();
        
        return iret;
    }        
    @Override
    public int Transceive(L0_PICC_HANDLE h, SpecTagTransc pSpecTransc) {
        int iret = -1;
        // -3 for a null handle or request, before any reader access.
        if ((h == null) || (pSpecTransc == null)) {
        
            iret = -3;
            return iret;
        }
        SpecTagTranscISO14443a p = (SpecTagTranscISO14443a)pSpecTransc;
        
        // m_EnableP4 selects the 0x36 path with its EBV length; otherwise the 0x39 path is used.
        if (p.m_EnableP4 == true)
            iret = ISO14443ap4_Transc(h, p);           
        else 
            iret = ISO14443ap3_Transc(h, p);           
        
        return iret;
    }    
 }
