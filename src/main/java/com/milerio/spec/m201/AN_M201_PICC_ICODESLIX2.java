/*
 * Represents one tag type on the M201 reader. Before the APL connects, Connect may read
 * configuration block 2 from the reader and write back two fixed tag-type bytes. Disconnect does
 * nothing, and Access passes every request to the shared TagAccess dispatcher.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ICODESLIX2 extends L0_PICC_ICODESLIX2 {

    public static AN_M201_PICC_ICODESLIX2 create() {
        return new AN_M201_PICC_ICODESLIX2();
    }

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        DriverM201 pT = (DriverM201) m_reader;
        if (pT == null) {
            return -1;
        }
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) m_apl;
        if (apl == null)
            return -1;

        // 上次连接的标签类型不同时，检查并更新配置块 2 中的标签类型字节
        if (pT.m_lastConnectTagTypeStore != 10L) {
            // Buffer for the 14-byte configuration block; only bytes 2 and 3 are checked or
            // changed.
            byte[] cfgdata = new byte[14];
            int iret = 0;
            iret = pT.ReadCfgBlock(2, cfgdata);
            if (iret != 0) {
                return iret;
            }
            // The block is written back only when either byte differs. Any read or write error is
            // returned before the APL connects, so no handle is produced.
            if (cfgdata[2] != 4 || cfgdata[3] != 2) {
                cfgdata[2] = 4;
                cfgdata[3] = 2;
                iret = pT.WriteCfgBlock(2, cfgdata);
                if (iret != 0)
                    return iret;
            }
        }

        // m_lastConnectTagTypeStore is not updated here, so the check runs again on the next
        // connect unless other code sets it to 10.
        int iret = apl.Connect(this, Params, hOut);
        return iret;
    }


    @Override
    public int Disconnect(L0_PICC_HANDLE h) {
        return 0;
    }


    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {
        return AN_M201_ISO15693PICCAccess.TagAccess(h, tagAccess);
    }
}
