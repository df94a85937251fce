/*
 * Parameter object for a multi-page write, carrying the start page, the page count and the data to
 * write.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * 写多个页参数
 */
public class Ultralight_SpecWriteMultiplePages extends SpecTagAccess {
    public long    m_reqPageStart;
    public long    m_reqPageNum;
    public BufferPack m_reqPageDataToWrite;

    public Ultralight_SpecWriteMultiplePages()
    {
        // Access code 3 tells this request apart from the read-pages request, which uses 2.
        m_AccessCode=3;
        m_reqPageStart    = 0;
        m_reqPageNum    = 0;
        m_reqPageDataToWrite  = new BufferPack(64);
    }
    public static  Ultralight_SpecWriteMultiplePages Create() {
        return new Ultralight_SpecWriteMultiplePages();
    }
}
