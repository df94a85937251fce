/*
 * Sets the access code 0xA0 and has no fields. The package-private constructor leaves Create() as
 * the only route from outside.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEnableEAS extends SpecTagAccess {
    SpecEnableEAS() {
        m_AccessCode = 0xA0;
    }

    public static SpecEnableEAS Create() {
        return new SpecEnableEAS();
    }
}
