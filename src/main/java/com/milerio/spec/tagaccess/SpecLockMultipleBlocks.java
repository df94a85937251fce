/*
 * Sets the access code 9 and holds a start block and a block count as ints.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecLockMultipleBlocks extends SpecTagAccess {
    SpecLockMultipleBlocks() {
        m_AccessCode = 9;
    }

    /**
     * These are uninitialized, so Java defaults them to 0.
     */
    public int m_reqStartBlock;
    public int m_reqNumOfBlock;

    public static SpecLockMultipleBlocks Create() {
        return new SpecLockMultipleBlocks();
    }
}
