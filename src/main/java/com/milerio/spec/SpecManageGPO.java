/*
 * Tag-access request with a fixed access code and a single gpo byte that starts at zero.
 */
package com.milerio.spec;

public class SpecManageGPO extends SpecTagAccess{
    public byte gpo;
	public SpecManageGPO()
	{
		m_AccessCode = 164L;
		gpo = 0;
	}
	public static SpecManageGPO Create()
	{
		return new SpecManageGPO();
	}
}
