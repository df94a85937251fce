/*
 * Sets the access code 0xAA and holds a byte password number that starts at 0. Create() returns a
 * new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockPassword extends SpecTagAccess {

    public byte m_reqPwdNo = 0;

    public SpecLockPassword() {
        m_AccessCode = 0xAA;
    }

    public static SpecLockPassword Create() {
        return new SpecLockPassword();
    }
}
