/*
 * Sets the access code 0xA7 and holds an int m_respRandom that starts at 0. The constructor is
 * package-private.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetRandom extends SpecTagAccess {

    public int m_respRandom = 0;

    SpecGetRandom() {
        m_AccessCode = 0xA7;
    }

    public static SpecGetRandom Create() {
        return new SpecGetRandom();
    }
}
