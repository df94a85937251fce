/*
 * Tag-access request with a fixed access code that holds a start block number and a BufferPack of
 * capacity 255 for the block data to send.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecWriteSingleBlock extends SpecTagAccess {

	public SpecWriteSingleBlock()
	{
		m_AccessCode = 11L;
	}
	
	public static SpecWriteSingleBlock Create()
	{
		return new SpecWriteSingleBlock();
	}
	
	public long m_reqStartBlock;
	public BufferPack m_reqBlocksData = new BufferPack( 255 );
}
