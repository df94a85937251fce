/*
 * Sets the access code 0xB5 and holds an int starting count and a boolean flag that start at 0 and
 * false.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecPresetCounter extends SpecTagAccess {
    public int m_reqInitCnt = 0;
    public boolean m_reqReadPwdProtect = false;

    public SpecPresetCounter() {
        m_AccessCode = 0xB5;
    }
    public static SpecPresetCounter Create(){return new SpecPresetCounter();}
}
