/*
 * Carries the block address and amount for a decrement request tagged CMD_DECREMENT; each factory
 * call builds a new instance with both fields zero.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;

public class MFCL_SpecDecrement extends SpecTagAccess {
	public byte  m_reqBlkAddr	= 0;
	public long  m_reqVal		= 0;
	
	public MFCL_SpecDecrement()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_DECREMENT;
	}
	
	// static factory
	public static MFCL_SpecDecrement Create_2()
	{
		MFCL_SpecDecrement pSpec = new MFCL_SpecDecrement();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
