/*
 * Security parameter read request: a flag and a 5-byte response data array, at first false and
 * zeroed.
 */
package com.milerio.spec;

public class SpecGetSecPara extends SpecTagAccess
{
	//getSecPara
	public boolean m_reqReadSecByte;//1
	public byte[] m_respSecData;      //5

	public static SpecGetSecPara Create()
	{
		return new SpecGetSecPara();
	}
	public SpecGetSecPara()
	{	
		m_reqReadSecByte = false;
		m_respSecData = new byte[5];
	}
}
