/*
 * Access code 0x08: the caller sets a start address and a block count, both starting at 0, and
 * m_respSecStaData is the buffer for the returned status data.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecGetBlockSecureSta extends SpecTagAccess
{
    public SpecGetBlockSecureSta()
    {
        m_reqStartAddr = 0;
        m_reqNumBlocks = 0;
        m_AccessCode = 0x08;
    }

    public long               m_reqStartAddr;
    public long              m_reqNumBlocks;
    public static SpecGetBlockSecureSta Create()
    {

        return new SpecGetBlockSecureSta();

    }
    public BufferPack			m_respSecStaData = new BufferPack();
}
