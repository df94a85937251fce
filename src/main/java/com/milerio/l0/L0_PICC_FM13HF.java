package com.milerio.l0;

import com.milerio.reader.ADReader;

public abstract class L0_PICC_FM13HF extends L0_ISO15693_PICC {
	
	final static int BLOCK_SIZE = 4;
	final static int BLOCK_CAPACITY = 28;
	
	public long GetBlockSize()
	{
		return BLOCK_SIZE;
	}
	
	public long GetBlocksCapacity()
	{
		return BLOCK_CAPACITY;
	}
	
	// return the ID of a PICC
	public long GetId()
	{
		// 17 (0x11): the FM13HF id among the ISO15693 tag types, also its RD5200 hard id.
		return 17L;
	}
	
	// return the name of a PICC
	public String GetName()
	{
		return "FM13HF";
	}
	
	// return the description of a PICC
	public String GetDesc()
	{
		return "FM13HF";
	}
	
	// tag identify, return true if tag identify success, otherwise for identify fail.
	public boolean Identify(L0_IdentifyData pIdfData)
	{
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null) 
		{
			return false;
		}

		// Only UID bytes 0 and 1 are compared.
		if ((p.m_uid[0] == (byte)0xE0) && (p.m_uid[1] == (byte)0x1D)) 
		{
			return true;
		}
		 
		return false;
	}

	/**
	 * Always returns -1; no reader call is made and newBlksData is not read.
	 */
	public static int WriteBlock(ADReader  hr, L0_PICC_FM13HF ht, long blkAddr, long numOfBlks, byte[] newBlksData, long bytesToWrite){
	return -1;
}

}
