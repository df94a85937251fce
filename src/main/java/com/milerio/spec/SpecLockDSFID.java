/*
 * Declares no fields; the package-private constructor leaves Create and Create_2 as the public way
 * in.
 */
package com.milerio.spec;

public class SpecLockDSFID extends SpecTagAccess {
	SpecLockDSFID()
	{
		m_AccessCode = 0x6;
	}
	
	// static factory
	public static SpecLockDSFID Create_2()
	{
		SpecLockDSFID pSpec = new SpecLockDSFID();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
