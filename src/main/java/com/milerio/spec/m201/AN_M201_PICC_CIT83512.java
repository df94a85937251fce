/*
 * Represents one tag type on the M201 reader and works like the other ISO15693 tag classes here.
 * Connect checks that the reader and the APL are set and then hands the work to the APL.
 * Disconnect does nothing. Access sends code 0 to the APL's reset and other codes to static
 * helpers in AN_M201_ISO15693PICCAccess, returning each helper's status or -3 for an unknown code.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_CIT83512;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_CIT83512 extends L0_PICC_CIT83512 {

    public static AN_M201_PICC_CIT83512 create() {
        return new AN_M201_PICC_CIT83512();
    }

    /**
     * A null reader or APL returns -1; otherwise the APL's Connect result is returned unchanged.
     */
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        DriverM201 pT = (DriverM201) m_reader;
        if (pT == null) {
            return -1;
        }
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) m_apl;
        if (apl == null)
            return -1;

        int iret = apl.Connect(this, Params, hOut);
        return iret;
    }


    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        return 0;
    }

    /**
     * The result of the chosen branch is returned, so a helper's failure code reaches the caller.
     */
    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        int iret = 0;

        if (tagAccess.m_AccessCode == 0) // do Reset
        {
            // Reset uses the APL of the PICC that the handle points to, which the APL's Connect
            // stored there.
            L0_PICC picc = (L0_PICC) h.m_picc;
            AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) picc.m_apl;
            iret = apl.CmdReset();
        } else if (tagAccess.m_AccessCode == 1) // Read
        {
            iret = AN_M201_ISO15693PICCAccess.ReadMultipleBlocksUnlimited(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 2) {
            iret = AN_M201_ISO15693PICCAccess.CmdWriteMultipleBlksUnlimited(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 9) {
            iret = AN_M201_ISO15693PICCAccess.CmdLockMultipleBlocksUnlimited(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 3) {
            iret = AN_M201_ISO15693PICCAccess.CmdWriteAFI(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4) {
            iret = AN_M201_ISO15693PICCAccess.CmdLockAFI(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 5) {
            iret = AN_M201_ISO15693PICCAccess.CmdWriteDSFID(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 6) {
            iret = AN_M201_ISO15693PICCAccess.CmdLockDSFID(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 7) {
            iret = AN_M201_ISO15693PICCAccess.CmdGetSysinfo(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4194316L) {
            iret = AN_M201_ISO15693PICCAccess.CIT83128_CmdIniMem(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4194314L) {
            iret = AN_M201_ISO15693PICCAccess.CIT83512_CmdActAu(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4194307L) {
            iret = AN_M201_ISO15693PICCAccess.CIT83512_GETSECPARA(h, tagAccess);
        } else {
            iret = -3;
        }
        return iret;
    }
}
