/*
 * Tag-access request naming a memory bank, starting word and word count, plus a BufferPack for
 * word data; the constructor stamps access code 20.
 */
package com.milerio.iso18000p6c.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class ISO180006C_TA_SpecRead extends SpecTagAccess{
	
	public ISO180006C_TA_SpecRead() {
		this.m_AccessCode=20L;
	}
	
	public static ISO180006C_TA_SpecRead Create() {
		ISO180006C_TA_SpecRead ISO180006C_TA_SpecRead=new ISO180006C_TA_SpecRead();
		return ISO180006C_TA_SpecRead;
	}

	public long m_MemBank=0;
	
	public long m_WordPtr=0;
	
	public long m_WordCount=0;
	
	public BufferPack m_WordData=new BufferPack();
}
