/*
 * ISO 14443A tag type whose connect and disconnect are DriverRL8000 commands. Connect passes this
 * tag and the parameters, which must be SpecConnPrmsISO114443a, to CmdISO14443AConnect. Disconnect
 * releases the connection id stored in the handle.
 */
package com.milerio.spec.rl8000;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.utility.TagOperateHandle;

public class RL8600PiccISO14443aCommon extends L0_ISO14443A_PICC
{
    public static RL8600PiccISO14443aCommon create(){return new RL8600PiccISO14443aCommon();}

    @Override
    public int Connect(SpecConnectParams Params, TagOperateHandle hOut) {

        DriverRL8000 pR = (DriverRL8000)m_reader;
        return pR.CmdISO14443AConnect(this, (SpecConnPrmsISO114443a)Params, hOut);
    }
    
    @Override
    public int Disconnect(L0_PICC_HANDLE h) {

        DriverRL8000 prdr = (DriverRL8000)this.m_reader;
        // The handle must be an RL8600ISO14443aPiccConnHandle, or the cast throws.
        RL8600ISO14443aPiccConnHandle hTagConn = (RL8600ISO14443aPiccConnHandle)h;

        return prdr.CmdTagDisconnect(hTagConn.m_conn_id);
    }
}
