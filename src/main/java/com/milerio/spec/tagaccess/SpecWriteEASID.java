package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

/*
需要设备说明：
        同SpecTagReadUID
需要标签说明：
        同SpecTagReadUID
*/

//标签擦写 - 写EASID。
/*
* 说明：
* 根据需求应用编程设置EASID。
*/
public class SpecWriteEASID extends SpecTagAccess {

    public static SpecWriteEASID Create() {
        return new SpecWriteEASID();
    }

    /**
     * Create() only calls this constructor, so both give the same 0xAD request.
     */
    public SpecWriteEASID() {
        m_AccessCode = 0xAD;
    }

    //请求参数	EAS 标识, 0表示无安全特性, 1表示有安全特性。
    public int m_reqEASID;

}
