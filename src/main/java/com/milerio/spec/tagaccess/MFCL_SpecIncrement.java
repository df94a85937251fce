/*
 * Sets the CMD_INCREMENT access code and holds a byte block address and a long value, which both
 * start at 0. Create() calls the public constructor.
 */
package com.milerio.spec.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

public class MFCL_SpecIncrement extends SpecTagAccess {
    public byte m_reqBlkAddr = 0;
    public long m_reqVal = 0;

    public MFCL_SpecIncrement() {
        m_AccessCode = MIFARE_CLASSIC.CMD_INCREMENT;
    }

    public static MFCL_SpecIncrement Create() {
        return new MFCL_SpecIncrement();
    }
}
