/*
 * Holds only access code 0x06; code outside this package must create it through Create.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockDSFID extends SpecTagAccess
{
    SpecLockDSFID()
    {
        m_AccessCode = 0x06;
    }

    public static SpecLockDSFID Create()
    {

        return new SpecLockDSFID();
    }
}
