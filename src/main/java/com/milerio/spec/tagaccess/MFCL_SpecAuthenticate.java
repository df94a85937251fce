/*
 * Sets the CMD_AUTHEN code from the imported definitions class. The caller fills in a key type, a
 * block address and a key buffer built with the argument 128.
 */
package com.milerio.spec.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class MFCL_SpecAuthenticate extends SpecTagAccess {


    /**
     * The byte fields are not initialized, so Java defaults them to 0.
     */
    public byte m_reqKeyType;
    public byte m_reqBlkAddr;
    public BufferPack m_reqKey = new BufferPack(128);


    public static MFCL_SpecAuthenticate Create() {
        return new MFCL_SpecAuthenticate();
    }

    public MFCL_SpecAuthenticate() {
        m_AccessCode = MIFARE_CLASSIC.CMD_AUTHEN;
    }

}
