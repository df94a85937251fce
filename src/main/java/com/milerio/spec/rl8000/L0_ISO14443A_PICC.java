/*
 * Base ISO 14443A tag type with fixed answers: id 0, one escaped string as both name and
 * description, no identify match, and 0 from Connect, Disconnect and Access without any reader
 * call. RL8600PiccISO14443aCommon replaces Connect and Disconnect with reader commands.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_IdentifyData;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class L0_ISO14443A_PICC extends L0_PICC
{    
    private String m_name = "\u0049\u0053\u004F\u0031\u0034\u0034\u0034\u0033\u0041\u0020\u0054\u0061\u0067";
    private String m_desc = "\u0049\u0053\u004F\u0031\u0034\u0034\u0034\u0033\u0041\u0020\u0054\u0061\u0067";

    @Override
    public long GetId() { return 0; }	
    
    @Override
    public String GetName() { return m_name; }
    @Override
    public String GetDesc() { return m_desc; }

    @Override
    public boolean Identify(L0_IdentifyData pIdfData) { return false; }
    
    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) { return 0; }
    @Override
    public int Disconnect(L0_PICC_HANDLE h) { return 0; }
    @Override
    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) { return 0; }    
}
