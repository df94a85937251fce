/*
 * Carries a request for reading blocks (a secure-status flag, start address and block count) plus
 * response fields for the number read and the data.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecReadMultipleBlocks extends SpecTagAccess{
	public boolean       m_reqReadSecSta;
	public int            m_reqStartAddr;
	public int            m_reqNumBlkToRead;
	public int            m_respNumRead;
	/**
	 * Each instance gets its own buffer, built with 1024 as the BufferPack argument.
	 */
	public BufferPack  m_respBlocksData = new BufferPack(1024);
	
	SpecReadMultipleBlocks()
	{
		m_AccessCode = 0x01;
	}
	
	// static factory
	public static SpecReadMultipleBlocks Create_2()
	{
		SpecReadMultipleBlocks pSpec = new SpecReadMultipleBlocks();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
