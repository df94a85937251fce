/*
 * Gives the RL8000 reader ISO14443B inventory support. EncodeInvenParam packs the AFI and slot
 * count into the parameter buffer, and DecodeInvenTagReport builds an ISO14443BTagDataReport from
 * reported bytes, while Inventory returns -1.
 */
package com.milerio.spec.rl8000;

import com.milerio.api.GFunction;
import com.milerio.l0.L0_APL_ISO14443B;
import com.milerio.spec.ISO14443BTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO14443B;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

public class RL8600_APL_ISO14443b extends L0_APL_ISO14443B {

    public static RL8600_APL_ISO14443b create() {
        return new RL8600_APL_ISO14443b();
    }

    @Override
    public long GetHardId() {
        return 3L;
    }

    @Override
    public int Inventory(byte AIType, int mTimeout,
            SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams) {
        return -1;
    }

    @Override
    public int EncodeInvenParam(SpecAirProtocInvenParam pSpec,
            BufferPack binayData) {
        SpecAIPInvenParamISO14443B iso14443bSpec = (SpecAIPInvenParamISO14443B)pSpec;
        // AFI goes first, then the slot number; pSpec must be a SpecAIPInvenParamISO14443B.
        binayData.WriteData(iso14443bSpec.m_AFI);
        binayData.WriteData(iso14443bSpec.m_slotNum);
        return 0;
    }
    
    @Override
    public TagDataReport DecodeInvenTagReport(long antID, long tagId,
            byte[] pReprtData, long dLen) {
        String strUID = GFunction.encodeHexStr(pReprtData);
        
        ISO14443BTagDataReport pTDR = ISO14443BTagDataReport.create();
        if (pTDR != null) {
            pTDR.m_AIPType = 3L;
            pTDR.m_PICCType = tagId;
            pTDR.m_AntID = antID;
            pTDR.m_Identifier = strUID;
            
            // The identifier is the hex form of the whole array, but m_tagData gets only the first
            // dLen bytes, and nothing when dLen is zero or negative.
            if (dLen > 0)
                pTDR.m_tagData.WriteData(pReprtData, 0, (int)dLen);
        }
        
        return pTDR;
    }
}
