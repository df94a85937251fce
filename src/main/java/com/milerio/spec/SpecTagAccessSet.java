/*
 * Groups tag-access commands for one AIP and TID pair in a list pushed at the head, counting each
 * add. Entries can be found by access code or by the identity of m_extObj. A null command is
 * refused with -3 and not counted.
 */
package com.milerio.spec;

public class SpecTagAccessSet extends Spec {
	

	public static SpecTagAccessSet Create()
	{
		return new SpecTagAccessSet();
	}
	
	public SpecTagAccessSet()
	{
		m_AIP = 0;
		m_TID = 0;
		m_TagAccessList = null;
		m_nCount     = 0;
	}
	
	public int AddTagAccess(SpecTagAccess tagAccess)
	{    
		if( tagAccess == null )
		{
			return -3;
		}
		tagAccess.m_next = m_TagAccessList;
		m_TagAccessList = tagAccess;
		m_nCount ++;
		return 0;
	}
	
	/**
	 * New commands sit at the head, so the newest command with that code is returned.
	 */
	public SpecTagAccess GetTagAccessByOprCode(long oprCode)
	{
		SpecTagAccess p = m_TagAccessList;
		while( p != null )
		{
			if( p.m_AccessCode == oprCode )
			{
				return p;
			}
			p = (SpecTagAccess)p.m_next;
		}
		return null;
	}
	
	public long GetCount()
	{
		return m_nCount;
	}
	
	
	public SpecTagAccess GetTagAccessByExtObj( Object tagAccess)
	{
		SpecTagAccess p = m_TagAccessList;
		while( p !=null )
		{
			// This compares references, not equals, so only the very same object matches.
			if( p.m_extObj == tagAccess )
			{
				return p;
			}
			p = (SpecTagAccess)p.m_next;
		}
		return null;
	}
	
	
	public long m_AIP    ;
	public long m_TID;
    public SpecTagAccess m_TagAccessList;
    public long m_nCount;
}
