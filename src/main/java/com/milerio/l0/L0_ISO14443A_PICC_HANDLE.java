/*
 * Handle adding a zeroed 10-byte UID array and a byte length field; Create returns a new instance.
 */
package com.milerio.l0;

public class L0_ISO14443A_PICC_HANDLE extends L0_PICC_HANDLE {
	
	public byte m_uidlen=0;
	public byte[] m_uid=new byte[10];

	public static L0_ISO14443A_PICC_HANDLE Create()
	{
		L0_ISO14443A_PICC_HANDLE l0_ISO14443A_PICC_HANDLE=new L0_ISO14443A_PICC_HANDLE();
		return l0_ISO14443A_PICC_HANDLE;
	}
}
