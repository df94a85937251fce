package com.milerio.l0;

public abstract class L0_PICC_CIT83128 extends L0_ISO15693_PICC {
	
	final static int BLOCK_SIZE = 4;
	final static int BLOCK_CAPACITY = 21;
	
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
		return 11L;
	}
	
	// return the name of a PICC
	public String GetName()
	{
		return "CIT83128";
	}
	
	// return the description of a PICC
	public String GetDesc()
	{
		return "CIT83128";
	}
	
	// tag identify, return true if tag identify success, otherwise for identify fail.
	public boolean Identify(L0_IdentifyData pIdfData)
	{
		// Identify data of another subclass throws ClassCastException here; the null check covers
		// only a null argument.
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null) 
		{
			return false;
		}

		// Only UID bytes 0 and 1 are compared; the rest may hold anything.
		if ((p.m_uid[0] == (byte)0xE0) && (p.m_uid[1] == (byte)0x81)) 
		{
			return true;
		}
		 
		return false;
	}
}
