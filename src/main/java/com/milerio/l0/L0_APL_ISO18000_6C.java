/*
 * Concrete air-protocol layer reporting id 4 with fixed name and description; Inventory returns 0
 * without using its arguments, and Transceive keeps the L0_APL default of -7.
 */
package com.milerio.l0;

import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;

public class L0_APL_ISO18000_6C extends L0_APL {
	
	private long m_id = 4L;
	private String m_name = "ISO18000_6C"; 
	private String m_desc = "Air protocol for ISO18000_6C";

	public L0_APL_ISO18000_6C(){}

	public long GetId(){return m_id;}
	
	public String GetName(){return m_name;}
	
	public String GetDesc(){return m_desc;};
	
	public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams){
		return 0;
	}
}
