package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;

/** 
 * Mifare Classic Family FormatValueBlock operation parameter class
 */
public class MFCL_SpecFormatValueBlock extends SpecTagAccess{
	public byte m_reqBlkAddr = 0;
	/**
	 * Starting value written when the block is formatted. It defaults to zero like the address.
	 */
	public long m_reqInitValue = 0L;
	
	public MFCL_SpecFormatValueBlock()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_FORMATVALUEBLOCK; 
	}
	
	/**
     * Create and initialize a new instance of MFCL_SpecFormatValueBlock
     * @return new instance of MFCL_SpecFormatValueBlock
     */
    public static MFCL_SpecFormatValueBlock Create()
    {
        return new MFCL_SpecFormatValueBlock();
    }
}
