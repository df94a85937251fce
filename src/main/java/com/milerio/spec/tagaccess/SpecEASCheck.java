/*
 * Sets the access code 0xA6 and holds a byte m_respFlag that starts at 0. The constructor is
 * package-private.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEASCheck extends SpecTagAccess {
    SpecEASCheck() {
        m_AccessCode = 0xA6;
    }

    public byte m_respFlag = 0;

    public static SpecEASCheck Create() {
        return new SpecEASCheck();
    }
}
