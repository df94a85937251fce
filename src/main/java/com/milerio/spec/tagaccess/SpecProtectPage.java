/*
 * Sets the access code 0xB1 and holds two byte fields, m_reqPPPointer and m_reqPPCondition, that
 * both start at 0.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecProtectPage extends SpecTagAccess {

    public byte m_reqPPPointer = 0;
    public byte m_reqPPCondition = 0;

    public static SpecProtectPage Create() {
        return new SpecProtectPage();
    }

    public SpecProtectPage() {
        m_AccessCode = 0xB1;
    }
}
