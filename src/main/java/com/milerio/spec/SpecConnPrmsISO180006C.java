/*
 * Connect parameters for ISO18000-6C tags (AIP 4): a 255-byte EPC array with its used length and
 * an access password.
 */
package com.milerio.spec;

public class SpecConnPrmsISO180006C extends SpecConnectParams
{   
	public byte[] m_epc;
	public int  m_epc_len;
	public long m_accessPwb;
	public static SpecConnPrmsISO180006C Create() { return new SpecConnPrmsISO180006C();}
	public SpecConnPrmsISO180006C()
	{
		m_AIPId = 4;           //AIPID_ISO180006C,
		m_epc = new byte[255];
		m_epc_len = 0;
		m_accessPwb = 0;
	}
}
