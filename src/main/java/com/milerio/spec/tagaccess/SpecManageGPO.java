/*
 * Sets the access code 0xa4 and holds a single byte field, gpo, that starts at 0. Create() returns
 * a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecManageGPO extends SpecTagAccess {
    public byte    gpo        = 0;

    public SpecManageGPO() {
        m_AccessCode = 0xa4;
    }

    public static SpecManageGPO Create() {
        return new SpecManageGPO();
    }
}
