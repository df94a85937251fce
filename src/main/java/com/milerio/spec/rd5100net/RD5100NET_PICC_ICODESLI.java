/*
 * Binds the ICODE SLI tag class to the RD5100NET reader. Connect, disconnect and every access
 * request are forwarded unchanged to the shared static helpers in RD5100NETISO15693TagCommands,
 * with no per-code dispatch here.
 */
package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RD5100NET_PICC_ICODESLI extends L0_PICC_ICODESLI {
    public static RD5100NET_PICC_ICODESLI create() {
        return new RD5100NET_PICC_ICODESLI();
    }

    /**
     * Reports the fixed value 1, while the SLIX and SLIX2 classes report 7.
     */
    @Override
    public long GetHardId() {
        return 1;
    }
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        return RD5100NETISO15693TagCommands.Connect(this, Params, hOut);
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        return RD5100NETISO15693TagCommands.Disconnect(h);
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        return RD5100NETISO15693TagCommands.TagAccess(h, tagAccess);
    }
}
