package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
需要设备说明：
        同 SpecTagReadUID
*/

//标签擦写 - 写AFI。
/*
* 说明：
* 写标签AFI值。
*/
public class SpecWriteAFI extends SpecTagAccess {

    /**
     * Package-private constructor; outside callers obtain instances through Create().
     */
    SpecWriteAFI() {
        m_AccessCode = 0x03;
    }

    public static SpecWriteAFI Create() {
        return new SpecWriteAFI();
    }

    public byte m_AFI;	//标签AFI值。


}
