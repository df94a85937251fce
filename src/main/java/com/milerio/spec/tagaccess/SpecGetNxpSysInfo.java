/*
 * Sets the access code 0xAE and holds three byte fields and one long field, all starting at 0.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetNxpSysInfo extends SpecTagAccess {
    /**
     * Java bytes are signed, so any value above 0x7F reads back as negative.
     */
    public byte m_respPPPointer = 0;
    public byte m_respPPConditions = 0;
    public byte m_respLockBits = 0;
    public long m_respFeatureFlags = 0;

    public SpecGetNxpSysInfo() {
        m_AccessCode = 0xAE;
    }

    public static SpecGetNxpSysInfo Create() {
        return new SpecGetNxpSysInfo();
    }
}
