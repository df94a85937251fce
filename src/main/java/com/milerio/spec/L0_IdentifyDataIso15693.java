/*
 * Identify data for ISO15693 tags: an 8-byte UID handed to L0_PICC.Identify.
 */
package com.milerio.spec;

public class L0_IdentifyDataIso15693 extends L0_IdentifyData
{
	public byte[] m_uid = new byte[8];
}
