/*
 * Holds numeric command codes, sizes and a 32-byte data table for ICODE SLI tags as static fields,
 * with no methods or state, so other code can refer to these values by name. The two command
 * groups share one numeric range, so a raw code only has meaning together with the group it was
 * taken from.
 */
package com.milerio.def;

public class RFIDCOM_ICODE_SLI {
    public static final long BLOCK_SIZE = 4;
    /**
     * EAS_DATA_SIZE of 32 matches the length of EAS_DATA below, which is four rows of eight bytes.
     */
    public static final long EAS_DATA_SIZE = 32;
    public static final long BLOCK_CAPACITY = 28;

    // cmd defination
    public static final long CMD_ENABLE_EAS = 0xa0;
    /**
     * Codes in this group run from 0xa0 to 0xb6 and are held as long, so 0xa0 stays 160 instead of
     * wrapping to -96 as a byte literal would; casting to byte later keeps the same bit pattern.
     */
    public static final long CMD_DISABLE_EAS = 0xa1;
    public static final long CMD_LOCK_EAS = 0xa2;
    public static final long CMD_EAS_ALARM = 0xa3;
    public static final long CMD_INVENTORY_READ = 0xa4;
    public static final long CMD_FAST_INVENTORY_READ = 0xa5;
    public static final long CMD_EAS_CHECK = 0xa6;
    public static final long CMD_GET_RANDOMNUM = 0xa7;
    public static final long CMD_SET_PASSWORD = 0xa8;
    public static final long CMD_WRITE_PASSWORD = 0xa9;
    public static final long CMD_LOCK_PASSWORD = 0xaa;
    public static final long CMD_PASSWORD_PROTECT = 0xab;
    public static final long CMD_GET_RANDOM_AND_SET_PASSWORD = 0xac;
    public static final long CMD_WRITE_EASID = 0xAD;
    public static final long CMD_GET_NXP_SYSINFO = 0xAE;
    public static final long CMD_READ_SIGNATURE = 0xAF;
    public static final long CMD_ENABLE_64BIT_PWD = 0xb0;
    public static final long CMD_PROTECT_PAGE = 0xb1;
    public static final long CMD_LOCK_PAGE_PROTECTION = 0xb2;
    public static final long CMD_DESTROY = 0xb3;
    public static final long CMD_ENABLE_PRIVACY = 0xb4;
    public static final long CMD_PRESET_COUNTER = 0xb5;
    public static final long CMD_INCRMENT_COUNTER = 0xb6;

    //customer command
    public static final long AIP_CUST_CMD_GET_RANDOM = 0xb2;
    /**
     * This group reuses values from the group above with other meanings, e.g. 0xb2 is
     * CMD_LOCK_PAGE_PROTECTION there but AIP_CUST_CMD_GET_RANDOM here, and 0xb3 is CMD_DESTROY
     * there but set password here.
     */
    public static final long AIP_CUST_CMD_SET_PASSWORD = 0xb3;
    public static final long AIP_CUST_CMD_WRITE_PASSWORD = 0xb4;
    public static final long AIP_CUST_CMD_LOCK_PASSWORD = 0xb5;
    public static final long AIP_CUST_CMD_64BIT_PWD_PROTECTION = 0xbb;
    public static final long AIP_CUST_CMD_PROTECT_PAGE = 0xB6;
    public static final long AIP_CUST_CMD_LOCK_PAGE = 0xB7;
    public static final long AIP_CUST_CMD_DESTROY = 0xb9;
    public static final long AIP_CUST_CMD_ENABLE_PRIVACY = 0xba;
    /**
     * The 0xa0 to 0xa7 range also differs from the first group: 0xa0 is inventory read here but
     * CMD_ENABLE_EAS there, and 0xa4 is lock EAS here but CMD_INVENTORY_READ there.
     */
    public static final long AIP_CUST_CMD_INVENTORY_READ = 0xa0;
    public static final long AIP_CUST_CMD_FAST_INVENTORY_READ = 0xa1;
    public static final long AIP_CUST_CMD_SET_EAS = 0xa2;
    public static final long AIP_CUST_CMD_RESET_EAS = 0xa3;
    public static final long AIP_CUST_CMD_LOCK_EAS = 0xa4;
    public static final long AIP_CUST_CMD_EAS_ALARM = 0xa5;
    public static final long AIP_CUST_CMD_PASSWORD_PROTECT_AFI_EAS = 0xa6;

    public static final long AIP_CUST_CMD_WRITE_EAS_ID = 0xa7;

    public static final long AIP_CUST_CMD_GET_NXP_SYSINF = 0xab;
    public static final long AIP_CUST_CMD_STAY_QUIET_PERSISTENT = 0xbc;
    public static final long AIP_CUST_CMD_READ_SIGNATURE = 0xbd;
    //==customer end

    public static byte[] EAS_DATA = {0x2F, (byte) 0xb3, 0x62, 0x70, (byte) 0xd5, (byte) 0xa7, (byte) 0x90, 0x7f,
            (byte) 0xe8, (byte) 0xb1, (byte) 0x80, 0x38, (byte) 0xd2, (byte) 0x81, 0x49, 0x76,
            (byte) 0x82, (byte) 0xda, (byte) 0x9a, (byte) 0x86, 0x6f, (byte) 0xaf, (byte) 0x8b, (byte) 0xb0,
            (byte) 0xf1, (byte) 0x9c, (byte) 0xd1, 0x12, (byte) 0xa5, 0x72, 0x37, (byte) 0xef};

}
