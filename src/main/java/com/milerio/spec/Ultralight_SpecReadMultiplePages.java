/*
 * Carries a start page and page count, both long and default 0, plus a response buffer for page
 * data; Create returns Create_2's new instance as SpecTagAccess.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class Ultralight_SpecReadMultiplePages extends SpecTagAccess {
	public long  m_reqPageStart = 0;
	public long  m_reqPageNum = 0;
	/**
	 * Each instance gets its own buffer, built with 64 as the BufferPack argument.
	 */
	public BufferPack  m_respPageData = new BufferPack(64);
	
	public Ultralight_SpecReadMultiplePages()
	{
		m_AccessCode = 0x02;
	}
	
	// static factory
	public static Ultralight_SpecReadMultiplePages Create_2()
	{
		Ultralight_SpecReadMultiplePages pSpec = new Ultralight_SpecReadMultiplePages();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
