/*
 * Sets the access code 0xab and holds a byte m_reqBandType that starts at 0. Create() returns a
 * new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecPasswordProtect extends SpecTagAccess {
    public byte m_reqBandType = 0;

    public SpecPasswordProtect() {
        m_AccessCode = 0xab;
    }

    public static SpecPasswordProtect Create() {
        return new SpecPasswordProtect();
    }
}
