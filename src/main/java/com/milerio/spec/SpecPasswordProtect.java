/*
 * Holds one byte field, m_reqBandType, default 0, next to the access code the constructor fixes;
 * Create returns Create_2's new instance.
 */
package com.milerio.spec;

public class SpecPasswordProtect extends SpecTagAccess {
	public byte  m_reqBandType	= 0;
	
	public SpecPasswordProtect()
	{
		m_AccessCode = 0xab;
	}
	
	// static factory
	public static SpecPasswordProtect Create_2()
	{
		SpecPasswordProtect pSpec = new SpecPasswordProtect();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
