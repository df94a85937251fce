/*
 * Fixes the ST ISO14443B protocol layer's id at 6 with its name and description; subclasses still
 * supply Inventory.
 */
package com.milerio.spec;

public abstract class L0_APL_STISO14443B extends L0_APL
{

	public Object m_reader = null;
	protected long m_id = 6;
	protected String m_name = "ST ISO14443B";
	protected String m_desc = "Air protocol for ISO14443B";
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
}
