/*
 * Access code 0x02: the caller sets the start block and block count and puts the block bytes in
 * m_reqBlocksData, a buffer built with the argument 1024.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecWriteMultipleBlocks extends  SpecTagAccess
{
    SpecWriteMultipleBlocks()
    {
        m_AccessCode = 0x02;
    }

    public static SpecWriteMultipleBlocks Create()
    {

        return new SpecWriteMultipleBlocks();
    }

    public  int                   m_reqStartBlock;
    public  int                   m_reqNumOfBlockToWrite;
    public  BufferPack                   m_reqBlocksData = new BufferPack(1024);

    /**
     * Only the access and error codes are copied; the new object has zeroed block fields and its
     * own new buffer.
     */
    public SpecTagAccess CreateInstance()
    {
        SpecTagAccess pThis = Create();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }

}
