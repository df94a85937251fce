/*
 * Sets the access code 1 and holds a start address, a block count, a count of blocks read and a
 * BufferPack built with 1024.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class SpecReadMultipleBlocks extends SpecTagAccess {

    /**
     * The constructor is package-private, so code outside this package must use Create().
     */
    SpecReadMultipleBlocks() {
        m_AccessCode = 1;
    }

    public static SpecReadMultipleBlocks Create() {
        return new SpecReadMultipleBlocks();
    }

    /**
     * The primitive fields are uninitialized and default to false or 0.
     */
    public boolean m_reqReadSecSta;
    public int m_reqStartAddr;
    public int m_reqNumBlkToRead;
    public int m_respNumRead;
    public BufferPack m_respBlocksData = new BufferPack(1024);

}
