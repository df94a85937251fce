/*
 * Holds an int EAS ID, default 0, next to the access code the constructor fixes; Create returns
 * Create_2's new instance.
 */
package com.milerio.spec;

public class SpecWriteEASID extends SpecTagAccess{
	public int  m_reqEASID = 0;
	
	public SpecWriteEASID()
	{
		m_AccessCode = 0xad;
	}
	
	// static factory
	public static SpecWriteEASID Create_2()
	{
		SpecWriteEASID pSpec = new SpecWriteEASID();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
