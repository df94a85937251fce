/*
 * Sets the access code 0x04 and has no fields. The constructor is package-private.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockAFI extends SpecTagAccess {
    SpecLockAFI() {
        m_AccessCode = 0x04;
    }

    public static SpecLockAFI Create() {
        return new SpecLockAFI();
    }
}
