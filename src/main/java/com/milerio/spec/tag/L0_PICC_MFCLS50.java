/*
 * Declares tag type id 2 by name and description. Identify always returns false, so UID matching
 * never picks this type.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_PICC;

public abstract class L0_PICC_MFCLS50 extends L0_PICC {
	@Override  
	public long GetId() {
		return 0x02;
	}
	@Override  
	public String GetName() {
		return "Mifare S50";
	}
	@Override
	public String GetDesc() {
		return "Mifare S50";
	}
	
	@Override  
	public boolean Identify(L0_IdentifyData pIdfData) {
		return false;
	}
}
