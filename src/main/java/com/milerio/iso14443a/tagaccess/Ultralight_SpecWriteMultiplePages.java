package com.milerio.iso14443a.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/** 
 * Mifare Ultralight WriteMultiplePages operation parameter class
 */
public class Ultralight_SpecWriteMultiplePages extends SpecTagAccess{
	public long m_reqPageStart = 0L;
	public long m_reqPageNum = 0L;
	/**
	 * 64 bytes hold sixteen 4-byte Ultralight pages of data to write.
	 */
	public BufferPack m_reqPageDataToWrite = new BufferPack(64);
	
	public Ultralight_SpecWriteMultiplePages()
	{
		// A plain literal is the access code here, distinct from the read spec's value.
		m_AccessCode = 3L; 
	}
	
	/**
     * Create and initialize a new instance of Ultralight_SpecWriteMultiplePages
     * @return new instance of Ultralight_SpecWriteMultiplePages
     */
    public static Ultralight_SpecWriteMultiplePages Create()
    {
        return new Ultralight_SpecWriteMultiplePages();
    }
	
}
