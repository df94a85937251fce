/*
 * Sets the access code 0xB2 and holds a byte page address that starts at 0. Create() returns a new
 * instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockPageProtection extends SpecTagAccess {
    public byte m_reqPageAddr = 0;

    public SpecLockPageProtection() {
        m_AccessCode = 0xB2;
    }

    public static SpecLockPageProtection Create() {
        return new SpecLockPageProtection();
    }
}
