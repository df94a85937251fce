/*
 * Builds ISO15693 command frames for the M201 reader driver, sends them with transceive and
 * returns an int status, 0 on success and negative for local errors. Inventory, CmdReset and
 * CmdSelect write into the driver's shared pbSnd and pbRecv buffers while holding m_syncLock.
 * Connect turns the address mode into a byte-reversed UID, sends a select first in mode 2, and
 * hands a new handle back through hOut. The transparent read and write calls build their own send
 * packet, and CheckTransparentReadResult turns a transparent reply into a status code.
 */
package com.milerio.spec.m201;

import com.milerio.api.GFunction;
import com.milerio.l0.L0_APL_ISO15693;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.reader.DriverM201;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class AN_M201_APL_ISO15693 extends L0_APL_ISO15693 {

    public static AN_M201_APL_ISO15693 create() {
        return new AN_M201_APL_ISO15693();
    }

    /// 实现寻卡接口
    @Override
    public int Inventory(byte AIType, int mTimeout, SpecAirProtocInvenParam AIPInvnParm,
                         SpecInvenParamSet otherParams) {
        // m_reader must be a DriverM201; the lock is released on both return paths below.
        DriverM201 prdr = (DriverM201) m_reader;
        int iret = 0;
        prdr.m_syncLock.lock();
        prdr.pbSnd.flush();
        if (AIPInvnParm instanceof SpecAIPInvenParamISO15693) {
            SpecAIPInvenParamISO15693 pInvnParam = (SpecAIPInvenParamISO15693) AIPInvnParm;

            // Bit 0x01 is set when AIType is 2 and bit 0x02 when AFI filtering is on, so AIType 2
            // with AFI gives 0x03.
            byte InvenMode = 0;
            if (AIType == 2) {
                InvenMode |= (byte) 0x01;
            }
            if (pInvnParam.m_enableAFI)
                InvenMode |= 0x02;

            // Frame: the 16-bit command 0x01F0, the mode byte, then, only with AFI, a 0x01 marker
            // followed by the AFI value.
            prdr.pbSnd.WriteData((char) 0x01F0); // 读取卡片枚举命令
            prdr.pbSnd.WriteData(InvenMode);
            if (pInvnParam.m_enableAFI) {
                prdr.pbSnd.WriteData((byte) 0x01);
                prdr.pbSnd.WriteData(pInvnParam.m_AFI);
            }
            iret = prdr.InventoryTransceive(prdr.pbSnd, mTimeout);
            prdr.m_syncLock.unlock();
            return iret;
        }
        prdr.m_syncLock.unlock();
        // -3 means the inventory parameters are not the ISO15693 kind.
        return -3;
    }

    /// 实现将一个L0_PICC 与APL建立一个连接,所需的参数由SpecConnectParams 指定,连接句柄通过hOut返回
    public int Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut) {
        // Stays all zero in address mode 0, so the handle then stores a zero UID.
        byte[] uid = new byte[8];
        // A null Params returns -3 below; a non-null Params of another type fails this cast with a
        // ClassCastException.
        SpecConnPrmsISO15693 iso15693Prm = (SpecConnPrmsISO15693) Params;
        if (iso15693Prm == null)
            return -3;

        // Modes 1 and 2 copy the first 8 bytes of m_UID and reverse their order. Mode 2 also sends
        // a select and returns its status without creating a handle if it fails. Any mode other
        // than 0, 1 or 2 returns -4.
        if (iso15693Prm.m_AddrMode == 1) {
            System.arraycopy(iso15693Prm.m_UID, 0, uid, 0, uid.length);
            GFunction.BytesReverse(uid, uid.length);
        } else if (iso15693Prm.m_AddrMode == 2) {
            System.arraycopy(iso15693Prm.m_UID, 0, uid, 0, uid.length);
            GFunction.BytesReverse(uid, uid.length);
            // 需要先SELECT卡片
            int iret = 0;
            iret = CmdSelect(uid);
            if (iret != 0)
                return iret;
        } else if (iso15693Prm.m_AddrMode == 0) {
        } else
            return -4;
        // 分配一个连接句柄
        L0_ISO15693_PICC_HANDLE h = L0_ISO15693_PICC_HANDLE.Create();
        // hOut gets whatever Create returned, and the method still returns 0.
        if (h != null) {
            h.m_picc = picc;
            h.m_AddressMode = iso15693Prm.m_AddrMode;
            System.arraycopy(uid, 0, h.m_uid, 0, 8);
        }
        hOut.setTagHandle(h);
        return 0;
    }

    /// do命令复位
    public int CmdReset() {
        // Clears both buffers, sends command 0x26F0 with one zero byte and waits up to 500 ms,
        // returning the transceive status.
        DriverM201 pT = (DriverM201) m_reader;
        int iret = 0;
        pT.m_syncLock.lock();
        pT.pbSnd.flush();
        pT.pbRecv.flush();
        pT.pbSnd.WriteData((char) 0x26F0);
        pT.pbSnd.WriteData((byte) 0);
        iret = pT.transceive((char) 0x26F0, pT.pbSnd, pT.pbRecv, 500, false);
        pT.m_syncLock.unlock();
        return iret;
    }

    /**
     * Sends command 0x25F0 with the byte 0x01 and the 8-byte UID, which Connect has already
     * reversed, with a 500 ms wait.
     */
    private int CmdSelect(byte[] uid) {
        int iret = -1;
        DriverM201 pT = (DriverM201) m_reader;
        pT.m_syncLock.lock();
        pT.pbSnd.flush();
        pT.pbRecv.flush();
        pT.pbSnd.WriteData((char) 0x25F0);
        pT.pbSnd.WriteData((byte) 0x01);
        pT.pbSnd.WriteData(uid, 0, 8);
        iret = pT.transceive((char) 0x25F0, pT.pbSnd, pT.pbRecv, 500, false);
        pT.m_syncLock.unlock();
        if (iret != 0)
            return iret;
        return 0;
    }

    /**
     * @brief 格式化标志字节
     * @param isHighRate     true 为高速模式, false: 否则
     * @param isDoubleSubc   true 为双子载波 , false :单子载波
     * @param addr_mode      1 寻址模式(UID), 2 选择模式
     * @param protoExt       在某些协议下意为协议扩展
     * @param option         选项标志
     */
    public byte FormatProtocolFlag(boolean isHighRate, boolean isDoubleSubc, int addr_mode,
                                   boolean protoExt, boolean option) {
        // Example: high rate, address mode 1 and option set give 0x02 | 0x20 | 0x40 = 0x62. An
        // address mode other than 1 or 2 adds no bit.
        byte flag = 0;

        if (isHighRate) {
            flag |= 0x02;
        }
        if (isDoubleSubc) {
            flag |= 0x01;
        }
        if (protoExt) {
            flag |= 0x08;
        }
        switch (addr_mode) {
            case 1:
                flag |= 0x20;
                break;
            case 2:
                flag |= 0x10;
                break;
            default:
                break;
        }
        if (option) {
            flag |= 0x40;
        }
        return flag;
    }


    /**
     * @brief 透传命令
     * @param flags         8位标志
     * @param snd           由此标志数据组合的透传数据
     * @param recv          接收到的数据
     * @param response_time 接收超时(ms)，如需等待Tag的回应，则该多长时间超时退出等待，不要超过盘点卡片的间时闻 单位 ms
     */
    public int TransparentRead(byte flags, BufferPack snd, BufferPack recv, char response_time) {
        // Frame: command 0x02FC, flags, payload length as one byte, then the readable bytes of
        // snd. The wait is response_time + 300 ms, the lock is not taken, and the reply is left
        // unchecked in recv.
        DriverM201 pT = (DriverM201) m_reader;
        int iret = 0;

        BufferPack snd_packet = new BufferPack();
        snd_packet.WriteData((char) 0x02FC);
        snd_packet.WriteData(flags);
        snd_packet.WriteData((byte) snd.readable_length());
        snd_packet.WriteData(snd.GetReadtableBuffer(), 0, snd.readable_length());
        iret = pT.transceive((char) 0x02FC, snd_packet, recv, response_time + 300, false);
        if (iret != 0) {
            return iret;
        }
        return 0;
    }

    /**
     * @brief 透传命令
     * @param flags         8位标志
     * @param snd           由此标志数据组合的透传数据
     * @param response_time 随命令发送给读卡器的延时参数(单字节)
     */
    public int TransparentWrite(byte flags, BufferPack snd, long response_time) {
        // Same framing as TransparentRead but with command 0x01FC and a trailing byte holding
        // response_time. It waits a fixed 500 ms, then checks the reply with no expected data
        // length.
        DriverM201 pT = (DriverM201) m_reader;
        int iret = 0;

        BufferPack snd_packet = new BufferPack();
        BufferPack recv = new BufferPack();
        snd_packet.WriteData((char) 0x01FC);
        snd_packet.WriteData(flags);
        snd_packet.WriteData((byte) snd.readable_length());
        snd_packet.WriteData(snd.GetReadtableBuffer(), 0, snd.readable_length());
        snd_packet.WriteData((byte) response_time);
        iret = pT.transceive((char) 0x01FC, snd_packet, recv, 500, false);
        if (iret != 0) {
            return iret;
        }

        iret = CheckTransparentReadResult(recv, 0);
        return iret;
    }

    /**
     * The first reply byte is a flag. If bit 0x01 is set and exactly one byte follows, that byte
     * is returned as the error code, for example 0x01 0x0F gives 15. Otherwise 0 is returned when
     * bytesNeedRecv is 0 or equals the remaining byte count. An empty reply and every other case
     * return -27.
     */
    public int CheckTransparentReadResult(BufferPack recvpck, long bytesNeedRecv) {
        if (recvpck.readable_length() > 0) {
            byte flag = recvpck.ReadData();
            if ((flag & 0x01) > 0) {
                if (recvpck.readable_length() == 1) {
                    byte error = recvpck.ReadData();
                    return error;
                }
            } else {
                if (bytesNeedRecv == 0)
                    return 0;
                if (recvpck.readable_length() == bytesNeedRecv)
                    return 0;
            }
        }
        return -27;
    }

}
