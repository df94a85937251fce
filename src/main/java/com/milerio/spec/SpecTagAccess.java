/*
 * Base tag-access command holding an access code, an error code and an opaque m_extObj; subclasses
 * set their own access code in their constructors.
 */
package com.milerio.spec;

public class SpecTagAccess extends Spec {

	public static SpecTagAccess Create()
	{
		return new SpecTagAccess();
	}
	
	/**
	 * The copy is a plain SpecTagAccess with only the access and error codes copied; m_extObj
	 * stays null.
	 */
	public SpecTagAccess CreateInstance()
	{
		SpecTagAccess pThis = Create();
		pThis.m_AccessCode = m_AccessCode;
		pThis.m_ErrorCode  = m_ErrorCode;
		return pThis;
	}
	
	
	public 	long m_AccessCode	= 0;
	public  int m_ErrorCode     = 0;

	public Object m_extObj = null;
}
