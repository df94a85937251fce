/*
 * Describes one tag command as an object. The constructor stores CMD_ACTAU in the inherited
 * m_AccessCode, and Create() returns a new instance with that code already set.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class CIT83128_TA_SpecActAu extends SpecTagAccess
{
    public long m_reqRR;
    /**
     * Allocated at eight bytes for each new instance.
     */
    public byte[] m_respToken = new byte[8];

    static final long CMD_SET_EAS = 0x400000;
    static final long CMD_RESET_EAS = 0x400001;
    static final long CMD_LOCK_EAS = 0x400002;
    static final long    CMD_EAS_ALARM    = 0x400003;
    
    static final long    CMD_GETSPECPARA    = 0x400004;

    static final long    CMD_WRITE_PASSWORD    = 0x400005;
    static final long    CMD_ACTAU    = 0x40000A;

    public CIT83128_TA_SpecActAu()
    {
        m_AccessCode = CMD_ACTAU;
    }

    public static CIT83128_TA_SpecActAu Create()
    {
        return new CIT83128_TA_SpecActAu();
    }
}
