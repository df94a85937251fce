/*
 * Declares no fields of its own; the access code set in the constructor is all that distinguishes
 * it.
 */
package com.milerio.spec;

public class SpecIncrementCounter extends SpecTagAccess {

	public SpecIncrementCounter()
	{
		m_AccessCode = 0xb6;
	}
	
	// static factory
	public static SpecIncrementCounter Create_2()
	{
		SpecIncrementCounter pSpec = new SpecIncrementCounter();
		return pSpec;
	}	
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
