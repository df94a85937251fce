/*
 * Carries only access code 0x00, with no data; Create returns a fresh default object.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecReset extends SpecTagAccess
{
    public SpecReset()
    {
        m_AccessCode = 0x00;
    }

    public static SpecReset Create()
    {
        return new SpecReset();
    }
}
