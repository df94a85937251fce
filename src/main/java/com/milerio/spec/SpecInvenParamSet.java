/*
 * Groups inventory settings: a list of air-protocol parameter entries, a list of tag-access sets,
 * and a stop trigger that the constructor always creates. Both lists are singly linked through
 * m_next and new items are pushed at the head. Because of this, the lookups walk from newest to
 * oldest and return the most recently added match.
 */
package com.milerio.spec;

public class SpecInvenParamSet extends Spec{

	public static SpecInvenParamSet Create()
	{
		return  new SpecInvenParamSet();
	}
	
	
	public SpecAirProtocInvenParam m_AirProtocolParams;
	public SpecTagAccessSet        m_TagAccessSetList;
	
	public SpecStopTrigger   m_StopTrigger;
	
	public SpecInvenParamSet()
	{
		m_AirProtocolParams = null;
		m_TagAccessSetList  = null;
		m_StopTrigger       = new SpecStopTrigger();
	}
	
	
	/**
	 * A null argument is ignored, but the method still reports true.
	 */
	public boolean AddAirProtocol( SpecAirProtocInvenParam AirProt)
	{
		if( AirProt != null )
		{
			AirProt.m_next = m_AirProtocolParams;
			m_AirProtocolParams = AirProt;
		}
		return true;
	}
	
	public boolean AddTagAccessSet(SpecTagAccessSet tagAccessSet)
	{	
		if( tagAccessSet != null )
		{
			tagAccessSet.m_next = m_TagAccessSetList;
			m_TagAccessSetList = tagAccessSet;
		}
		return true;
	}
	
	
	public SpecAirProtocInvenParam GetAirProtocolInvnParam(long aipID)
	{
		SpecAirProtocInvenParam p = m_AirProtocolParams;
		while( p != null )
		{   
			if( p.m_aipType == aipID )
			{
				return p;
			}
			p = (SpecAirProtocInvenParam)p.m_next;
		}
		return null;
	}
	
	/**
	 * Both the AIP value and the tag ID must match. The head-first walk returns the newest such
	 * set.
	 */
	public SpecTagAccessSet  GetTagAccessSet(long AIP,long tagID)
	{
		SpecTagAccessSet p = m_TagAccessSetList;
		while( p != null )
		{   
			if( p.m_AIP == AIP && p.m_TID == tagID )
			{
				return p;
			}
			p = (SpecTagAccessSet)p.m_next;
		}
		return null;
	}
	
}
