/*
 * Sets the access code 0xb0 and carries no other data. Both the constructor and Create() are
 * public.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEnable64BitsPwd extends SpecTagAccess {
    public SpecEnable64BitsPwd() {
        m_AccessCode = 0xb0;
    }

    public static SpecEnable64BitsPwd Create() {
        return new SpecEnable64BitsPwd();
    }
}
