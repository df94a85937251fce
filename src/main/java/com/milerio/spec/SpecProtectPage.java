/*
 * Holds a page-protection pointer and condition byte, both default 0; Create_2 calls the public
 * constructor, and Create returns that instance upcast.
 */
package com.milerio.spec;

public class SpecProtectPage extends SpecTagAccess{
	public byte  m_reqPPPointer	  = 0;
	public byte  m_reqPPCondition = 0;
	
	// static factory
	public static SpecProtectPage Create_2()
	{
		SpecProtectPage pSpec = new SpecProtectPage();
		return pSpec;
	}
	
	public SpecProtectPage()
	{
		m_AccessCode = 0xb1;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
