/*
 * Holds a 16-byte key schedule whose two setters fill only bytes 0 to 7.
 */
package com.milerio.encrypt;

public class DES_key_schedule {
	public byte[] ks=new byte[16]; 

	public void Setcblock(byte[] newvalue)
	{
		int i;
		for (i = 0; i < 8;i++)
		{
			ks[i] = newvalue[i];
		}
	}

	public void Setdeslong(long[] newvalue)
	{
		int i;
		for (i=0; i<2; i++)
		{
			// The low 32 bits of each long are stored little-endian, so 0x11223344 becomes 44 33
			// 22 11.
			ks[(i) * 4 + 0] = (byte) newvalue[i];
			ks[(i) * 4 + 1] =(byte) (newvalue[i]>> 8) ;
			ks[(i) * 4 + 2] = (byte)(newvalue[i]>> 16) ;
			ks[(i) * 4 + 3] = (byte)(newvalue[i]>> 24) ;
		}
	}
};
