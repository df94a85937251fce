package com.milerio.l0;

import com.milerio.reader.ADReader;

public abstract class L0_PICC_ICODESLI  extends L0_ISO15693_PICC {
	
	// return the ID of a PICC
	public long GetId()
	{
		return 1L;
	}
	
	// return the name of a PICC
	public String GetName()
	{
		return "NXP ICODE SLI";
	}
	
	// return the description of a PICC
	public String GetDesc()
	{
		return "NXP ICODE SLI";
	}
	
	public long GetBlockSize()
	{
		return 4;
	}
	
	public long GetBlocksCapacity()
	{
		return 28;
	}
	
	public boolean Identify(L0_IdentifyData pIdfData) //UID:E0 04 01 ** ** ** ** **
	{
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null)
		{
			return false;
		}

		// Bits 3-4 of UID byte 3 separate the ICODE variants: 0 here, 2 for SLIX, 1 for SLIX2.
		if ((p.m_uid[0] == (byte)0xE0) && (p.m_uid[1] == (byte)0x04) && (p.m_uid[2] == (byte)0x01) 
				&& ((p.m_uid[3] >> 3) & 0x03) == 0) 
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Always returns -1; no block is written.
	 */
	public static int WriteBlock(ADReader  hr, L0_PICC_ICODESLI ht, long blkAddr, long numOfBlks, byte[] newBlksData, long bytesToWrite) 
	{
		int iret = -1;
		return iret;
	}
	
}
