/*
 * Describes the ISO 15693 tag type with id 7: 4-byte blocks and a capacity value of 28. It is told
 * apart from the SLI and SLIX2 types only by two UID bits.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;

public abstract class L0_PICC_ICODESLIX extends L0_ISO15693_PICC {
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
		return 0x07; 
	}
	@Override
	public String GetName() {
		return "NXP ICODE SLIX";
	}
	@Override
	public String GetDesc() {
		return "NXP ICODE SLIX";
	}
	
	
	@Override
	public boolean Identify (L0_IdentifyData pIdfData) {
		L0_IdentifyDataIso15693 idData = (L0_IdentifyDataIso15693)pIdfData;
		if(idData == null) return false;
		
		// Same prefix as the SLI check, but bits 3–4 of byte 3 must be 2. For example, 0x10 or
		// 0x17 match. A null argument gives false.
		if(  idData.m_uid[0] == (byte)0xE0 &&
			 idData.m_uid[1] == 0x04       && 
			 idData.m_uid[2] == 0x01       && 
			((idData.m_uid[3] >> 3) & 0x03) == 0x02 
			)
		{
			return true;
		}
		return false;
	}
}
