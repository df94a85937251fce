/*
 * Carries a start block, a block count and a data buffer for writing blocks; the count ints start
 * at 0, and outside callers use the factories.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecWriteMultipleBlocks extends SpecTagAccess {
	public int             m_reqStartBlock;
	public int              m_reqNumOfBlockToWrite;
	/**
	 * Each instance gets its own buffer, built with 1024 as the BufferPack argument.
	 */
	public BufferPack    m_reqBlocksData = new BufferPack(1024);
	
	SpecWriteMultipleBlocks()
	{
		m_AccessCode = 0x02;
	}
	
	// static factory
	public static SpecWriteMultipleBlocks Create_2()
	{
		SpecWriteMultipleBlocks pSpec = new SpecWriteMultipleBlocks();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
