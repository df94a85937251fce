/*
 * ISO14443A connect parameters that select tag id 1, inheriting the UID fields.
 */
package com.milerio.spec;

public class SpecConnPrmsMfclUltralight extends SpecConnPrmsISO114443a
{
	public static SpecConnPrmsMfclUltralight Create() { return new SpecConnPrmsMfclUltralight();}
	public SpecConnPrmsMfclUltralight()
	{
		m_AIPId = 2;           //AIPID_ISO14443a,
		m_TagId = 1;
	}
}
