/*
 * Holds two custom command codes as bytes; 0xB2 and 0xA4 exceed 127, so the casts store them as
 * -78 and -92.
 */
package com.milerio.def;

/// <summary>
/// Custom command list
/// </summary>
public class RFIDCOM_CIT83512
{
    /////////////////////////////////////////////////////////////////////////////////
    //// COMMANDS
    /////////////////////////////////////////////////////////////////////////////////
    public static final byte CMD_ActAu                = (byte) 0xB2;
    public static final byte CMD_GetSecPara           = (byte) 0xA4;
}
