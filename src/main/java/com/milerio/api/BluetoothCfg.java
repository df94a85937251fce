/*
 * Holds a Bluetooth name and address as strings, with plain getters and setters; both stay null
 * until set.
 */
package com.milerio.api;

public class BluetoothCfg
{
	private String m_name;
	private String m_addr;
	
	public BluetoothCfg()
	{
		
	}
	
	public String GetName()
	{
		return m_name;
	}
	public void SetName(String nameStr)
	{
		m_name = nameStr;
	}
	public String GetAddr()
	{
		return m_addr;
	}
	public void SetAddr(String addrStr)
	{
		m_addr = addrStr;
	}
}
