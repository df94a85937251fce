/*
 * Holds one ISO14443B inventory result as a 128-byte tag data buffer plus meta flags, both empty
 * or zero on construction.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

public class ISO14443BTagDataReport extends TagDataReport
{
	public BufferPack m_tagData;
	public long m_metaFlags;

	public static ISO14443BTagDataReport create()
	{
		return new ISO14443BTagDataReport();
	}

	public ISO14443BTagDataReport()
	{
		m_tagData = new BufferPack(128);
		m_metaFlags = 0;
	}
}
