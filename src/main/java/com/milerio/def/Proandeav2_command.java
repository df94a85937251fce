/*
 * Collects constants for one reader command protocol: 16-bit command codes held in char, one-byte
 * status codes each followed by an English text constant ending in _T, inventory and tag-operation
 * mode bytes, string key names beginning ANV2_DBNAME_, and manufacturer and model bytes. Nothing
 * links a code to its text, or a key to a command, except the naming, so both sides must be edited
 * together. Every char literal here fits the range 0 to 0xFFFF, so codes such as 0xA4F0 keep their
 * value with or without a (char) cast.
 */
package com.milerio.def;

/**
 * RFID读写器指令集定义
 */

public class Proandeav2_command {
	/**
	 * 8 agrees with the UID[8] length noted beside ANV2_DBNAME_UID, and 4 below agrees with
	 * PASSWORD[4] at ANV2_DBNAME_PASSWORD; change the paired note along with the value.
	 */
	public static final byte ANV2DEF_TAG_UID_SIZE = 8;                        //在valueDB,OID=UID必须用到
	public static final byte ANV2DEF_TI_PASSWORD_LENGTH = 4;                   //TI HFI PRO tag
	/**
	 * Like the two sizes above, this is a byte, so any value placed here is limited to 127.
	 */
	public static final byte ANV2DEF_CFG_BLOCK_SIZE = 8;
	//命令码为char类型
	//ICODE_SLI 指令集
	public static final char ANV2CMD_ISO_INVENTORY            = 0x01F0;    /*盘点*/
	/**
	 * Every ISO code ends in the low byte 0xF0, and the fifteen high bytes are all distinct, from
	 * 0x01 for INVENTORY to 0xA5 for SECURITYWRITE.
	 */
	public static final char ANV2CMD_ISO_KEEPQUIT             = 0x02F0;    /*持续盘点*/
	public static final char ANV2CMD_ISO_LOCKBLOCKS           = 0x22F0;    /*锁块*/
	public static final char ANV2CMD_ISO_READBLOCKS           = 0x23F0;    /*读块*/
	public static final char ANV2CMD_ISO_WRITEBLOCKS          = 0x24F0;    /*写块*/
	public static final char ANV2CMD_ISO_SELECT               = 0x25F0;    /*选卡*/
	public static final char ANV2CMD_ISO_RESET                = 0x26F0;    /*重置应答器*/
	public static final char ANV2CMD_ISO_WRITEAFI             = 0x27F0;    /*写AFI*/
	public static final char ANV2CMD_ISO_LOCKAFI              = 0x28F0;    /*锁定AFI*/
	public static final char ANV2CMD_ISO_WRITEDSFID           = 0x29F0;    /*写DFSID*/
	public static final char ANV2CMD_ISO_LOCKDSFID            = 0x2AF0;    /*锁定DSFID*/
	public static final char ANV2CMD_ISO_GETSYSINFOR          = 0x2BF0;    /*读取系统信息*/
	public static final char ANV2CMD_ISO_READMULBLCOKS2       = 0x20F0;    /*读多块*/
	/**
	 * 0xA4F0 is 42224 as a char; read as a short it would be negative, so convert with char or
	 * mask with 0xFFFF.
	 */
	public static final char ANV2CMD_ISO_KILL                 = 0xA4F0;    /*kill*/
	public static final char ANV2CMD_ISO_SECURITYWRITE        = 0xA5F0;

	/**
	 * CFG codes end in 0xF1 except CFG_RESET, whose 0x0401 has the low byte 0x01 used by the
	 * control group below.
	 */
	public static final char ANV2CMD_CFG_WRITE                = 0x01F1;    /*写配置*/
	public static final char ANV2CMD_CFG_READ                 = 0x00F1;
	public static final char ANV2CMD_CFG_SAVE                 = 0x02F1;    /*保存配置*/
	public static final char ANV2CMD_CFG_RESET                = 0x0401;    /*恢复出厂设置*/

	/**
	 * Control codes end in 0x01 except OCRF, which is 0x0100; GETINFOR, 0x0001, equals plain 1.
	 */
	public static final char ANV2CMD_CTRL_GETINFOR            = 0x0001;    /*获取读写器信息*/
	public static final char ANV2CMD_CTRL_GETINPUT            = 0x0201;    /*获取输入状态*/
	public static final char ANV2CMD_CTRL_SETTIME             = 0x0501;    /*设置时间*/
	public static final char ANV2CMD_CTRL_SETSEGLED           = 0x0801;    /*设置LED*/
	public static final char ANV2CMD_CTRL_OCRF                = 0x0100;    /**操作rf场**/
	public static final char ANV2CMD_CTRL_OUTPUT              = 0x0301;    /*设置输出*/

	public static final char ANV2CMD_CHNN_GETBUFFER           = 0x01F3;    /*获取RF数据缓冲区*/
	public static final char ANV2CMD_CHNN_CLEARBUFFER         = 0x02F3;    /*清除RF缓冲区*/
	public static final char ANV2CMD_CHNN_GETREPORT           = 0x08F3;    /**获取RF信道的信号强度**/

	/**
	 * 0xF5 is also the low byte of the flow, noise and system-time codes further down, which take
	 * high bytes 0x06 to 0x09.
	 */
	public static final char ANV2CMD_LIBR_GETREPORT           = 0x01F5;    //! Get Report Information

	/**
	 * 0xFF01, or 65281, is the largest command code in this class.
	 */
	public static final char ANV2CMD_PVT_SETPRODUCT           = 0xFF01;    /*私有指令*/

	//Icode slix  aip pro 命令集
	public static final char ANV2CMD_SPC_A2                   = 0xA2FA;    /**special function**/
	/**
	 * SPC codes end in 0xFA; B2 and C0 below carry a (char) cast and A2 to A5 do not, with
	 * identical results.
	 */
	public static final char ANV2CMD_SPC_A3                   = 0xA3FA;    /**special function**/
	public static final char ANV2CMD_SPC_A4                   = 0xA4FA;    /**special function**/
	public static final char ANV2CMD_SPC_A5                   = 0xA5FA;    /**special function**/
	public static final char ANV2CMD_SPC_B2                   = (char)0xB2FA;    /**special function**/
	public static final char ANV2CMD_SPC_C0                   = (char)0xC0FA;    /**special function**/

	//S101 - PbPro 命令集
	public static final char ANV2CMD_MF_GUID                  = 0x93EE;
	/**
	 * MF codes end in 0xEE; DEC 0xC0EE and INC 0xC1EE differ only in the lowest bit of the high
	 * byte.
	 */
	public static final char ANV2CMD_MF_READBLK               = 0x30EE;
	public static final char ANV2CMD_MF_WRITEBLK              = 0xA0EE;
	public static final char ANV2CMD_MF_DEC                   = 0xC0EE;
	public static final char ANV2CMD_MF_INC                   = 0xC1EE;

	// 指令数据预留偏移量
	public static final char ANV2CMD_GETFLOWOFPEOPLE          = 0x07F5;
	/**
	 * Any new code has to differ from every other char code in this class in at least one byte, or
	 * the two cannot be told apart by value.
	 */
	public static final char ANV2CMD_RESETFLOWOFPEOPLE        = 0x08F5;
	public static final char ANV2CMD_GETNOISELEVEL            = 0x06F5;
	public static final char ANV2CMD_GETSYSTIME               = 0x09F5;
	public static final char ANV2CMD_CTRL_PRESENT_PWD         = 0x0701;
	public static final char ANV2CMD_CTRL_UPDATE_PWD          = 0x0601;
	public static final char ANV2CMD_CTRL_ENABLE_PWD          = 0x0801;
    /*示例：ANV2_RDRSTA_UNSUPPORTEDCMD( = 命令码1)*/

	//返回码为byte类型
    public static final byte  ANV2_RDRSTA_OK                   = (byte)0x00;
    /**
     * Each status byte is paired with its message only through the shared name plus _T; a
     * byte-to-text lookup has to list these pairs itself.
     */
    public static final String ANV2_RDRSTA_OK_T                 = "operation succeeded";

    /**
     * Bytes 0x00 to 0x14 need no cast; the cast matters only for the 0xE0 to 0xE4 codes, which
     * exceed 127.
     */
    public static final byte  ANV2_RDRSTA_UNSUPPORTEDCMD       = (byte)0x01;                  /*不支持的命令码*/
    public static final String ANV2_RDRSTA_UNSUPPORTEDCMD_T    = "unsupported command";

    public static final byte  ANV2_RDRSTA_UNIDENTIFIEDCMD      = (byte)0x02;                  /*未识别命令码*/
    public static final String ANV2_RDRSTA_UNIDENTIFIEDCMD_T   = "unsupported command";

    public static final byte  ANV2_RDRSTA_UNSUPPORTEDPARAM     = (byte)0x03;                  /*不支持的参数*/
    public static final String ANV2_RDRSTA_UNSUPPORTEDPARAM_T  = "invalid command parameter";

    /**
     * Status values fall into three clusters, 0x00 to 0x03 with 0x0F, 0x10 to 0x14, and 0xE0 to
     * 0xE4, with no constant for 0xE3.
     */
    public static final byte  ANV2_RDRSTA_UNKNOWNERR           = (byte)0x0f;                  /*未知错误*/
    public static final String ANV2_RDRSTA_UNKNOWNERR_T         = "unknown error";

    public static final byte  ANV2_RDRSTA_UNKNOWNBLK           = (byte)0x10;                  /*读写块错误*/
    public static final String ANV2_RDRSTA_UNKNOWNBLK_T         = "unknown block address";

    public static final byte  ANV2_RDRSTA_BLKLOCKED            = (byte)0x11;                  /*块被锁定*/
    public static final String ANV2_RDRSTA_BLKLOCKED_T          = "data block is locked";

    public static final byte  ANV2_RDRSTA_BLKLOCKED2           = (byte)0x12;
    public static final String ANV2_RDRSTA_BLKLOCKED2_T         = "data block is locked";

    public static final byte  ANV2_RDRSTA_BLKWRITEFAIL         = (byte)0x13;                  /*写块失败*/
    public static final String ANV2_RDRSTA_BLKWRITEFAIL_T       = "write data block fail";

    public static final byte  ANV2_RDRSTA_BLKLOCKFAIL          = (byte)0x14;                   /*锁块失败*/
    public static final String ANV2_RDRSTA_BLKLOCKFAIL_T        = "lock data block fail";

    /**
     * 0xE0 is stored as -32, and 0xE4 below as -28; a status read from a stream as an int from 0
     * to 255 equals these constants only after a (byte) cast, or after masking the constant with
     * 0xFF.
     */
    public static final byte  ANV2_RDRSTA_INVENTORYOVERFLOW    = (byte)0xe0;                  /*盘点溢出错误*/
    public static final String ANV2_RDRSTA_INVENTORYOVERFLOW_T  = "inventory overflow";

    public static final byte  ANV2_RDRSTA_UNKNOWNTAG           = (byte)0xe1;                  /*未知卡应答*/
    public static final String ANV2_RDRSTA_UNKNOWNTAG_T         = "transponder not found";

    public static final byte  ANV2_RDRSTA_EEPROMFAIL           = (byte)0xe2;                  /*EEPROM读写错误*/
    public static final String ANV2_RDRSTA_EEPROMFAIL_T         = "EEPROM error";

    public static final byte  ANV2_RDRSTA_SYSBUSY              = (byte)0xe4;                  /* system is busy*/
    public static final String ANV2_RDRSTA_SYSBUSY_T            = "system is busy";

    //inventory mode
    public static final byte  ANV2_INVEN_MODE_NORMAL           = 0x00;
    public static final byte  ANV2_INVEN_MODE_TIMEOUT          = 0x01;

    //tag operation mode
    public static final byte  ANV2_TAG_OPERATION_MODE_NON_ADDRESS = 0x00;
    /**
     * Tag operation modes take values 0 to 2 and inventory modes 0 to 1, all small enough to need
     * no byte cast.
     */
    public static final byte  ANV2_TAG_OPERATION_MODE_ADDRESS     = 0x01;
    public static final byte  ANV2_TAG_OPERATION_MODE_SELECTED    = 0x02;

    /**
     * 字符串定义
     */
    public static final String ANV2_DBNAME_MODE                = "MODE";

    /**
     * The bracketed numbers in these notes are field lengths, as UID[8] matches
     * ANV2DEF_TAG_UID_SIZE; [n] marks a length that varies.
     */
    public static final String ANV2_DBNAME_UID                 = "UID";                  //UID[8]
    //以下几个字符串是 icode slix 芯片特有指令规定的FID
    public static final String ANV2_DBNAME_DSFID               = "DSFID";                //DSFID[1]
    /**
     * DB_ADR is two bytes, so it holds values up to 65535, while the one-byte DB_N and DB_SIZE
     * stop at 255.
     */
    public static final String ANV2_DBNAME_DBADR               = "DB_ADR";               //DBADR[2] 注意：此类型用Word型
    public static final String ANV2_DBNAME_DBN                 = "DB_N";                 //DBN[1]
    public static final String ANV2_DBNAME_AFI                 = "AFI";                  //AFI[1]
    public static final String ANV2_DBNAME_DBSIZE              = "DB_SIZE";              //DBSIZE[1]
    /**
     * DB_DATA and CFG_DATA are the only entries noted with variable length [n].
     */
    public static final String ANV2_DBNAME_DBDATA              = "DB_DATA";              //DBDATA[n] 注意：此类型用Data型
    public static final String ANV2_DBNAME_PASSWORD            = "PASSWORD";             //PASSWORD[4]
    public static final String ANV2_DBNAME_TAG_FLAG            = "TAG_FLAG";             //Tag_flag[1]
    public static final String ANV2_DBNAME_ICREF               = "IC_REF";               //IC_REF[1]
    public static final String ANV2_DBNAME_DB_TOTAL_LEN        = "DB_TOTAL_LEN";         //DB_TOTAL_LEN[2]
    /**
     * ANV2DEF_CFG_BLOCK_SIZE, 8, is the only fixed CFG size defined in this class.
     */
    public static final String ANV2_DBNAME_CFGADDR             = "CFG_ADR";              //CFGADDR[2] 注意：此类型用Word型
    public static final String ANV2_DBNAME_CFGDATA             = "CFG_DATA";             //CFGDATA[n] 注意：此类型用Data型
    public static final String ANV2_DBNAME_FWVERSION           = "FW_VERSION";           //固件版本[4]
    public static final String ANV2_DBNAME_PRODUCT_ID          = "PRODUCT_ID";           //产品的代号
    public static final String ANV2_DBNAME_SERIAL_NUMBER       = "SERIAL_NUMBER";        //产品的批号
    /**
     * The key text is INPUT_PORT_STATUS, longer than the constant name, so a text search for
     * INPUT_STATUS will not find it.
     */
    public static final String ANV2_DBNAME_INPUT_STATUS        = "INPUT_PORT_STATUS";    //输入口状态
    public static final String ANV2_DBNAME_DIRECTION           = "DIRECTION";
    public static final String ANV2_DBNAME_YEAR                = "YEAR";
    public static final String ANV2_DBNAME_MONTH               = "MONTH";
    public static final String ANV2_DBNAME_DAY                 = "DAY";
    public static final String ANV2_DBNAME_HOUR                = "HOUR";
    public static final String ANV2_DBNAME_MINUTE              = "MINUTE";
    public static final String ANV2_DBNAME_SECOND              = "SECOND";
    public static final String ANV2_DBNAME_OUTPUT_SELECT       = "OUTPUT_SELECT";
    public static final String ANV2_DBNAME_ACTION              = "ACTION";
    public static final String ANV2_DBNAME_PRODUCT_TYPE        = "PRODUCT_TYPE";
    public static final String ANV2_DBNAME_PRODUCT_SERIAL      = "PRODUCT_SERIAL";
    public static final String ANV2_DBNAME_MANUFACTURER        = "MANUFACTURER";
    public static final String ANV2_DBNAME_TRANSPONDER         = "TRANSPONDER";

    //EAS领域
    public static final String ANV2_DBNAME_EAS_FLAG            = "EAS_FLAG";
    public static final String ANV2_DBNAME_EAS_DATA            = "EAS_DATA";

    //!AA_APDU领域
    public static final String ANV2_DBNAME_ANTID               = "ANT_ID";
    public static final String ANV2_DBNAME_AUTH_MODE           = "AUTH_MODE";
    public static final String ANV2_DBNAME_FADR                = "F_ADDR";
    public static final String ANV2_DBNAME_TAGTYPE             = "TAG_TYPE";
    public static final String ANV2_DBNAME_FLAG                = "FLAG";
    /**
     * Key texts spell out what constant names abbreviate, as MAX_REPORT_COUNT for MAXREPRTCOUNT,
     * EVENT_TYPE for EVNTTYPE and F_ADDR for FADR.
     */
    public static final String ANV2_DBNAME_MAXREPRTCOUNT       = "MAX_REPORT_COUNT";
    public static final String ANV2_DBNAME_EVNTTYPE            = "EVENT_TYPE";
    public static final String ANV2_DBNAME_EVENTDATA           = "EVENT_DATA";
    public static final String ANV2_DBNAME_OPTION              = "OPTION";

    /**
     * Nothing in this class ties a key such as IN_FLOW to a command code such as
     * ANV2CMD_GETFLOWOFPEOPLE.
     */
    public static final String ANV2_DBNAME_INFLOW              = "IN_FLOW";
    public static final String ANV2_DBNAME_OUTFLOW             = "OUT_FLOW";
    /**
     * The key text is NOISE_DATA even though the constant name ends in DAT.
     */
    public static final String ANV2_DBNAME_NOISE_DAT           = "NOISE_DATA";
    public static final String ANV2_DBNAME_DATA_LEN            = "DATA_LEN";

    //厂家类型及型号
    public static final byte ANV2_MFR_TAG_IT                   = 0x07;
    public static final byte ANV2_MFR_NXP                      = 0x04;

    //!TR型号
    public static final byte ANV2_TR_TI_HFI_PRO                = 0x01;   //FOR TI
    /**
     * ANV2_TR_ICODE_SLI shares 0x01 with ANV2_TR_TI_HFI_PRO, so a model byte alone cannot separate
     * them; other context, such as a manufacturer byte like ANV2_MFR_TAG_IT or ANV2_MFR_NXP, is
     * needed.
     */
    public static final byte ANV2_TR_ICODE_SLI                 = 0x01;   //FOR ICODE
    public static final byte ANV2_TR_ICODE_SLIX                = 0x02;   //FOR ICODE

    //指令数据再次预留偏移量
    public static final char ANV2CMD_FREEZER_INVENTORY               = (char)0x20AA;     //FREEZER READER
    /**
     * 0x21AA follows 0x20AA, just as the RD5200 rest-content code 0x32AA follows its inventory
     * code 0x31AA.
     */
    public static final char ANV2CMD_FREEZER_INVENTROY_GET_REST_CONTENT = (char)0x21AA;

    /**
     * Codes ending in 0xAA split by name between FREEZER (0x20AA, 0x21AA) and RD5200 (0x0AAA,
     * 0x31AA, 0x32AA), with no value shared.
     */
    public static final char ANV2CMD_RD5200_GETINFO             = (char)0x0AAA;   //用来返回锁的信息
    public static final char ANV2CMD_RD5200_INVENTORY           = (char)0x31AA;   //rd5200单独的盘点
    public static final char ANV2CMD_RD5200_INVENTORY_GET_REST_CONTENT = (char)0x32AA;

    //普通的透传指令参数
    public static final char ANV2CMD_TRANSPARENT_READ        = 0x02FC;
    /**
     * Transparent codes end in 0xFC: WRITE is 0x01FC, READ is 0x02FC, and the end-of-frame code
     * 0x03FC continues the sequence.
     */
    public static final char ANV2CMD_TRANSPARENT_WRITE       = 0x01FC;

    //end of frame
    public static final char ANV2CMD_EOF        = 0x03FC;
}
