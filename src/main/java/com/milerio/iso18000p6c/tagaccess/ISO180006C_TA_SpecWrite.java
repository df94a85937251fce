/*
 * Tag-access request with bank, word pointer and word count fields plus a data BufferPack; the
 * constructor stamps access code 21.
 */
package com.milerio.iso18000p6c.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class ISO180006C_TA_SpecWrite extends SpecTagAccess{
	
	/**
	 * Package-private, so other packages must use Create().
	 */
	ISO180006C_TA_SpecWrite() {
		this.m_AccessCode=21L;
	}
	
	public long m_MemBank;
	
	public long m_WordPtr=0;
	
	public long m_WordCount=0;
	
	public BufferPack m_WordData=new BufferPack(256);
	
	public static ISO180006C_TA_SpecWrite Create() {
		ISO180006C_TA_SpecWrite ISO180006C_TA_SpecWrite=new ISO180006C_TA_SpecWrite();
		return ISO180006C_TA_SpecWrite;
	}
}
