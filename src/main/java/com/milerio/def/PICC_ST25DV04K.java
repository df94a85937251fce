/*
 * Lists PICC_ST25DV04K command codes as long values: five block commands from 0x30 to 0x34, then
 * two sets naming the same twelve CFG, DYNAMIC_CFG, GPO, MSG and PWB operations. The AIP_CUST_CMD
 * and CMD sets number them differently and overlap, so a code means something only within its own
 * set.
 */
package com.milerio.def;

public class PICC_ST25DV04K
{
	public  static final int BLOCK_SIZE = 4;

    public static final long EX_CMD_READ_SINGLE_BLOCK        =  0x30L;
    public static final long EX_CMD_WRITE_SINGLE_BLOCK       =  0x31L;
    public static final long EX_CMD_LOCK_BLOCK               =  0x32L;
    public static final long EX_CMD_READ_MULTI_BLOCKS        =  0x33L;
    public static final long EX_CMD_WRITE_MULTI_BLOCKS       =  0x34L;
    /**
     * Only READ_CFG 0xA0 and WRITE_CFG 0xA1 agree between the two sets; the other AIP codes lie
     * between 0xA9 and 0xCE with gaps.
     */
    public static final long AIP_CUST_CMD_READ_CFG               =  0xA0L;
    public static final long AIP_CUST_CMD_WRITE_CFG              =  0xA1L;
    public static final long AIP_CUST_CMD_READ_DYNAMIC_CFG      =  0xADL;
    public static final long AIP_CUST_CMD_WRITE_DYNAMIC_CFG     =  0xAEL;
    public static final long AIP_CUST_CMD_MANAGE_GPO             =  0xA9L;
    public static final long AIP_CUST_CMD_WRITE_MSG              =  0xAAL;
    public static final long AIP_CUST_CMD_READ_MSGLEN            =  0xABL;
    public static final long AIP_CUST_CMD_READ_MSG               =  0xACL;
    public static final long AIP_CUST_CMD_WRITE_PWB               =  0xB1L;
    public static final long AIP_CUST_CMD_PRESENT_PWB             =  0xB3L;
    public static final long AIP_CUST_CMD_FAST_READ_DYNAMIC_CFG =  0xCDL;
    public static final long AIP_CUST_CMD_FAST_WRITE_DYNAMIC_CFG=  0xCEL;

    /**
     * This set renumbers the same operations in the same order as 0xA0 to 0xAB without gaps; 0xA9
     * here is PRESENT_PWB, but it is AIP_CUST_CMD_MANAGE_GPO in the set above.
     */
    public static final long CMD_READ_CFG                    =  0xA0L;
    public static final long CMD_WRITE_CFG                   =  0xA1L;
    public static final long CMD_READ_DYNAMIC_CFG            =  0xA2L;
    public static final long CMD_WRITE_DYNAMIC_CFG           =  0xA3L;
    public static final long CMD_MANAGE_GPO                  =  0xA4L;
    public static final long CMD_WRITE_MSG                   =  0xA5L;
    public static final long CMD_READ_MSGLEN                 =  0xA6L;
    public static final long CMD_READ_MSG                    =  0xA7L;
    public static final long CMD_WRITE_PWB                   =  0xA8L;
    public static final long CMD_PRESENT_PWB                 =  0xA9L;
    public static final long CMD_FAST_READ_DYNAMIC           =  0xAAL;
    public static final long CMD_FAST_WRITE_DYNAMIC          =  0xABL;
}
