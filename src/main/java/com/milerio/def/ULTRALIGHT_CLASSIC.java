/*
 * Defines constants for Ultralight classic tags as static fields: memory geometry, UID and
 * password lengths, seven command codes and 23 lock-target codes. Nothing here holds state or
 * runs; other code refers to these values by name.
 */
package com.milerio.def;

public class ULTRALIGHT_CLASSIC {
    /**
     * 16 pages of 4 bytes give 64 bytes in total.
     */
    public static final int TOTAL_PAGES = 16;
    public static final int PAGE_SIZE = 4;
    public static final int UID_LEN = 7;
    /**
     * PASSWORD_LEN of 16 equals four pages of PAGE_SIZE bytes.
     */
    public static final int PASSWORD_LEN = 16;

    /**
     * Command codes run from 0 to 6 in order, so each value is simply its position in this list.
     */
    public static final long CMD_LOCKPAGE = 0;
    public static final long CMD_LOCKBLOCK = 1;
    public static final long CMD_READMULTIPLEPAGES = 2;
    public static final long CMD_WRITEMULTIPLEPAGES = 3;
    public static final long CMD_AUTHENTICATE = 4;
    public static final long CMD_UPDATEPASSWORD = 5;
    public static final long CMD_UPDATEAUTHCFG = 6;

    /**
     * Lock targets are numbered 0x00 to 0x16 in order, not by page number: for the single pages 4
     * to 15 the code is the page minus 3, e.g. page 4 is 0x01 and page 15 is 0x0C.
     */
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_OTP = 0x00;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_4 = 0x01;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_5 = 0x02;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_6 = 0x03;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_7 = 0x04;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_8 = 0x05;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_9 = 0x06;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_10 = 0x07;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_11 = 0x08;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_12 = 0x09;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_13 = 0x0A;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_14 = 0x0B;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_15 = 0x0C;
    /**
     * From here one code covers four pages at once, e.g. 0x0D for pages 16 to 19, up to 0x12 for
     * pages 36 to 39; the last four codes name pages 41, 42 and 43 and the key.
     */
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_16_19 = 0x0D;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_20_23 = 0x0E;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_24_27 = 0x0F;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_28_31 = 0x10;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_32_35 = 0x11;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_36_39 = 0x12;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_41 = 0x13;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_42 = 0x14;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_43 = 0x15;
    public static final byte MFUL_LOCKING_PAGE_TYPE_PAGE_KEY = 0x16;

}
