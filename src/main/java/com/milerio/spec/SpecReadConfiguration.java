/*
 * Tag-access request with a fixed access code that holds a pointer byte and a register value byte,
 * both starting at zero.
 */
package com.milerio.spec;

public class SpecReadConfiguration extends SpecTagAccess {
	public SpecReadConfiguration()
	{
		m_AccessCode = 160L;
		Pointer = 0x00;
		RegisterValue = 0x00;
	}
	 public static SpecReadConfiguration Create()
	 {
		 return new SpecReadConfiguration();
	 }
	 
	 public byte Pointer;
	 public byte RegisterValue;
}
