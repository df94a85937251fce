/*
 * Tag base requiring subclasses to report block size and block capacity.
 */
package com.milerio.l0;

public abstract class L0_ISO15693_PICC extends L0_PICC {

	public abstract long GetBlockSize();
	public abstract long GetBlocksCapacity();
}
