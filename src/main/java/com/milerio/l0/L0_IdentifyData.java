/*
 * Empty base for data handed to L0_PICC.Identify; subclasses add the fields.
 */
package com.milerio.l0;

public class L0_IdentifyData {
	
	public L0_IdentifyData()
	{
	}
	
}
