/*
 * Keeps a long to its low 32 bits on every write, so -1 reads back as 4294967295.
 */
package com.milerio.basetype;

public class UINT32 {
	private long value;
	
	public UINT32(long val) 
	{
		value = val & 0x00000000FFFFFFFFL;
	}
	
	public long getValue()
	{
		return value & 0xFFFFFFFFL;
	}
	
	public void setValue(long value)
	{
		this.value = value & 0xFFFFFFFFL;
	}
}
