/*
 * Stores an unsigned value as a run of up to five bytes, seven bits per byte starting from the
 * lowest bits, where a set high bit means another byte follows. FromDWord encodes a number into
 * m_value and m_len, ParseDWordEBV fills the same fields from a buffer, and ToDWord rebuilds the
 * number from m_value.
 */
package com.milerio.utility;

import com.milerio.transport.BufferPack;

public class TypeEBV {
	public byte []		m_value;
	public long			m_len;

	public TypeEBV(){
		m_value = new byte[9];
		m_len = 0;
	}

	/**
	 * Example: 300 gives byte 0 as 0x2C|0x80=0xAC, then dw becomes 2 and byte 1 is 0x02, so m_len
	 * is 2. The fifth byte keeps only four bits, so bits above 32 are dropped.
	 */
	public void FromDWord(long dw)
	{
		m_len = 1;
		m_value[0] = (byte)(dw & 0x7F);

		if(dw > 0x7F)
		{
			m_value[0] |= 0x80;
			m_len = 2;
			dw = (dw >> 7);

			m_value[1] = (byte)(dw & 0x7F);

			if(dw > 0x7F)
			{
				m_value[1] |= 0x80;
				m_len = 3;
				dw = (dw >> 7);

				m_value[2] = (byte)(dw & 0x7F);

				if(dw > 0x7F)
				{
					m_value[2] |= 0x80;
					m_len = 4;
					dw = (dw >> 7);

					m_value[3] = (byte)(dw & 0x7F);

					if(dw > 0x7F)
					{
						m_value[3] |= 0x80;
						m_len = 5;
						dw = (dw >> 7);

						m_value[4] = (byte)(dw & 0x0F);
					}
				}
			}
		}
	}
	/**
	 * Reads m_value and ignores m_len, stopping at the first byte without the high bit; bytes
	 * 0xAC,0x02 decode to 0x2C|(2<<7)=300.
	 */
	public long ToDWord()
	{
		long val = 0;
		long tmp = 0;
		val = (m_value[0] & 0x7F);

		if((m_value[0] & 0x80) == 0)
			return val;

		tmp = (m_value[1] & 0x7F);
		tmp = (tmp << 0x07) & 0x3F80;
		val |= tmp;

		if((m_value[1] & 0x80) == 0)
			return val;

		tmp = (m_value[2] & 0x7F);
		tmp = (tmp << 0x0E) & 0x1FC000;
		val |= tmp;

		if((m_value[2] & 0x80) == 0)
			return val;

		tmp = (m_value[3] & 0x7F);
		tmp = (tmp << 0x15) & 0xFE00000;
		val |= tmp;

		if((m_value[3] & 0x80) == 0)
			return val;

		tmp = (m_value[4] & 0x0F);
		tmp = (tmp << 0x1C) & 0xF0000000;
		val |= tmp;

		return val;
	}
	/**
	 * Returns false if pck runs out before a byte without the high bit; bytes already read stay
	 * consumed and ebv holds a partial value. A fifth byte is accepted whatever its high bit.
	 */
	public static boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv){
		byte val = 0;

		if(pck.readable_length() < 1)
			return false;
		val = pck.ReadData();

		ebv.m_value[0] = val;
		ebv.m_len = 1;

		if( (val & 0x80) == 0)
			return true;

		if(pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[1] = val;
		ebv.m_len = 2;

		if( (val & 0x80) == 0)
			return true;

		if(pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[2] = val;
		ebv.m_len = 3;

		if( (val & 0x80) == 0)
			return true;

		if(pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[3] = val;
		ebv.m_len = 4;

		if( (val & 0x80) == 0)
			return true;

		if(pck.readable_length() < 1)
			return false;
		val = pck.ReadData();
		ebv.m_value[4] = val;
		ebv.m_len = 5;

		return true;
	}
	
}
