/*
 * Holds access code 0xB3 with one request value, m_reqPwd, which stays 0 unless the caller sets
 * it.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecDestroy extends SpecTagAccess
{
    public SpecDestroy()
    {
        m_AccessCode = 0xB3;
    }
    public long			m_reqPwd;

    public static SpecDestroy Create()
    {
        return new SpecDestroy();
    }
}
