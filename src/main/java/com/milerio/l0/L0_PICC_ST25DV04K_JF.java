package com.milerio.l0;

import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class L0_PICC_ST25DV04K_JF extends L0_ISO15693_PICC{

	public long GetBlockSize()
	{
		return 4;
	}
	
	public long GetBlocksCapacity()
	{
		// Far more blocks than the other ISO15693 types here: 2048 of size 4, 8192 in total.
		return 2048;
	}
	
	public long GetId()
	{
		return 20L;
	}
	
	public String GetName()
	{
		return "ST25DV04K-JF";
	}
	
	public String GetDesc()
	{
		return "ST25DV04K-JF";
	}
	
	public boolean Identify(L0_IdentifyData pIdfData)
	{
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null)
		{
			return false;
		}
		
		byte tagtype =  p.m_uid[2];
		// 0x25 is below 0x80, so it compares with a signed byte without the (byte) cast that 0xE0
		// needs.
		if ((p.m_uid[0] == (byte)0xE0) && (p.m_uid[1] == (byte)0x02) && (tagtype == 0x25))
		{
			return true;
		}
		return false;
	}
	
	// picc connect, return 0 for success, other for fail
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
	{
		// Connect, Disconnect and Access do nothing and always return 0.
		return 0;
	}
	
	// picc disconnect, return 0 for success, other for fail
	public int Disconnect(L0_PICC_HANDLE h)
	{
		return 0;
	}
	
	// picc access, return 0 for success, other for fail
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		return 0;
	}
		
}
