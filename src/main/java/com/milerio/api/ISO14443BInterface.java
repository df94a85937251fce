/*
 * Copies an ISO 14443B tag data report into an ISO14443BTag, and registers ISO 14443B inventory
 * parameters (antenna, AFI, slot number) on an inventory parameter set. Both paths use
 * air-protocol type 3.
 */
package com.milerio.api;

import com.milerio.spec.ISO14443BTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO14443B;
import com.milerio.spec.SpecInvenParamSet;

public class ISO14443BInterface {
    /**
     * Returns 0 on success, -3 when the report is null or not an ISO14443BTagDataReport, and -4
     * when its air-protocol type is not 3; tagData is written only after these checks pass.
     */
    public static int ISO14443B_ParseTagDataReport(Object hTagReport,
            ISO14443BTag tagData) {
        ISO14443BTagDataReport ptdr = null;

        if (hTagReport == null)
            return -3;

        if (hTagReport instanceof ISO14443BTagDataReport)
            ptdr = (ISO14443BTagDataReport) hTagReport;

        if (ptdr == null)
            return -3;
        if (ptdr.m_AIPType != 3L)
            return -4;

        tagData.aip_id = ptdr.m_AIPType;
        tagData.tag_id = ptdr.m_PICCType;
        tagData.ant_id = ptdr.m_AntID;
        tagData.metaFlags = ptdr.m_metaFlags;
        // The byte array is replaced only when the report has readable bytes, so an empty report
        // leaves tagData unchanged (null on a new tag).
        if ((ptdr.m_tagData.readable_length() > 0)) {
            tagData.tagData = new byte[ptdr.m_tagData.readable_length()];
            System.arraycopy(ptdr.m_tagData.GetReadtableBuffer(), 0,
                    tagData.tagData, 0, tagData.tagData.length);
        }
        return 0;
    }

    public static String GetTagNameById(long picc_tid) {
        return "Unknown Tag";
    }

    public static Object ISO14443B_CreateInvenParam(Object hInvenParamSpecList,
            byte AntennaID, byte AFI, byte SlotNum) {
        // A non-null handle of another type makes this cast throw ClassCastException; only null
        // returns null.
        SpecInvenParamSet pInvenParam = (SpecInvenParamSet) hInvenParamSpecList;
        if (pInvenParam == null) {
            return null;
        }
        SpecAIPInvenParamISO14443B iso14443bprm = SpecAIPInvenParamISO14443B
                .create();
        if (iso14443bprm == null) {
            return null;
        }
        iso14443bprm.m_aipType = 3L;
        iso14443bprm.m_antID = AntennaID;
        iso14443bprm.m_AFI = AFI;
        iso14443bprm.m_slotNum = SlotNum;

        pInvenParam.AddAirProtocol(iso14443bprm);

        return iso14443bprm;
    }
}
