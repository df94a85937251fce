/*
 * Holds an int response value, zero at creation; the constructor is package-private, so outside
 * callers use Create or Create_2.
 */
package com.milerio.spec;

public class SpecGetRandom extends SpecTagAccess{
	public int  m_respRandom = 0;
	
	SpecGetRandom()
	{
		m_AccessCode = 0xa7;
	}
	
	// static factory
	public static SpecGetRandom Create_2()
	{
		SpecGetRandom pSpec = new SpecGetRandom();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
