/*
 * ISO15693 tag type with id and hard id 10, so L0_APL.GetPiccByHardId(10) finds it; it has 4-byte
 * blocks, 28 blocks, and matches UID prefix E0 04 01.
 */
package com.milerio.l0;

public abstract class L0_PICC_ICODESLIX2 extends L0_ISO15693_PICC { 
	
	public long GetId(){
		return 10L;
	}
	
	public long GetHardId(){
		return 0x0a;
	}
	
	//Return the name of the RF(LF) PICC.
		public String GetName(){
			return "NXP ICODE SLIX2";
		}
	
	//Return the description of the RF(LF) PICC.
	public String GetDesc(){
		return "NXP ICODE SLIX2";
	}

	public boolean Identify(L0_IdentifyData pIdfData){
		L0_IdentifyDataIso15693 p = (L0_IdentifyDataIso15693)(pIdfData);
		if (p == null){
			return false;
		}
		// Bits 3-4 of UID byte 3 must equal 1, e.g. 0x0A gives (0x0A>>3)&3 = 1; the SLI and SLIX
		// classes test for 0 and 2 instead.
		if ((p.m_uid[0] == (byte)0xe0) && (p.m_uid[1] == (byte)0x04) && (p.m_uid[2] == (byte)0x01) && (byte)((p.m_uid[3] >> 3) & 0x03) == 1) {
			return true;
		}
		return false;
	}

	public long GetBlockSize(){
		return 4;
	}

	public long GetBlocksCapacity(){
		return 28;
	}
}
