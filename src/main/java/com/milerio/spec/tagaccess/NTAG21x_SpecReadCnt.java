/*
 * Sets the literal access code 4 and holds a single long counter that starts at 0.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class NTAG21x_SpecReadCnt extends SpecTagAccess {
    public long m_respReadCnt = 0;

    public NTAG21x_SpecReadCnt() {
        m_AccessCode = 4;
    }
    public static NTAG21x_SpecReadCnt Create(){return new NTAG21x_SpecReadCnt();}
}
