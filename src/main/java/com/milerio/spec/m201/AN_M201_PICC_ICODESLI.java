/*
 * Represents one tag type on the M201 reader. Connect checks the reader and the APL and then hands
 * the work to the APL, Disconnect does nothing, and Access passes every access code to the shared
 * TagAccess dispatcher. GetHardId always returns 1.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ICODESLI extends L0_PICC_ICODESLI {

    public static AN_M201_PICC_ICODESLI create() {
        return new AN_M201_PICC_ICODESLI();
    }

    /**
     * A null reader or APL returns -1; otherwise the APL's Connect result is returned.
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

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // All access codes, including unknown ones, are decided by TagAccess.
        return AN_M201_ISO15693PICCAccess.TagAccess(h, tagAccess);
    }

    @Override
    public long GetHardId() {
        return 1;
    }
}
