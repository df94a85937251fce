/*
 * Carries a start page and page count, both long and default 0, plus a buffer of page data to
 * write; Create returns Create_2's new instance as SpecTagAccess.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class Ultralight_SpecWriteMultiplePages extends SpecTagAccess {
	public long  m_reqPageStart = 0;
	public long  m_reqPageNum = 0;
	/**
	 * Each instance gets its own buffer, built with 64 as the BufferPack argument.
	 */
	public BufferPack  m_reqPageDataToWrite = new BufferPack(64);
	
	public Ultralight_SpecWriteMultiplePages()
	{
		m_AccessCode = 0x03;
	}
	
	// static factory
	public static Ultralight_SpecWriteMultiplePages Create_2()
	{
		Ultralight_SpecWriteMultiplePages pSpec = new Ultralight_SpecWriteMultiplePages();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
