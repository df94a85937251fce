/*
 * Access code 0xA2 with two byte fields, Pointer and Data, zeroed at construction; the write form
 * under 0xA3 uses the same field layout.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecReadDynamicConfiguration extends SpecTagAccess
{
    public SpecReadDynamicConfiguration()
    {
        Pointer = 0;
        Data = 0;
        m_AccessCode = 0xA2;
    }
    public byte               Pointer;
    public byte               Data;

    public static SpecReadDynamicConfiguration Create()
    {

        return new SpecReadDynamicConfiguration();
    }
}
