/*
 * Parameter object for a multi-page read: the caller sets the start page and page count, and the
 * page data that comes back is placed in a buffer.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 * 读多个页参数
 *用于读多个页。
 *返回读取的页中的数据。
 */
public class Ultralight_SpecReadMultiplePages extends SpecTagAccess {
    public long    m_reqPageStart;
    public long    m_reqPageNum;
    public BufferPack m_respPageData;

    //复位数据
    public Ultralight_SpecReadMultiplePages()
    {
        // Access code 2 marks this as the read-pages request, apart from the write-pages request,
        // which uses 3.
        m_AccessCode=2;
        m_reqPageStart    = 0;
        m_reqPageNum    = 0;
        m_respPageData  = new BufferPack(64);
    }
    public static  Ultralight_SpecReadMultiplePages Create() {
        return new Ultralight_SpecReadMultiplePages();
    }
}
