/*
 * Sets the access code 0xAF and allocates a 32-byte m_respSignature array for each instance.
 * Create() returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecReadSignature extends SpecTagAccess {

    public byte[] m_respSignature = new byte[32];

    public SpecReadSignature() {
        m_AccessCode = 0xAF;
    }

    public static SpecReadSignature Create() {
        return new SpecReadSignature();
    }

}
