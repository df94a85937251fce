/*
 * Sets the access code 0xB6 and carries no other data. Create() returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecIncrementCounter extends SpecTagAccess {
    public SpecIncrementCounter() {
        m_AccessCode = 0xB6;
    }

    public static SpecIncrementCounter Create() {
        return new SpecIncrementCounter();
    }
}
