/*
 * Access code 0xA4 with one byte request, gpo, which the constructor sets to 0, the low level
 * according to the field's note.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecManageGPO extends SpecTagAccess
{
    public SpecManageGPO()
    {
        gpo = 0;
        m_AccessCode = 0xA4;
    }

    // 1:GPO=High; 0:GPO=Low
    public byte       gpo;

    public static SpecManageGPO Create()
    {

        return new SpecManageGPO();
    }
}
