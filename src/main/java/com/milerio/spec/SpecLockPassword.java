/*
 * Holds a password number, default 0, next to the access code the constructor fixes; Create
 * returns Create_2's new instance.
 */
package com.milerio.spec;

public class SpecLockPassword extends SpecTagAccess{
	public byte  m_reqPwdNo	= 0;
	
	public SpecLockPassword()
	{
		m_AccessCode = 0xaa;
	}
	
	// static factory
	public static SpecLockPassword Create_2()
	{
		SpecLockPassword pSpec = new SpecLockPassword();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
