package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/** 
 * Mifare Classic Family Authenticate operation parameter class
 */
public class MFCL_SpecAuthenticate extends SpecTagAccess{
	public byte m_reqKeyType;
	public byte m_reqBlkAddr;
	/**
	 * Key bytes go in this 128-byte buffer. m_reqKeyType and m_reqBlkAddr start at zero.
	 */
	public BufferPack m_reqKey = new BufferPack(128);
	
	public MFCL_SpecAuthenticate()
	{
		// The MIFARE_CLASSIC authenticate code marks which operation this spec describes.
		m_AccessCode = MIFARE_CLASSIC.CMD_AUTHEN; 
	}
	
	/**
     * Create and initialize a new instance of MFCL_SpecAuthenticate
     * @return new instance of MFCL_SpecAuthenticate
     */
    public static MFCL_SpecAuthenticate Create()
    {
        return new MFCL_SpecAuthenticate();
    }
}
