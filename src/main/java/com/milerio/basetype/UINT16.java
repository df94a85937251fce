/*
 * Holds one 16-bit unsigned value in a char; the 0xFFFF masks never change it.
 */
package com.milerio.basetype;

public class UINT16 {
	private char value;
	
	public UINT16(char val)
	{
		value = val;
	}
	
	public char getValue()
	{
		return (char) (value & 0xFFFF);
	}
	
	public void setValue(char value)
	{
		this.value = (char) (value & 0xFFFF);
	}
}
