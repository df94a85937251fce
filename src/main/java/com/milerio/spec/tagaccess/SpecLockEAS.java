/*
 * Sets the access code 0xA2 and has no fields. The constructor is package-private.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockEAS extends SpecTagAccess {
    SpecLockEAS() {
        m_AccessCode = 0xA2;
    }

    public static SpecLockEAS Create() {
        return new SpecLockEAS();
    }
}
