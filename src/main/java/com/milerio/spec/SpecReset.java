/*
 * Declares no fields, and its constructor sets the access code to zero; Create upcasts Create_2's
 * result.
 */
package com.milerio.spec;

public class SpecReset extends SpecTagAccess {
	public SpecReset()
	{
		m_AccessCode = 0;
	}
	
	// static factory
	public static SpecReset Create_2()
	{
		SpecReset pSpec = new SpecReset();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}

}
