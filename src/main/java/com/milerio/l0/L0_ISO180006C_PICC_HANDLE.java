/*
 * Handle adding a 255-byte EPC buffer with an int length starting at 0 and a long m_accessPwb.
 */
package com.milerio.l0;

public class L0_ISO180006C_PICC_HANDLE extends L0_PICC_HANDLE {
	
	public byte[] m_epc = new byte[255];
	
	public int m_epc_len=0;
	
	public long m_accessPwb;
	
	public static L0_ISO180006C_PICC_HANDLE Create()
	{
		L0_ISO180006C_PICC_HANDLE l0_ISO180006C_PICC_HANDLE=new L0_ISO180006C_PICC_HANDLE();
		return l0_ISO180006C_PICC_HANDLE;
	}
}
