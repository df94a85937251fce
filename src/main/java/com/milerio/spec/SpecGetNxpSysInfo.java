/*
 * Collects four response values, all zero until filled in: page-protection pointer and conditions,
 * lock bits, and feature flags held as a long.
 */
package com.milerio.spec;

public class SpecGetNxpSysInfo extends SpecTagAccess {
	public byte  		m_respPPPointer = 0;
	public byte  		m_respPPConditions = 0;
	public byte  		m_respLockBits = 0;
	public long  		m_respFeatureFlags = 0;
	
	public SpecGetNxpSysInfo()
	{
		m_AccessCode = 0xae;
	}
	
	// static factory
	public static SpecGetNxpSysInfo Create_2()
	{
		SpecGetNxpSysInfo pSpec = new SpecGetNxpSysInfo();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
