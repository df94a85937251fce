/*
 * Tag-access request with a fixed access code that carries a password index and an 8-byte password
 * buffer, both zeroed by the constructor.
 */
package com.milerio.spec;

public class SpecPresentPassword extends SpecTagAccess 
{
	public SpecPresentPassword()
	{
		m_AccessCode = 169L;		
		mPasswordIdx = 0;
		
		pwb = new byte[8];
		for( int i=0;i<pwb.length;i++)
		{
			pwb[i] = 0;
		}	    	
	}
	public static SpecPresentPassword Create()
	{
		return new SpecPresentPassword();
	}	
	
    public 	byte mPasswordIdx;
    public  byte[] pwb;
	

}
