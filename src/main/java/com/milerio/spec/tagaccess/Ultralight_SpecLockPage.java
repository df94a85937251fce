package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
 需要设备说明：
 同SpecTagReadUID
 需要标签说明：
 同SpecTagReadUID
 */

//标签擦写 - Ultralight进行页号锁定。
/*
 * 说明：
 * Ultralight外部电子标签上的数据, 将其设置为只读, 写入操作不允许。
 */
public class Ultralight_SpecLockPage extends SpecTagAccess {

    public Ultralight_SpecLockPage() {
        // Shares access code 0x00 with SpecReset, so the code alone does not tell the two apart.
        m_AccessCode = 0x00;
    }

    public static Ultralight_SpecLockPage Create() {
        return new Ultralight_SpecLockPage();
    }

    //请求参数	页面两byte、三byte、或数据锁定标识。
    public byte m_reqPageType;	//1：对于第0页, 将整页数据设置为只读。 2：锁定第一页两byte。 3：锁定第一页三byte。 0：锁定页面数据(不包含配置数据)。

}
