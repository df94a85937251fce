/*
 * Drives a gate controller by turning each call into a request frame: a sync code, an LSG428
 * command word, then command-specific bytes. Each frame goes through the inherited transceive,
 * which fills pbRecv with the reply, and the reply is then parsed with a length check before each
 * read. Every device exchange takes m_syncLock and flushes the shared pbSnd and pbRecv buffers,
 * and every return path in these methods releases the lock. Gate fetches fill three inherited
 * report managers. GetBufRecordCount, ReadBufRecord and the Parse methods then walk and unpack
 * those reports after the fetch. Tag inventory, connect, access and factory reset are answered
 * with -7 without any traffic.
 */
package com.milerio.reader;

import com.milerio.api.LSGHistoryReport;
import com.milerio.api.LSGTodayReport;
import com.milerio.basetype.UINT32;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.LSGControlCenterTransport;
import com.milerio.utility.TagOperateHandle;

/**
 * Extends DriverLS405 and reuses its lock, sync-code fields, transport field and report managers.
 * The constructor replaces the transport with LSGControlCenterTransport.
 */
public class DriverLSGControlCenter extends DriverLS405 {

    /**
     * Single-bit masks, 0x0001 to 0x0010 plus 0x8000, so any set of them can be OR-ed into one
     * char and tested apart.
     */
    public static final char INFO_S_BA = 0x0001;  // 接收{同步码+Lenght固定值}
    public static final char INFO_S_AS = 0x0002;  // 接收{是否是应答包}
    public static final char INFO_S_PS = 0x0004;  // 接收{结果是否是“SUCCESS”}
    public static final char INFO_S_MS = 0x0008;  // 接收{命令字=发送功能命令字}
    public static final char INFO_S_IF = 0x0010;  // 接收{最后一包标示{0:中间包; 1:最后一包}}
    public static final char INFO_S_RFU = 0x8000;  // 保留
    /**
     * Every command word has 0xaa in its low byte and a command number in its high byte, from 0x01
     * up to 0x21. Each method passes the same constant to transceive that it writes into the
     * frame.
     */
    public static final char LSG428_CFG_READ = 0x01aa;           // 读配置
    public static final char LSG428_CFG_WRITE = 0x02aa;          // 写配置
    public static final char LSG428_CFG_LOCK = 0x03aa;          // 锁定配置
    public static final char LSG428_READ_CFG_LOCK = 0x04aa;          // 锁定状态读取
    public static final char LSG428_CFG_RESET = 0x05aa;          // 恢复出厂值
    public static final char LSG428_SYS_RESET = 0x06aa;          // 系统复位
    public static final char LSG428_SYS_UPDATEDEVINFOR = 0x07aa;          // 更新设备信息
    public static final char LSG428_CTRL_GETINFOR = 0x08aa;          // 获取设备信息

    public static final char LSG428_START_BOOT_LOADER = 0x09aa;          // 启动BootLoader

    public static final char LSG428_GET_CURRENT_DATE_TIME = 0x0aaa;          // 获取当前日期和时间
    public static final char LSG428_MODIFY_CURRENT_DATE_TIME = 0x0baa;          // 修改当前日期和时间
    public static final char LSG428_CMD_DIAGNOSIS = 0x0caa;          // 闸机诊断信息
    public static final char LSG428_SINGAL_DOOR_OPERATE = 0x0daa;          // 单个门扇操作
    public static final char LSG428_DOOR_SEARCH = 0x0eaa;          // 开关门搜索
    public static final char LSG428_SAVE_SERACH_DOOR = 0x0faa;          // 开关门搜索数据保存
    public static final char LSG428_INIT_FLOW = 0x10aa;          // 初始化流量
    public static final char LSG428_GET_RECORD = 0x11aa;          // 获取开关存储
    public static final char LSG428_RECORD_CLEAR = 0x12aa;          // 清除事件记录
    public static final char LSG428_GET_SEARCHDOOR_DATA = 0x13aa;          // 获取开关门搜索数据
    public static final char LSG428_TRANSPARENT_SEND = 0x14aa;          // 透传发送
    public static final char LSG428_TRANSPARENT_RCV = 0x15aa;          // 透传接收

    public static final char LSG428_STOPANTITHEFT = 0x16aa;          // 防盗停止
    public static final char LSG428_RESUMETHEFT = 0x17aa;          // 防盗开启
    public static final char LSG428_INITPC = 0x1daa;          // 初始化流量计数
    public static final char LSG428_LAMP = 0x1eaa;          // 灯光测试
    public static final char LSG428_SETOUTPUT = 0x1faa;          // 设置输出口状态
    public static final char LSG428_STARTDETECT = 0x21aa;          // 开始2lGATE防盗检测

    /**
     * Both buffers are shared by every command method. That sharing is why each method holds
     * m_syncLock from the first flush until it has finished reading the reply.
     */
    private BufferPack pbSnd = new BufferPack(512);
    private BufferPack pbRecv = new BufferPack();
    // 0: 网络, 1: HID, 2: 串口
    private int commType = 0;

    public DriverLSGControlCenter()
    {
        // The Open methods call into m_transport, so it has to be set here, before any of them
        // runs.
        m_transport = new LSGControlCenterTransport();

    }

    @Override
    public int OpenNet(String remoteIp, int remotePort) {
        // commType is set before the connect attempt, so RDR_GetCommType reports the chosen link
        // even when connecting fails.
        commType = 0;
        return m_transport.connectNetClent(remoteIp,remotePort);
    }

    @Override
    public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {

        commType = 2;
        return m_transport.connectCom(sPath, m_baud, sFrame, addr);
    }

    @Override
    public int OpenHid(String usbDes) {
        commType = 1;
        return m_transport.connectUsb(usbDes);
    }

    @Override
    public int RDR_GetCommType() {
        // Maps the recorded link: 0 gives TCP, 1 gives HID, and any other value gives COM.
        if (commType == 0)
            return CommTransport.COMMTYPE_TCP;
        if (commType == 1)
            return CommTransport.COMMTYPE_HID;

        return CommTransport.COMMTYPE_COM;
    }

    @Override
    public String GetDeviceName() {

        return "LSGControlCenter";
    }

    @Override
    public int Close() {
        return m_transport.disConnect();
    }

    @Override
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
        // -7 is the code these overrides return for operations this device does not support.
        return -7;
    }

    @Override
    int AirProtocolLayerInit() {
        // Reports success with no device traffic; LowLevelInit below does the same.
        return 0;
    }

    @Override
    int LowLevelInit() {
        return 0;
    }

    @Override
    public int LoadFactoryDefault() {
        return -7;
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
    public int GetReaderInfor(StringBuffer buffer)
    {
        // Array sizes match the reply fields: 3 product-type, 2 version, 2 hardware and 5 serial
        // bytes, 12 in all, which CmdGetDeviceInfor checks for.
        byte[] byVersion = new byte[2];
        byte[] byProductType = new byte[3];
        byte[] bySerialnum = new byte[5];
        byte[] byHardWare = new byte[2];
        int iret = 0;

        iret = CmdGetDeviceInfor(byVersion, byProductType, byHardWare, bySerialnum);
        if (iret != 0)
            return iret;

        // Java formats a negative Byte for %x as its unsigned value, so the bytes 0x01 and 0xA5
        // give "01.a5".
        String strFirmwareVersion
                = String.format("%02x.%02x", byVersion[0], byVersion[1]);
        String strProductType
                = String.format("%02X%02X%02X", byProductType[0], byProductType[1], byProductType[2]);
        String strSerial
                = String.format("%02X%02X%02X%02X%02X", bySerialnum[0], bySerialnum[1], bySerialnum[2], bySerialnum[3], bySerialnum[4]);

        // Hardware bytes are read but left out of the result. A result looks like
        // "01.0a:AABBCC:0102030405". If the device reply lacks bit 0, the arrays stay zero and the
        // result is "00.00:000000:0000000000".
        String strInfo = String.format("%s:%s:%s", strFirmwareVersion, strProductType, strSerial);
        buffer.append(strInfo);

        return iret;
    }
    @Override
    protected byte GetNextSyncCode() {
        // Zero is never handed out. A stored 0 is turned into 1 before use.
        if (m_syncCode == 0)
            m_syncCode = 1;

        byte sc = m_syncCode;
        // The counter wraps through the unsigned byte range. A stored 0xFF is returned and the
        // stored value becomes 0, so the next call returns 1 again.
        m_syncCode = (byte)((m_syncCode + 1) & 0xff);
        return sc;
    }

    private int CmdGetDeviceInfor(byte[] byVersion,
                                  byte[] byProductType,
                                  byte[] byHardWare,
                                  byte[] bySerialnum
    )
    {
        int iret = 0;

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        // Request is sync code, CTRL_GETINFOR and option byte 1. The reply is answered within 5000
        // ms or transceive returns its error.
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_CTRL_GETINFOR);
        pbSnd.WriteData((byte) 1);

        iret = transceive(LSG428_CTRL_GETINFOR, pbSnd, pbRecv, 5000);
        if (iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        // A short reply gives -12, the error this method uses for any reply too short to parse.
        if (pbRecv.readable_length() < 2)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        byte    flag = 0;
        flag = pbRecv.ReadData();
        // Only bit 0 of the flag byte announces the 12 info bytes. Without it the method still
        // returns 0 and leaves the caller's arrays untouched.
        if (((flag) & 0x0001) != 0)
        {
            if (pbRecv.readable_length() < 12)
            {
                iret = -12;
                m_syncLock.unlock();
                return iret;
            }

            // Wire order is product type, version, hardware, serial. This differs from the
            // parameter order.
            pbRecv.ReadData(byProductType, 3);
            pbRecv.ReadData(byVersion, 2);
            pbRecv.ReadData(byHardWare, 2);
            pbRecv.ReadData(bySerialnum, 5);
        }

        iret = 0;

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int GetPassingCounter(long[] inFlow,long[] outFlow) {
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        byte[] dwInFlow = new byte[4];
        byte[] dwOutFlow = new byte[4];

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        // Option 0x01 of GET_RECORD asks for the two flow counters. The reply must be 9 bytes: a
        // flag byte that is read but not checked, then two 4-byte counters.
        pbSnd.WriteData(LSG428_GET_RECORD);
        pbSnd.WriteData((byte)0x01);

        int iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 500);
        if (iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length() < 9)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        byte    flag = 0;
        flag = pbRecv.ReadData();
        pbRecv.ReadData(dwInFlow, 4);
        pbRecv.ReadData(dwOutFlow, 4);

        int[] flowBytes = new int[4];
        // Each signed byte is widened and raised by 256 when negative, so it holds 0..255 before
        // shifting. Without this, sign extension would smear ones over the higher bytes.
        for(int i=0; i<4; i++)
        {
            flowBytes[i] = (int)dwInFlow[i];
            if (flowBytes[i] < 0) flowBytes[i] += 256;
        }
        // Little-endian assembly: bytes 10 27 00 00 give 0x2710, which is 10000.
        inFlow[0]=flowBytes[0] | flowBytes[1] << 8 | flowBytes[2]
                << 16 | flowBytes[3] << 24;

        for(int i=0; i<4; i++)
        {
            flowBytes[i] = (int)dwOutFlow[i];
            if (flowBytes[i] < 0) flowBytes[i] += 256;
        }
        outFlow[0]=flowBytes[0] | flowBytes[1] << 8 | flowBytes[2]
                << 16 | flowBytes[3] << 24;

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int BuffMode_FetchRecords(byte flags)
    {
        int iret = 0;

        m_syncLock.lock();
        // Runs under the lock before anything is sent, ahead of the report callbacks below.
        ClearTDRManager();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_GET_RECORD);
        // flags 1 sends option 0x12, otherwise 0x02. In FetchStoredDataAndAlaramFromGate, 0x02 is
        // the search-events bit and 0x10 the clear-stored-records bit, so flags 1 also asks the
        // device to clear.
        if (flags == 1)
        {
            pbSnd.WriteData((byte)0x12);
        }
        else
        {
            pbSnd.WriteData((byte)0x02);
        }

        iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 5000);
        if (iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        // Reply starts with a flag byte, then an unsigned record count of 0..255.
        if (pbRecv.readable_length() < 2)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        byte flag = 0;
        flag = pbRecv.ReadData();
        int count = pbRecv.ReadData();

        if (count < 0) count += 256;
        for (int i=0;i<count;i++)
        {
            byte    m_recNum = 0;
            byte    m_sid = 0;
            byte    m_dataFlg = 0;
            byte[]  m_time = new byte[7];
            int m_uidlen = 0;
            int m_barcodelen = 0;
            byte    m_direction = 0;
            byte    m_type = 0;
            byte[] uidData = null;
            byte[] barcodeData = null;

            // Each record has at least 9 fixed bytes: station id, 7 time bytes and the data-flag
            // byte.
            if( pbRecv.readable_length() < 9)
            {
                iret = -12;
                m_syncLock.unlock();
                return iret;
            }

            m_sid = pbRecv.ReadData();
            pbRecv.ReadData(m_time, 7);
            m_dataFlg = pbRecv.ReadData();

            // dataFlg layout is event type in bits 4-7, direction in bits 2-3, UID present in bit
            // 0 and barcode present in bit 1. Example: 0x25 gives type 2, direction 1, with a UID.
            m_type = (byte)((m_dataFlg >> 4)&0x0f);
            m_direction = (byte)((m_dataFlg >> 2)&0x03);

            if ((m_dataFlg & 0x01) != 0)
            {
                if (pbRecv.readable_length() < 1)
                {
                    iret = -12;
                    m_syncLock.unlock();
                    return iret;
                }
                // The length byte is made unsigned, 0..255, and checked against the remaining
                // bytes before the UID is read.
                m_uidlen = pbRecv.ReadData();
                if (m_uidlen < 0) m_uidlen += 256;
                if (pbRecv.readable_length() < m_uidlen)
                {
                    iret = -12;
                    m_syncLock.unlock();
                    return iret;
                }
                if (m_uidlen > 0)
                {
                    uidData = new byte[m_uidlen];
                    pbRecv.ReadData(uidData, m_uidlen);
                }
            }


            if ((m_dataFlg & 0x2) != 0)
            {
                if (pbRecv.readable_length() < 1)
                {
                    iret = -12;
                    m_syncLock.unlock();
                    return iret;
                }
                // The barcode follows the UID and uses the same one-byte length and the same
                // bounds check.
                m_barcodelen = pbRecv.ReadData();
                if (m_barcodelen < 0) m_barcodelen += 256;

                if (pbRecv.readable_length() < m_barcodelen)
                {
                    iret = -12;
                    m_syncLock.unlock();
                    return iret;
                }

                if (m_barcodelen > 0)
                {
                    barcodeData = new byte[m_barcodelen];
                    pbRecv.ReadData(barcodeData, m_barcodelen);
                }
            }

            DriverLS405.LSGWarningReport pNewRecord = new DriverLS405.LSGWarningReport();
            if (pNewRecord != null)
            {
                pNewRecord.m_eventType= m_type;
                pNewRecord.m_direction = m_direction;

                // Each time byte is BCD-decoded in place, so 0x59 becomes 59.
                m_time[0] = BCDByteToInt(m_time[0]);
                m_time[1] = BCDByteToInt(m_time[1]);
                m_time[2] = BCDByteToInt(m_time[2]);
                m_time[3] = BCDByteToInt(m_time[3]);
                m_time[4] = BCDByteToInt(m_time[4]);
                m_time[5] = BCDByteToInt(m_time[5]);
                m_time[6] = BCDByteToInt(m_time[6]);

                // Only time bytes 1 to 6 are kept; byte 0 is dropped.
                System.arraycopy(m_time, 1, pNewRecord.m_time, 0, 6);

                // m_rawData layout is type, direction, 6 time bytes, UID length, UID, barcode
                // length, barcode. UID and barcode go only into m_rawData on this path, and m_sid
                // is not set.
                pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
                pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
                pNewRecord.m_rawData.WriteData(pNewRecord.m_time,0,6);
                pNewRecord.m_rawData.WriteData((byte)m_uidlen);
                pNewRecord.m_rawData.WriteData(uidData,0,m_uidlen);
                pNewRecord.m_rawData.WriteData((byte)m_barcodelen);
                pNewRecord.m_rawData.WriteData(barcodeData,0,m_barcodelen);
                // Each record is delivered as soon as it is parsed. A later short record returns
                // -12 after earlier records were already delivered, and OnInventoryFinish is then
                // not called.
                OnInventoryPICCFound(pNewRecord);
            }
        }

        OnInventoryFinish();

        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int ResetPassingCounter(int flag)
    {
        int iret = 0;

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();


        pbSnd.WriteData(m_curSyncCode);
        // Same INIT_FLOW frame that InitPC type 0 builds, with both counters written as 0. The
        // reply body is not read, only the transceive result is returned.
        pbSnd.WriteData(LSG428_INIT_FLOW);
        pbSnd.WriteData(0);
        pbSnd.WriteData(0);

        iret = transceive(LSG428_INIT_FLOW, pbSnd, pbRecv, 500);
        m_syncLock.unlock();
        return iret;

    }

    static byte BCDByteToInt(byte val)
    {
        byte result = 0;
        // Low nibble plus ten times the high nibble: 0x45 gives 5 + 40 = 45. Nibbles above 9 are
        // not rejected, so 0x1A gives 10 + 10 = 20.
        result = (byte)((val) & 0x0f);
        // val >> 4 sign-extends a negative byte, but & 0x0f keeps just the nibble, so 0x99 still
        // gives 9 * 10.
        result += (byte)(((val >> 4) & 0x0f) * 10);
        return result;
    }

    static byte IntToBCDByte(byte val)
    {
        byte result = 0;
        // Tens go to the high nibble and units to the low nibble: 45 gives 0x45. Inputs are meant
        // to be 0..99.
        result = (byte)(((val / 10 << 4) & 0xf0) | (val % 10) & 0x0f);
        return result;
    }

    @Override
    public int SetSysTime(int year, int month, int day, int hour, int min, int sec)
    {
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        // The year is split into century (year / 100) and two-digit year (year % 100), each
        // BCD-encoded as its own byte.
        byte    bcdYear1=IntToBCDByte((byte)(year / 100));
        byte    bcdYear2=IntToBCDByte((byte)(year % 100));
        byte    bcdMonth=IntToBCDByte((byte)month);
        byte    bcdDay=IntToBCDByte((byte)day);
        byte    bcdHour=IntToBCDByte((byte)hour);
        byte    bcdMinute=IntToBCDByte((byte)min);
        byte    bcdSecond=IntToBCDByte((byte)sec);

        m_curSyncCode = GetNextSyncCode();


        // Frame order after the command is century, year, month, day, hour, minute, second. The
        // reply body is not parsed.
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_MODIFY_CURRENT_DATE_TIME);
        pbSnd.WriteData(bcdYear1);
        pbSnd.WriteData(bcdYear2);
        pbSnd.WriteData(bcdMonth);
        pbSnd.WriteData(bcdDay);
        pbSnd.WriteData(bcdHour);
        pbSnd.WriteData(bcdMinute);
        pbSnd.WriteData(bcdSecond);

        int iret = transceive(LSG428_MODIFY_CURRENT_DATE_TIME, pbSnd, pbRecv, 500);
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int GetSysTime(StringBuffer strTime) {
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        // This request carries no option byte. The reply must hold 7 BCD bytes, in the order
        // SetSysTime sends them.
        pbSnd.WriteData(LSG428_GET_CURRENT_DATE_TIME);

        int iret = transceive(LSG428_GET_CURRENT_DATE_TIME, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length() < 7)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }
        byte    byYear2;
        byte    byMonth;
        byte    byDay;
        byte    byHour;
        byte    byMinute;
        byte    bySecond;

        // 年份高位字节不使用，固定按 20xx 输出
        pbRecv.ReadData();
        byYear2 = pbRecv.ReadData();
        byMonth = pbRecv.ReadData();
        byDay = pbRecv.ReadData();
        byHour= pbRecv.ReadData();
        byMinute = pbRecv.ReadData();
        bySecond = pbRecv.ReadData();

        // %02X prints a BCD byte's nibbles as its decimal digits, so no decoding is needed: 0x05
        // prints "05". The text is appended, so the caller's buffer is not cleared first.
        strTime.append( String.format("20%02X-%02X-%02X %02X:%02X:%02X",byYear2,byMonth,byDay,byHour,byMinute,bySecond));
        m_syncLock.unlock();
        return 0;
    }

    @Override
    public int FetchStoredDataAndAlaramFromGate(boolean del, long[] additional, byte gid
            , long[]  pcInTotal,
                                                long[] pcOutTotal,
                                                long[] pcInDay,
                                                long[]  pcOutDay)
    {
        m_syncLock.lock();
        int iret = 0;

        // Only the low five bits of additional[0] count. With none set, nothing is sent and 0 is
        // returned.
        if ((additional[0] & 0x01F) != 0)
        {
            // The sync code is drawn before the flushes here, unlike the other methods, but still
            // under the lock.
            m_curSyncCode = GetNextSyncCode();
            byte action = 0;

            // m_TDRMgr is reinitialised on every fetch. The history and today managers are
            // reinitialised and have DeleteAllReports called only when their data is requested.
            m_TDRMgr.TRCInit();
            // Bit mapping from additional[0] to action: bit0 gives 0x01, bit1 0x04, bit2 0x08,
            // bit3 0x20, bit4 0x40, with 0x02 always set and del adding 0x10. Example: additional
            // 0x11 with del false gives action 0x43.
            action |= 0x02;	// 触发器设置搜索事件

            if ((additional[0] & 0x01) > 0)
            {
                action |= 0x01;	// 设置搜索实时流量
            }

            if ((additional[0] & 0x02) > 0)
            {
                m_TDRHistoryMgr.TRCInit();
                m_TDRHistoryMgr.DeleteAllReports();
                action |= 0x04;	// 设置搜索历史流量
            }

            if ((additional[0] & 0x04) > 0)
            {
                m_TDRTodayMgr.TRCInit();
                m_TDRTodayMgr.DeleteAllReports();
                action |= 0x08;	// 设置搜索当天流量
            }

            if ((additional[0] & 0x08) > 0)
            {
                action |= 0x20;	// 搜索当天开关门报警
            }

            if ((additional[0] & 0x10) > 0)
            {
                action |= 0x40;	// 搜索当前实时状态
            }

            if (del)
            {
                action |= 0x10;	// 清除存储记录
            }

            pbSnd.flush();
            pbRecv.flush();

            pbSnd.WriteData(m_curSyncCode);
            pbSnd.WriteData(LSG428_GET_RECORD);
            pbSnd.WriteData(action);

            // The gate id byte follows the action byte only when the door-alarm search (bit 3) is
            // requested.
            if ((additional[0] & 0x08) > 0)
            {
                pbSnd.WriteData(gid);
            }

            // 10000 ms is the longest timeout in this class. In this method a short reply returns
            // -27 rather than -12.
            iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 10000);
            if (iret != 0)
            {
                m_syncLock.unlock();
                return iret;
            }
            if (pbRecv.readable_length() < 1)
            {
                iret = -27;
                m_syncLock.unlock();
                return iret;
            }
            byte    recvflag = 0;
            // Reply sections follow this flag in a fixed order: 0x01 totals, 0x02 event records,
            // 0x04 history, 0x08 today, 0x10 day counters. Parsing must keep that order.
            recvflag = pbRecv.ReadData();
            if ((recvflag & 0x01) != 0)
            {
                if (pbRecv.readable_length() < 8)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                UINT32 t_inTotal=new UINT32(0);
                UINT32 t_outTotal=new UINT32(0);

                pbRecv.ReadData(t_inTotal);
                pbRecv.ReadData(t_outTotal);
                // Null outputs are allowed, as Alaram passes all four as null. Values go through
                // an int cast before landing in the long slot.
                if (pcInTotal != null)
                    pcInTotal[0]= (int)t_inTotal.getValue();
                if (pcOutTotal != null)
                    pcOutTotal[0]= (int)t_outTotal.getValue();
            }

            if ((recvflag & 0x02) != 0)
            {
                if (pbRecv.readable_length() < 1)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                // The count byte is masked to 0..255. Each event record is parsed like
                // BuffMode_FetchRecords, with the same 9-byte minimum and optional UID and
                // barcode.
                int count = pbRecv.ReadData() & 0xff;

                for (int i = 0; i < count; i++)
                {
                    byte   m_recNum = 0;
                    byte   m_sid = 0;
                    byte  m_dataFlg = 0;
                    byte[]  m_time = new byte[7];
                    int  m_uidlen = 0;
                    int  m_barcodelen = 0;
                    byte  m_direction = 0;
                    byte  m_type = 0;
                    byte[] uidData=null;
                    byte[] barcodeData=null;

                    if (pbRecv.readable_length() < 9)
                    {
                        iret = -27;
                        m_syncLock.unlock();
                        return iret;
                    }
                    m_sid = pbRecv.ReadData();
                    pbRecv.ReadData(m_time,7);
                    m_dataFlg = pbRecv.ReadData();
                    m_type = (byte)((m_dataFlg >> 4) & 0x0F);
                    m_direction = (byte)((m_dataFlg >> 2) & 0x03);

                    if ((m_dataFlg & 0x01) > 0)
                    {
                        if (pbRecv.readable_length() < 1)
                        {
                            iret = -27;
                            m_syncLock.unlock();
                            return iret;
                        }

                        m_uidlen = pbRecv.ReadData() & 0xff;
                        if (m_uidlen > 0)
                            uidData=new byte[m_uidlen];
                        if (pbRecv.readable_length() < m_uidlen)
                        {
                            iret = -27;
                            m_syncLock.unlock();
                            return iret;
                        }

                        if (m_uidlen > 0)
                        {
                            pbRecv.ReadData(uidData,  m_uidlen);
                        }
                    }

                    if ((m_dataFlg & 0x02) > 0)
                    {
                        if (pbRecv.readable_length() < 1)
                        {
                            iret = -27;
                            m_syncLock.unlock();
                            return iret;
                        }

                        m_barcodelen = pbRecv.ReadData() & 0xff;
                        if(m_barcodelen>0)
                            barcodeData=new byte[m_barcodelen];
                        if (pbRecv.readable_length() < m_barcodelen)
                        {
                            iret = -27;
                            m_syncLock.unlock();
                            return iret;
                        }

                        if (m_barcodelen > 0)
                        {
                            pbRecv.ReadData(barcodeData, m_barcodelen);
                        }
                    }


                    DriverLS405.LSGWarningReport pNewRecord = new DriverLS405.LSGWarningReport();
                    if (pNewRecord != null)
                    {
                        pNewRecord.m_direction = m_direction;
                        pNewRecord.m_sid = m_sid;
                        pNewRecord.m_eventType= m_type;

                        m_time[0] = BCDByteToInt(m_time[0]);
                        m_time[1] = BCDByteToInt(m_time[1]);
                        m_time[2] = BCDByteToInt(m_time[2]);
                        m_time[3] = BCDByteToInt(m_time[3]);
                        m_time[4] = BCDByteToInt(m_time[4]);
                        m_time[5] = BCDByteToInt(m_time[5]);
                        m_time[6] = BCDByteToInt(m_time[6]);

                        // Unlike BuffMode_FetchRecords, all 7 decoded time bytes are kept, and
                        // m_sid, m_uid and m_userBank are filled as well as m_rawData.
                        System.arraycopy(m_time,0,pNewRecord.m_time,0,7);

                        pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
                        pNewRecord.m_rawData.WriteData(pNewRecord.m_time,0,7);
                        pNewRecord.m_rawData.WriteData((byte)m_uidlen);
                        if (m_uidlen > 0) {
                            pNewRecord.m_rawData.WriteData(uidData, 0, m_uidlen);
                            pNewRecord.m_uid=new byte[m_uidlen];
                            System.arraycopy(uidData,0,pNewRecord.m_uid,0,m_uidlen);
                        }
                        pNewRecord.m_rawData.WriteData((byte)m_barcodelen);
                        if (m_barcodelen > 0) {
                            pNewRecord.m_rawData.WriteData(barcodeData, 0, m_barcodelen);
                            pNewRecord.m_userBank=new byte[m_barcodelen];
                            System.arraycopy(barcodeData,0,pNewRecord.m_userBank,0,m_barcodelen);
                        }
                        OnInventoryPICCFound(pNewRecord);
                    }
                }
                // Finish is signalled only when the reply carried an event section.
                OnInventoryFinish();
            }

            if ((recvflag & 0x04) > 0)
            {
                if (pbRecv.readable_length() < 1)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                int count = pbRecv.ReadData() & 0xff;
                // History records are a fixed 12 bytes (4 time, 4 in-count, 4 out-count), so one
                // upfront check covers them all: a count of 3 needs 36 bytes.
                if (pbRecv.readable_length() < 12*count)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                for (int i = 0; i < count; i++)
                {
                    byte[]  m_time = new byte[4];
                    UINT32 m_inFlowValue=new UINT32(0);
                    UINT32 m_outFlowValue=new UINT32(0);

                    pbRecv.ReadData(m_time,4);
                    pbRecv.ReadData(m_inFlowValue);
                    pbRecv.ReadData(m_outFlowValue);
                    LSGHistoryReport pNewRecord = new LSGHistoryReport();
                    if (pNewRecord != null)
                    {
                        pNewRecord.m_inFlowCounter = m_inFlowValue.getValue();
                        pNewRecord.m_outFlowCounter = m_outFlowValue.getValue();

                        m_time[0] = BCDByteToInt(m_time[0]);
                        m_time[1] = BCDByteToInt(m_time[1]);
                        m_time[2] = BCDByteToInt(m_time[2]);
                        m_time[3] = BCDByteToInt(m_time[3]);



                        System.arraycopy(m_time,0,pNewRecord.m_time,0,4);
                        pNewRecord.timeLength = 4;
                        // The cursor follows each added report. After the loop it is set back to
                        // the first history record.
                        if (m_TDRHistoryMgr.AddNewReport(pNewRecord, false))
                        {
                            m_TDRHistoryMgr.TRCMoveLast();
                        }
                    }
                }
                m_TDRHistoryMgr.TRCMoveFirst();
            }

            if ((recvflag & 0x08) > 0)
            {
                if (pbRecv.readable_length() < 1)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                int count = pbRecv.ReadData() & 0xff;

                // Today records are also 12 bytes: 7 time bytes, 1 direction byte and a 4-byte
                // flow value.
                if (pbRecv.readable_length() < 12*count)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                for (int i = 0; i < count; i++)
                {
                    byte[]  m_time = new byte[7];
                    byte m_direction = 0;
                    UINT32 m_flowValue=new UINT32(0);

                    pbRecv.ReadData(m_time,7);
                    m_direction = pbRecv.ReadData();
                    pbRecv.ReadData(m_flowValue);

                    LSGTodayReport pNewRecord = new LSGTodayReport();
                    if (pNewRecord != null)
                    {
                        // Wire direction 0 is stored as 0x01 and 1 as 0x02. Any other value is
                        // stored as 0.
                        if (m_direction == 0)
                            pNewRecord.m_direction = 0x01;
                        else if (m_direction == 1)
                            pNewRecord.m_direction = 0x02;
                        else
                            pNewRecord.m_direction = 0;

                        pNewRecord.m_flowValue = m_flowValue.getValue();

                        m_time[0] = BCDByteToInt(m_time[0]);
                        m_time[1] = BCDByteToInt(m_time[1]);
                        m_time[2] = BCDByteToInt(m_time[2]);
                        m_time[3] = BCDByteToInt(m_time[3]);
                        m_time[4] = BCDByteToInt(m_time[4]);
                        m_time[5] = BCDByteToInt(m_time[5]);
                        m_time[6] = BCDByteToInt(m_time[6]);

                        System.arraycopy(m_time,0,pNewRecord.m_time,0,7);
                        pNewRecord.timeLength = 7;

                        // No MoveFirst follows this loop, so the today cursor is left on the last
                        // added record.
                        if (m_TDRTodayMgr.AddNewReport(pNewRecord, false))
                        {
                            m_TDRTodayMgr.TRCMoveLast();
                        }
                    }
                }
            }

            if ((recvflag & 0x10) != 0)
            {
                // Day counters are two 4-byte values, read like the totals and also allowed to
                // have null outputs.
                if (pbRecv.readable_length() < 8)
                {
                    iret = -27;
                    m_syncLock.unlock();
                    return iret;
                }
                UINT32 t_inDay=new UINT32(0);
                UINT32 t_outDay=new UINT32(0);

                pbRecv.ReadData(t_inDay);
                pbRecv.ReadData(t_outDay);
                if (pcInDay != null)
                    pcInDay[0]= (int)t_inDay.getValue();
                if (pcOutDay != null)
                    pcOutDay[0]= (int)t_outDay.getValue();
            }

        }
        m_syncLock.unlock();
        return iret;
    }
    @Override
    public int GetBufRecordCount(byte type)
    {
        int c = 0;
        // type 0 selects m_TDRMgr, 1 m_TDRHistoryMgr and 2 m_TDRTodayMgr. Any other type gives 0.
        switch (type)
        {
            case 0:
                c=m_TDRMgr.GetTagReportCount();
                break;
            case 1:
                c=m_TDRHistoryMgr.GetTagReportCount();
                break;
            case 2:
                c=m_TDRTodayMgr.GetTagReportCount();
                break;
            default:
                break;
        }
        return c;
    }

    @Override
    public Object ReadBufRecord(byte seek, byte type)
    {
        Object h = null;

        // seek: 1 第一条, 2 下一条, 3 最后一条
        switch (type)
        {
            case 0:
                if (seek == 1)
                {
                    m_TDRMgr.TRCMoveFirst();
                    h=m_TDRMgr.TRCGetReport();
                }
                else if (seek == 2)
                {
                    m_TDRMgr.TRCMoveNext();
                    h=m_TDRMgr.TRCGetReport();
                }
                else if (seek == 3)
                {
                    m_TDRMgr.TRCMoveLast();
                    h=m_TDRMgr.TRCGetReport();
                }
                break;
            case 1:
                if (seek == 1)
                {
                    m_TDRHistoryMgr.TRCMoveFirst();
                    h=m_TDRHistoryMgr.TRCGetReport();
                }
                else if (seek == 2)
                {
                    m_TDRHistoryMgr.TRCMoveNext();
                    h=m_TDRHistoryMgr.TRCGetReport();
                }
                else if (seek == 3)
                {
                    m_TDRHistoryMgr.TRCMoveLast();
                    h=m_TDRHistoryMgr.TRCGetReport();
                }
                break;
            case 2:
                if (seek == 1)
                {
                    m_TDRTodayMgr.TRCMoveFirst();
                    h=m_TDRTodayMgr.TRCGetReport();
                }
                else if (seek == 2)
                {
                    m_TDRTodayMgr.TRCMoveNext();
                    h=m_TDRTodayMgr.TRCGetReport();
                }
                else if (seek == 3)
                {
                    m_TDRTodayMgr.TRCMoveLast();
                    h=m_TDRTodayMgr.TRCGetReport();
                }
                break;
            default:
                break;
        }
        return h;
    }

    @Override
    public int ParseAlaramRecord(Object hTagReport,
                                 byte[] sid,
                                 byte[] date,
                                 byte[] eventType,
                                 long[] dFla,
                                 byte[] uid,
                                 long[] uSize,
                                 byte[] user,
                                 long[] userSize)
    {
        // Wrong report type gives -3 before any output is touched.
        if((hTagReport instanceof DriverLS405.LSGWarningReport) == false)
            return -3;

        DriverLS405.LSGWarningReport obj=(DriverLS405.LSGWarningReport)hTagReport;

        // sid is written before the date length check, so a -3 from that check still leaves sid[0]
        // changed.
        sid[0] = obj.m_sid;

        // date must be at least as long as the record's m_time array.
        if(date.length < obj.m_time.length) return -3;

        System.arraycopy(obj.m_time,0,date,0,obj.m_time.length);

        eventType[0] = obj.m_eventType;

        // dFla carries the 2-bit direction in its low bits. 0x04 is added for a UID and 0x08 for
        // user data: direction 1 with both gives 0x0D.
        dFla[0] = obj.m_direction;

        if (obj.m_uid != null)
        {
            // The copy is truncated to the caller's array. uSize is written only when the record
            // has a UID, and userSize likewise only with user data.
            int len = (obj.m_uid.length > uid.length) ? uid.length : obj.m_uid.length;

            byte flag = (byte)dFla[0];
            flag |= 0x04;
            dFla[0] = flag;

            System.arraycopy(obj.m_uid,0,uid,0,len);
            uSize[0] = len;
        }

        if (obj.m_userBank != null)
        {
            byte flag = (byte)dFla[0];
            flag |= 0x08;

            int len = (obj.m_userBank.length > user.length)?user.length:obj.m_userBank.length;
            dFla[0] = flag;

            System.arraycopy(obj.m_userBank,0,user,0,len);
            userSize[0] = len;
        }

        return 0;
    }


    @Override
    public int ParseDayPCRecord(Object hTagReport,
                                byte[] date,
                                long[] inPC,
                                long[] outPC)
    {

        if((hTagReport instanceof LSGHistoryReport) == false)
            return -3;
        // Counters are cast to int before being stored as long.
        LSGHistoryReport p = (LSGHistoryReport)hTagReport;
        inPC[0] = (int)p.m_inFlowCounter;
        outPC[0] = (int)p.m_outFlowCounter;

        // Exactly date.length bytes are copied, so date must not be longer than m_time. History
        // reports carry 4 time bytes.
        System.arraycopy(p.m_time,0,date,0,date.length);

        return 0;
    }


    @Override
    public int ParseRealtimePCRecord(Object hTagReport,
                                     byte[] date,
                                     byte[] dir,
                                     long[] PC)
    {
        if((hTagReport instanceof LSGTodayReport)==false)
            return -3;
        LSGTodayReport p = (LSGTodayReport)hTagReport;

        if (p == null){
            return -3;
        }

        // dir comes from the mapping made during the fetch: 0x01, 0x02, or 0 for an unknown
        // direction.
        dir[0] = p.m_direction;
        PC[0] = p.m_flowValue;

        System.arraycopy(p.m_time,0,date,0,date.length);

        return 0;
    }

    @Override
    public int InitPC(byte type,
                      long pcIn,
                      long pcOut)
    {
        // Type values above 1 are refused before the lock is taken. A negative type passes this
        // test but matches neither branch, so nothing is sent and 0 is returned.
        if (type > 1)
            return -3;
        int iret = 0;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        if (type == 0)
        {
            pbSnd.WriteData(m_curSyncCode);
            pbSnd.WriteData(LSG428_INIT_FLOW);
            // Both counters are written through int casts after the command. Type 0 uses INIT_FLOW
            // and type 1 INITPC with the same layout.
            pbSnd.WriteData((int)pcIn);
            pbSnd.WriteData((int)pcOut);

            iret = transceive(LSG428_INIT_FLOW, pbSnd, pbRecv, 1000);
        }
        else if (type == 1)
        {
            pbSnd.WriteData(m_curSyncCode);
            pbSnd.WriteData(LSG428_INITPC);
            pbSnd.WriteData((int)pcIn);
            pbSnd.WriteData((int)pcOut);

            iret = transceive(LSG428_INITPC, pbSnd, pbRecv, 1000);
        }
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int Alaram()
    {
        long[] addtion=new long[1];
        // Bit 4 of additional maps to action 0x02 | 0x40. With null outputs, only report sections
        // in the reply have any effect.
        addtion[0] =0x10; // 实时数据
        return FetchStoredDataAndAlaramFromGate(false, addtion, (byte)0,null,null,null,null);
    }

    @Override
    public int FetchPCFromGate(byte option,
                               long[]  pcInTotal,
                               long[]  pcOutTotal,
                               long[]  pcInDay,
                               long[]  pcOutDay)
    {
        int iret = 0;
        long[] flag=new long[1];

        // option 1 sends additional 0x01, option 2 sends 0x10, and any other option sends 0x11.
        // Outputs are filled only for the reply sections the gate returns.
        if (option == 1)
        {
            flag[0] =0x01; // 实时流量
            iret = FetchStoredDataAndAlaramFromGate(false, flag, (byte)0,
                    pcInTotal,  pcOutTotal,  pcInDay,  pcOutDay);
        }
        else if (option == 2)
        {
            flag[0]=0x10;  // 当天实时流量
            iret = FetchStoredDataAndAlaramFromGate(false, flag, (byte)0,
                    pcInTotal, pcOutTotal, pcInDay, pcOutDay);
        }
        else
        {
            flag[0]=0x01|0x10;  // 实时流量和当天实时流量
            iret = FetchStoredDataAndAlaramFromGate(false, flag, (byte)0,
                    pcInTotal, pcOutTotal, pcInDay, pcOutDay);
        }
        return iret;
    }

    @Override
    public int ReadCfgBlock(int cfgNo, byte[] cfgdata)
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_CFG_READ);
        // Request is option 1 plus the low byte of cfgNo.
        pbSnd.WriteData((byte)0x01);
        pbSnd.WriteData((byte)(cfgNo&0xff));

        int iret = -1;

        iret = transceive(LSG428_CFG_READ, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length() < 2)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        int     mReaded = 0;
        int     mSize = 0;

        mReaded = pbRecv.ReadData() & 0xff;
        mSize = pbRecv.ReadData() & 0xff;
        // Reply is a block count, a block size, an echoed block number, then count × size bytes.
        // Example: count 2 and size 7 need 15 more bytes. A zero count or size is treated as a
        // short reply.
        if(mReaded == 0 || mSize == 0 || pbRecv.readable_length() < 1 + mReaded * mSize)
        {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }

        byte cfgno=pbRecv.ReadData();

        // The echo is compared as unsigned. A cfgNo above 255 was sent as its low byte, so it can
        // never match and gets -1.
        if(cfgNo != (cfgno & 0xff))
        {
            iret = -1;
            m_syncLock.unlock();
            return iret;
        }

        byte[] t_cfgdata=new byte[mReaded*mSize];
        pbRecv.ReadData(t_cfgdata,mReaded*mSize);
        // The copy is cut to the shorter of the reply data and cfgdata.
        System.arraycopy(t_cfgdata,0,cfgdata,0, t_cfgdata.length>cfgdata.length?cfgdata.length:t_cfgdata.length);
        m_syncLock.unlock();
        return 0;
    }

    @Override
    public int WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask)
    {
        // The device block is a fixed 14 bytes. Shorter input is zero-padded, so nSize 5 leaves
        // bytes 5 to 13 zero.
        byte[] cfgblock = new byte[14];

        int nCopy = 14;
        if (nSize < nCopy)
        {
            nCopy = nSize;
        }
        System.arraycopy(cfgdata,0 ,cfgblock,0,nCopy);
        // mask is narrowed to char, keeping its low 16 bits.
        return WriteCfgBlock(cfgno, cfgblock, (char)mask);
    }

    public int WriteCfgBlock(int cfgNo, byte[] cfgdata, char mask)
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_CFG_WRITE);
        // Option 0x01 with block number, mask and 14 data bytes. cfgdata must therefore hold at
        // least 14 bytes, which WriteConfigBlock guarantees.
        byte opt = 0x01;
        pbSnd.WriteData(opt);
        pbSnd.WriteData((byte)(cfgNo & 0xFF));
        pbSnd.WriteData(mask);
        pbSnd.WriteData(cfgdata,0,14);

        int iret = -1;

        // Only the transceive status matters. The reply body is not read.
        iret = transceive(LSG428_CFG_WRITE, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;

    }

    @Override
    public int SaveConfigBlock(int cfgno)
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_CFG_WRITE);
        // Same CFG_WRITE command but option 0x81, with only the block number and no mask or data.
        byte opt = (byte) 0x81;
        pbSnd.WriteData(opt);
        pbSnd.WriteData((byte)(cfgno&0xff));

        int iret = -1;

        iret = transceive(LSG428_CFG_WRITE, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }
        m_syncLock.unlock();
        return 0;

    }
    @Override
    public int StartDetect(int num)
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_STARTDETECT);
        // num is narrowed to one byte.
        pbSnd.WriteData((byte)num);

        int iret = -1;

        iret = transceive(LSG428_STARTDETECT, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;
    }
    @Override
    public int GetDetectStatus(byte[] Sta)
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        byte action = 0;
        byte action_ex = 0;

        // Action 0x80 with extra byte 0x01 requests the gate detection state through GET_RECORD.
        action |= 0x80;	// 闸门防盗检测
        action_ex |= 0x01;


        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(LSG428_GET_RECORD);
        pbSnd.WriteData(action);
        pbSnd.WriteData(action_ex);

        int iret = -1;

        iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length() < 2)
        {
            m_syncLock.unlock();
            return -12;
        }

        byte    recvflag = 0;
        recvflag = pbRecv.ReadData();

        // The status byte follows the flag only when bit 0x20 is set. Otherwise -27 is returned
        // and Sta is left unchanged.
        if ((recvflag & 0x20) != 0)
        {
            Sta[0] = pbRecv.ReadData();
            m_syncLock.unlock();
            return 0;
        }
        m_syncLock.unlock();
        return -27;

    }
    public int StopRF()
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        byte action = 0;
        byte action_ex = 0;

        action |= 0x80;	// 闸门防盗检测
        action_ex |= 0x01;


        m_curSyncCode = GetNextSyncCode();

        pbSnd.WriteData(m_curSyncCode);
        // Only the sync code and command are sent. The action bytes computed above are not written
        // into this frame.
        pbSnd.WriteData(LSG428_STOPANTITHEFT);

        int iret = -1;

        iret = transceive(LSG428_STOPANTITHEFT, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;
    }
    public int ResumRF()
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode = GetNextSyncCode();


        pbSnd.WriteData(m_curSyncCode);
        // Mirror of StopRF: sync code plus RESUMETHEFT, with no parameters and no reply parsing.
        pbSnd.WriteData(LSG428_RESUMETHEFT);


        int iret = -1;

        iret = transceive(LSG428_RESUMETHEFT, pbSnd, pbRecv, 500);
        if(iret != 0)
        {
            m_syncLock.unlock();
            return iret;
        }

        m_syncLock.unlock();
        return 0;
    }

}
