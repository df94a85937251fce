/*
 * Collects ISO 15693 tag constants as static fields with no behavior: the UID length, manufacturer
 * codes, addressing modes, system-info and request flag bits, and a set of command codes. The bit
 * masks are meant to be combined with OR or tested with AND, while the address modes and command
 * codes are plain consecutive values.
 */
package com.milerio.def;

public class RFIDCOM_ISO15693 {
    public static final int UID_LENGTH = 8;

    /**
     * 0xa0 equals the lowest codes of both command groups in RFIDCOM_ICODE_SLI (CMD_ENABLE_EAS and
     * AIP_CUST_CMD_INVENTORY_READ).
     */
    public static final long ISO15693_CUSTOM_CMD = 0xa0;

    public static final byte MANUFACTURER_MOTOROLA = 0x01;
    public static final byte MANUFACTURER_ST = 0x02;
    public static final byte MANUFACTURER_HITACHI = 0x03;
    public static final byte MANUFACTURER_NXP = 0x04;
    public static final byte MANUFACTURER_TI = 0x07;
    public static final byte MANUFACTURER_FUJITSU = 0x08;
    /**
     * Codes above 0x7f need the (byte) cast; 0x81 becomes -127, and a comparison with a byte read
     * from a tag still matches because both hold the same bits.
     */
    public static final byte MANUFACTURER_CIT = (byte) 0x81;
    public static final byte MANUFACTURER_CIT83512 = (byte) 0x69;
    public static final byte MANUFACTURER_FM = (byte) 0x1D;

    /**
     * Four consecutive values from 0 to 3, one per mode, unlike the single-bit masks below.
     */
    public static final byte ADDR_MODE_NONE = 0x00;
    public static final byte ADDR_MODE_ADDRESS = 0x01;
    public static final byte ADDR_MODE_SELECTED = 0x02;
    public static final byte ADDR_MODE_TOSELECT = 0x03;

    /**
     * Single-bit masks for testing with AND against a flags byte; e.g. flags 0x0B has the DSFID,
     * AFI and IC reference bits set and the memory bit 0x04 clear.
     */
    public static final byte SYSINF_FLAG_BIT_MASK_DSFID = 0x01;
    public static final byte SYSINF_FLAG_BIT_MASK_AFI = 0x02;
    public static final byte SYSINF_FLAG_BIT_MASK_MEMORY = 0x04;
    public static final byte SYSINF_FLAG_BIT_MASK_ICREF = 0x08;

    /**
     * Sixteen consecutive codes from 0x00 to 0x0f; CMD_CUSTOMIZE (0x0e) is a different value from
     * ISO15693_CUSTOM_CMD (0xa0).
     */
    public static final long CMD_RESET = 0x00;
    public static final long CMD_READ_MULTI_BLKS = 0x01;
    public static final long CMD_WRITE_MULTI_BLKS = 0x02;
    public static final long CMD_WRITE_AFI = 0x03;
    public static final long CMD_LOCK_AFI = 0x04;
    public static final long CMD_WRITE_DSFID = 0x05;
    public static final long CMD_LOCK_DSFID = 0x06;
    public static final long CMD_GET_SYSINFO = 0x07;
    public static final long CMD_GET_MULTI_BLKS_SS = 0x08;
    public static final long CMD_LOCK_MULTI_BLKS = 0x09;
    public static final long CMD_READ_SINGLE_BLOCK = 0x0a;
    public static final long CMD_WRITE_SINGLE_BLOCK = 0x0b;
    public static final long CMD_QUIET = 0x0c;
    public static final long CMD_SELECT = 0x0d;
    public static final long CMD_CUSTOMIZE = 0x0e;
    public static final long CMD_WRITE_MULTIPLE_TAGS = 0x0f;

    /**
     * Each flag is one bit from 0x01 to 0x40, so several can be ORed into one flags byte, e.g.
     * FLA_DATA_RATE | FLA_ADDRESS gives 0x22.
     */
    public static final byte FLA_SUB_CARRIER = 0x01;
    public static final byte FLA_DATA_RATE = 0x02;
    public static final byte FLA_INVENTORY = 0x04;
    public static final byte FLA_PROTOCOL_EXT = 0x08;
    public static final byte FLA_SELECT = 0x10;
    public static final byte FLA_ADDRESS = 0x20;
    public static final byte FLA_OPTION = 0x40;

}
