/*
 * Connection handle for an ISO15693 tag, carrying an address mode byte and the 8-byte UID.
 */
package com.milerio.spec;

public class L0_ISO15693_PICC_HANDLE extends L0_PICC_HANDLE
{
	public byte m_AddressMode;
	public byte[] m_uid;
	
	public static L0_ISO15693_PICC_HANDLE Create()
	{
		return new L0_ISO15693_PICC_HANDLE();
	}
	public L0_ISO15693_PICC_HANDLE()
	{
		m_AddressMode = 0;
		m_uid = new byte[8];
	}
}
