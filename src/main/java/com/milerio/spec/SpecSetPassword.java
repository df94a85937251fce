/*
 * Carries a password number, an int random value and a long password, all zero at creation;
 * outside the package, instances come from the factories.
 */
package com.milerio.spec;

public class SpecSetPassword extends SpecTagAccess {
	
	public byte  m_reqPwdNo = 0;
	public int  m_reqRandom = 0;
	public long  m_reqPwd = 0;
	
	SpecSetPassword()
	{
		m_AccessCode = 0xa8;
	}
	
	// static factory
	public static SpecSetPassword Create_2()
	{
		SpecSetPassword pSpec = new SpecSetPassword();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
