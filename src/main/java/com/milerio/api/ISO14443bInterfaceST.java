/*
 * Follows the ISO 14443B flow for the ST variant, using air-protocol type 6: parsing copies the
 * protocol, PICC type, antenna, chip id and any readable tag bytes into an ISO14443bTagST, and
 * creating inventory parameters sets the type and antenna and adds the result to the set.
 */
package com.milerio.api;

import com.milerio.spec.STISO14443BTagDataReport;
import com.milerio.spec.SpecAIPInvenParamSTISO14443B;
import com.milerio.spec.SpecInvenParamSet;

public class ISO14443bInterfaceST
{
  /**
   * Returns 0 on success, -3 for a null handle or one that is not an STISO14443BTagDataReport, and
   * -4 when the air-protocol type is not 6.
   */
  public static int ISO14443B_ParseTagDataReport(Object hTagReport, ISO14443bTagST tagData)
  {
    STISO14443BTagDataReport ptdr = null;

    if (hTagReport == null)
      return -3;

    if ((hTagReport instanceof STISO14443BTagDataReport))
      ptdr = (STISO14443BTagDataReport)hTagReport;

    if (ptdr == null)
      return -3;

    if (ptdr.m_AIPType != 6L)
    {
      return -4;
    }

    tagData.aip_id = ptdr.m_AIPType;
    tagData.tag_id = ptdr.m_PICCType;
    tagData.ant_id = ptdr.m_AntID;
    tagData.chip_id = ptdr.m_chipId;
 
    // Bytes are copied only when readable, so an empty report leaves tagData unchanged.
    if (ptdr.m_tagData.readable_length() > 0)
    {
      tagData.tagData = new byte[ptdr.m_tagData.readable_length()];
      System.arraycopy(ptdr.m_tagData.GetReadtableBuffer(), 0, tagData.tagData, 0, tagData.tagData.length);
    }
    return 0;
  }

  public static String GetTagNameById(long picc_tid)
  {
    return "Unknown Tag";
  }

  public static Object ISO14443B_CreateInvenParam(Object hInvenParamSpecList, byte AntennaID, byte AFI, byte SlotNum)
  {
    // A non-null handle of another type makes this cast throw ClassCastException.
    SpecInvenParamSet pInvenParam = (SpecInvenParamSet)hInvenParamSpecList;
    if (pInvenParam == null)
    {
      return null;
    }

    SpecAIPInvenParamSTISO14443B iso14443bprm = SpecAIPInvenParamSTISO14443B.create();
    if (iso14443bprm == null)
    {
      return null;
    }

    iso14443bprm.m_aipType = 6L;
    iso14443bprm.m_antID = AntennaID;

    pInvenParam.AddAirProtocol(iso14443bprm);

    return iso14443bprm;
  }
}
