package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class ISO180006C_TA_SpecWrite extends SpecTagAccess{
	public long m_MemBank;
	public long m_WordPtr = 0;
	public long m_WordCount = 0;
	public BufferPack m_WordData = new BufferPack(256);
	
	/**
	 * Package-private constructor; code outside com.milerio.spec must obtain instances through Create
	 * or Create_2.
	 */
	ISO180006C_TA_SpecWrite()
	{
		m_AccessCode = RFIDCOM_ISO180006C.CMD_WRITE;
	}
	
	// static factory
	public static ISO180006C_TA_SpecWrite Create_2()
	{
		ISO180006C_TA_SpecWrite pSpec = new ISO180006C_TA_SpecWrite();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
