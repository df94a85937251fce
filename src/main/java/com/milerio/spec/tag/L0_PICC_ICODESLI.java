/*
 * Describes the ISO 15693 tag type with id 1: 4-byte blocks and a capacity value of 7*4 = 28. It
 * recognises the type from the UID.
 */
package com.milerio.spec.tag;

import com.milerio.reader.ADReader;
import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;

public abstract class L0_PICC_ICODESLI extends L0_ISO15693_PICC {
	@Override
	public long GetBlockSize() { 
		return 4; 
	}
	
	@Override
	public long GetBlocksCapacity() { 
		return 7*4; 
	}
	
	@Override
	public long GetId() { 
		return 0x01; 
	}
	
	@Override
	public String GetName() {
		return "NXP ICODE SLI";
	}
	
	@Override
	public String GetDesc() {
		return "NXP ICODE SLI";
	}
	
	
	@Override
	public boolean Identify (L0_IdentifyData pIdfData) {
		L0_IdentifyDataIso15693 idData = (L0_IdentifyDataIso15693)pIdfData;
		if(idData == null) return false;
		
		// Requires UID bytes E0 04 01 and bits 3–4 of byte 3 equal to 0. For example, 0x05 gives
		// (0x05>>3)&3 = 0, while 0x10 gives 2, which is the SLIX value. The mask drops any
		// sign-extended bits.
		if(  idData.m_uid[0] == (byte)0xE0 &&
			 idData.m_uid[1] == 0x04       && 
			 idData.m_uid[2] == 0x01       && 
			((idData.m_uid[3] >> 3) & 0x03) == 0x00 
			)
		{
			return true;
		}
		return false;
	}
	
	
	
	public static int WriteBlock(ADReader reader,L0_PICC_ICODESLI handle,long blkAddr,long numOfBlks,byte[] newBlksData,long bytesToWrite)
	{
		int iret = -1;
		return iret;
	}
}
