/*
 * Access code 0xAD with a single int request, m_reqEASID, which the constructor initialises to 0.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecWriteEASID extends SpecTagAccess
{
    public SpecWriteEASID()
    {
        m_reqEASID = 0;
        m_AccessCode = 0xAD;
    }

    public int                   m_reqEASID;

    public static SpecWriteEASID Create()
    {

        return new SpecWriteEASID();
    }
}
