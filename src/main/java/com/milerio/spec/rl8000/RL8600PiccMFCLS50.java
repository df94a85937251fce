/*
 * Adapts the generic MIFARE Classic tag interface to the RL8000 reader by forwarding each
 * operation to static helpers in RL800MifareClass. Connect produces the handle that Disconnect and
 * Access later take, so a caller connects first and then passes that handle to each access. Access
 * picks one helper by the access code carried in the SpecTagAccess object. This class keeps no
 * state of its own.
 */
package com.milerio.spec.rl8000;

import com.milerio.def.MIFARE_CLASSIC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_MFCLS50;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccMFCLS50 extends L0_PICC_MFCLS50
{
    public static RL8600PiccMFCLS50 create(){ return new RL8600PiccMFCLS50(); }

    public int Inventory(byte AIType,int mTimeout, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams)
    {
        return 0;
    }

    @Override
    public int Connect(SpecConnectParams Params,TagOperateHandle hOut)
    {
        return RL800MifareClass.picc_connect( this,Params,hOut);
    }
    @Override
    public  int 	Disconnect(L0_PICC_HANDLE h)
    {
        return RL800MifareClass.picc_disconnect(h);
    }

    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
    {
        // Stays -3 when the access code matches none of the seven MIFARE_CLASSIC commands below,
        // so an unknown code returns -3 without any reader traffic.
        int		iret = -3;
        if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_AUTHEN)
        {
            iret = RL800MifareClass.auth_block(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_READ)
        {
            iret = RL800MifareClass.read_block(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_WRITE )
        {
            iret = RL800MifareClass.write_block(h,tagAccess);
        }else if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_FORMATVALUEBLOCK )
        {
            iret = RL800MifareClass.format_value_block(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_RESTORE)
        {
            iret = RL800MifareClass.restore_block(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_INCREMENT)
        {
            iret = RL800MifareClass.increment_block(h,tagAccess);
        }
        else if( tagAccess.m_AccessCode == MIFARE_CLASSIC.CMD_DECREMENT)
        {
            iret = RL800MifareClass.decrement_block(h,tagAccess);
        }

        return iret;
    }

    /**
     * Fixed hardware identifier 2 for this tag type, where the NTAG21x class returns 1.
     */
    @Override
    public long GetHardId()
    {
        return 2L;
    }

}
