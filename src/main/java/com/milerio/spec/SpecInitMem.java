/*
 * Describes one tag-access request: the constructor sets a fixed access code, and the fields carry
 * a block address, a block count, a data buffer of capacity 255 and a flag.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecInitMem extends SpecTagAccess{

	public static SpecInitMem Create()
	{
		return new SpecInitMem();
	}
	
	public SpecInitMem()
	{
		m_AccessCode = 4194316L;
	}
	
	public byte  m_reqBlkAddr;
	public byte  m_reqBlkNum;
	public BufferPack m_reqBlkData = new BufferPack(255);
	public boolean m_reqLoseEffect;

	
	
}
