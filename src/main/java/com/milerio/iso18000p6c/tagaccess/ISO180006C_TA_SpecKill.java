/*
 * Tag-access request holding a password and an rfu byte; its constructor stamps access code 22
 * into the inherited m_AccessCode.
 */
package com.milerio.iso18000p6c.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class ISO180006C_TA_SpecKill extends SpecTagAccess{
	
	public long password=0;
	
	public byte rfu=0;
	
	public ISO180006C_TA_SpecKill() {
		this.m_AccessCode=22L;
	}
	
	public static ISO180006C_TA_SpecKill Create() {
		ISO180006C_TA_SpecKill ISO180006C_TA_SpecKill=new ISO180006C_TA_SpecKill();
		return ISO180006C_TA_SpecKill;
	}
}
