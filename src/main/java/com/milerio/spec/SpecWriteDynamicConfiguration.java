/*
 * Tag-access request with a fixed access code that carries a pointer byte and a data byte, both
 * initialised to zero.
 */
package com.milerio.spec;

public class SpecWriteDynamicConfiguration extends SpecTagAccess{
	
	public SpecWriteDynamicConfiguration()
	{
		m_AccessCode = 163L;
		Pointer = 0x00;
		Data = 0x00;
	}
	
	 public static SpecWriteDynamicConfiguration Create()
	 {
		 return new SpecWriteDynamicConfiguration();
	 }
	 
	 public byte Pointer;
	 public byte Data;

}
