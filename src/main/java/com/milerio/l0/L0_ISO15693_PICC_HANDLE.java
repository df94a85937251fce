/*
 * Handle adding an addressing-mode byte and an 8-byte UID array, both zeroed; Create returns a new
 * instance.
 */
package com.milerio.l0;

public class L0_ISO15693_PICC_HANDLE extends L0_PICC_HANDLE{

	public byte m_AddressMode = 0;		//请求标签的寻址模式
	public byte[] m_uid = new byte[8];	//UID

	public static L0_ISO15693_PICC_HANDLE Create()
	{
		L0_ISO15693_PICC_HANDLE picc_handle = new L0_ISO15693_PICC_HANDLE();
		return picc_handle;
	}
}
