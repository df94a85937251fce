package com.milerio.encrypt;

import com.milerio.transport.BufferPack;

/**
 * Holds one EBV of at most five bytes in m_value. m_len counts the bytes in use; bytes past it may
 * keep earlier data.
 */
public class CTypeEBV {
	public byte[] m_value = new byte[9];
	public long m_len;
	
	
	public CTypeEBV()
	{
		m_len=0;
	}
	
	
	/**
	 * Encodes dw as an extensible bit vector (EBV), 7 bits per byte,
	 * with the high bit of a byte set when another byte follows.
	 * @param dw value to encode
	 */

	public void  FromDWord(long dw)
	{

		m_len = 1;
		
		// Example: 300 encodes as 0xAC 0x02 with m_len 2, because 300 & 0x7F is 0x2C plus the
		// continuation bit, and 300 >> 7 is 2.
		m_value[0] = (byte)(dw & 0x7F);

		// A negative dw fails every test here, so it encodes as a single byte holding its low 7
		// bits.
		if(dw > 0x7F)
		{
			m_value[0] |= 0x80;
			m_len = 2;
			dw = dw >> 7;
			m_value[1] = (byte) (dw & 0x7F);

			if(dw > 0x7F)
			{
				m_value[1] |= 0x80;
				m_len = 3;
				dw = dw >> 7;
				m_value[2] =(byte)( dw & 0x7F);

				if(dw > 0x7F)
				{
					m_value[2] |= 0x80;
					m_len = 4;
					dw = dw >> 7;
					m_value[3] = (byte)(dw & 0x7F);

					if(dw > 0x7F)
					{
						m_value[3] |= 0x80;
						m_len = 5;
						dw = dw >> 7;
						// The fifth byte keeps only 4 bits, so 7*4+4 = 32 bits are encoded and
						// anything above bit 31 is dropped.
						m_value[4] = (byte)(dw & 0x0F);
					}
				}
			}
		}
	}

	/**
	 * Decoding follows the continuation bits, not m_len. The fifth byte supplies bits 28 to 31.
	 */
	public long ToDWord()
	{
		long val = m_value[0] & 0x7F;
		
		if((m_value[0] & 0x80) == 0)
			return val;

		long tmp=m_value[1] & 0x7F;
		
		
		tmp=tmp<<7 & 0x3F80;
		val |=tmp;
		
		
		if((m_value[1] & 0x80) == 0)
			return val;		
		tmp = m_value[2]&0x7F;		
		
		tmp=tmp<<14 & 0x1FC000;
		val |=tmp;

		if((m_value[2] & 0x80) == 0)
			return val;

		tmp=(m_value[3]&0x7F);
		
		tmp=tmp<<21 & 0xFE00000;
		val |=tmp;
		if((m_value[3] & 0x80) == 0)
			return val;
		
		tmp=m_value[4]&0x0F;
		
		tmp=tmp<<28 & 0xF0000000L;
		val |=tmp;
		
		return val;
	}
	
	
	/**
	 * Reads an EBV from pck into ebv.
	 * @param pck the buffer to read from
	 * @param ebv receives the parsed bytes and their count
	 * @return false if the buffer runs out before the value ends
	 */
	
	public static boolean ParseDWordEBV(BufferPack pck, CTypeEBV ebv)
	{
		byte val;
		
		// The length is checked before every byte is read. On a false return, m_len still counts
		// the bytes already stored.
		int structlen = pck.readable_length();
		if (structlen <1)
			return false;
		val = pck.ReadData();
		ebv.m_value[0] = val;
		ebv.m_len = 1;

		if((ebv.m_value[0] & 0x80) == 0)
			return true;
		structlen = pck.readable_length();
		if (structlen <1)
			return false;
		val = pck.ReadData();
		ebv.m_value[1] = val;
		ebv.m_len = 2;

		if((ebv.m_value[1] & 0x80) == 0)
			return true;
		structlen = pck.readable_length();
		if (structlen <1)
			return false;
		val = pck.ReadData();
		ebv.m_value[2] = val;
		ebv.m_len = 3;

		if((ebv.m_value[2] & 0x80) == 0)
			return true;
		structlen = pck.readable_length();
		if (structlen <1)
			return false;
		val = pck.ReadData();
		ebv.m_value[3] = val;
		ebv.m_len = 4;

		if((ebv.m_value[3] & 0x80) == 0)
			return true;
		structlen = pck.readable_length();
		if (structlen <1)
			return false;
		// The fifth byte is taken whatever its high bit, so at most five bytes are ever read.
		val = pck.ReadData();
		ebv.m_value[4] = val;
		ebv.m_len = 5;

		return true;
	}
}
