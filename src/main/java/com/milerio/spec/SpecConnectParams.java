/*
 * Base connect parameters: protocol id and tag id, both 0 by default.
 */
package com.milerio.spec;

public class SpecConnectParams
{
	public long m_AIPId;
	public long m_TagId;

	public SpecConnectParams()
	{
		m_AIPId = 0;
		m_TagId = 0;	
	}
}
