/*
 * Access code 0x05 with one byte request field, m_DSFID, which Java leaves at 0 until it is
 * assigned.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecWriteDSFID extends SpecTagAccess
{
    public SpecWriteDSFID()
    {
        m_AccessCode = 0x05;
    }

    public static SpecWriteDSFID Create()
    {
        return new SpecWriteDSFID();
    }

    public byte              m_DSFID;

}
