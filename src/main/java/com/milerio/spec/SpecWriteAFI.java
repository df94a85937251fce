/*
 * Holds one AFI byte, default 0; the constructor is package-private, so outside callers use Create
 * or Create_2.
 */
package com.milerio.spec;

public class SpecWriteAFI extends SpecTagAccess {
	public byte  m_AFI	= 0;
	
	SpecWriteAFI()
	{
		m_AccessCode = 0x3;
	}
	
	// static factory
	public static SpecWriteAFI Create_2()
	{
		SpecWriteAFI pSpec = new SpecWriteAFI();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
