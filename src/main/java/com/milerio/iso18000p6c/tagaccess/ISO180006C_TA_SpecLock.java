/*
 * Tag-access request holding a mask and an action as 16-bit chars, both 0 by default; the
 * constructor stamps access code 23.
 */
package com.milerio.iso18000p6c.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class ISO180006C_TA_SpecLock extends SpecTagAccess{
	
	public char m_mask=0;
	
	public char m_action=0;
	
	public ISO180006C_TA_SpecLock() {
		this.m_AccessCode=23L;
	}
	
	public static ISO180006C_TA_SpecLock Create() {
		ISO180006C_TA_SpecLock ISO180006C_TA_SpecLock=new ISO180006C_TA_SpecLock();
		return ISO180006C_TA_SpecLock;
	}
	
}
