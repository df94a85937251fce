/*
 * Sets the inherited m_AccessCode to CMD_ACTAU, and Create() returns a new instance. The constant
 * is public, so other classes can read the same code.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class CIT83512_TA_SpecActAu extends SpecTagAccess {

    public long m_reqRR;
    public byte[] m_respToken = new byte[8];

    public CIT83512_TA_SpecActAu()
    {
        m_AccessCode = CMD_ACTAU;
    }

    public static CIT83512_TA_SpecActAu Create()
    {
        return new CIT83512_TA_SpecActAu();
    }

    public static final long    CMD_ACTAU    = 0x40000A;
}
