/*
 * Carries the block address and starting value for a format-value-block request tagged
 * CMD_FORMATVALUEBLOCK; Create_2 builds each instance with both fields zero, and Create returns it
 * as SpecTagAccess.
 */
package com.milerio.spec;

import com.milerio.def.MIFARE_CLASSIC;

public class MFCL_SpecFormatValueBlock extends SpecTagAccess{
	public byte  m_reqBlkAddr = 0;
	public long  m_reqInitValue = 0;
	
	public MFCL_SpecFormatValueBlock()
	{
		m_AccessCode = MIFARE_CLASSIC.CMD_FORMATVALUEBLOCK;
	}
	
	// static factory
	public static MFCL_SpecFormatValueBlock Create_2()
	{
		MFCL_SpecFormatValueBlock pSpec = new MFCL_SpecFormatValueBlock();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}

}
