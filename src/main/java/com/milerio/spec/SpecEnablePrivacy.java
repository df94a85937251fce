/*
 * Holds a password value, default 0, next to the access code the constructor fixes; Create returns
 * Create_2's instance.
 */
package com.milerio.spec;

public class SpecEnablePrivacy extends SpecTagAccess{
	public long  m_reqPwd = 0;
	
	public SpecEnablePrivacy()
	{
		m_AccessCode = 0xb4;
	}
	
	// static factory
	public static SpecEnablePrivacy Create_2()
	{
		SpecEnablePrivacy pSpec = new SpecEnablePrivacy();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
