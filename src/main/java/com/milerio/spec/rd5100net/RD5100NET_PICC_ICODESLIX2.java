/*
 * Binds the ICODE SLIX2 tag class to the RD5100NET reader. Connect, disconnect and every access
 * request are forwarded unchanged to the shared static helpers in RD5100NETISO15693TagCommands,
 * with no per-code dispatch here.
 */
package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RD5100NET_PICC_ICODESLIX2 extends L0_PICC_ICODESLIX2 {
    public static RD5100NET_PICC_ICODESLIX2 create() {
        return new RD5100NET_PICC_ICODESLIX2();
    }

    /**
     * Returns 7, the same value as the SLIX class, so this value alone does not tell the two
     * apart.
     */
    @Override
    public long GetHardId() {
        return 7;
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
