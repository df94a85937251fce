/*
 * Abstract PICC with id 2 whose Identify always returns false, so L0_APL.IdentifyTag never selects
 * it.
 */
package com.milerio.l0;

public abstract class L0_PICC_MFCLS50 extends L0_PICC {

	public long GetId(){
		return 2L;
	}
	
	public String GetName(){
		return "Mifare S50";
	}
	
	public String GetDesc(){
		return "Mifare S50";
	}
	
	public boolean Identify(L0_IdentifyData pIdfData){
		return false;
	}
}
