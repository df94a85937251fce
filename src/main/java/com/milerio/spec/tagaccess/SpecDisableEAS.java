/*
 * Sets the access code 0xA1 and has no fields. The constructor is package-private, so outside code
 * must use Create().
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecDisableEAS extends SpecTagAccess {
    SpecDisableEAS() {
        m_AccessCode = 0xA1;
    }
    public static SpecDisableEAS Create()
    {
        return new SpecDisableEAS();
    }
}
