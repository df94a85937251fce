/*
 * Authenticate access request with access code 0x40000A, a request value and an 8-byte response
 * token.
 */
package com.milerio.spec;

public class SpecActAu extends SpecTagAccess
{
	//authenticate
	public long	m_reqRR;
	public byte[] m_respToken;	  
		
	public static SpecActAu Create()
	{
		return new SpecActAu();
	}
	public SpecActAu()
	{	
		m_AccessCode = 0x40000A;
		m_reqRR = 0;
		m_respToken = new byte[8];
	}
	
}
