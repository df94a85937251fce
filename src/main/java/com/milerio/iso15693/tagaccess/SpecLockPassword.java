/*
 * Access code 0xAA with one byte request field, m_reqPwdNo, which the constructor sets to 0;
 * Create returns that same default object.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockPassword extends SpecTagAccess
{
    public SpecLockPassword()
    {
        m_reqPwdNo = 0;
        m_AccessCode = 0xAA;
    }
    public byte              m_reqPwdNo;

    public static SpecLockPassword Create()
    {

        return new SpecLockPassword();
    }

}
