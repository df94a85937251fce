package com.milerio.spec;

public class SpecConnPrmsSTISO14443B extends SpecConnectParams
{
	public byte[] m_UID;
	public byte m_UIDLen;
	public static SpecConnPrmsSTISO14443B Create() { return new SpecConnPrmsSTISO14443B();}
	/**
	 * Sets protocol id 2, the same as the ISO14443A connection parameters.
	 */
	public SpecConnPrmsSTISO14443B()
	{
		m_AIPId = 2;           //AIPID_ISO14443a,
		m_TagId = 0;
		m_UID = new byte[16];
		m_UIDLen = 0;
	}
}
