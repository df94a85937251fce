/*
 * Access code 0xB2 with one byte request, m_reqPageAddr, which the constructor sets to 0, so an
 * untouched object carries 0.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockPageProtection extends SpecTagAccess
{
    public SpecLockPageProtection()
    {
        m_reqPageAddr = 0;
        m_AccessCode = 0xB2;
    }

    public byte              m_reqPageAddr;

    public static SpecLockPageProtection Create()
    {

        return new SpecLockPageProtection();
    }
}
