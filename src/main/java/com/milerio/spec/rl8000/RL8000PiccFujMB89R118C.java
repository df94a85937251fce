/*
 * Tag type MB89R118C for the RL8000 driver. Connect checks that a reader and an ISO 15693
 * application layer are attached, then hands the connect to that layer. Access reuses the ICODE
 * SLI access routine.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_FUJ_MB89R118C;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8000PiccFujMB89R118C extends L0_PICC_FUJ_MB89R118C
{
    public static RL8000PiccFujMB89R118C create() { return new RL8000PiccFujMB89R118C(); }
    
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {
        // Returns -1 when no reader or no application layer is attached; either cast throws if the
        // attached object is of another type.
        int iret = -1;
        DriverRL8000 pT = (DriverRL8000)this.m_reader;
        if (pT == null) {
            iret = -1;
            return iret;
        }
        RL8600_APL_ISO15693 apl = (RL8600_APL_ISO15693)this.m_apl;
        if (apl == null) {
            iret = -1;
            return iret;
        }
        iret = apl.Connect(this,Params,hOut);               
        return iret;
    }

    @Override
    public int Disconnect(L0_PICC_HANDLE h) { return 0; }

    @Override
    public long GetId() {
        return 4;
    }

    @Override
    public long GetHardId() { 
        return RL8600_APL_ISO15693.RFID_ISO15693_PICC_FUJ_MB89R118C_ID; 
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) { 
        return RL8600IcodeClassic.ICODESLI_Access(h, tagAccess); 
    }    
}
