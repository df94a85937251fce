/*
 * Carries antenna list and UID byte buffers for a tag presence check, with m_found starting false.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class SpecCheckExistTag extends Spec
{
	public static SpecCheckExistTag create(){return new SpecCheckExistTag();}
	
	public BufferPack m_antlist;  //(byte)
	public BufferPack m_uid;  //(byte)
	public boolean m_found;  
	public SpecCheckExistTag()
	{
		m_antlist = new BufferPack();
		m_uid = new BufferPack();
		m_found = false;
	}
}
