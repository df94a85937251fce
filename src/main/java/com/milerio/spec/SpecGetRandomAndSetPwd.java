/*
 * Carries a password number and password for a request; m_reqPwd has no initializer but, as a Java
 * field, still starts at 0.
 */
package com.milerio.spec;

public class SpecGetRandomAndSetPwd extends SpecTagAccess {
	public byte  m_reqPwdNo = 0;
	public long  m_reqPwd;
	
	public SpecGetRandomAndSetPwd()
	{
		m_AccessCode = 0xac;
	}
	
	// static factory
	public static SpecGetRandomAndSetPwd Create_2()
	{
		SpecGetRandomAndSetPwd pSpec = new SpecGetRandomAndSetPwd();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
