/*
 * Access code 0xA3 plus one response buffer, m_respEASData, built once per object with the
 * argument 255.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecEASAlaram extends SpecTagAccess
{
    public SpecEASAlaram()
    {
        m_AccessCode = 0xA3;

    }

    public BufferPack			m_respEASData = new BufferPack(255);
}
