/*
 * Carries only access code 0xB6; it has no request or response fields of its own.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecIncrementCounter extends SpecTagAccess
{
    public SpecIncrementCounter()
    {
        m_AccessCode = 0xB6;
    }

    public static SpecIncrementCounter Create()
    {

        return new SpecIncrementCounter();
    }
}
