/*
 * Tag type for ISO15693 that also reports its block count and block size.
 */
package com.milerio.spec;

public abstract class L0_ISO15693_PICC extends L0_PICC
{

	public abstract long GetBlocksCapacity();
	public abstract long GetBlockSize();
	
}
