package com.milerio.l0;

public abstract class L0_PICC_ICODESLIX extends L0_ISO15693_PICC {
	
	// return the ID of a PICC
	public long GetId()
	{
		return 7L;
	}
	
	// return the name of a PICC
	public String GetName()
	{
		return "NXP ICODE SLIX";
	}
	
	// return the description of a PICC
	public String GetDesc()
	{
		return "NXP ICODE SLIX";
	}
	
	public long GetBlockSize()
	{
		return 4;
	}
	
	public long GetBlocksCapacity()
	{
		return 28;
	}

	public boolean Identify(L0_IdentifyData pIdfData)
	{
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null)
		{
			return false;
		}

		// Same three-byte prefix as SLI and SLIX2; only bits 3-4 of UID byte 3, here 2, tell them
		// apart.
		if ((p.m_uid[0] == (byte)0xE0) && (p.m_uid[1] == (byte)0x04) && (p.m_uid[2] == (byte)0x01) 
				&& (((p.m_uid[3] >> 3) & 0x03) == 0x2)) 
		{
			return true;
		}
		
		return false;
	}
	
}
