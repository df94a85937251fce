/*
 * Carries a start block and a block count as ints with no initializers, so both start at 0;
 * instances come from the factories outside the package.
 */
package com.milerio.spec;

public class SpecLockMultipleBlocks extends SpecTagAccess {
	public int  m_reqStartBlock;
	public int  m_reqNumOfBlock;
	
	SpecLockMultipleBlocks()
	{
		m_AccessCode = 0x09;
	}
	
	// static factory
	public static SpecLockMultipleBlocks Create_2()
	{
		SpecLockMultipleBlocks pSpec = new SpecLockMultipleBlocks();
		return pSpec;
	}
	
	public static SpecTagAccess Create()
	{
		return Create_2();
	}
	
}
