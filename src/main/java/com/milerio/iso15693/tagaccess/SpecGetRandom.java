/*
 * Access code 0xA7 with one int response, m_respRandom, which is zero at construction; outside the
 * package, use Create.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetRandom extends SpecTagAccess
{
    SpecGetRandom()
    {
        m_respRandom = 0;
        m_AccessCode = 0xA7;
    }

    public int                   m_respRandom;
    public static SpecGetRandom Create()
    {

        return new SpecGetRandom();
    }
}
