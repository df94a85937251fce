/*
 * Access code 0xA9 with a byte m_reqPwdNo and a long m_reqPwd, both zeroed in the constructor;
 * Create returns that default object.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecWritePassword extends SpecTagAccess
{
    public SpecWritePassword()
    {
        m_reqPwdNo = 0;
        m_reqPwd = 0;
        m_AccessCode = 0xA9;
    }
    public byte              m_reqPwdNo;
    public long                  m_reqPwd;

    public static SpecWritePassword Create()
    {

        return new SpecWritePassword();
    }
}
