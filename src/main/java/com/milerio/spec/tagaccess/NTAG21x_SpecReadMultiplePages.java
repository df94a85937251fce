/*
 * Sets the access code 0 explicitly, holds a start page and a page count that both start at 0, and
 * allocates a BufferPack built with 1024.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class NTAG21x_SpecReadMultiplePages extends SpecTagAccess {
    public long m_reqPageStart = 0;
    public long m_reqPageNum = 0;
    public BufferPack m_respPageData = new BufferPack(1024);

    public NTAG21x_SpecReadMultiplePages() {
        m_AccessCode = 0;
    }
    public static NTAG21x_SpecReadMultiplePages Create(){return new NTAG21x_SpecReadMultiplePages();}
}
