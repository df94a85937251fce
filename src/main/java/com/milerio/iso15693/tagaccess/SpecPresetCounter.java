/*
 * Access code 0xB5: an int starting count and a boolean flag form the request, and they default to
 * 0 and false until the caller changes them.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecPresetCounter extends SpecTagAccess
{
    public SpecPresetCounter()
    {
        m_reqInitCnt = 0;
        m_reqReadPwdProtect = false;
        m_AccessCode = 0xB5;
    }

    public int m_reqInitCnt;
    public boolean          m_reqReadPwdProtect;

    public static SpecPresetCounter Create()
    {

        return new SpecPresetCounter();
    }
}
