/*
 * Holds an initial counter value and a read-password-protect flag, 0 and false by default; Create
 * returns Create_2's new instance as SpecTagAccess.
 */
package com.milerio.spec;

public class SpecPresetCounter extends SpecTagAccess{
	public int  m_reqInitCnt = 0;
	public boolean  m_reqReadPwdProtect       = false;
	
	public SpecPresetCounter()
	{
		m_AccessCode = 0xb5;
	}
	
	// static factory
	public static SpecPresetCounter Create_2()
	{
		SpecPresetCounter pSpec = new SpecPresetCounter();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
