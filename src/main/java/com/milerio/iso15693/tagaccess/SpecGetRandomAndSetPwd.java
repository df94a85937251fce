/*
 * Access code 0xAC taking a byte m_reqPwdNo and a long m_reqPwd as request values; both begin at
 * 0.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class  SpecGetRandomAndSetPwd extends SpecTagAccess
{
    public  SpecGetRandomAndSetPwd()
    {
        m_reqPwdNo = 0;
        m_AccessCode = 0xAC;

    }

    public byte              m_reqPwdNo;
    public long              m_reqPwd;

    public static SpecGetRandomAndSetPwd Create()
    {

        return new SpecGetRandomAndSetPwd();
    }

}
