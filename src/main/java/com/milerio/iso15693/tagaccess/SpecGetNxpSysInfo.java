/*
 * Response-only holder for access code 0xAE: three single-byte results and one long of flags, all
 * zeroed by the constructor before a reply fills them.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetNxpSysInfo extends SpecTagAccess
{
    public SpecGetNxpSysInfo()
    {
        m_respPPPointer = 0;
        m_respPPConditions = 0;
        m_respLockBits = 0;
        m_respFeatureFlags = 0;
        m_AccessCode = 0xAE;

    }

    public byte              m_respPPPointer;
    public byte              m_respPPConditions;
    public byte              m_respLockBits;
    public long              m_respFeatureFlags;

    public static SpecGetNxpSysInfo Create()
    {

        return new SpecGetNxpSysInfo();
    }
}
