/*
 * Access code 0xB4 with a single long request value, m_reqPwd, left at 0 until the caller assigns
 * it.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEnablePrivacy extends SpecTagAccess
{
    public SpecEnablePrivacy()
    {
        m_AccessCode = 0xB4;
    }

    public long              m_reqPwd;

    public static SpecEnablePrivacy Create()
    {
        return new SpecEnablePrivacy();
    }
}
