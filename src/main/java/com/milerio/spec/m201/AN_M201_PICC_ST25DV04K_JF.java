/*
 * Adapts an ST25DV04K tag object to the M201 reader. Connect checks that the inherited m_reader
 * and m_apl fields hold a reader and an ISO 15693 application layer, then lets that layer build
 * the tag handle in hOut. Access routes each numeric access code to one static routine of
 * AN_M201_ISO15693PICCAccess, or to the layer's reset. Disconnect keeps no state. Errors come back
 * as negative integers: -1 when the reader or layer is missing, and -22 for an access code this
 * class does not route.
 */
package com.milerio.spec.m201;

import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_PICC_ST25DV04K_JF;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_PICC_ST25DV04K_JF extends L0_PICC_ST25DV04K_JF
{
    /**
     * Each call returns a new, independent instance.
     */
    public static AN_M201_PICC_ST25DV04K_JF create()
    {
        return new AN_M201_PICC_ST25DV04K_JF();
    }

    public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
    {
        int iret = 0;

        // m_reader must be a DriverM201 or the cast throws; a null field returns -1 before the
        // application layer is touched.
        DriverM201 reader = (DriverM201) m_reader;
        if (reader == null)
        {
            iret = -1;
            return iret;
        }

        // m_apl must be an AN_M201_APL_ISO15693. It does the actual connect and receives this
        // object as the tag, so hOut is filled only on this path.
        AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) m_apl;
        if (apl == null)
        {
            iret = -1;
            return iret;
        }

        iret = apl.Connect(this, Params, hOut);

        return iret;
    }

    /**
     * Holds nothing to release, so the handle h is ignored and the result is 0.
     */
    public int Disconnect(L0_PICC_HANDLE h) {

        int iret = 0;

        return iret;
    }

    public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        int iret = 0;

        // Code 0 is the only branch that goes through the application layer instead of the handle
        // h. Every other branch passes h and tagAccess unchanged to a static routine and returns
        // its result as is.
        if (tagAccess.m_AccessCode == 0L) {
            AN_M201_APL_ISO15693 apl = (AN_M201_APL_ISO15693) m_apl;
            iret = apl.CmdReset();
        } else if (tagAccess.m_AccessCode == 10L) {
            iret = AN_M201_ISO15693PICCAccess.ST25DV_ReadSingleBlks(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 11L) {
            iret = AN_M201_ISO15693PICCAccess.STDV25_WriteSingleBlks(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 1L) {
            iret = AN_M201_ISO15693PICCAccess.ST25DV_ReadMultiBlks(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 2L) {
            iret = AN_M201_ISO15693PICCAccess.ST25DV_WriteMultipleBlks(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 9L) {
            iret = AN_M201_ISO15693PICCAccess.ST25DV_LockMutiBlks(h, tagAccess);
        }
        else if ((tagAccess.m_AccessCode == 3L) || (tagAccess.m_AccessCode == 4L)
                || (tagAccess.m_AccessCode == 5L) || (tagAccess.m_AccessCode == 6L)
                || (tagAccess.m_AccessCode == 7L) || (tagAccess.m_AccessCode == 8L))
        {
            // The six codes 3 to 8 share one generic routine, which gets the same tagAccess object
            // and so sees which of them was requested.
            iret = AN_M201_ISO15693PICCAccess.TagAccess(h, tagAccess);
        } else if (tagAccess.m_AccessCode == 160L)
        {
            iret = AN_M201_ISO15693PICCAccess.ST25DV04K_ReadConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 161L)
        {
            iret = AN_M201_ISO15693PICCAccess.ST25DV04K_WriteConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 162L)
        {
            iret = AN_M201_ISO15693PICCAccess.ST25DV04K_ReadDynamicConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 163L)
        {
            iret = AN_M201_ISO15693PICCAccess.ST25DV04K_WriteDynamicConfiguration(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 164L)
        {
            iret = AN_M201_ISO15693PICCAccess.ST25DV04K_ManageGPO(h, tagAccess);
        }
        else if (tagAccess.m_AccessCode == 169L)
        {
            iret = AN_M201_ISO15693PICCAccess.ST25DV04K_PresentPassword(h, tagAccess);
        }
        else
        {
            // access code not supported by this tag
            iret = -22;
        }

        return iret;
    }
}
