/*
 * Access code 0xA0 with no data fields; because the constructor is package-private, Create is the
 * way in from other packages.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEnableEAS extends SpecTagAccess
{
    SpecEnableEAS()
    {
        m_AccessCode = 0xA0;
    }

    public static SpecEnableEAS Create()
    {

        return new SpecEnableEAS();
    }

    /**
     * Returns a new object from Create with this object's access and error codes copied over.
     */
    public SpecTagAccess CreateInstance()
    {
        SpecTagAccess pThis = Create();
        pThis.m_AccessCode = this.m_AccessCode;
        pThis.m_ErrorCode = this.m_ErrorCode;
        return pThis;
    }
}
