/*
 * Access code 0xA3 with byte fields Pointer and Data, both set to 0 by the constructor; its layout
 * matches the read form under 0xA2.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecWriteDynamicConfiguration extends  SpecTagAccess
{
    public SpecWriteDynamicConfiguration()
    {
        Pointer = 0;
        Data = 0;
        m_AccessCode = 0xA3;
    }
    public byte               Pointer;
    public byte               Data;

    public static SpecWriteDynamicConfiguration Create()
    {

        return new SpecWriteDynamicConfiguration();
    }
}
