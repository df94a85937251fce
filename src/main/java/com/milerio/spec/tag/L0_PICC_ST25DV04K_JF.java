/*
 * Describes the ISO 15693 tag type with id 0x14: 4-byte blocks and a capacity value of 512 * 4 =
 * 2048. Unlike the SLI family, it is recognised from the first three UID bytes alone. Connect,
 * Disconnect and Access each return 0 straight away.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_ISO15693_PICC;
import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_IdentifyDataIso15693;
import com.milerio.spec.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.TagOperateHandle;

public class L0_PICC_ST25DV04K_JF extends L0_ISO15693_PICC {
	
	@Override
	public long GetBlockSize() { 
		return 4; 
	}
	
	@Override
	public long GetBlocksCapacity() { 
		return 512 * 4 ;
	}
	
	@Override
	public long GetId() { 
		return 0x14; 
	}
	
	@Override
	public String GetName() {
		return "ST25DV04K-JF";
	}
	
	@Override
	public String GetDesc() {
		return "ST25DV04K-JF";
	}
	
	@Override
	public boolean Identify (L0_IdentifyData pIdfData) {
		
		L0_IdentifyDataIso15693 idData = (L0_IdentifyDataIso15693)pIdfData;
		if(idData == null) return false;
		byte tagtype = idData.m_uid[2];
		
		// Matches when the UID starts E0, 02 and byte 2 is 0x25. Byte 3 onward is ignored, and a
		// null argument gives false.
		if(  idData.m_uid[0] == (byte)0xE0 &&
				idData.m_uid[1] == 0x02       && 
				tagtype == 0x25       
				)
		{
			return true;
		}
		return false;
	}
	
	  @Override 
	  public int Connect(SpecConnectParams Params, TagOperateHandle hOut) { 
		  return 0; 
	  }
	  
	  @Override 
	  public int Disconnect(L0_PICC_HANDLE h) { 
		  return 0; 
	  }
	  
	  @Override 
	  public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) { 
		  return 0; 
	  }
	  
}
