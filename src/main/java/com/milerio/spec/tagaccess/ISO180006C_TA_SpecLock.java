/*
 * Sets m_AccessCode to RFIDCOM_ISO180006C.CMD_LOCK. The caller fills in the two char fields m_mask
 * and m_action, which both start at 0.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.RFIDCOM_ISO180006C;
import com.milerio.spec.SpecTagAccess;

public class ISO180006C_TA_SpecLock extends SpecTagAccess {

    public static ISO180006C_TA_SpecLock Create() {
        return new ISO180006C_TA_SpecLock();
    }
    public ISO180006C_TA_SpecLock()    {
        m_AccessCode = RFIDCOM_ISO180006C.CMD_LOCK;
    }

    public    char    m_mask    = 0;
    public    char    m_action = 0;
}
