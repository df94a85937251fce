/*
 * Request and response holder for access code 14: the caller fills m_reqData and the byte
 * settings, and m_respData is a separate buffer for returned bytes.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecCustomCommand extends SpecTagAccess
{
    public SpecCustomCommand()
    {
        // Every byte setting starts at zero, so any field the caller leaves alone stays zero.
        m_AccessCode = 14;
        m_mode = 0;
        m_recvCount = 0;
        m_302 = 0;
        m_ewt = 0;
        m_command = 0;
    }
    public BufferPack               m_reqData = new BufferPack();
    public byte                    m_mode;
    public byte                    m_recvCount;
    public byte                    m_302;
    public byte                    m_ewt;
    public byte                    m_command;
    public BufferPack               m_respData = new BufferPack();

}
