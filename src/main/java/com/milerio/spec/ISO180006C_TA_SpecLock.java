/*
 * Holds mask and action values for a lock request tagged CMD_LOCK; Create and Create_2 each return
 * a fresh instance.
 */
package com.milerio.spec;

public class ISO180006C_TA_SpecLock extends SpecTagAccess {
	public char m_mask = 0;
	public char m_action = 0;
	
	public ISO180006C_TA_SpecLock()
	{
		m_AccessCode = RFIDCOM_ISO180006C.CMD_LOCK;
	}
	
	// static factory
	public static ISO180006C_TA_SpecLock Create_2()
	{
		ISO180006C_TA_SpecLock pSpec = new ISO180006C_TA_SpecLock();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
