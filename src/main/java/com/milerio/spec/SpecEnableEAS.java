/*
 * Declares no fields; its package-private constructor leaves Create and Create_2 as the way in
 * from outside.
 */
package com.milerio.spec;

public class SpecEnableEAS extends SpecTagAccess{
	SpecEnableEAS()
	{
		m_AccessCode = 0xa0;
	}		

	// static factory
	public static SpecEnableEAS Create_2()
	{
		SpecEnableEAS pSpec = new SpecEnableEAS();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
