/*
 * Access code 0xA6, reachable outside the package only through Create; m_respFlag carries back one
 * byte and starts at 0.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecEASCheck extends SpecTagAccess
{
    SpecEASCheck()
    {
        m_AccessCode = 0xA6;
    }

    public static SpecEASCheck Create()
    {

        return new SpecEASCheck();
    }

    public byte                  m_respFlag;
}
