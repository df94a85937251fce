/*
 * ISO15693 tag type with id 4, 8-byte blocks and 28 blocks; Identify accepts UIDs starting E0 08
 * 01.
 */
package com.milerio.l0;

public abstract class L0_PICC_FUJ_MB89R118C extends L0_ISO15693_PICC {

	public long GetBlockSize()
	{
		return 8;
	}
	
	public long GetBlocksCapacity()
	{
		return 28;
	}
	
	public long GetId()
	{
		return 4L;
	}
	
	public String GetName()
	{
		return "FUJ MB89R118C";
	}
	
	public String GetDesc()
	{
		return "FUJ MB89R118C";
	}
	
	public boolean Identify(L0_IdentifyData pIdfData)
	{
		// Other L0_IdentifyData subclasses make this cast throw ClassCastException; null passes
		// the cast and yields false.
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null)
		{
			return false;
		}

		if ((p.m_uid[0] == (byte)0xE0) && (p.m_uid[1] == (byte)0x08) && (p.m_uid[2] == (byte)0x01))
		{
			return true;
		}
		return false;
	}
}
