/*
 * Declares no fields; the package-private constructor leaves Create and Create_2 as the public way
 * in.
 */
package com.milerio.spec;

public class SpecLockAFI extends SpecTagAccess{
	SpecLockAFI()
	{
		m_AccessCode = 0x4;
	}
	
	// static factory
	public static SpecLockAFI Create_2()
	{
		SpecLockAFI pSpec = new SpecLockAFI();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
