/*
 * Carries a block address, key type and key buffer for an authenticate request tagged CMD_AUTHEN;
 * Create wraps Create_2 and returns its new instance typed as SpecTagAccess.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.transport.BufferPack;

public class MFCL_SpecAuthenticate extends SpecTagAccess {
	public byte  		m_reqBlkAddr ;
	public byte  			m_reqKeyType ;
	public BufferPack  	m_reqKey = new BufferPack(128) ;
	
	public MFCL_SpecAuthenticate()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_AUTHEN;
	}
	
	// static factory
	public static MFCL_SpecAuthenticate Create_2()
	{
		MFCL_SpecAuthenticate pSpec = new MFCL_SpecAuthenticate();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}

}
