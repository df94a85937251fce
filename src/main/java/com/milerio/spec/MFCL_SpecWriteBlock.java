/*
 * Pairs a request block address, default 0, with a data buffer for a write tagged CMD_WRITE;
 * Create returns Create_2's new instance.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.transport.BufferPack;

public class MFCL_SpecWriteBlock extends SpecTagAccess{
	public byte  			m_reqBlkAddr	= 0;
	/**
	 * Each instance gets its own buffer, built with 16 as the BufferPack argument.
	 */
	public BufferPack  		m_reqBlkData 	= new BufferPack(16) ;
	
	public MFCL_SpecWriteBlock()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_WRITE;
	}
	
	// static factory
	public static MFCL_SpecWriteBlock Create_2()
	{
		MFCL_SpecWriteBlock pSpec = new MFCL_SpecWriteBlock();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();		
	}
}
