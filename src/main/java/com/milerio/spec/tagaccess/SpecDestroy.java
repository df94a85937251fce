/*
 * Sets the access code 0xB3 and holds a long m_reqPwd that starts at 0. Create() returns a new
 * instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecDestroy extends SpecTagAccess {

    public long m_reqPwd = 0;

    public SpecDestroy() {
        m_AccessCode = 0xB3;
    }

    public static SpecDestroy Create() {
        return new SpecDestroy();
    }
}
