package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/**
需要设备说明：
        同SpecTagReadUID
需要标签说明：
        同SpecTagReadUID
*/

//标签擦写 - 写密码。
/*
* 说明：
* 根据需求应用编程设置访问密码或销毁密码。
*/
public class SpecWritePassword extends SpecTagAccess {

    /**
     * m_reqPwdNo numbers the password areas differently from SpecSetPassword; check each class's
     * field comment.
     */
    public SpecWritePassword() {
        m_AccessCode = 0xA9;
    }

    public static SpecWritePassword Create() {
        return new SpecWritePassword();
    }

    //请求参数	密码标识, 选择写哪个密码，0表示写访问密码，1表示写销毁密码。
    public byte m_reqPwdNo ;

    //请求参数	访问密码或销毁密码,4字节。
    public long  m_reqPwd ;	//以无符号长整型形式保存。
}
