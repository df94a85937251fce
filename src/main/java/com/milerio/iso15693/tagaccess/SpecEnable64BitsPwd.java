/*
 * Carries only access code 0xB0, with no request or response data; Create and the public
 * constructor give the same result.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEnable64BitsPwd extends SpecTagAccess
{
    public SpecEnable64BitsPwd()
    {
        m_AccessCode = 0xB0;
    }

    public static SpecEnable64BitsPwd Create()
    {
        return new SpecEnable64BitsPwd();
    }

}
