/*
 * Encodes and decodes a variable-length unsigned integer in which each byte carries 7 value bits,
 * lowest group first, and bit 0x80 means another byte follows. At most 5 bytes are used, and the
 * fifth carries only 4 bits, so values of up to 32 bits fit. FromDWord fills m_value and m_len
 * from a number, and ToDWord rebuilds the number from m_value. ParseDWordEBV fills an instance one
 * byte at a time from a BufferPack, stopping at the first byte whose 0x80 bit is clear.
 */
package com.milerio.spec;

import com.milerio.transport.BufferPack;

public class TypeEBV {

    /**
     * Encoded bytes, lowest 7-bit group first; the shown methods touch only indexes 0 to 4.
     */
    public byte[] m_value = new byte[9];
    /**
     * Number of valid bytes in m_value, from 1 to 5 after FromDWord or a successful parse.
     */
    public long m_len = 0;

    /** @brief 由长整数值生成 EBV 数据格式(低位在前，每字节7位有效，数据长度随数值大小变化) */
    public void FromDWord(long dw) {
        // Example: 300 (0x12C) gives m_value[0] = 0x2C | 0x80 = 0xAC, then 300 >> 7 = 2 gives
        // m_value[1] = 0x02, so m_len = 2. A negative argument fails the first comparison and
        // yields one byte.
        m_len = 1;
        m_value[0] = (byte) (dw & 0x7F);
        if (dw > 0x7F) {
            m_value[0] |= 0x80;
            m_len = 2;
            dw >>= 7;
            m_value[1] = (byte) (dw & 0x7f);
            if (dw > 0x7f) {
                m_value[1] |= 0x80;
                m_len = 3;
                dw >>= 7;
                m_value[2] = (byte) (dw & 0x7f);
                if (dw > 0x7f) {
                    m_value[2] |= 0x80;
                    m_len = 4;
                    dw >>= 7;
                    m_value[3] = (byte) (dw & 0x7f);
                    if (dw > 0x7f) {
                        m_value[3] |= 0x80;
                        m_len = 5;
                        dw >>= 7;
                        // The fifth byte keeps only 4 bits (7 * 4 + 4 = 32) and never gets a
                        // continuation bit, so bits above bit 31 are dropped.
                        m_value[4] = (byte) (dw & 0x0f);
                    }
                }
            }
        }
    }

    /** @brief 长整数10进制值反向解析 */
    public long ToDWord() {
        // Each stage masks off the continuation bit, shifts the 7 bits to their place and ORs them
        // in, returning as soon as a byte has bit 0x80 clear; for example 0xAC 0x02 gives 0x2C |
        // (2 << 7) = 300.
        long val = 0;
        long tmp = 0;
        val = (long) (m_value[0] & 0x7F);
        if ((m_value[0] & 0x80) == 0) {
            return val;
        }
        tmp = (long) (m_value[1] & 0x7F);
        tmp = (tmp << 7) & 0x00003f80;
        val |= tmp;
        if ((m_value[1] & 0x80) == 0) {
            return val;
        }
        tmp = (long) (m_value[2] & 0x7F);
        tmp = (tmp << 14) & 0x001FC000;
        val |= tmp;
        if ((m_value[2] & 0x80) == 0) {
            return val;
        }
        tmp = (long) (m_value[3] & 0x7F);
        tmp = (tmp << 21) & 0x0FE00000;
        val |= tmp;
        if ((m_value[3] & 0x80) == 0) {
            return val;
        }
        // The fifth byte is read whatever its continuation bit is, and only its low 4 bits fill
        // bits 28 to 31.
        tmp = (long) (m_value[4] & 0x0F);
        tmp = (tmp << 28) & 0xF0000000; /* 最高位 F，只允许有 4 位效位 */

        val |= tmp;

        return val;
    }


    /** @brief 从已有数据中解析出一个EBV数据格式的长整数,解析时会把截取的数据去掉.
     *
     * @param pck
     * @param ebv 输出
     * @return true 解析到了一个条完整的EBV
     * @return false 封包接收到的数据长度不足以凑成一个EBV格式
     */
    public static boolean ParseDWordEBV(BufferPack pck, TypeEBV ebv) {
        // On false, the bytes read so far stay in ebv with m_len set to their count, and this
        // method does not put them back into pck.
        byte val = 0;
        if (pck.readable_length() <= 0) {
            return false;
        } else {
            val = pck.ReadData();
            ebv.m_value[0] = val;
            ebv.m_len = 1;
            if ((val & 0x80) == 0) {
                return true;
            }
        }
        if (pck.readable_length() <= 0) {
            return false;
        } else {
            val = pck.ReadData();
            ebv.m_value[1] = val;
            ebv.m_len = 2;
            if ((val & 0x80) == 0) {
                return true;
            }
        }

        if (pck.readable_length() <= 0) {
            return false;
        } else {
            val = pck.ReadData();
            ebv.m_value[2] = val;
            ebv.m_len = 3;
            if ((val & 0x80) == 0) {
                return true;
            }
        }

        if (pck.readable_length() <= 0) {
            return false;
        } else {
            val = pck.ReadData();
            ebv.m_value[3] = val;
            ebv.m_len = 4;
            if ((val & 0x80) == 0) {
                return true;
            }
        }

        // A fifth byte always ends the value and returns true, because FromDWord never sets 0x80
        // on it.
        if (pck.readable_length() <= 0) {
            return false;
        } else {
            val = pck.ReadData();
            ebv.m_value[4] = val;
            ebv.m_len = 5;
            return true;
        }
    }
}
