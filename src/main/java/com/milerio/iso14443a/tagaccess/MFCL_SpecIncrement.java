package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

/** 
 * Mifare Classic Family Increment operation parameter class
 */
public class MFCL_SpecIncrement extends SpecTagAccess{
	public byte m_reqBlkAddr = 0;
	/**
	 * Both fields default to zero until the caller sets the block and the amount.
	 */
	public long m_reqVal = 0L;
	
	public MFCL_SpecIncrement()
	{
		// The access code marks the spec as an increment of the given value block.
		m_AccessCode = MIFARE_CLASSIC.CMD_INCREMENT; 
	}
	
	/**
     * Create and initialize a new instance of MFCL_SpecIncrement
     * @return new instance of MFCL_SpecIncrement
     */
    public static MFCL_SpecIncrement Create()
    {
        return new MFCL_SpecIncrement();
    }
}
