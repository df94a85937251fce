/*
 * Holds one DSFID byte, default 0, next to the access code the constructor fixes; Create returns
 * Create_2's new instance.
 */
package com.milerio.spec;

public class SpecWriteDSFID extends SpecTagAccess {
	public byte  m_DSFID = 0;
	
	public SpecWriteDSFID()
	{
		m_AccessCode = 0x05;
	}
	
	// static factory
	public static SpecWriteDSFID Create_2()
	{
		SpecWriteDSFID pSpec = new SpecWriteDSFID();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
