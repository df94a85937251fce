package com.milerio.spec;

public class SpecDisableEAS  extends SpecTagAccess{
	/**
	 * Package-private: outside com.milerio.spec, use Create or Create_2.
	 */
	SpecDisableEAS()
	{
		m_AccessCode = 0xa1;
	}
	
	// static factory
	public static SpecDisableEAS Create_2()
	{
		SpecDisableEAS pSpec = new SpecDisableEAS();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();	
	}

}
