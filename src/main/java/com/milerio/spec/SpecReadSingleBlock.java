/*
 * Tag-access request with a fixed access code that holds a start address, a flag, and a BufferPack
 * of capacity 255 for block data.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecReadSingleBlock extends SpecTagAccess{
	
	public SpecReadSingleBlock()
	{
		m_AccessCode = 10L;
	}
	
	public static SpecReadSingleBlock Create()
	{
		return new SpecReadSingleBlock();
	}
	
	public boolean m_reqReadSecSta;
	public long m_reqStartAddr;
	public BufferPack m_respBlocksData = new BufferPack( 255 );

}
