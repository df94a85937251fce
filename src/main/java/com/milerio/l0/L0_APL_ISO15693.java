/*
 * Abstract air-protocol layer reporting id 1 with fixed name and description; subclasses must
 * still implement Inventory.
 */
package com.milerio.l0;

public abstract class L0_APL_ISO15693 extends L0_APL {

	public Object m_reader = null;

	protected long m_id = 1L;
	protected String m_name = "ISO15693";
	protected String m_desc = "Air protocol for ISO15693";
	
	public long GetId(){return m_id;}
	public String GetName(){return m_name;}
	public String GetDesc(){return m_desc;}
	
}
