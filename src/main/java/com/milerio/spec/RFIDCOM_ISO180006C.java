/*
 * Command codes for ISO18000-6C read, write, kill and lock operations.
 */
package com.milerio.spec;

public class RFIDCOM_ISO180006C
{
	public static long CMD_READ = 0x14;
	public static long CMD_WRITE = 0x15;
	public static long CMD_KILL = 0x16;
	public static long CMD_LOCK = 0x17;	
}
