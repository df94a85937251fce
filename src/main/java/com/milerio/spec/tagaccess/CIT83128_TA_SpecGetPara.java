/*
 * The constructor copies this class's CMD_GETSPECPARA into the inherited m_AccessCode, and
 * Create() returns a new instance. Each instance allocates its own five-byte array.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class CIT83128_TA_SpecGetPara extends SpecTagAccess {

    public boolean m_reqReadSpecByte;
    public byte[] m_respSecData = new byte[5];

    public CIT83128_TA_SpecGetPara()
    {
        m_AccessCode = CMD_GETSPECPARA;
    }

    public static CIT83128_TA_SpecGetPara Create()
    {
        return new CIT83128_TA_SpecGetPara();
    }

    static final long    CMD_GETSPECPARA    = 0x400004;
}
