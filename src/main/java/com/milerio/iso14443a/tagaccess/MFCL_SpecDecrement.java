package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

/** 
 * Mifare Classic Family Decrement operation parameter class
 */
public class MFCL_SpecDecrement extends SpecTagAccess{
	/**
	 * Both fields default to zero until the caller sets the block and the amount.
	 */
	public byte m_reqBlkAddr = 0;
	public long m_reqVal = 0L;
	
	public MFCL_SpecDecrement()
	{
		// The access code marks the spec as a decrement of the given value block.
		m_AccessCode = MIFARE_CLASSIC.CMD_DECREMENT; 
	}
	
	/**
     * Create and initialize a new instance of MFCL_SpecDecrement
     * @return new instance of MFCL_SpecDecrement
     */
    public static MFCL_SpecDecrement Create()
    {
        return new MFCL_SpecDecrement();
    }
}
