/*
 * Access code 0x03 with one byte request, m_AFI, left at 0 by default; other packages build it
 * through Create.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecWriteAFI extends SpecTagAccess
{
    SpecWriteAFI()
    {
        m_AccessCode = 0x03;
    }

    public static SpecWriteAFI Create()
    {

        return new SpecWriteAFI();
    }

    /**
     * The copy keeps the access and error codes but not m_AFI, which is 0 in the new object.
     */
    public SpecTagAccess CreateInstance()
    {
        SpecTagAccess pThis = Create();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }
    public byte          m_AFI;
}
