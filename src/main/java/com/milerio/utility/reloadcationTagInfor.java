/*
 * Holds one tag's 8-byte UID, a signal value and an antenna byte, all zero after construction.
 */
package com.milerio.utility;

public class reloadcationTagInfor {
	public byte [] uid;
	public long m_rssi;
	public byte ant;
	public reloadcationTagInfor()
	{
		uid = new byte[8];
		m_rssi = 0;
		ant = 0;
	}
	/* must 8 bytes*/
	public int SetUID(byte [] u)
	{
		// Returns 3 and leaves uid unchanged for null or any length other than 8; otherwise copies
		// the bytes and returns 0.
		if(u==null)
			return 3;
		if(u.length != 8)
			return 3;
		System.arraycopy(u, 0, uid, 0, 8);
		return 0;
	}	
}
