/*
 * Holds a one-byte response flag; the package-private constructor means outside code obtains
 * instances through Create or Create_2.
 */
package com.milerio.spec;

public class SpecEASCheck extends SpecTagAccess {
	public byte m_respFlag = 0;
	
	SpecEASCheck()
	{
		m_AccessCode = 0xa6;
	}
	
	// static factory
	public static SpecEASCheck Create_2()
	{
		SpecEASCheck pSpec = new SpecEASCheck();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	

}
