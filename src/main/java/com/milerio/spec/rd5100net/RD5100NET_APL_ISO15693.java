/*
 * Supplies the RD5100NET variant of the ISO15693 air-protocol layer; FormatProtocolFlag packs
 * boolean options and an address mode into one request-flags byte.
 */
package com.milerio.spec.rd5100net;

import com.milerio.l0.L0_APL_ISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;

public class RD5100NET_APL_ISO15693 extends L0_APL_ISO15693 {
    public static RD5100NET_APL_ISO15693 create() {
        return new RD5100NET_APL_ISO15693();
    }

    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams) {

        return 0;
    }

    /**
     * Each boolean sets one bit: high rate 0x02, double subcarrier 0x01, protocol extension 0x08,
     * option 0x40.
     */
    public byte FormatProtocolFlag(boolean isHighRate, boolean isDoubleSubc, int addrMode, boolean protoExt, boolean option) {

        byte flag = 0;
        if(isHighRate == true)
        {
            flag = (byte)(flag|0x02);
        }
        if(isDoubleSubc == true)
        {
            flag = (byte)(flag|0x01);
        }
        if(protoExt == true)
        {
            flag = (byte)(flag|0x08);
        }
        // Mode 1 adds 0x20, mode 2 adds 0x10, and 0 or any other value adds nothing; for example,
        // high rate with mode 1 gives 0x02|0x20 = 0x22.
        switch (addrMode)
        {
            case 0:
                break;
            case 1:
                flag = (byte)(flag|0x20);
                break;
            case 2:
                flag = (byte)(flag|0x10);
                break;
        }
        if(option == true)
        {
            flag = (byte)(flag|0x40);
        }
        return flag;
    }
}
