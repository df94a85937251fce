package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
需要设备说明：
        同 SpecTagReadUID
*/

//标签擦写 - 写DSFID。
/*
* 说明：
* 写指定的DSFID值。
*/
public class SpecWriteDSFID extends SpecTagAccess {

    public SpecWriteDSFID() {
        m_AccessCode = 0x05;
    }

    public static SpecWriteDSFID Create() {
        return new SpecWriteDSFID();
    }

    /**
     * Explicitly 0, so the request carries DSFID 0 unless the caller sets it.
     */
    public byte m_DSFID = 0;	//DSFID值。

}
