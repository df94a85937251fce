/*
 * Declares no fields; the package-private constructor leaves Create and Create_2 as the public way
 * in.
 */
package com.milerio.spec;

public class SpecLockEAS extends SpecTagAccess{
	SpecLockEAS()
	{
		m_AccessCode = 0xa2;
	}
	
	// static factory
	public static SpecLockEAS Create_2()
	{
		SpecLockEAS pSpec = new SpecLockEAS();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
