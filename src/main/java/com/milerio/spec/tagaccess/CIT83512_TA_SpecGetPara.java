/*
 * The constructor puts this class's public CMD_GETSPECPARA into the inherited m_AccessCode. Each
 * instance allocates its own five-byte array, and Create() returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class CIT83512_TA_SpecGetPara extends SpecTagAccess {

    public boolean m_reqReadSpecByte;
    public byte[] m_respSecData = new byte[5];

    public CIT83512_TA_SpecGetPara()
    {
        m_AccessCode = CMD_GETSPECPARA;
    }

    public static CIT83512_TA_SpecGetPara Create()
    {
        return new CIT83512_TA_SpecGetPara();
    }


    public static final long    CMD_GETSPECPARA    = 0x400003;

}
