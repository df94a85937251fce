package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

/** 
 * Mifare Classic Family Restore operation parameter class
 */
public class MFCL_SpecRestore extends SpecTagAccess{
	public MFCL_SpecRestore()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_RESTORE; 
	}
	
	/**
     * Create and initialize a new instance of MFCL_SpecRestore
     * @return new instance of MFCL_SpecRestore
     */
    public static MFCL_SpecRestore Create()
    {
        return new MFCL_SpecRestore();
    }
	
	/**
	 * Only a block address is carried. It defaults to zero, the first block.
	 */
	public byte m_reqBlkAddr = 0;
}
