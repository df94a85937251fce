/*
 * Transceive container that adds one m_EnableP4 flag, false by default.
 */
package com.milerio.spec;

public class SpecTagTranscISO14443a extends SpecTagTransc {
	
	public static SpecTagTranscISO14443a  Create()
	{
		return new SpecTagTranscISO14443a();
	}
	
   public boolean m_EnableP4 = false;
	
}
