package com.milerio.spec;

public class SpecConnPrmsSTISO14443B extends SpecConnectParams
{
	public byte[] m_UID;
	public byte m_UIDLen;
	public static SpecConnPrmsSTISO14443B Create() { return new SpecConnPrmsSTISO14443B();}
	/**
	 * Sets protocol id 6, the id of the ST ISO14443B layer.
	 */
	public SpecConnPrmsSTISO14443B()
	{
		m_AIPId = 6;           //AIPID_STISO14443B,
		m_TagId = 0;
		m_UID = new byte[16];
		m_UIDLen = 0;
	}
}
