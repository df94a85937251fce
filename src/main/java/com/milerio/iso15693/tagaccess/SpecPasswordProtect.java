/*
 * Access code 0xAB with one byte request, m_reqBandType, which the constructor zeroes; Create just
 * calls that constructor.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecPasswordProtect extends SpecTagAccess
{
    public SpecPasswordProtect()
    {
        m_reqBandType = 0;
        m_AccessCode = 0xAB;

    }

    public static SpecPasswordProtect Create()
    {

        return new SpecPasswordProtect();
    }

    public byte m_reqBandType;
}
