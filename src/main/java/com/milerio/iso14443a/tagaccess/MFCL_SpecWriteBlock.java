package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/** 
 * Mifare Classic Family WriteBlock operation parameter class
 */
public class MFCL_SpecWriteBlock extends SpecTagAccess{
	public MFCL_SpecWriteBlock()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_WRITE; 
	}
	
	/**
     * Create and initialize a new instance of MFCL_SpecWriteBlock
     * @return new instance of MFCL_SpecWriteBlock
     */
    public static MFCL_SpecWriteBlock Create()
    {
        return new MFCL_SpecWriteBlock();
    }
	public byte m_reqBlkAddr = 0;
	/**
	 * Sized for one 16-byte Mifare Classic block to be written.
	 */
	public BufferPack m_reqBlkData = new BufferPack(16);
}
