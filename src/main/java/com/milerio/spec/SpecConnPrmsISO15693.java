/*
 * Connect parameters for ISO15693 tags (AIP 1, tag id 0) with an address mode and an 8-byte UID.
 */
package com.milerio.spec;

public class SpecConnPrmsISO15693 extends SpecConnectParams
{
	public byte m_AddrMode;		
	public byte[] m_UID; 	
	public static SpecConnPrmsISO15693 Create() { return new SpecConnPrmsISO15693();}
	public SpecConnPrmsISO15693()
	{
		m_AIPId = 1;           //AIPID_ISO15693,
		m_TagId = 0;	
		m_AddrMode = 0;		
		m_UID = new byte[8]; 
	}
}
