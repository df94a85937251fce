/*
 * Access code 0x01: the request gives a start address, a block count and whether to read security
 * status too; the response gives a count plus block bytes in a buffer built with 1024.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecReadMultipleBlocks extends SpecTagAccess
{
    SpecReadMultipleBlocks()
    {
        m_AccessCode = 0x01;
    }

    public static SpecReadMultipleBlocks Create()
    {

        return new SpecReadMultipleBlocks();
    }

    public   boolean             m_reqReadSecSta;
    public   int                  m_reqStartAddr;
    public   int                  m_reqNumBlkToRead;

    public   int              m_respNumRead;
    public   BufferPack              m_respBlocksData = new BufferPack(1024);

    /**
     * Only the access and error codes carry over, so the request fields start from their defaults
     * and a new buffer is made.
     */
    public SpecTagAccess CreateInstance()
    {
        SpecTagAccess pThis = Create();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }

}
