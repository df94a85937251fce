/*
 * Sets m_AccessCode to RFIDCOM_ISO180006C.CMD_WRITE and holds a memory bank, a word pointer, a
 * word count and a data buffer.
 */
package com.milerio.spec.tagaccess;

import com.milerio.spec.RFIDCOM_ISO180006C;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class ISO180006C_TA_SpecWrite extends SpecTagAccess {
    /**
     * The constructor is package-private, so code outside this package must use Create().
     */
    ISO180006C_TA_SpecWrite(){
        m_AccessCode = RFIDCOM_ISO180006C.CMD_WRITE;
    }
    public long m_MemBank;
    public long m_WordPtr = 0;
    public long m_WordCount = 0;
    /**
     * Built with the argument 256; no code here keeps it in step with m_WordCount.
     */
    public BufferPack m_WordData = new BufferPack(256);

    public static  ISO180006C_TA_SpecWrite Create(){return new ISO180006C_TA_SpecWrite();}

}
