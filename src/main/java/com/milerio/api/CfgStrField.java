/*
 * Holds one name and value pair; both fields start as empty strings.
 */
package com.milerio.api;

class CfgStrField
{
	String m_name = "";
	String m_value = "";
	
	public CfgStrField()
	{
		
	}
}
