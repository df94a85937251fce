/*
 * Holds one ISO14443A inventory result: a UID in a 10-byte array with its used length in m_uidlen,
 * a 128-byte tag data buffer and meta flags.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;

public class ISO14443ATagDataReport extends TagDataReport
{
	public byte		m_uidlen;
	public byte[]	m_uid;
	public BufferPack	m_tagData;
	public long		m_metaFlags;
	
	public static ISO14443ATagDataReport create(){return new ISO14443ATagDataReport();}
	
	public ISO14443ATagDataReport()
	{
		m_uidlen = 0;
		m_uid = new byte[10];
		m_tagData = new BufferPack(128);
		m_metaFlags = 0;
	}
}
