/*
 * Represents one tag type on the M201 reader. Connect checks that the reader and the ISO15693 APL
 * are set and then hands the work to the APL's Connect. Disconnect does nothing. Access sends
 * access code 0 to the APL's reset and the other known codes to static helpers in
 * AN_M201_ISO15693PICCAccess, returning -3 for unknown codes.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_CIT83128;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_CIT83128 extends L0_PICC_CIT83128 {

    public static AN_M201_PICC_CIT83128 create() {
        return new AN_M201_PICC_CIT83128();
    }

    /** @brief 应建立一条到L0_PICC的连接，**具体有无多个连接，由协议决定**
     *
     */
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        // A null reader or APL returns -1 before any command is sent; a reader of another class
        // fails the cast.
        DriverM201 pT = (DriverM201) m_reader;
        if (pT == null) {
            return -1;
        }
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) m_apl;
        if (apl == null)
            return -1;

        // Passing this object lets the APL store it as the handle's m_picc, which Access later
        // uses for reset.
        int iret = apl.Connect(this, Params, hOut);
        return iret;
    }

    /** @brief 某些L0_PICC 需要断开，需要实现该方法 */
    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        return 0;
    }


    /** @brief L0_PICC 的访问 */
    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        int iret = 0;

        if (tagAccess.m_AccessCode == 0) // do Reset
        {
            // Reset goes through the APL of the PICC stored in the handle, not this object's
            // m_apl.
            L0_PICC picc = (L0_PICC) h.m_picc;
            AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) picc.m_apl;
            iret = apl.CmdReset();
        } else if (tagAccess.m_AccessCode == 1) // Read
        {
            AN_M201_ISO15693PICCAccess.ReadMultipleBlocksUnlimited(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 2) {
            AN_M201_ISO15693PICCAccess.CmdWriteMultipleBlksUnlimited(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 9) {
            AN_M201_ISO15693PICCAccess.CmdLockMultipleBlocksUnlimited(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 3) {
            AN_M201_ISO15693PICCAccess.CmdWriteAFI(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4) {
            AN_M201_ISO15693PICCAccess.CmdLockAFI(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 5) {
            AN_M201_ISO15693PICCAccess.CmdWriteDSFID(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 6) {
            AN_M201_ISO15693PICCAccess.CmdLockDSFID(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 7) {
            AN_M201_ISO15693PICCAccess.CmdGetSysinfo(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4194316L) {
            AN_M201_ISO15693PICCAccess.CIT83128_CmdIniMem(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4194314L) {
            AN_M201_ISO15693PICCAccess.CIT83128_CmdActAu(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 4194308L) {
            AN_M201_ISO15693PICCAccess.CIT83128_GETSECPARA(h, tagAccess);
        } else {
            // -3 means the access code is not handled by this tag type.
            iret = -3;
        }
        return iret;
    }

}
