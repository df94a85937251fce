/*
 * Sets the access code 0xB4 and holds a long m_reqPwd that starts at 0. Create() returns a new
 * instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEnablePrivacy extends SpecTagAccess {

    public long m_reqPwd = 0;

    public SpecEnablePrivacy() {
        m_AccessCode = 0xB4;
    }

    public static SpecEnablePrivacy Create() {
        return new SpecEnablePrivacy();
    }
}
