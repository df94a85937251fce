/*
 * Registry of air protocol layers, unique by GetId, with lookups by list index, by id and by
 * hardware id; each lookup returns the first match or null.
 */
package com.milerio.spec;

import java.util.Vector;

public class L0_RFID
{
	private Vector<L0_APL> m_aplList = new Vector<L0_APL>(); 
	
	public L0_RFID()
	{
	}
	
	public void RegisterAPL(L0_APL apl)
	{
		int i;
		if(apl == null)
			return;
		for(i=0; i < m_aplList.size(); i++)
		{
			L0_APL p = m_aplList.get(i);
			if(p != null && p.GetId() == apl.GetId())
			{
				break;
			}
		}
		// The loop reaches the end only when no layer with the same id was found.
		if(i >= m_aplList.size())
			m_aplList.add(apl);
	}
	
	L0_APL GetAPLByIndex(long index)
	{
		// An index at or beyond the list size gives null.
		if(index >= m_aplList.size())
			return null;
		return m_aplList.get((int)index);
	}
	
	public L0_APL GetAPL(long Id)
	{
		int i = 0;
		for(i=0; i < m_aplList.size(); i++)
		{
			L0_APL p = m_aplList.get(i);
			if(p != null && p.GetId() == Id)
			{
				return p;
			}
		}	
		
		return null;
	}
	
	public L0_APL GetAPLByHardID(long hardID)
	{
		for(int i = 0; i < m_aplList.size(); i++)
		{
			L0_APL p = m_aplList.get(i);
			if(p != null && p.GetHardId() == hardID)
			{
				return p;
			}
		}

		return null;
	}
	
	public void ReleaseRegisAPL()
	{
		m_aplList.clear();
	}
}
