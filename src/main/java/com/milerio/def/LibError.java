/*
 * Assigns library error results the consecutive numbers 0 to 36, one name each, with ERR_OK as 0.
 * ApiErrDefinition reuses many of these numbers under the same names, such as ERR_IO 2 and
 * ERR_DEVICE 17, so changing a value here without changing it there makes the two tables disagree.
 */
package com.milerio.def;

public class LibError{
	public static final int ERR_OK = 0;
	public static final int ERR_UNKNOWN = 1;
	public static final int ERR_IO = 2;
	public static final int ERR_ARG = 3;
	public static final int ERR_NOSYS = 4;
	public static final int ERR_TIMEOUT = 5;
	public static final int ERR_MEM = 6;
	public static final int ERR_NOTSUP = 7;
	public static final int ERR_BUSY = 8;
	public static final int ERR_OVERFLOW = 9;
	public static final int ERR_ABORT = 10;
	public static final int ERR_SIZE = 11;
	public static final int ERR_MSGSIZE = 12;
	public static final int ERR_CANCEL = 13;
	public static final int ERR_CLOSED = 14;
	public static final int ERR_NOTSOCK = 15;
	public static final int ERR_LOWVER = 16;
	public static final int ERR_DEVICE = 17;
	public static final int ERR_CHKSUM = 18;
	public static final int ERR_USED = 19;
	public static final int ERR_COLLISION = 20;
	public static final int ERR_STOPTRRIGOCUR = 21;
	public static final int ERR_NOCMD = 22;
	public static final int ERR_NOCFG = 23;
	public static final int ERR_NOEXIST = 24;
	public static final int ERR_SOCKET = 25;
	public static final int ERR_MEMSIZE = 26;
	public static final int ERR_MSGDATA = 27;
	public static final int ERR_EXIST = 28;
	public static final int ERR_RESFD = 29;
	public static final int ERR_WSAENOTCONN = 30;
	public static final int ERR_WSAEWOULDBLOCK = 31;
	public static final int ERR_WSAESHUTDOWN = 32;
	public static final int ERR_NOCONN = 33;
	public static final int ERR_MEMRELEASED = 34;
	public static final int ERR_QUICKEXIT = 35;
	/**
	 * 36 is the highest number here; ApiErrDefinition's 38 and 39 have no name in this class, and
	 * 37 is defined in neither.
	 */
	public static final int ERR_ANTENNAPARAMETER = 36;
}
