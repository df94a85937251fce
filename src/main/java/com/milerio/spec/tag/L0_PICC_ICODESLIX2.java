/*
 * Describes the ISO 15693 tag type with id 0x0A (10): 4-byte blocks and a capacity value of 28. It
 * shares the UID prefix E0 04 01 with the SLI and SLIX types.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;

public abstract class L0_PICC_ICODESLIX2 extends L0_ISO15693_PICC {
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
		return 0x0A; 
	}
	@Override
	public String GetName() {
		return "NXP ICODE SLIX2";
	}
	@Override
	public String GetDesc() {
		return "NXP ICODE SLIX2";
	}
	
	
	@Override
	public boolean Identify (L0_IdentifyData pIdfData) {
		L0_IdentifyDataIso15693 idData = (L0_IdentifyDataIso15693)pIdfData;
		if(idData == null) return false;
		
		// Bits 3–4 of byte 3 must equal 1. For example, 0x08 gives (0x08>>3)&3 = 1. The byte cast
		// leaves this two-bit value unchanged.
		if(  idData.m_uid[0] == (byte)0xE0 &&
			 idData.m_uid[1] == 0x04       && 
			 idData.m_uid[2] == 0x01       && 
			((byte)((idData.m_uid[3] >> 3) & 0x03)) == 0x01 
			)
		{
			return true;
		}
		return false;
	}
}
