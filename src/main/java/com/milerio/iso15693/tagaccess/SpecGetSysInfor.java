/*
 * Response holder for access code 0x07: an eight-byte UID array allocated up front, several
 * single-byte fields and a long block count, all zero until a reply is written in.
 */
package com.milerio.iso15693.tagaccess;

import com.milerio.spec.SpecTagAccess;

public class SpecGetSysInfor extends SpecTagAccess
{
    SpecGetSysInfor()
    {
        // Allocated once at eight bytes, so a reply writer can copy straight into it without first
        // creating the array.
        m_respUID=new byte[8];
        m_respAFI=0;
        m_respDSFID=0;
        m_respICRef=0;
        m_respTotalBlockNum=0;
        m_respSizeOfBlock=0;
        m_AccessCode = 0x07;
    }

    public static SpecGetSysInfor Create()
    {

        return new SpecGetSysInfor();
    }

    public byte[]                  m_respUID;
    public byte           	       m_respAFI;
    public byte                    m_respDSFID;
    public byte                    m_respICRef;
    public long                  m_respTotalBlockNum;
    public byte                    m_respSizeOfBlock;

}
