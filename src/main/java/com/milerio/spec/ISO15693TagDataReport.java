/*
 * Holds one ISO15693 inventory result: the DSFID byte, an 8-byte UID and an RSSI value, all zeroed
 * on construction.
 */
package com.milerio.spec;

import com.milerio.utility.TagDataReport;

public class ISO15693TagDataReport extends TagDataReport
{
	public byte m_dsfid;
	public byte[] m_uid;
	public long rssi;
	
	public static ISO15693TagDataReport create(){return new ISO15693TagDataReport();}
	
	public ISO15693TagDataReport()
	{
		m_dsfid = 0;
		m_uid = new byte[8];
		rssi = 0;
	}

}
