/*
 * One tag report holding protocol, PICC and antenna IDs, an identifier string, a raw data
 * BufferPack of capacity 1024, and a SpecTagAccessSet for access results.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class TagDataReport extends Spec
{
    public long  m_AIPType,m_PICCType,m_AntID;
    public String  m_Identifier;
    public BufferPack m_rawData;  //标签的原始数据，用户自定义解析标签原始数据
    public SpecTagAccessSet m_accessSet;  //标签访问后的数据
    
    public TagDataReport()
    {
    	m_AIPType   = 0;
    	m_PICCType  = 0;
    	m_AntID     = 0;
    	
    	m_rawData = new BufferPack(1024);
    	m_accessSet = new SpecTagAccessSet();
    }
	public static TagDataReport create()
	{
		return new TagDataReport();
	}

		
	/**
	 * Equality ignores raw data and access results. Two reports with the same three IDs and null
	 * identifiers count as equal. cmpTDR itself must not be null.
	 */
	public boolean IsEqual( TagDataReport cmpTDR)
	{		
		if( cmpTDR.m_AIPType == m_AIPType && cmpTDR.m_PICCType == m_PICCType && cmpTDR.m_AntID == m_AntID
				&& ( m_Identifier == null ? cmpTDR.m_Identifier == null : m_Identifier.equals(cmpTDR.m_Identifier) ) )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
