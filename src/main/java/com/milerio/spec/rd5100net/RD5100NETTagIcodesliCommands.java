/*
 * Sends four EAS commands (enable, disable, lock and check) to an ISO15693 tag through an
 * RD5100NET reader. Each method checks its arguments and casts the generic handle to the RD5100NET
 * driver and ISO15693 handle types. It then builds one request in a fixed order (current antenna,
 * tag id, command code, address mode, 8 UID bytes, a trailing zero byte) and sends it with
 * TagAccessTransceive. Only the check command uses the outcome beyond passing on an error, and
 * even it reads just the transceive status, not the reply bytes.
 */
package com.milerio.spec.rd5100net;

import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.l0.L0_ISO15693_PICC;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRD5100Net;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;

public class RD5100NETTagIcodesliCommands {

    public static int CmdEnableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        // A null handle or request returns -3 before any cast or frame is built; apart from this
        // check, tagAccess is not read.
        if(h == null || tagAccess == null)
        {
            return -3;
        }
        // These casts throw ClassCastException if the handle was not made for an RD5100NET reader
        // and an ISO15693 tag.
        DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
        L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE) h;
        L0_ISO15693_PICC picc = (L0_ISO15693_PICC) h.m_picc;

        int iret = 0;
        // Each call allocates two fresh 50*1024 = 51200-byte buffers; the receive buffer is handed
        // to the transceive but not inspected afterwards.
        BufferPack snd_packet = new BufferPack(50*1024);
        BufferPack recv_packet = new BufferPack(50*1024);
        snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
        snd_packet.WriteData((byte)picc.GetId());

        // enable EAS command code
        snd_packet.WriteData((char)0x0D);

        // Address mode and UID come from the handle set up at connect time; m_uid is passed with
        // offset 0 and length 8.
        snd_packet.WriteData(hPICC.m_AddressMode);
        snd_packet.WriteData(hPICC.m_uid, 0, 8);
        snd_packet.WriteData((byte)0x00);

        // A nonzero transceive status is returned as is; on success the method returns 0 whatever
        // the tag replied.
        iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
        if(iret != 0)
        {
            return iret;
        }

        return 0;
    }

    public static int CmdDisableEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        if(h == null || tagAccess == null)
        {
            return -3;
        }
        DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
        L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE) h;
        L0_ISO15693_PICC picc = (L0_ISO15693_PICC) h.m_picc;

        int iret = 0;
        BufferPack snd_packet = new BufferPack(50*1024);
        BufferPack recv_packet = new BufferPack(50*1024);
        snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
        snd_packet.WriteData((byte)picc.GetId());

        // disable EAS command code
        snd_packet.WriteData((char)0x0E);

        snd_packet.WriteData(hPICC.m_AddressMode);
        snd_packet.WriteData(hPICC.m_uid, 0, 8);
        snd_packet.WriteData((byte)0x00);

        iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
        if(iret != 0)
        {
            return iret;
        }

        return 0;
    }

    public static int CmdLockEAS(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        if(h == null || tagAccess == null)
        {
            return -3;
        }
        DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
        L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE) h;
        L0_ISO15693_PICC picc = (L0_ISO15693_PICC) h.m_picc;

        int iret = 0;
        BufferPack snd_packet = new BufferPack(50*1024);
        BufferPack recv_packet = new BufferPack(50*1024);
        snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
        snd_packet.WriteData((byte)picc.GetId());

        // lock EAS command code
        snd_packet.WriteData((char)0x0F);

        snd_packet.WriteData(hPICC.m_AddressMode);
        snd_packet.WriteData(hPICC.m_uid, 0, 8);
        snd_packet.WriteData((byte)0x00);

        iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
        if(iret != 0)
        {
            return iret;
        }

        return 0;
    }

    public static int CmdEASCheck(L0_PICC_HANDLE h, SpecTagAccess tagAccess) {

        if(h == null || tagAccess == null)
        {
            return -3;
        }
        DriverRD5100Net prdr = (DriverRD5100Net)h.m_reader;
        L0_ISO15693_PICC_HANDLE hPICC = (L0_ISO15693_PICC_HANDLE) h;
        L0_ISO15693_PICC picc = (L0_ISO15693_PICC) h.m_picc;

        int iret = 0;
        // Unlike the other three commands, the request must be a SpecEASCheck, because the result
        // is written into its m_respFlag field.
        SpecEASCheck pAccess = (SpecEASCheck) tagAccess;
        BufferPack snd_packet = new BufferPack(50*1024);
        BufferPack recv_packet = new BufferPack(50*1024);
        snd_packet.WriteData(prdr.GetCurrentAccessAntenna());
        snd_packet.WriteData((byte)picc.GetId());
        // EAS check command code
        snd_packet.WriteData((char)0x10);

        snd_packet.WriteData(hPICC.m_AddressMode);
        snd_packet.WriteData(hPICC.m_uid, 0, 8);
        snd_packet.WriteData((byte)0x00);

        iret = prdr.TagAccessTransceive(snd_packet, recv_packet);
        // Example: a status of 0 sets m_respFlag to 1 and returns 0, while -17 sets it to 0 and
        // also returns 0.
        if(iret != 0)
        {
            // -17: no EAS response, alarm not set
            if(iret == -17)
            {
                pAccess.m_respFlag = 0x00;
            }
            else
            {
                // Other failures return the error and leave m_respFlag unchanged, so callers must
                // check the return value before reading the flag.
                return iret;
            }
        }
        else
        {
            pAccess.m_respFlag = 0x01;
        }

        return 0;
    }

}
