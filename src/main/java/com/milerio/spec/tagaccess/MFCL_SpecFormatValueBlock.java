/*
 * Sets the CMD_FORMATVALUEBLOCK access code and holds a byte block address and a long starting
 * value, which both start at 0. Create() returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

public class MFCL_SpecFormatValueBlock extends SpecTagAccess {
    public byte m_reqBlkAddr = 0;
    public long m_reqInitValue = 0;

    public MFCL_SpecFormatValueBlock() {
        m_AccessCode = MIFARE_CLASSIC.CMD_FORMATVALUEBLOCK;
    }

    public static MFCL_SpecFormatValueBlock Create() {
        return new MFCL_SpecFormatValueBlock();
    }
}
