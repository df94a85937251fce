/*
 * Connection handle for an ISO14443A tag, carrying its UID in a 10-byte array and the used length.
 */
package com.milerio.spec;

public class L0_ISO14443A_PICC_HANDLE extends L0_PICC_HANDLE
{
	public byte m_uidlen;
	public byte[] m_uid;
	
	public static L0_ISO14443A_PICC_HANDLE Create()
	{
		return new L0_ISO14443A_PICC_HANDLE();
	}
	public L0_ISO14443A_PICC_HANDLE()
	{
		m_uidlen = 0;
		m_uid = new byte[10];
	}
}
