/*
 * Sets the CMD_READ access code and holds a byte block address and a 16-argument BufferPack.
 */
package com.milerio.spec.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class MFCL_SpecReadBlock extends SpecTagAccess {
    public MFCL_SpecReadBlock() {
        m_AccessCode = MIFARE_CLASSIC.CMD_READ;
    }

    public static MFCL_SpecReadBlock Create() {
        return new MFCL_SpecReadBlock();
    }

    /**
     * Field initializers run before the constructor body, even though they are written after it.
     */
    public byte m_reqBlkAddr = 0;
    public BufferPack m_respBlkData = new BufferPack(16);
}
