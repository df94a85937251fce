/*
 * Sets the access code 7 and holds an eight-byte UID array, several byte fields and a long block
 * total. The constructor is package-private.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetSysInfor extends SpecTagAccess {
    SpecGetSysInfor() {
        m_AccessCode = 7;
    }

    public byte[] m_respUID = new byte[8];
    public byte m_respAFI = 0;
    public byte m_respDSFID = 0;
    public byte m_respICRef = 0;

    public long m_respTotalBlockNum = 0;
    /**
     * This is a signed byte, so a size of 128 or more reads as negative and needs a mask such as &
     * 0xFF.
     */
    public byte m_respSizeOfBlock = 0;

    public static SpecGetSysInfor Create() {
        return new SpecGetSysInfor();
    }
}
