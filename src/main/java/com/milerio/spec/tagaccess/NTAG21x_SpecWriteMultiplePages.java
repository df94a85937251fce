/*
 * Sets the access code 1 and holds a start page, a page count and a BufferPack built with 1024 for
 * the data to write. Nothing here checks that the count matches the buffer contents.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class NTAG21x_SpecWriteMultiplePages extends SpecTagAccess {
    public long m_reqPageStart = 0;
    public long m_reqPageNum = 0;
    public BufferPack m_reqPageDataToWrite = new BufferPack(1024);

    public NTAG21x_SpecWriteMultiplePages() {
        m_AccessCode = 1;
    }

    public static   NTAG21x_SpecWriteMultiplePages Create(){return new NTAG21x_SpecWriteMultiplePages();}
}
