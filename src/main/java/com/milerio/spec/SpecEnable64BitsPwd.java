/*
 * Declares no fields of its own, so the spec is defined only by the access code its constructor
 * sets.
 */
package com.milerio.spec;

public class SpecEnable64BitsPwd extends SpecTagAccess{
	
	public SpecEnable64BitsPwd()
	{
		m_AccessCode = 0xb0;
	}
	
	// static factory
	public static SpecEnable64BitsPwd Create_2()
	{
		SpecEnable64BitsPwd pSpec = new SpecEnable64BitsPwd();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
