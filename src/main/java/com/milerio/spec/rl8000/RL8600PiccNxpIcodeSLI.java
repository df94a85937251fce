/*
 * Handles an NXP ICODE SLI tag over ISO 15693 on the RL8000 reader. Connect checks that m_reader
 * and m_apl are set and hands off to RL8600_APL_ISO15693.Connect, while Access forwards every
 * operation to the shared RL8600IcodeClassic.ICODESLI_Access. Disconnect returns 0 without sending
 * anything.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ICODESLI;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccNxpIcodeSLI extends L0_PICC_ICODESLI
{
    public static RL8600PiccNxpIcodeSLI create(){ return new RL8600PiccNxpIcodeSLI(); }

    @Override
    public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
    {
        // Returns -1 if either the reader or the APL layer is unset, before any connect attempt is
        // made.
        int iret = -1;
        DriverRL8000 driver = (DriverRL8000)m_reader;
        if( driver == null )
        {
            return -1;
        }

        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)m_apl;
        if( apl == null )
        {
            return -1;
        }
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

    @Override
    public long GetId()
    {
        return 1L;
    }
    @Override
    public long GetHardId()
    {
        return RL8600_APL_ISO15693.RFID_ISO15693_PICC_ICODE_SLI_ID;
    }
}
