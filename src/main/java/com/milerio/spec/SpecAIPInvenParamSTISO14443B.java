/*
 * Inventory parameters for ST ISO14443B, which only set the AIP type to 6.
 */
package com.milerio.spec;

public class SpecAIPInvenParamSTISO14443B extends SpecAirProtocInvenParam
{

	public static SpecAIPInvenParamSTISO14443B create(){return new SpecAIPInvenParamSTISO14443B();}
	public SpecAIPInvenParamSTISO14443B()
	{
		m_aipType = 6;
	} 
}
