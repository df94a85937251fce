/*
 * Describes a request to update an Ultralight tag's key: the constructor sets access code 0x05,
 * and callers write the new key bytes into m_reqKey.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

/**
 需要设备说明：
 同SpecTagReadUID
 需要标签说明：
 同SpecTagReadUID
 */

//标签擦写 - Ultralight更新密钥。
/*
 * 说明：
 * Ultralight外部电子标签上更新密钥, 只能针对开启认证密钥保护模式的标签。
 */
public class Ultralight_SpecUpdatePassword extends SpecTagAccess {

    public Ultralight_SpecUpdatePassword() {
        m_AccessCode = 0x05;
    }

    public static Ultralight_SpecUpdatePassword Create() {
        return new Ultralight_SpecUpdatePassword();
    }

    /**
     * Capacity is 1024 bytes; a write past that returns false and stores nothing.
     */
    public BufferPack m_reqKey = new BufferPack(1024);	//标签密钥。

}
