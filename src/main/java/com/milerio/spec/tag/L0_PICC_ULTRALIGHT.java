/*
 * Declares tag type id 1 by name and description. Identify always returns false, so UID matching
 * never picks this type.
 */
package com.milerio.spec.tag;

import com.milerio.spec.L0_IdentifyData;
import com.milerio.spec.L0_PICC;

public abstract class L0_PICC_ULTRALIGHT extends L0_PICC {
	@Override  
	public boolean Identify(L0_IdentifyData pIdfData) {
		return false;
	}
	@Override  
	public long GetId() {
		return 0x01;
	}
	@Override  
	public String GetName() {
		return "Mifare Ultralight";
	}
	@Override
	public String GetDesc() {
		return "Mifare Ultralight";
	}
			
}
