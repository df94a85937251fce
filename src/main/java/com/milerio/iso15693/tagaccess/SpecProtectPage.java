/*
 * Access code 0xB1 with two byte request fields, m_reqPPPointer and m_reqPPCondition, both set to
 * 0 by the constructor, which Create wraps.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecProtectPage extends SpecTagAccess
{
    public static SpecProtectPage Create()
    {

        return new SpecProtectPage();
    }
    public SpecProtectPage()
    {
        m_reqPPPointer = 0;
        m_reqPPCondition = 0;
        m_AccessCode = 0xB1;
    }

    public byte              m_reqPPPointer;
    public byte              m_reqPPCondition;
}
