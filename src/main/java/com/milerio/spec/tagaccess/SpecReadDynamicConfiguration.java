/*
 * Sets the access code 0xA2 and holds two byte fields, Pointer and Data, that both start at 0.
 * Create() returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecReadDynamicConfiguration extends SpecTagAccess {
    public byte Pointer = 0;
    public byte Data = 0;

    public SpecReadDynamicConfiguration() {
        m_AccessCode = 0xA2;
    }

    public static SpecReadDynamicConfiguration Create() {
        return new SpecReadDynamicConfiguration();
    }
}
