/*
 * Base handle holding m_picc and m_reader as untyped Objects, both null after construction.
 */
package com.milerio.l0;

public class L0_PICC_HANDLE {
	
	public L0_PICC_HANDLE()
	{
		m_picc = null;
		m_reader = null;
	}
	
	public Object m_picc;

	public Object m_reader;
	
	public static L0_PICC_HANDLE Create()
	{
		L0_PICC_HANDLE l0_PICC_HANDLE=new L0_PICC_HANDLE();
		return l0_PICC_HANDLE;
	}
};
