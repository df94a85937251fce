/*
 * Sets the CMD_WRITE access code from the imported definitions class and holds a byte block
 * address and a BufferPack built with 16.
 */
package com.milerio.spec.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class MFCL_SpecWriteBlock extends SpecTagAccess {
    public MFCL_SpecWriteBlock() {
        m_AccessCode = MIFARE_CLASSIC.CMD_WRITE;
    }

    public static MFCL_SpecWriteBlock Create() {
        return new MFCL_SpecWriteBlock();
    }

    /**
     * These fields are initialized before the constructor body runs.
     */
    public byte m_reqBlkAddr = 0;
    public BufferPack m_reqBlkData = new BufferPack(16);
}
