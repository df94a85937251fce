/*
 * Access code 0x04 with no data; the constructor is package-private, so other packages call
 * Create.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockAFI extends SpecTagAccess
{
    SpecLockAFI()
    {
        m_AccessCode = 0x04;
    }

    public static SpecLockAFI Create()
    {

        return new SpecLockAFI();
    }
}
