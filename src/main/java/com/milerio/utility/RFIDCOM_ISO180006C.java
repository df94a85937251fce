/*
 * Holds constants: an EPC length limit of 255 and four command codes, 0x14 through 0x17.
 */
package com.milerio.utility;

public class RFIDCOM_ISO180006C {
	public final static int MAX_EPC_LEN = 255;
	
	public final static int CMD_READ	= 0x14;
	public final static int CMD_WRITE	= 0x15;
	public final static int CMD_KILL	= 0x16;
	public final static int CMD_LOCK	= 0x17;
	
}
