/*
 * Pairs a request block address, default 0, with a response buffer for a read tagged CMD_READ;
 * Create returns Create_2's new instance.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.transport.BufferPack;

public class MFCL_SpecReadBlock extends SpecTagAccess {
	public byte  			m_reqBlkAddr = 0;
	/**
	 * Each instance gets its own buffer, built with 16 as the BufferPack argument.
	 */
	public BufferPack  		m_respBlkData = new BufferPack(16) ;
	
	public MFCL_SpecReadBlock()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_READ;	
	}
	
	// static factory
	public static MFCL_SpecReadBlock Create_2()
	{
		MFCL_SpecReadBlock pSpec = new MFCL_SpecReadBlock();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
