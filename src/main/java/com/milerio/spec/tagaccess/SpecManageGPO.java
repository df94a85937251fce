package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecManageGPO extends SpecTagAccess {
    /**
     * Package-private, so only code in this package can set it.
     */
    byte    gpo        = 0;

    public SpecManageGPO() {
        m_AccessCode = 0xa4;
    }

    public static SpecManageGPO Create() {
        return new SpecManageGPO();
    }
}
