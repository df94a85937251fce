/*
 * Drives an ST25DV04K tag through the ISO15693 application layer in m_apl. Connect checks the
 * reader and layer and then delegates. Access, unlike the sibling classes, chooses a routine by
 * the request's access code: a reset, ST25DV block and lock operations, generic ISO15693
 * operations, or ST25DV04K configuration, GPO and password commands. Disconnect does nothing and
 * returns 0.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ST25DV04K_JF;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ST25DV04K_JF extends L0_PICC_ST25DV04K_JF {

	public static AN_RD5200_PICC_ST25DV04K_JF create() {

		return new AN_RD5200_PICC_ST25DV04K_JF();
	}

	@Override
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {

		int iret;
		DriverM201 pT = (DriverM201) m_reader;
		// Fails with -1 when no reader is set; the layer is only used after this check.
		if (null == pT) {
			iret = -1;
			return iret;
		}

		AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693) m_apl;
		if (apl == null) {
			iret = -1;
			return iret;
		}

		// The layer's result is returned without change.
		iret = apl.Connect(this, Params, hOut);

		return iret;
	}

	@Override
	public int Disconnect(L0_PICC_HANDLE h) {
		return 0;
	}

	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

		int iret = 0;
		// Each access code maps to exactly one branch. Code 0 resets through the application layer
		// rather than using the tag handle. Codes 1, 2, 9, 10 and 11 use the ST25DV-specific block
		// routines instead of the generic ISO15693 path.
		if (tagAccess.m_AccessCode == 0L) {
			AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693) m_apl;
			iret = apl.CmdReset();
		} else if (tagAccess.m_AccessCode == 10L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_ReadSingleBlks(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 11L) {
			iret = AN_RD5200_ISO15693PICCAccess.STDV25_WriteSingleBlks(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 1L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_ReadMultiBlks(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 2L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_WriteMultipleBlks(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 9L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV_LockMutiBlks(h, tagAccess);

		} else if (tagAccess.m_AccessCode == 3L
				|| tagAccess.m_AccessCode == 4L
				|| tagAccess.m_AccessCode == 5L
				|| tagAccess.m_AccessCode == 6L
				|| tagAccess.m_AccessCode == 7L
				|| tagAccess.m_AccessCode == 8L) {

			// Generic ISO15693 operations
			iret = AN_RD5200_ISO15693PICCAccess.TagAccess(h, tagAccess);

		} else if (tagAccess.m_AccessCode == 160L) {
			// Codes 160 to 164 and 169 go to ST25DV04K-only commands; codes 165 to 168 are not
			// among them and fall through to -22.
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_ReadConfiguration(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 161L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_WriteConfiguration(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 162L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_ReadDynamicConfiguration(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 163L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_WriteDynamicConfiguration(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 164L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_ManageGPO(h, tagAccess);
		} else if (tagAccess.m_AccessCode == 169L) {
			iret = AN_RD5200_ISO15693PICCAccess.ST25DV04K_PresentPassword(h, tagAccess);

		} else {
			// Any code not matched above, such as 12 through 159 or a negative code, returns -22
			// without contacting the tag.
			iret = -22;
		}
		return iret;
	}

}
