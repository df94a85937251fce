/*
 * Names the block address, default 0, for a restore request tagged CMD_RESTORE; Create returns
 * Create_2's new instance as SpecTagAccess.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;

public class MFCL_SpecRestore extends SpecTagAccess {
	public byte  m_reqBlkAddr	= 0;
	
	public MFCL_SpecRestore()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_RESTORE;
	}
	
	// static factory
	public static MFCL_SpecRestore Create_2()
	{
		MFCL_SpecRestore pSpec = new MFCL_SpecRestore();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}

}
