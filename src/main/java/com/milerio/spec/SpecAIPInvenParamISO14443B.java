/*
 * Inventory parameters for ISO14443B: AIP type 3 plus an application family id and a slot number,
 * both starting at 0.
 */
package com.milerio.spec;

public class SpecAIPInvenParamISO14443B extends SpecAirProtocInvenParam
{
	public byte	m_AFI;              //!< application family id
	public byte	m_slotNum;               //!< slot namber for ISO14443B
	
	public static SpecAIPInvenParamISO14443B create(){return new SpecAIPInvenParamISO14443B();}
	public SpecAIPInvenParamISO14443B()
	{
		m_aipType = 3;
		m_AFI = 0;
		m_slotNum = 0;
	}  
}
