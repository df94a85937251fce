/*
 * Access code 0xA8 with three request values (a byte number, an int random and a long password),
 * all zeroed; outside the package, use Create.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecSetPassword extends SpecTagAccess
{
    SpecSetPassword()
    {
        m_reqPwdNo = 0;
        m_reqRandom = 0;
        m_reqPwd = 0;
        m_AccessCode = 0xA8;
    }
    public byte              m_reqPwdNo;
    public int                   m_reqRandom;
    public long                  m_reqPwd;

    public static SpecSetPassword Create()
    {

        return new SpecSetPassword();
    }
}
