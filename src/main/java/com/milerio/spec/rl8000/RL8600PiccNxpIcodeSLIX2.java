/*
 * Handles an NXP ICODE SLIX2 tag over ISO 15693 on the RL8000 reader. Connect returns -1 when
 * m_reader is unset and otherwise delegates to RL8600_APL_ISO15693.Connect with this tag object
 * and the caller's output handle. Access reuses the shared ICODESLI_Access routine, and Disconnect
 * returns 0 without reader traffic.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLIX2;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNxpIcodeSLIX2 extends L0_PICC_ICODESLIX2
{
    public static RL8600PiccNxpIcodeSLIX2 create(){ return new RL8600PiccNxpIcodeSLIX2(); }

    @Override
    public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
    {
        int iret = -1;
        DriverRL8000 driver = (DriverRL8000)m_reader;
        if( driver == null )
        {
            return -1;
        }

        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)m_apl;

        iret = apl.Connect(this, Params,hOut);

        return iret;

    }

    @Override
    public  int 	Disconnect(L0_PICC_HANDLE h)
    {
        return 0;
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        return RL8600IcodeClassic.ICODESLI_Access(h, tagAccess);
    }

    /**
     * Software id 10; GetHardId returns the SLIX2 constant from RL8600_APL_ISO15693.
     */
    @Override
    public long GetId()
    {
        return 10L;
    }
    @Override
    public long GetHardId()
    {
        return RL8600_APL_ISO15693.RFID_ISO15693_PICC_ICODE_SLIX2_ID;
    }
}
