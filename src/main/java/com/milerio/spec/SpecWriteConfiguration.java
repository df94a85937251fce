/*
 * Tag-access request with a fixed access code that holds a pointer byte and a register value byte,
 * both starting at zero.
 */
package com.milerio.spec;

public class SpecWriteConfiguration extends SpecTagAccess{
	
	public SpecWriteConfiguration()
	{
		m_AccessCode = 161L;
		Pointer = 0x00;
		RegisterValue = 0x00;
	}
	
	 public static SpecWriteConfiguration Create()
	 {
		 return new SpecWriteConfiguration();
	 }
	 
	 public byte Pointer;
	 public byte RegisterValue;
	
}
