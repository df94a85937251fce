/*
 * Carries the block address and amount for an increment request tagged CMD_INCREMENT; each factory
 * call builds a new instance with both fields zero.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;

public class MFCL_SpecIncrement extends SpecTagAccess {
	public byte  m_reqBlkAddr	= 0;
	public long  m_reqVal		= 0;
	
	public MFCL_SpecIncrement()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_INCREMENT;
	}
	
	// static factory
	public static MFCL_SpecIncrement Create_2()
	{
		MFCL_SpecIncrement pSpec = new MFCL_SpecIncrement();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
