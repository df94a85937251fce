package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
需要设备说明：
        同SpecTagReadUID
需要标签说明：
        同SpecTagReadUID
*/

//标签擦写 - 锁标签。
/*
* 说明：
* 把标签的密码字节区指定的密码区段设置为只读，还可设置密码区段生效的条件。
*/
public class SpecSetPassword extends SpecTagAccess {
    /**
     * Package-private, so code outside this package must use Create(). Access code 0xA8 goes with
     * this request.
     */
    SpecSetPassword() {
        m_AccessCode = 0xA8;
    }

    public static SpecSetPassword Create() {
        return new SpecSetPassword();
    }


    //请求参数	密码标识, 选择需要设置密码的密码区段。
    public byte m_reqPwdNo ;	//1：销毁密码区段 2：访问密码区段

    //请求参数	密码数据是否从随机数发生器得到。
    public int m_reqRandom ; //0：密码数据固定；1表示密码数据从随机数发生器得到。

    //请求参数	访问密码或销毁密码,4字节。
    public long m_reqPwd ;	//以无符号长整型形式保存。
}
