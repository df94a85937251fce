/*
 * Access code 0xA2 with no fields of its own; other packages build it through Create.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockEAS extends SpecTagAccess
{
    SpecLockEAS()
    {
        m_AccessCode = 0xA2;
    }

    public static SpecLockEAS Create()
    {

        return new SpecLockEAS();
    }
}
