/*
 * Holds a password value, default 0, alongside the fixed access code its constructor sets; Create
 * upcasts Create_2's result.
 */
package com.milerio.spec;

public class SpecDestroy extends SpecTagAccess{
	public long  m_reqPwd = 0;
	
	public SpecDestroy()
	{
		m_AccessCode = 0xb3;
	}
	
	// static factory
	public static SpecDestroy Create_2()
	{
		SpecDestroy pSpec = new SpecDestroy();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
