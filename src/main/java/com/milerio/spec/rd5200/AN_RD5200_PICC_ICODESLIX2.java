/*
 * Drives an ICODE SLIX2 tag through the ISO15693 application layer in m_apl, using a DriverRD5200
 * reader rather than the DriverM201 used by the sibling classes. Before delegating the connection
 * to the layer, it may adjust two bytes of reader configuration block 2. Encoding and decoding
 * reuse the ISO15693 codec and then the ICODESLI one.
 */
package com.milerio.spec.rd5200;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.reader.DriverRD5200;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class AN_RD5200_PICC_ICODESLIX2 extends L0_PICC_ICODESLIX2 {

	public static AN_RD5200_PICC_ICODESLIX2 create() {

		return new AN_RD5200_PICC_ICODESLIX2();
	}

	@Override
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
		int iret;
		DriverRD5200 pT = (DriverRD5200) m_reader;
		// A null reader gives -1; no configuration is read.
		if (null == pT) {
			iret = -1;
			return iret;
		}

		AN_RD5200_APL_ISO15693 apl = (AN_RD5200_APL_ISO15693) m_apl;
		if (apl == null) {
			iret = -1;
			return iret;
		}

		// When the previously connected tag type differs, make sure reader
		// config block 2 holds the settings this tag needs
		if (pT.m_lastConnectTagTypeStore != 10L) {
			// A failed read returns its nonzero code at once, so the layer's Connect is never
			// attempted with an unchecked configuration.
			byte[] cfgdata = new byte[14];
			iret = pT.ReadCfgBlock(2, cfgdata);
			if (iret != 0) {
				return iret;
			}
			// The write happens only when byte 2 or byte 3 differs, so a block that already
			// matches costs one read and no write. The rest of the block is written back exactly
			// as read.
			if (cfgdata[2] != 4 || cfgdata[3] != 2) {
				cfgdata[2] = 4;
				cfgdata[3] = 2;
				iret = pT.WriteCfgBlock((byte) 1, 2, cfgdata, 12L);
				if (iret != 0) {
					return iret;
				}

			}
		}

		// Reached when the stored type is 10, or when the block already matched or was written
		// successfully. This method itself never updates m_lastConnectTagTypeStore.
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
	public boolean EncodeTagAccessSpec(SpecTagAccess pAccess, BufferPack pbData) {

		AN_RD5200_APL_ISO15693 p = (AN_RD5200_APL_ISO15693) m_apl;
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
		iret = p.ICODESLI_DecodeTagAccessSpec(src, opc, sta, pAccess);
		if (iret != -7)
			return iret;

		return -7;
	}

}
