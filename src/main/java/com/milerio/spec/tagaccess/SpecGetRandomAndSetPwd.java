/*
 * Sets the access code 0xAC and holds a byte password number and a long password, which both start
 * at 0.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetRandomAndSetPwd extends SpecTagAccess {
    public byte m_reqPwdNo = 0;
    public long m_reqPwd = 0;

    public SpecGetRandomAndSetPwd() {
        m_AccessCode = 0xAC;
    }

    public static SpecGetRandomAndSetPwd Create() {
        return new SpecGetRandomAndSetPwd();
    }
}
