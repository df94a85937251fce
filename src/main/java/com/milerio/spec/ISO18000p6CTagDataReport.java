/*
 * Holds one ISO18000-6C inventory result: EPC and tag data buffers plus read metadata, and can
 * turn the EPC into a string.
 */
package com.milerio.spec;

import com.milerio.api.GFunction;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

public class ISO18000p6CTagDataReport extends TagDataReport
{
	public BufferPack  m_epc;
	public BufferPack  m_tagData;
	public int	m_bitsLen;
	public char m_metaFlags;
	
	public long m_timeStamp;
	public long m_freq;
	public byte m_RSSI;
	public int m_readCnt;
	
	static public ISO18000p6CTagDataReport create()
	{
		return new ISO18000p6CTagDataReport();
	}
	
	public ISO18000p6CTagDataReport()
	{
		m_epc = new BufferPack(64);
		m_tagData = new BufferPack(255);
		// Inherited type fields; 4 is the id that L0_APL_ISO18000_6C reports for this protocol.
		m_AIPType = 4;
		m_PICCType = 0;
		m_metaFlags = 0;
		m_bitsLen = 0;
	
		m_timeStamp = 0;
		m_freq = 0;
		m_RSSI = 0;
		m_readCnt = 0;
	}
	
	public String getEpcStr()
	{
		// An empty EPC gives an empty string without calling the encoder.
		if(m_epc.readable_length() <= 0)
			return "";
		String str = GFunction.encodeHexStr(m_epc.GetReadtableBuffer(), m_epc.readable_length());
		return str;
	}
}
