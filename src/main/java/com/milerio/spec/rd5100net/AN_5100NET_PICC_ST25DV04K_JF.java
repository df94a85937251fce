/*
 * Adapts an ST25DV04K-type tag object to the RD5100NET reader by forwarding each operation to the
 * static helpers in RD5100NETISO15693TagCommands. Connect hands this instance to the shared
 * ISO15693 connect routine. Access picks one helper from the numeric access code on the request,
 * passes the handle and request through unchanged, and returns that helper's status.
 */
package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ST25DV04K_JF;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_5100NET_PICC_ST25DV04K_JF extends L0_PICC_ST25DV04K_JF {

    public static AN_5100NET_PICC_ST25DV04K_JF create() {
        return  new AN_5100NET_PICC_ST25DV04K_JF();
    }

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        return  RD5100NETISO15693TagCommands.Connect(this, Params, hOut);
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        // Unlike the ICODE SLI classes, this calls no disconnect helper: it returns success
        // without touching the handle or the reader.
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        // Every branch below assigns this, so the result is always either the chosen helper's
        // status or -22.
        int iret = 0;

        if (tagAccess.m_AccessCode == 0) {
            iret = RD5100NETISO15693TagCommands.CmdReset(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 10) {
            iret = RD5100NETISO15693TagCommands.ST25DV_ReadSingleBlks(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 11) {
            iret = RD5100NETISO15693TagCommands.STDV25_WriteSingleBlks(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 1) {
            iret = RD5100NETISO15693TagCommands.ST25DV_ReadMultiBlks(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 2) {
            iret = RD5100NETISO15693TagCommands.ST25DV_WriteMultipleBlks(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 9) {
            iret = RD5100NETISO15693TagCommands.ST25DV_LockMutiBlks(h, tagAccess);
        }
        else if ((tagAccess.m_AccessCode == 3)
                || (tagAccess.m_AccessCode == 4)
                || (tagAccess.m_AccessCode == 5)
                || (tagAccess.m_AccessCode == 6)
                || (tagAccess.m_AccessCode == 7)
                || (tagAccess.m_AccessCode == 8)) {
            iret = RD5100NETISO15693TagCommands.TagAccess(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 160) {
            iret = RD5100NETISO15693TagCommands.ST25DV04K_ReadConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 161) {
            iret = RD5100NETISO15693TagCommands.ST25DV04K_WriteConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 162) {
            iret = RD5100NETISO15693TagCommands.ST25DV04K_ReadDynamicConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 163) {
            iret = RD5100NETISO15693TagCommands.ST25DV04K_WriteDynamicConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 164) {
            iret = RD5100NETISO15693TagCommands.ST25DV04K_ManageGPO(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 169) {
            iret = RD5100NETISO15693TagCommands.ST25DV04K_PresentPassword(h, tagAccess);
        }
        else {
            // Any other code, including 12 to 159 and 165 to 168, ends here and returns -22
            // without sending anything to the reader.
            iret = -22;
        }

        return iret;
    }
}
