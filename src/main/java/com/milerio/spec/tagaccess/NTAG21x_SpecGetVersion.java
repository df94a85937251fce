/*
 * Sets the literal access code 3 and allocates an eight-byte array for each instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class NTAG21x_SpecGetVersion extends SpecTagAccess {

    public byte[] m_respVer = new byte[8];

    public NTAG21x_SpecGetVersion() {
        m_AccessCode = 3;
    }

    public static   NTAG21x_SpecGetVersion Create(){return new NTAG21x_SpecGetVersion();}
}
