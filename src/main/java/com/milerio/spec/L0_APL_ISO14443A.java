/*
 * Fixes the ISO14443A protocol layer's id at 2 along with its name and description; Inventory is
 * left to subclasses.
 */
package com.milerio.spec;

public abstract class L0_APL_ISO14443A extends L0_APL
{

	public Object m_reader = null;
	protected long m_id = 2;
	protected String m_name = "ISO14443A";
	protected String m_desc = "Air protocol for ISO14443A";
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
