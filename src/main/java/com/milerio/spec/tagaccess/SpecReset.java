package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
需要设备说明：
        同 SpecTagReadUID
*/

//标签擦写 - 恢复EPC。
/*
* 说明：
* 恢复标签ID值为标签默认值。
*/
public class SpecReset extends SpecTagAccess {
    public SpecReset() {
        // Access code 0x00 here; Ultralight_SpecLockPage also sets 0x00.
        m_AccessCode = 0x00;
    }

    public static SpecReset Create() {
        return new SpecReset();
    }

}
