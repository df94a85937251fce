/*
 * ISO18000-6C protocol layer with id 4, matching the AIP type used by its inventory parameters and
 * tag reports; its Inventory returns 0 for any arguments.
 */
package com.milerio.spec;

public class L0_APL_ISO18000_6C extends L0_APL
{

	private long m_id = 4;
	private String m_name = "ISO18000_6C";
	private String m_desc = "Air protocol for ISO18000_6C";
	public long GetId()
	{
		return m_id;
	}
	public String GetName()
	{
		return m_name;
	}
	public String GetDesc()
	{
		return m_desc;
	}
	
	public int Inventory(byte maxLoopCnt, int invenOption, SpecAirProtocInvenParam pEPCInvnParm, SpecInvenParamSet otherParams)
	{
		return 0;
	}
}
