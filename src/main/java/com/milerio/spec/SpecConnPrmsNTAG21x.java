/*
 * ISO14443A connect parameters that select tag id 5, inheriting the UID fields.
 */
package com.milerio.spec;

public class SpecConnPrmsNTAG21x extends SpecConnPrmsISO114443a
{

	public static SpecConnPrmsNTAG21x Create() { return new SpecConnPrmsNTAG21x();}
	public SpecConnPrmsNTAG21x()
	{
		m_AIPId = 2;           //AIPID_ISO14443a,
		m_TagId = 5;
	}
}
