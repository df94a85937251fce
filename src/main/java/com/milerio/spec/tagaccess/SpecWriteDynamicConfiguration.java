/*
 * Describes a request to change one byte of a tag's dynamic configuration: the constructor sets
 * access code 0xA3, and the caller fills the offset and the data byte.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;

//标签擦写 - 修改标签动态配置。
/*
* 说明：
* 修改标签动态配置参数值。
*/
public class SpecWriteDynamicConfiguration extends SpecTagAccess {

    public SpecWriteDynamicConfiguration() {
        m_AccessCode = 0xA3;
    }

    public static SpecWriteDynamicConfiguration Create() {
        return new SpecWriteDynamicConfiguration();
    }


    //请求参数	偏移地址。
    public byte  Pointer;

    //请求参数	写入数据。
    public byte Data;

}
