/*
 * Describes a multi-block write request: callers outside the package must use Create() because the
 * constructor is package-private, which sets access code 0x02, then fill start block, block count
 * and block data.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

//标签擦写 - 写多块数据。
/*
* 说明：
* 写指定块的数据至电子标签中。
*/
public class SpecWriteMultipleBlocks extends SpecTagAccess {

    SpecWriteMultipleBlocks() {
        m_AccessCode = 0x02;
    }

    public static SpecWriteMultipleBlocks Create() {
        return new SpecWriteMultipleBlocks();
    }

    //请求参数	起始块地址, 两个字节,传递参数的时候根据项目需要转换高低字节次序。
    public int m_reqStartBlock;

    //请求参数	需要写的块数量
    public int m_reqNumOfBlockToWrite;	

    //请求参数	块数据。
    public BufferPack m_reqBlocksData = new BufferPack(1024); 

}
