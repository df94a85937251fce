/*
 * Sets the CMD_RESTORE access code and holds a single byte block address that starts at 0.
 * Create() returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

public class MFCL_SpecRestore extends SpecTagAccess {

    public byte m_reqBlkAddr = 0;

    public MFCL_SpecRestore() {
        m_AccessCode = MIFARE_CLASSIC.CMD_RESTORE;
    }

    public static MFCL_SpecRestore Create() {
        return new MFCL_SpecRestore();
    }
}
