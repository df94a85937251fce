/*
 * Holds a response signature array; the access code is fixed in the constructor, and Create
 * returns Create_2's new instance.
 */
package com.milerio.spec;

public class SpecReadSignature extends SpecTagAccess {
	/**
	 * A new 32-byte array is allocated per instance, so specs never share it.
	 */
	public byte[]  m_respSignature = new byte[32];
	
	public SpecReadSignature()
	{
		m_AccessCode = 0xaf;
	}
	
	// static factory
	public static SpecReadSignature Create_2()
	{
		SpecReadSignature pSpec = new SpecReadSignature();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
}
