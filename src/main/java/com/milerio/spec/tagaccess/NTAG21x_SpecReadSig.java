/*
 * Sets the literal access code 5 and allocates a 32-byte array for each instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class NTAG21x_SpecReadSig extends SpecTagAccess {

    public byte[] m_respSignature = new byte[32];

    public NTAG21x_SpecReadSig() {
        m_AccessCode = 5;
    }

    public static   NTAG21x_SpecReadSig Create(){return new NTAG21x_SpecReadSig();}
}
