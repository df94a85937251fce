/*
 * Access code 0x09 with an int start block and an int block count, both 0 until set, made through
 * Create outside the package.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockMultipleBlocks extends SpecTagAccess
{
    SpecLockMultipleBlocks()
    {
        m_AccessCode = 0x09;
    }

    public int m_reqStartBlock;
    public int m_reqNumOfBlock;

    public static SpecLockMultipleBlocks Create()
    {

        return new SpecLockMultipleBlocks();
    }
}
