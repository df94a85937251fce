package com.milerio.def;

/**
 * Local ids numbered from 1. The hex in each trailing comment is the ISO 15693 command code, e.g.
 * READBLK is 0x03 here but 20h on the tag.
 */
public class ISO15693_TAG_ADU {
	
    public static final char             TAGACC_ISO15693_RESET                 = 0x01;            //!   Reset to Ready (26h)
    public static final char             TAGACC_ISO15693_SELECT                = 0x02;            //!   Select (25h)
	public static final char             TAGACC_ISO15693_READBLK               = 0x03;            //!   Read Single Block (20h)
	public static final char             TAGACC_ISO15693_WRITEBLK              = 0x04;            //!   Write Block (21h)
	public static final char             TAGACC_ISO15693_LOCKBLOCK             = 0x05;            //!   Lock Block (22h)
	public static final char             TAGACC_ISO15693_READMULTIPLEBLKS      = 0x06;            //!   Read Multiple Block (23h)
	public static final char             TAGACC_ISO15693_WRITEMULTIPLEBLKS     = 0x07;            //!   Write Multiple Block (24h)
	public static final char             TAGACC_ISO15693_WRITEAFI              = 0x08;            //!   Write AFI (27h)
	public static final char             TAGACC_ISO15693_LOCKAFI               = 0x09;            //!   Lock AFI (28h)
	public static final char             TAGACC_ISO15693_WRITEDSFID            = 0x0a;           //!   Write DSFID (29h)
	public static final char             TAGACC_ISO15693_LOCKDSFID             = 0x0b;           //!   Lock DSFID (2Ah)
	public static final char             TAGACC_ISO15693_GETSYSINFO            = 0x0c;           //!   Get System Information (2Bh)
	/**
	 * MAX is one past GETSYSINFO and equals ICODESLI_ENABLE_EAS, so a check of id < MAX leaves
	 * every ICode SLI id out.
	 */
	public static final char             TAGACC_ISO15693_MAX                   = 0x0d;

	public static final char             ICODESLI_ENABLE_EAS                   = 0x0d;          //! ICode SLI ENABLE EAS
	public static final char             ICODESLI_DISABLE_EAS                  = 0x0e;          //! ICode SLI DISABLE EAS
	public static final char             ICODESLI_LOCK_EAS                     = 0x0f;          //! ICode SLI LOCK EAS
	public static final char             ICODESLI_EAS_ALARM                    = 0x10;
}
