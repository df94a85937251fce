/*
 * Holds a page address, default 0, next to the access code the constructor fixes; Create returns
 * Create_2's new instance as SpecTagAccess.
 */
package com.milerio.spec;

public class SpecLockPageProtection  extends SpecTagAccess{
	public byte  m_reqPageAddr	= 0;
	
	public SpecLockPageProtection()
	{
		m_AccessCode = 0xb2;
	}
	
	// static factory
	public static SpecLockPageProtection Create_2()
	{
		SpecLockPageProtection pSpec = new SpecLockPageProtection();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
