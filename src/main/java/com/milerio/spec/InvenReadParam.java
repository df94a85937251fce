/*
 * Collects up to 16 memory areas, each a start byte and a byte count, for an inventory-read
 * request.
 */
package com.milerio.spec;

public class InvenReadParam
{
	public InvenReadParam()
	{
		for(int i=0; i<16; i++)
		{
			startByte[i] = 0;
			bytestToRead[i] = 0;
		}
		areaCnt = 0;
		m_mask = 0;
		
		m_inventoryReadMode = INVENTORYREAD_MODE_WITHOUT_BUFF;
	}
	
	public long[] startByte = new long[16]; 	
	public long[] bytestToRead = new long[16]; 			
	public int areaCnt;

	
	public static final int INVENTORYREAD_MODE_WITHOUT_BUFF = 1;
	public static final int INVENTORYREAD_MODE_WITH_BUFF = 2;
	public byte m_inventoryReadMode;
	
	public byte m_mask;
	
	public boolean AddAreaPara(long addr, long cnt)
	{
		if(areaCnt >= 16)
			return false;

		// Example: in the default mode AddAreaPara(0, 4) succeeds and a second call fails; in
		// INVENTORYREAD_MODE_WITH_BUFF sixteen calls succeed and the seventeenth fails.
		if((m_inventoryReadMode == INVENTORYREAD_MODE_WITHOUT_BUFF) && (areaCnt >= 1))
			return false;//only one area allowed in this mode
		
		startByte[areaCnt] = addr;
		bytestToRead[areaCnt] = cnt;
		areaCnt++;
		return true;
	}
}
