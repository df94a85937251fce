/*
 * Gives MIFARE_CLASSIC sizes and command codes, and builds and checks 16-byte value blocks in a
 * caller's array. A block filled by create_value_block always passes check_value_block_format. The
 * fields are static but not final, so a reassignment anywhere is seen by every user.
 */
package com.milerio.def;

//  MIFARE Classic API
public class MIFARE_CLASSIC
{
    public	static int UID_LEN              = 4;
    public	static int BYTES_P_BLOCK        = 16;
    public	static int KEY_LEN              = 6;
    public	static int SMALL_SECTORS        = 32;
    public	static int LARGE_SECTORS        = 8;

    public	static int BLOCKS_P_SMALL_SECTOR= 4;
    public	static int BLOCKS_P_LARGE_SECTOR= 16;

    public	static char CMD_AUTHEN             = 0x01;
    public	static char CMD_READ               = 0x02;
    public	static char CMD_WRITE              = 0x03;
    public	static char CMD_INCREMENT          = 0x04;
    public	static char CMD_DECREMENT          = 0x05;
    public	static char CMD_RESTORE            = 0x06;
    public	static char CMD_TRANSFER           = 0x07;
    public	static char CMD_FORMATVALUEBLOCK   = 0x08;
    public	static char CMD_READ_SECTORBLKS    = 0x09;
    public	static char CMD_WRITE_SECTORBLKS   = 0x0A;
    public	static char CMD_READMULTIPLE       = 0x0B;
    public	static char CMD_WRITEMULTIPLE      = 0x0C;

    // Value block layout: value, ~value, value (4 bytes each, little endian), then addr, ~addr, addr, ~addr
    public  static void create_value_block(byte blkAddr, long value, byte[] pBlock)
    {
		// Masking to 32 bits makes any long fit four bytes; -1 becomes 0xFFFFFFFF and is stored as
		// FF FF FF FF.
		long pValue = value & 0x00000000FFFFFFFFL;
    	// Example: value 0x12345678 at address 5 yields 78 56 34 12, 87 A9 CB ED, 78 56 34 12, 05
    	// FA 05 FA; an array under 16 elements throws ArrayIndexOutOfBoundsException.
    	pBlock[ 0]	= (byte) (pValue        & 0xff);
        pBlock[ 1] 	= (byte) ((pValue >> 8)  & 0xff);
        pBlock[ 2] 	= (byte) ((pValue >> 16) & 0xff);
        pBlock[ 3] 	= (byte) ((pValue >> 24) & 0xff);
        
        pBlock[ 4] = (byte) ~pBlock[ 0];
        pBlock[ 5] = (byte) ~pBlock[ 1];
        pBlock[ 6] = (byte) ~pBlock[ 2];
        pBlock[ 7] = (byte) ~pBlock[ 3];
              
        pBlock[ 8] = pBlock[ 0];
        pBlock[ 9] = pBlock[ 1];
        pBlock[10] = pBlock[ 2];
        pBlock[11] = pBlock[ 3];
        
        pBlock[12] = blkAddr;
        pBlock[13] = (byte) ~blkAddr;
        pBlock[14] = blkAddr;
        pBlock[15] = (byte) ~blkAddr;
    }

    // Checks that the block follows the value block layout written by create_value_block
    public static boolean check_value_block_format(byte[] pBlock)
	{
		// Since 12 equals 14, 13 equals 15 and 12 inverts 13, byte 14 also inverts 15; the stored
		// address is not compared with any block number, and an array under 16 elements throws
		// instead of returning false.
		if (pBlock[ 0] == pBlock[ 8]	&&
				pBlock[ 1] == pBlock[ 9]	&&
				pBlock[ 2] == pBlock[10]	&&
				pBlock[ 3] == pBlock[11]	&&
				pBlock[ 4] == (byte) ~pBlock[ 0]	&&
				pBlock[ 5] == (byte) ~pBlock[ 1]	&&
				pBlock[ 6] == (byte) ~pBlock[ 2]	&&
				pBlock[ 7] == (byte) ~pBlock[ 3]	&&
				pBlock[12] == pBlock[14]	&&
				pBlock[13] == pBlock[15]	&&
				pBlock[12] == (byte) ~pBlock[13])
		{
			return true;
		}
		return false;
	}
}
