/*
 * Tag-access request with a fixed access code that holds a pointer byte and a data byte, both
 * initialised to zero.
 */
package com.milerio.spec;

public class SpecReadDynamicConfiguration extends SpecTagAccess {
	public SpecReadDynamicConfiguration()
	{
		m_AccessCode = 162L;
		Pointer = 0x00;
		Data = 0x00;
	}
	 public static SpecReadDynamicConfiguration Create()
	 {
		 return new SpecReadDynamicConfiguration();
	 }
	 
	 public byte Pointer;
	 public byte Data;
	 
}
