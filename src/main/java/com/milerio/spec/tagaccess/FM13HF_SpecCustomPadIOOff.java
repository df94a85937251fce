/*
 * Sets the literal access code 0x90000B and holds two byte settings that start at 0. Create()
 * returns a new instance.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class FM13HF_SpecCustomPadIOOff extends SpecTagAccess {

    public byte m_ledCfg1 = 0;
    public byte m_ledCfg2 = 0;

    public FM13HF_SpecCustomPadIOOff()
    {
        m_ledCfg1 = 0;
        m_ledCfg2 = 0;
        m_AccessCode = 0x90000B;
    }

    public static FM13HF_SpecCustomPadIOOff Create()
    {
        return new FM13HF_SpecCustomPadIOOff();
    }



}
