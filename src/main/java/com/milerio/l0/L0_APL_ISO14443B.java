/*
 * Abstract air-protocol layer reporting id 3 with fixed name and description; subclasses must
 * still implement Inventory.
 */
package com.milerio.l0;

public abstract class L0_APL_ISO14443B extends L0_APL {
	
	public Object m_reader = null;

	protected long m_id = 3L;
	protected String m_name = "ISO14443B";
	protected String m_desc = "Air protocol for ISO14443B";
	
	public long GetId(){return m_id;}
	public String GetName(){return m_name;}
	public String GetDesc(){return m_desc;}
}
