/*
 * Access code 0xAF with a 32-byte array, m_respSignature, allocated for each object for the reply
 * to fill.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecReadSignature extends SpecTagAccess
{
    public SpecReadSignature()
    {
        m_AccessCode = 0xAF;
    }

    public byte[]               m_respSignature = new byte[32];

    public static SpecReadSignature Create()
    {

        return new SpecReadSignature();
    }
}
