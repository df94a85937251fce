/*
 * Drives an ICODE SLI tag through the ISO15693 application layer in m_apl, using the same connect,
 * access and no-op disconnect pattern as the other RD5200 tag classes. Its own parts are hardware
 * id 0x01 and an ICODESLI codec that is tried after the generic ISO15693 one.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ICODESLI extends L0_PICC_ICODESLI {

	public static AN_RD5200_PICC_ICODESLI create() {

		return new AN_RD5200_PICC_ICODESLI();
	}

	@Override
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
		int iret;
		DriverM201 pT = (DriverM201) m_reader;
		// Returns -1 when no reader is attached, before the application layer is consulted.
		if (null == pT) {
			iret = -1;
			return iret;
		}

		AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693) m_apl;
		if (apl == null) {
			iret = -1;
			return iret;
		}

		// Passes itself so the layer knows which tag class is connecting; the layer's code is
		// returned unchanged.
		iret = apl.Connect(this, Params, hOut);

		return iret;
	}

	@Override
	public int Disconnect(L0_PICC_HANDLE h) {
		return 0;
	}

	@Override
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
		return AN_RD5200_ISO15693PICCAccess.TagAccess(h, tagAccess);
	}

	@Override
	public long GetHardId() {
		return 0x01;
	}

	@Override
	public boolean EncodeTagAccessSpec(SpecTagAccess pAccess, BufferPack pbData) {

		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693) m_apl;
		// Order matters: the ISO15693 encoder claims any request it can handle, so the ICODESLI
		// encoder only sees the remainder.
		if (p.ISO15693_EncodeTagAccessSpec(pAccess, pbData)) {

			return true;
		}
		if (p.ICODESLI_EncodeTagAccessSpec(pAccess, pbData)) {

			return true;
		}

		return false;
	}

	@Override
	public int DecodeTagAccessSpec(BufferPack src, char opc, long sta, SpecTagAccess pAccess) {

		int iret;
		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693) m_apl;
		// -7: the decoder does not handle this opcode, try the next one
		iret = p.ISO15693_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if (iret != -7)
			return iret;
		// Only tried when the generic decoder declined with -7; a value other than -7 from it is
		// returned directly.
		iret = p.ICODESLI_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if (iret != -7)
			return iret;

		return -7;
	}

}
