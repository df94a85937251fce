/*
 * Describes an Ultralight authentication request: the constructor sets access code 0x04, and
 * callers write the key bytes into m_reqKey.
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

//标签擦写 - Ultralight认证。
/*
 * 说明：
 * Ultralight标签认证，只能针对开启认证密钥保护模式的标签。
 */
public class Ultralight_SpecAuthenticate extends SpecTagAccess {


    public Ultralight_SpecAuthenticate() {
        m_AccessCode = 0x04;
    }
    public static Ultralight_SpecAuthenticate Create() {
        return new Ultralight_SpecAuthenticate();
    }

    /**
     * Holds up to 1024 bytes; only the bytes actually written count toward its length.
     */
    public BufferPack m_reqKey = new BufferPack(1024); //认证密钥。


}
