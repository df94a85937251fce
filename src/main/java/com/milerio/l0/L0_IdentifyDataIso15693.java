/*
 * Carries the 8-byte UID that ISO15693 PICC Identify methods match by prefix.
 */
package com.milerio.l0;

public class L0_IdentifyDataIso15693 extends L0_IdentifyData {
	public byte[] m_uid = new byte[8];	//! The UID identified. 
	
	public L0_IdentifyDataIso15693()
	{
	}
		
}
