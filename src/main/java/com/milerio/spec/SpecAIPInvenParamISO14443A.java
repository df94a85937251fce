/*
 * Inventory parameters for ISO14443A, which only set the AIP type to 2.
 */
package com.milerio.spec;

public class SpecAIPInvenParamISO14443A extends SpecAirProtocInvenParam
{
	public static SpecAIPInvenParamISO14443A create(){return new SpecAIPInvenParamISO14443A();}
	public SpecAIPInvenParamISO14443A()
	{
		m_aipType = 2;
	} 
}
