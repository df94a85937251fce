/*
 * Common inventory parameters: AIP type, antenna id and a tag access set, on a Spec list node.
 */
package com.milerio.spec;

public class SpecAirProtocInvenParam extends Spec
{
	public long m_aipType;
	public long m_antID;
	public SpecTagAccessSet	m_accessSet;
	public SpecAirProtocInvenParam()
	{
		m_aipType = 0;
		m_antID = 0;
		m_accessSet = new SpecTagAccessSet();	
	}

}
