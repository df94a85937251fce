/*
 * Base connection handle linking a connected tag to its tag type and reader; ConnectedPICCs
 * compares handles by identity.
 */
package com.milerio.spec;

public class L0_PICC_HANDLE
{
	public Object m_picc;
	public Object m_reader;
	
	public L0_PICC_HANDLE()
	{
		m_picc=null;	//the pointer of L0_PICC
		m_reader=null;
	}
	
	public static L0_PICC_HANDLE Create()
	{
		return new L0_PICC_HANDLE();
	}
	
}
