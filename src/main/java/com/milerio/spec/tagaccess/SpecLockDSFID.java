/*
 * Sets the access code 6 and has no fields. Outside code must use Create().
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockDSFID extends SpecTagAccess {
    SpecLockDSFID() {
        m_AccessCode = 6;
    }
    public static SpecLockDSFID Create()
    {
        return new SpecLockDSFID();
    }
}
