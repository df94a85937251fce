package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/** 
 * Mifare Ultralight ReadMultiplePages operation parameter class
 */
public class Ultralight_SpecReadMultiplePages extends SpecTagAccess{
	public long m_reqPageStart = 0L;
	public long m_reqPageNum = 0L;
	/**
	 * 64 bytes hold sixteen 4-byte Ultralight pages. The start and count both default to zero.
	 */
	public BufferPack m_respPageData = new BufferPack(64);
	
	public Ultralight_SpecReadMultiplePages()
	{
		// A plain literal is the access code here, not a MIFARE_CLASSIC constant.
		m_AccessCode = 2L; 
	}
	
	/**
     * Create and initialize a new instance of Ultralight_SpecReadMultiplePages
     * @return new instance of Ultralight_SpecReadMultiplePages
     */
    public static Ultralight_SpecReadMultiplePages Create()
    {
        return new Ultralight_SpecReadMultiplePages();
    }
	
}
