/*
 * Lists thirteen custom command codes as long values, numbered consecutively from 0x400000
 * (CMD_SET_EAS) to 0x40000C (CMD_INIMEM); every value is above 0xFFFF, so none fits a 16-bit
 * field.
 */
package com.milerio.def;

/// <summary>
/// Custom command list 
/// </summary>
public class RFIDCOM_CIT83128
{
    /////////////////////////////////////////////////////////////////////////////////
    //// COMMANDS
    /////////////////////////////////////////////////////////////////////////////////
    public static final long CMD_SET_EAS                 = 0x400000L;
    public static final long CMD_RESET_EAS               = 0x400001L;
    public static final long CMD_LOCK_EAS               = 0x400002L;
    public static final long CMD_EAS_ALARM               = 0x400003L;
    /**
     * RFIDCOM_CIT83512 gives the same two operation names byte codes instead, GetSecPara 0xA4 and
     * ActAu 0xB2, so values from the two tables are not interchangeable.
     */
    public static final long CMD_GETSECPARA             = 0x400004L;
    public static final long CMD_WRITE_PASSWORD          = 0x400005L;
    public static final long CMD_LOCK_PASSWORD           = 0x400006L;
    public static final long CMD_KILL                    = 0x400007L;
    public static final long CMD_REQAU                   = 0x400008L;
    public static final long CMD_AUTH                    = 0x400009L;
    public static final long CMD_ACTAU                   = 0x40000AL;
    public static final long CMD_SECCOMM                 = 0x40000BL;
    public static final long CMD_INIMEM                  = 0x40000CL;
}
