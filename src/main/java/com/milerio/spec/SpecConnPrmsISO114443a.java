/*
 * Connect parameters for ISO14443A tags (AIP 2, tag id 0) with a 16-byte UID array and its used
 * length.
 */
package com.milerio.spec;

public class SpecConnPrmsISO114443a extends SpecConnectParams
{
	public byte[] m_UID;
	public byte m_UIDLen;
	
	public static SpecConnPrmsISO114443a Create() { return new SpecConnPrmsISO114443a();}
	public SpecConnPrmsISO114443a()
	{
		m_AIPId = 2;           //AIPID_ISO14443a,
		m_TagId = 0;
		m_UID = new byte[16];
		m_UIDLen = 0;
	}
}
