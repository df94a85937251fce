/*
 * Defines NTAG21x sizes, PAGE_SIZE 4 and UID_LEN 7, and command selectors numbered consecutively 0
 * to 5.
 */
package com.milerio.def;

public class NTAG21x
{
	public static final int	PAGE_SIZE = 4;
	public static final int UID_LEN	= 7;
	public static final int CMD_READMULTIPLEPAGES	= 0;
	public static final int CMD_WRITEMULTIPLEPAGES = 1;
	public static final int CMD_AUTHENTICATE   = 2;
	public static final int CMD_GETVERSION     = 3;
	public static final int CMD_READCNT		   = 4;
	public static final int CMD_READSIG     = 5;
}
