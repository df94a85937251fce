/*
 * ISO14443A connect parameters with tag id 0, inheriting the UID fields.
 */
package com.milerio.spec;

public class SpecConnPrmsMfclS50 extends SpecConnPrmsISO114443a
{
	public static SpecConnPrmsMfclS50 Create() { return new SpecConnPrmsMfclS50();}
	public SpecConnPrmsMfclS50()
	{
		m_AIPId = 2;           //AIPID_ISO14443a,
		m_TagId = 0;
	}
}
