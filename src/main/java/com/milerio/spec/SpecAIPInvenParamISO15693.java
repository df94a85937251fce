/*
 * Inventory parameters for ISO15693: AFI filter, slot type and an optional inventory read of
 * memory areas.
 */
package com.milerio.spec;

public class SpecAIPInvenParamISO15693 extends SpecAirProtocInvenParam
{

	public boolean m_enableAFI;         //!< enable or disable AFI coltrol
	public byte	m_AFI;                  //!< AFI
    public byte m_slotType;           //!< slot type
    public boolean m_enInventoryRead;
    public InvenReadParam m_readParam;
	public SpecAIPInvenParamISO15693()
	{
		m_enableAFI = false;            
		m_AFI = 0;  
		m_slotType = 0;   
		m_enInventoryRead = false;
		// m_readParam starts in single-area mode, so a second AddAreaPara fails until the mode
		// changes.
		m_readParam = new InvenReadParam();
	}
	
	public static SpecAIPInvenParamISO15693 create(){return new SpecAIPInvenParamISO15693();}
}
