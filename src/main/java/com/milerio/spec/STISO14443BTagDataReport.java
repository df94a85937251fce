/*
 * Holds one ST ISO14443B inventory result: a 128-byte tag data buffer, meta flags and a chip id
 * byte, all zero or empty at first.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

public class STISO14443BTagDataReport extends TagDataReport
{
	public BufferPack m_tagData;
	public long m_metaFlags;
	public byte m_chipId;   //chip id 

	public static STISO14443BTagDataReport create()
	{
		return new STISO14443BTagDataReport();
	}

	public STISO14443BTagDataReport()
	{
		m_tagData = new BufferPack(128);
		m_metaFlags = 0;
		m_chipId = 0;
	}
}
