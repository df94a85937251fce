package com.milerio.l0;

import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class L0_ISO18000_6C_PICC extends L0_PICC{
	
	// return the ID of a PICC
	public long GetId()
	{
		// Id 0 is also GetPicc's any-PICC value, so GetPicc(0) finds this only when registered
		// first.
		return 0L;
	}

	// return the name of a PICC
	public String GetName()
	{
		return "ISO38006C_PICC";
	}
	
	// return the description of a PICC
	public String GetDesc()
	{
		return "ISO38006C_PICC";
	}
	
	// tag identify, return true if tag identify success, otherwise for identify fail.
	public boolean Identify(L0_IdentifyData pIdfData)
	{
		// Always false, so IdentifyTag never selects this PICC.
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
