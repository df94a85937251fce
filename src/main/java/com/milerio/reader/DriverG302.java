/*
 * Drives a G302 reader over a serial line or UDP by sending framed requests and matching their
 * replies. Each command method takes m_syncLock, clears pbSnd and pbRecv, writes a fresh sync
 * code, the command code and its payload, then calls transceive. transceive waits for a reply
 * echoing that sync code and command and copies its payload into pbRecv for the caller to parse.
 * Fetched reports become LSGWarningReport objects passed to OnInventoryPICCFound, and the IR and
 * direction settings are read-modify-write updates of configuration block 3.
 */
package com.milerio.reader;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.LS405UdpTransport;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.Arrays;

public class DriverG302 extends ADReader {
    /**
     * Command codes are 16-bit chars written after the sync byte, and transceive compares the
     * reply's command field with the same value.
     */
    static char DEVCMD_GETINFOR = 0x01;
    static char DEVCMD_SETOUTPUT = 0x05f3;
    static char DEVCMD_GETREPORT = 0x08f3;
    static char DEVCMD_LOADFATORYDEFAULT = 0x0401;
    static char DEVCMD_WRITECFG = 0x03f3;
    static char DEVCMD_READCFG = 0x04f3;

    /**
     * Starts as a serial transport; OpenNet replaces it with a UDP transport, and every later
     * call, OpenCom included, then uses that object.
     */
    public CommTransport m_transport = null;

    /**
     * Shared by all command methods and cleared at the start of each one, so they are only used
     * while m_syncLock is held.
     */
    private BufferPack pbSnd = new BufferPack(512);
    private BufferPack pbRecv = new BufferPack();

    /**
     * m_syncCode is the counter for the next frame; m_curSyncCode holds the code of the frame in
     * flight, which transceive requires a reply to carry.
     */
    private byte m_syncCode = 0;
    private byte m_curSyncCode = 0;

    /**
     * Returns the current code and advances the counter through the byte range: after 0x7F the
     * stored value is -128 (0x80), and after -1 (0xFF) it is 0.
     */
    private byte GetNextSyncCode() {
        byte sc = m_syncCode;
        m_syncCode = (byte) ((m_syncCode + 1) & 0xff);
        return sc;
    }


    public DriverG302() {
        m_transport = new CommTransport();
    }

    /**
     * 获取连接类型，COMM\NET\USB\NULL
     */
    @Override
    public int RDR_GetCommType() {
        return m_transport.getCommType();
    }

    @Override
    public String GetDeviceName() {
        return "G302";
    }

    @Override
    public int Close() {
        return m_transport.disConnect();
    }

    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte DeviceID) {
        return m_transport.connectCom(sPath, m_baud, sFrame, DeviceID);
    }

    @Override
    public int OpenNet(String remoteIp, int remotePort) {
        m_transport = new LS405UdpTransport();
        return m_transport.connectNetClent(remoteIp, remotePort);
    }


    /**
     * Splits the reply payload into 2 version bytes, 3 product type bytes and 5 serial bytes, so
     * the arrays must hold at least those counts.
     */
    private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType, byte[] bySerialnum) {
        int iret = 0;
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);

        pbSnd.WriteData(DEVCMD_GETINFOR);

        iret = transceive(DEVCMD_GETINFOR, pbSnd, pbRecv, 3000);
        // Every return path releases m_syncLock before leaving.
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        // A payload shorter than the 10 bytes needed returns -12 and leaves the output arrays
        // untouched.
        if (pbRecv.readable_length() < (2 + 3 + 5)) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        pbRecv.ReadData(byVersion, 2);
        pbRecv.ReadData(byProductType, 3);
        pbRecv.ReadData(bySerialnum, 5);

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    private BufferPack transceiveRBufferPack = new BufferPack(1024 * 50);
    byte TransceiveBuffer[] = new byte[1024 * 50];

    /**
     * Sends one frame, then polls the transport until a reply with the expected sync code and
     * command arrives or timeout milliseconds pass after the send. A reply begins with a 4-byte
     * header of sync code, 16-bit command and status byte, and everything after it is appended to
     * recv. Returns 0, a send or receive error, -5 on timeout, or -17 when the status is nonzero.
     */
    private int transceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout) {
        int iret = 0;
        UINT16 resp_cmd = new UINT16((char) 0);
        UINT8 resp_sta = new UINT8((byte) 0);
        transceiveRBufferPack.flush();
        Arrays.fill(TransceiveBuffer, (byte) 0);
        m_LastReaderErrCode = 0;

        m_transport.ioctrol(1);//清除接收缓冲区
        iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);

        if (iret != 0) {
            return iret;
        }

        long curTime = System.currentTimeMillis();
        while (true) {

            // The timeout is checked only here, at the start of each outer pass, not inside the
            // inner read loop.
            if ((System.currentTimeMillis() - curTime) > timeout) {
                iret = -5;
                return iret;
            }

            transceiveRBufferPack.flush();
            while (true) {
                int[] len = new int[1];
                len[0] = TransceiveBuffer.length;
                iret = m_transport.recv(TransceiveBuffer, len, 0);
                if (iret > 0 || iret == -12) {
                    if (iret == -12) {
                        // more data pending: keep reading into the buffer
                        transceiveRBufferPack.WriteData(TransceiveBuffer, 0, len[0]);
                        continue;
                    } else
                        transceiveRBufferPack.WriteData(TransceiveBuffer, 0, iret);
                } else if (iret < 0) {
                    return iret;
                }

                // With fewer than 4 bytes the loop breaks and the outer pass flushes them; a
                // header whose sync code or command does not match is likewise dropped and reading
                // starts over.
                if (transceiveRBufferPack.readable_length() >= 4) {
                    byte syncode = transceiveRBufferPack.ReadData();
                    if (syncode != m_curSyncCode) {
                        break;
                    }

                    transceiveRBufferPack.ReadData(resp_cmd);
                    transceiveRBufferPack.ReadData(resp_sta);
                    if (resp_cmd.getValue() != reqCmd) {
                        break;
                    }

                    // The payload is copied before the status check, so after a -17 return recv
                    // still holds whatever the device sent with the error.
                    recv.WriteData(transceiveRBufferPack.GetBuffer(), 4, transceiveRBufferPack.getBufferLen() - 4);
                    if (resp_sta.getValue() != 0) {
                        SetLastReaderErrCode(resp_sta.getValue());
                        iret = -17;
                        return iret;
                    }
                    iret = 0;
                    return iret;
                }
                break;
            }
        }
    }

    /**
     * Appends version, product type and serial joined by colons without clearing buffer; version
     * bytes 0x01, 0x0A with product AB CD EF and serial 01 02 03 04 05 give
     * "01.0a:ABCDEF:0102030405", the version in lowercase hex.
     */
    @Override
    public int GetReaderInfor(StringBuffer buffer) {

        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];

        int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
        if (iret != 0) {
            return iret;
        }

        String strFirmwareVersion, strProductType, strSerial, strInfo;

        strFirmwareVersion = String.format("%02x.%02x", byVersion[0] & 0xff, byVersion[1] & 0xff);
        strProductType = String.format("%02X%02X%02X", byProductType[0] & 0xff, byProductType[1] & 0xff, byProductType[2] & 0xff);
        strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0] & 0xff, bySerialnum[1] & 0xff, bySerialnum[2] & 0xff, bySerialnum[3] & 0xff, bySerialnum[4] & 0xff);

        strInfo = String.format("%s:%s:%s", strFirmwareVersion, strProductType, strSerial);

        buffer.append(strInfo);

        return 0;
    }

    /**
     * A null set returns -3 before the lock is taken.
     */
    @Override
    public int SetOutput(SpecOutputSet outRecords) {
        int iret = 0;
        boolean initdata = false;

        if (outRecords == null) {
            return -3;
        }

        SpecOutputRecord p = outRecords.m_outputSet;
        // These defaults go out when the list is empty: mask 0 and timing bytes of 1.
        byte m_RL = 0, time = 1, at = 1, dt = 1;

        // Output numbers outside 1..32 set no bit, and 9..32 do not fit the one-byte mask and
        // return -3. Output 3, for example, sets bit 2 (0x04).
        while (p != null) {
            if (p.outputNum >= 1 && p.outputNum <= 32) {
                if (p.outputNum > 8) {
                    return -3;
                }
                m_RL |= (1 << (p.outputNum - 1));
            }

            // Timing comes from the first record only; later records add just their mask bits.
            // Active and inactive times are divided by 100, so 500 becomes 5, then cast to a byte.
            if (!initdata) {
                time = (byte) p.outputFrequency;
                at = (byte) (p.outputActive / 100);
                dt = (byte) (p.outputInactive / 100);
                initdata = true;
            }

            p = (SpecOutputRecord) p.m_next;
        }

        //send  data to reader
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);

        pbSnd.WriteData(DEVCMD_SETOUTPUT);
        pbSnd.WriteData(m_RL);
        pbSnd.WriteData(time);
        pbSnd.WriteData(at);
        pbSnd.WriteData(dt);

        iret = transceive(DEVCMD_SETOUTPUT, pbSnd, pbRecv, 1000);
        m_syncLock.unlock();
        return iret;
    }


    /**
     * Requests 10 records per call with the given flags and reports them through the inventory
     * callbacks.
     */
    @Override
    public int BuffMode_FetchRecords(byte flags) {
        //retrieve reports
        return CmdGetReports(flags, (byte) 10);
    }

    /**
     * Clears the report manager, fetches stored reports and hands each parsed record to
     * OnInventoryPICCFound. The payload is a count byte followed by records of a size byte, event
     * type, card data, a direction byte and 6 time bytes.
     */
    private int CmdGetReports(byte Flag, byte recordToGet) {
        int iret = 0;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        ClearTDRManager();

        m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);

        pbSnd.WriteData(DEVCMD_GETREPORT);
        pbSnd.WriteData(Flag);
        pbSnd.WriteData(recordToGet);

        iret = transceive(DEVCMD_GETREPORT, pbSnd, pbRecv, 2000);

        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }
        //通过回调提交读卡数据
        if (pbRecv.readable_length() < 1) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        // Bytes are widened to 0..255 here and below, so 0xFF reads as 255 rather than -1.
        int repCount = pbRecv.ReadData();
        if (repCount < 0)
            repCount += 256;
        // The count only gates entry; records are then parsed until the payload runs out or a
        // record does not fit, whatever count was announced.
        if (repCount > 0) {
            while (pbRecv.readable_length() >= 1) {
                int repSize = pbRecv.ReadData();
                if (repSize < 0) {
                    repSize += 256;
                }

                // The size byte counts itself: a size of 20 leaves 19, then 18 after the event
                // type, which is 11 card data bytes plus the direction byte and 6 time bytes.
                repSize--;
                // A size below 2 or a record longer than the remaining payload ends parsing;
                // records already reported stay reported.
                if (repSize < 1 || pbRecv.readable_length() < (repSize))
                    break;

                byte eventType = pbRecv.ReadData();
                repSize--;

                if ((eventType == 0) || (eventType == 1) || (eventType == 2)
                        || (eventType == 3) || (eventType == 0x11) || (eventType == 0x12)
                        || (eventType == 0x13) || (eventType == 0x21) || (eventType == 0x22)
                        || (eventType == 0x23)) {

                    byte[] time = new byte[6];

                    int cardDataLen = repSize - 7;
                    if (cardDataLen < 0)
                        break;
                    byte[] cardData = new byte[cardDataLen];

                    pbRecv.ReadData(cardData, cardDataLen);
                    String strCardData = GFunction.encodeHexStr(cardData);
                    byte direction = pbRecv.ReadData();
                    pbRecv.ReadData(time, 6);
                    LSGWarningReport pNewRecord = new LSGWarningReport();

                    if (pNewRecord != null) {
                        pNewRecord.m_eventType = eventType;
                        pNewRecord.m_cardData = strCardData;
                        pNewRecord.m_direction = direction;
                        System.arraycopy(time, 0, pNewRecord.m_time, 0, 6);

                        // Raw data is rebuilt in a different order from the wire: event type,
                        // direction, time, a card data length byte, then the card data.
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_time, 0, 6);
                        pNewRecord.m_rawData.WriteData((byte) cardDataLen);
                        pNewRecord.m_rawData.WriteData(cardData, 0, cardDataLen);

                        OnInventoryPICCFound(pNewRecord);
                    }

                } else {
                    pbRecv.ReadData(null, repSize);
                }
            }
        }

        iret = 0;


        // Runs after every successful reply, even when no record was parsed or parsing stopped
        // early.
        OnInventoryFinish();

        m_syncLock.unlock();
        return iret;
    }


    class LSGReport extends TagDataReport {
        public byte m_eventType = 0;
    }

    class LSGWarningReport extends LSGReport {
        public String m_cardData = "";
        public byte m_direction = 0;
        byte[] m_time = new byte[6];

        /**
         * Equal when event type, card data, direction and all 6 time bytes match; the argument is
         * cast to LSGWarningReport, so another report type throws ClassCastException.
         */
        @Override
        public boolean IsEqual(TagDataReport cmpTDR) {
            if (cmpTDR == null) return false;
            LSGWarningReport p = (LSGWarningReport) cmpTDR;

            if (m_eventType != p.m_eventType ||
                    (m_cardData == null ? p.m_cardData != null : !m_cardData.equals(p.m_cardData)) ||
                    m_direction != p.m_direction ||
                    m_time[0] != p.m_time[0] ||
                    m_time[1] != p.m_time[1] ||
                    m_time[2] != p.m_time[2] ||
                    m_time[3] != p.m_time[3] ||
                    m_time[4] != p.m_time[4] ||
                    m_time[5] != p.m_time[5]) {
                return false;
            }
            return true;
        }
    }

    /**
     * Inventory returns 0 without sending anything, while PICC_Connect and PICC_Access return -7.
     */
    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
        return 0;
    }

    @Override
    int AirProtocolLayerInit() {
        return 0;
    }

    @Override
    int LowLevelInit() {
        return 0;
    }

    /**
     * The factory default command carries no payload, and any reply payload is ignored.
     */
    @Override
    public int LoadFactoryDefault() {
        int iret = 0;
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);

        pbSnd.WriteData(DEVCMD_LOADFATORYDEFAULT);
        iret = transceive(DEVCMD_LOADFATORYDEFAULT, pbSnd, pbRecv, 3000);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
        return -7;
    }

    @Override
    public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
        return -7;
    }

    @Override
    public int OnlineCheck() {
        return 0;
    }


    /**
     * Reads configuration block 3, sets its byte 2 to 1 or 0, and writes the whole 8-byte block
     * back with mask 0x04; a failed read returns its error without writing.
     */
    @Override
    public int ReverseInOutDirection(boolean enable) {
        int iret = 0;
        byte[] cfgdata = new byte[8];
        //read config
        iret = ReadCfgBlock(3, cfgdata);
        if (iret != 0) return iret;

        //set inverse in/out direction
        if (enable)
            cfgdata[2] = 1;
        else
            cfgdata[2] = 0;

        //write config
        iret = WriteConfigBlock(3, cfgdata, cfgdata.length, 0x04);

        return iret;
    }

    /**
     * The payload is the mask byte, the block number byte and every byte of cfgdata; any reply
     * payload is ignored.
     */
    @Override
    public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
        int iret = 0;

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_WRITECFG);

        pbSnd.WriteData((byte) mask);
        pbSnd.WriteData((byte) cfgno);
        pbSnd.WriteData(cfgdata, 0, cfgdata.length);

        iret = transceive(DEVCMD_WRITECFG, pbSnd, pbRecv, 3000);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    /**
     * Copies at most cfgdata.length payload bytes: an 8-byte array with a 10-byte reply gets the
     * first 8, and a shorter reply leaves the rest of the array as it was.
     */
    @Override
    public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
        int iret = 0;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);



        pbSnd.WriteData(DEVCMD_READCFG);
        // This request puts 0xff where WriteConfigBlock places the caller's mask.
        pbSnd.WriteData((byte) 0xff);
        pbSnd.WriteData((byte) cfgNo);

        iret = transceive(DEVCMD_READCFG, pbSnd, pbRecv, 3000);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }

        if (pbRecv.readable_length() > 0) {
            pbRecv.ReadData(cfgdata, (pbRecv.readable_length() > cfgdata.length) ? cfgdata.length : pbRecv.readable_length());
        }

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }


    /**
     * Same read-modify-write as ReverseInOutDirection, but on byte 0 of block 3 with mask 0x01.
     */
    @Override
    public int ControlIR(boolean enable)
    {
        int iret = 0;
        byte []cfgdata=new byte[8];
        //read config
        iret=ReadCfgBlock(3, cfgdata);
        if(iret!=0) return iret;

        //set ir
        if (enable) cfgdata[0]=1;
        else cfgdata[0]= 0;

        //write config
        iret=WriteConfigBlock(3, cfgdata, cfgdata.length, 0x01);

        return iret;
    }


}
