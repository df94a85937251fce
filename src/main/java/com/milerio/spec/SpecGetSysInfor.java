/*
 * Gathers response values (UID, AFI, DSFID, IC reference, block count and block size), all zero at
 * creation; outside the package, use the factories.
 */
package com.milerio.spec;

public class SpecGetSysInfor extends SpecTagAccess {
	
	/**
	 * A fresh eight-byte array is allocated for every instance, so specs never share UID storage.
	 */
	public byte[]   m_respUID = new byte[8];
	public byte  	m_respAFI = 0;
	public byte  	m_respDSFID = 0;
	public byte  	m_respICRef = 0;
	public long  	m_respTotalBlockNum = 0;
	public byte  	m_respSizeOfBlock = 0;
	
	SpecGetSysInfor()
	{
		m_AccessCode = 0x07;
	}
	
	// static factory
	public static SpecGetSysInfor Create_2()
	{
		SpecGetSysInfor pSpec = new SpecGetSysInfor();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
