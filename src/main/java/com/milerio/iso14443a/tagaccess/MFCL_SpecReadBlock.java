package com.milerio.iso14443a.tagaccess;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/** 
 * Mifare Classic Family ReadBlock operation parameter class
 */
public class MFCL_SpecReadBlock extends SpecTagAccess{
	public MFCL_SpecReadBlock()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_READ; 
	}
	
	 /**
     * Create and initialize a new instance of MFCL_SpecReadBlock
     * @return new instance of MFCL_SpecReadBlock
     */
    public static MFCL_SpecReadBlock Create()
    {
        return new MFCL_SpecReadBlock();
    }
	
	public byte m_reqBlkAddr = 0;
	/**
	 * Sized for one 16-byte Mifare Classic block of response data.
	 */
	public BufferPack m_respBlkData = new BufferPack(16);
	
}
