package com.milerio.basetype;

/**
 * Holds an 8-bit value in a byte. getValue returns it signed, as the drivers store it straight
 * into byte buffers; mask with 0xFF for the unsigned value.
 */
public class UINT8 {
	private byte value;
	
	public UINT8(byte val)
	{
		value = val;
	}
	
	public byte getValue()
	{
		return value;
	}
	
	public void setValue(byte value)
	{
		this.value = value;
	}
}
