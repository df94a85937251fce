/*
 * Sets the literal access code 2 and holds a long m_reqPwd and a char m_respPack, which both start
 * at 0.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class NTAG21x_SpecAuthenticate extends SpecTagAccess {

    public long m_reqPwd = 0;
    public char m_respPack = 0;

    public NTAG21x_SpecAuthenticate() {
        m_AccessCode = 2;
    }

    public static   NTAG21x_SpecAuthenticate Create(){return new NTAG21x_SpecAuthenticate();}
}
