/*
 * Holds a password number and password, both default 0, next to the access code the constructor
 * fixes; Create returns Create_2's new instance.
 */
package com.milerio.spec;

public class SpecWritePassword extends SpecTagAccess{
	public byte  m_reqPwdNo	= 0;
	public long  m_reqPwd	= 0;
	
	public SpecWritePassword()
	{
		m_AccessCode = 0xa9;
	}
	
	// static factory
	public static SpecWritePassword Create_2()
	{
		SpecWritePassword pSpec = new SpecWritePassword();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
