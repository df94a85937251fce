package com.milerio.reader;

import android.content.Context;

import com.milerio.api.FridgeTag;
import com.milerio.api.ISO14443AInterface;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.l0.L0_RFID;
import com.milerio.spec.ConnectedPICCs;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecList;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagTransc;
import com.milerio.utility.BookCaseTagDataReport;
import com.milerio.utility.TDRManager;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for all reader drivers. A feature a model lacks keeps the default below, which returns a
 * fixed error code (-1, -4, -7 or -8), 0, 1, false or null. Drivers override only what their
 * hardware supports.
 */
public abstract class ADReader {
    public int defaultInventoryTimeout = 20000;
    public int m_LastReaderErrCode = 0;
    public long m_firmVer = 0;
    public long m_productType = 0;
    byte connectMode = 0;
    /**
     * 标识符方法调用是否提前返回的标识:true-提前返回
     */
    public boolean m_trancQuickExit = false;
    SpecInvenParamSet m_DefInvenParams = new SpecInvenParamSet();
    public ReentrantLock m_syncLock = new ReentrantLock();
    public TDRManager m_TDRMgr = new TDRManager();               //实时盘点读取报告管理器
    public TDRManager m_TDRTodayMgr = new TDRManager();          //过货历史读取报告管理器(当日数据)
    public TDRManager m_TDRHistoryMgr = new TDRManager();  //过货历史读取报告管理器（所有数据）
    L0_RFID m_L0RFID = new L0_RFID();
    public long m_lastConnectTagTypeStore = 0;
    //保存已经连接的射频卡
    ConnectedPICCs m_ConnPICCs = new ConnectedPICCs();

    /**
     * Maps a model name or numeric model code to a driver, matched case-sensitively. An unknown or
     * null readerName returns null, so callers must check the result before use.
     */
    public static ADReader create(String readerName, String strType) {
        ADReader m_reader = null;
        // The first matching branch wins. Most models accept both a name and a numeric code.
        if ("RPAN".equals(readerName) || "200001".equals(readerName)) {
            m_reader = new DriverRPAN();
        } else if ("M201".equals(readerName) || "690201".equals(readerName)) {
            m_reader = new DriverM201();
        } else if ("RD5200".equals(readerName) || "680600".equals(readerName)) {
            m_reader = new DriverRD5200();
        } else if ("RD201".equals(readerName) || "680201".equals(readerName)) {
            m_reader = new DriverRD201();
        } else if ("TPAD".equals(readerName)) {
            m_reader = new DriverTpad();
        } else if ("RD5100".equals(readerName)
                || "RD242".equals(readerName)
                || "RD5112".equals(readerName)
                || "680530".equals(readerName)
                || "680242".equals(readerName)
                || "000005".equals(readerName)) {
            // strType is read only for this model group and must be non-null here. Only "NET"
            // selects DriverRD5100Net; any other value gives DriverRD5100.
            if (strType.equals("NET")) {
                m_reader = new DriverRD5100Net();
            } else {
                m_reader = new DriverRD5100();
            }

        } else if ("RL8000".equals(readerName) || "118000".equals(readerName)) {
            m_reader = new DriverRL8000();
        } else if ("UM200".equals(readerName) || "URD5118".equals(readerName) || "691200".equals(readerName)) {
            m_reader = new DriverUM200();
        } else if ("M60".equals(readerName) || "690600".equals(readerName)) {
            m_reader = new DriverM60();
        } else if ("UR-PAN".equals(readerName) || "200002".equals(readerName)) {
            m_reader = new DriverURPAN();
        } else if ("AH2201".equals(readerName) || "699999".equals(readerName)) {
            m_reader = new DriverAH2201();
        } else if ("AH2202".equals(readerName)) {
            m_reader = new DriverAH2202();
        } else if ("AH2206".equals(readerName)) {
            m_reader = new DriverAH2206();
        } else if ("AH2208".equals(readerName)) {
            m_reader = new DriverAH2208();
        } else if ("AH2209".equals(readerName)) {
            m_reader = new DriverAH2209();

        } else if ("LS405".equals(readerName) || "LS406".equals(readerName) || "LSG606".equals(readerName) || "474026".equals(readerName) || "120001".equals(readerName)) {
            m_reader = new DriverLS405();
        } else if ("G302".equals(readerName) || "685422".equals(readerName)) {
            m_reader = new DriverG302();
        } else if ("RD5100F".equals(readerName)) {
            m_reader = new DriverRD5100F();
        } else if ("LSGControlCenter".equals(readerName) || "LSG428 Control Center".equals(readerName) ||
                "LSG618 Control Center".equals(readerName) || "474028".equals(readerName) || "474031".equals(readerName)) {
            m_reader = new DriverLSGControlCenter();
            /** QB通道
             *
             */
        } else if ("QBChannel".equals(readerName) || "QB Channel".equals(readerName) || "900025".equals(readerName)) {
            m_reader = new DriverQBChannel();
        } else if ("K71V1".equals(readerName)) {
            m_reader = new DriverK71V1();
        } else if ("HDT01".equals(readerName)) {
            m_reader = new DrvierHDT01();
        } else if ("HDT01UHF".equals(readerName)) {
            m_reader = new DrvierHDT01UHF();
        }
        return m_reader;
    }

    /**
     * Runs on garbage collection, so Close must cope with a reader that was already closed or
     * never opened. Its return code is ignored. If Close throws, super.finalize is skipped and the
     * exception propagates.
     */
    @Override
    //析构函数，会首先调用Close
    protected void finalize() throws Throwable {
        try {
            this.Close();
            super.finalize();
        } catch (Throwable throwable) {
            throw throwable;
        }
    }



    public abstract int RDR_GetCommType();

    public abstract String GetDeviceName();

    /**
     * Also called from finalize.
     */
    public abstract int Close();

    /**
     * Each transport opener returns -1 unless a driver supports that link type.
     */
    public int OpenBlueTooth(String addr) {
        return -1;
    }

    public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
        return -1;
    }

    public int OpenNet(String remoteIp, int remotePort) {
        return -1;
    }

    public int OpenHid(String usbDes) {
        return -1;
    }
    public int OpenZTEK(int port,int baud,String frame,byte addr) {
        return -1;
    }
    /**
     * Null means this reader cannot create bus nodes.
     */
    public ADReader CreateRS485Node(byte busAddr) {
        return null;
    }

    /**
     * 清空实时盘点标签列表
     */
    public void ClearTDRManager() {
        // Clears only when reports exist; an empty manager is left untouched.
        if (m_TDRMgr.GetTagReportCount() > 0)
            m_TDRMgr.DeleteAllReports();
    }

    public void OnInventoryFinish() {
        // Rewinds the report cursor, so reading with seek 0 after an inventory starts at the first
        // tag.
        m_TDRMgr.TRCMoveFirst();
    }

    public int GetTagReportCount() {
        return m_TDRMgr.GetTagReportCount();
    }

    public abstract int GetReaderInfor(StringBuffer sInfor);

    public abstract int PICC_Inventory(byte invenTimes, byte[] specUiDs, int uidFilterCount, SpecInvenParamSet invenParamSpecList);

    /**
     * 盘点过程中发现标签后的回调处理
     *
     * @param pTDR 卡号信息报告
     */
    public void OnInventoryPICCFound(TagDataReport pTDR) {
        // Every found tag goes to m_TDRMgr, the same list that GetTagDataReport walks.
        m_TDRMgr.AddNewReport(pTDR, false);
    }

    /**
     * seek 0 reads at the current cursor. 1 moves to the first report, 2 to the next and 3 to the
     * last, then reads. Any other value leaves the cursor alone and returns null. All callers
     * share one cursor, so interleaved reads move each other's position.
     */
    public TagDataReport GetTagDataReport(byte seek) {
        TagDataReport p = null;
        switch (seek) {
            case 0:
                p = m_TDRMgr.TRCGetReport();
                break;
            case 1:
                m_TDRMgr.TRCMoveFirst();
                p = m_TDRMgr.TRCGetReport();
                break;
            case 2:
                m_TDRMgr.TRCMoveNext();
                p = m_TDRMgr.TRCGetReport();
                break;
            case 3:
                m_TDRMgr.TRCMoveLast();
                p = m_TDRMgr.TRCGetReport();
                break;
            default:
                break;
        }
        return p;
    }

    abstract int AirProtocolLayerInit();

    abstract int LowLevelInit();

    /**
     * 格式化读卡器。
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int Init() {
        // AirProtocolLayerInit always runs first. LowLevelInit is skipped once the first step
        // returns a nonzero code, and that code is returned unchanged.
        int iret;
        iret = AirProtocolLayerInit();
        if (iret != 0) {
            return iret;
        }

        iret = this.LowLevelInit();
        if (iret != 0) {
            return iret;
        }

        return 0;
    }

    /**
     * 打开RFTransmitter接口。
     *
     * @param mAntId: 天线编号
     * @return see 'GlobalDefine' for error code defination
     */
    public int OpenRFTransmitter(byte mAntId) {
        // Returns -8 by default; drivers with RF control override these.
        return -8;
    }

    public int OpenRFTransmitter() {
        return -8;
    }

    public int CloseRFTransmitter() {
        return -8;
    }

    public int RFTransmitterOperate(byte opt, byte ant) {
        return -8;
    }

    /**
     * 写配置信息块
     *
     * @param cfgno   配置信息块编号
     * @param cfgdata 配置信息块数据
     * @param nSize   配置信息块数据长度
     * @param mask    屏蔽位
     * @return see 'GlobalDefine' for error code defination
     */
    public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
        return -8;
    }

    public int SaveConfigBlock(int cfgno) {
        return -8;
    }

    public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {

        return -8;
    }

    /**
     * Plugging Reader.
     * Fetch Today pPassing data.
     *
     * @param nFlag: none
     * @param nAddr: Specify 485 slave address
     * @return see 'GlobalDefine' for error code defination
     */
    public int FetchTodayPassingData(byte nFlag, byte nAddr) {
        return -8;
    }

    /**
     * Plugging Reader.
     * Fetch history pPassing data.
     *
     * @param nFlag: none
     * @param nAddr: Specify 485 slave address
     * @return see 'GlobalDefine' for error code defination
     */
    public int FetchHistoryPassingData(byte nFlag, byte nAddr) {
        return -8;
    }

    /**
     * Same seek rules as GetTagDataReport, applied to the today manager and its own cursor. The
     * Object returned is a TagDataReport or null.
     */
    public Object GetTodayPassingReport(byte seek) {
        TagDataReport p = null;
        switch (seek) {
            case 0:
                p = m_TDRTodayMgr.TRCGetReport();
                break;
            case 1:
                m_TDRTodayMgr.TRCMoveFirst();
                p = m_TDRTodayMgr.TRCGetReport();
                break;
            case 2:
                m_TDRTodayMgr.TRCMoveNext();
                p = m_TDRTodayMgr.TRCGetReport();
                break;
            case 3:
                m_TDRTodayMgr.TRCMoveLast();
                p = m_TDRTodayMgr.TRCGetReport();
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Same seek rules, applied to the history manager and its separate cursor.
     */
    public Object GetHistoryPassingReport(byte seek) {
        TagDataReport p = null;
        switch (seek) {
            case 0:
                p = m_TDRHistoryMgr.TRCGetReport();
                break;
            case 1:
                m_TDRHistoryMgr.TRCMoveFirst();
                p = m_TDRHistoryMgr.TRCGetReport();
                break;
            case 2:
                m_TDRHistoryMgr.TRCMoveNext();
                p = m_TDRHistoryMgr.TRCGetReport();
                break;
            case 3:
                m_TDRHistoryMgr.TRCMoveLast();
                p = m_TDRHistoryMgr.TRCGetReport();
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Static, so a driver can only hide it. A call made through ADReader always returns -8.
     */
    public static int ParseTodayPassingReport(Object hReport, Byte mDirection, Integer mPassingValue, byte[] mTime) {
        return -8;
    }

    public static int ParseHistoryPassingReport(Object hReport, Integer mInValue, Integer mOutValue, byte[] mDate) {
        return -8;
    }

    /**
     * It's valid for Uhf reader.
     * Controls the power of antenna (antenna0).
     *
     * @param index: 功率参数
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetRFPower(byte index) {
        return -8;
    }

    /**
     * It's valid for Uhf reader.
     * Get power of antenna(antenna0).
     *
     * @param index:引用参数，接受功率值
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetRFPower(Byte index) {
        return -8;
    }

    public int GetRFPower(byte[] index) {
        return -8;
    }

    public abstract int LoadFactoryDefault();

    /**
     * Connect air protocol layer by specified connect parameters.
     * If connect successfully, then get tag report info.
     *
     * @param pConnPara:Specify air protocol layer which you want to connect.
     * @param hTagReply:Pointer that return tag report info.
     * @return see 'GlobalDefine' for error code defination
     */
    public abstract int PICC_Connect(SpecConnectParams pConnPara, TagOperateHandle hTagReply);

    /**
     * A null handle is a successful no-op. When Unregister gives null, -7 is returned and
     * Disconnect is not called. Disconnect's result is not checked, so 0 follows once Unregister
     * has succeeded.
     */
    public int PICC_DisConnect(L0_PICC_HANDLE h) {
        //判断参数是否有效
        if (h == null) return 0;
        L0_PICC_HANDLE pL0 = m_ConnPICCs.Unregister(h);
        if (pL0 == null) return -7;

        if (h.m_picc != null) {
            ((L0_PICC) h.m_picc).Disconnect(h);
        }
        return 0;
    }


    public abstract int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess paramList);


    /**
     * Check reader online status.
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public abstract int OnlineCheck();

    /**
     * Get last reader error code.
     *
     * @return last reader error code
     */
    public int GetLastReaderErrCode() {
        // Returns the last code stored through SetLastReaderErrCode, or 0 if none has been stored.
        return m_LastReaderErrCode;
    }

    /**
     * The three overloads differ only in how the time is handed back; all return -8 here.
     */
    public int GetOverflowTime(Integer mTime) {
        return -8;
    }

    public int GetOverflowTime(int[] mTime) {
        return -8;
    }

    public int GetOverflowTime(long[] mTime) {
        return -8;
    }

    /**
     * Controls the delay time of WG Out or alarm buzzer.
     *
     * @param mTime: 延时时间
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetOverflowTime(int mTime) {
        return -8;
    }

    /**
     * Get air interface antennas count.
     *
     * @return antennas count.
     */
    public int GetAntennaInterfaceCount() {
        // One antenna unless a driver reports more.
        return 1;
    }

    /**
     * Select antenna for tag access.
     * For Uhf Reader .
     *
     * @param AntennaID: 天线编号
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetAcessAntenna(int AntennaID) {
        // Antenna selection returns -7 for readers without it.
        return -7;
    }

    /**
     * Select antennas for tag access.
     * For Uhf Reader .
     *
     * @param antennas:指定天线列表
     * @param nSize:指定antennas列表中的天线数目
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetMultiAccessAntennas(byte[] antennas, int nSize) {
        return -7;
    }

    /**
     * Determines whether the reader supports a specific protocol layer.
     *
     * @param aipId: Specify air protocol layer to query.
     * @return true if protocol is supported, false if not.
     */
    public boolean IsAirProtocolSupport(long aipId) {
        // True only if a layer with this id is registered in m_L0RFID. The answer depends on
        // registrations made before the call.
        return m_L0RFID.GetAPL(aipId) != null;

    }

    /**
     * Package-private, so only drivers in this package can set the code that GetLastReaderErrCode
     * reports.
     */
    void SetLastReaderErrCode(int error) {
        m_LastReaderErrCode = error;
    }

    /**
     * Get device counter.
     *
     * @param inFlow:入流量
     * @param outFlow:出流量
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetPassingCounter(long[] inFlow, long[] outFlow) {
        return -7;
    }

    public int FridgeInventory(byte mode, byte mask) {
        return -7;
    }

    public int FridgeDownloadTag(byte type, List<FridgeTag> reports) {
        return -7;
    }

    public int ResetPassingCounter(int flag) {
        return -7;
    }

    public int GetSysTime(StringBuffer strTime) {
        return -7;
    }

    public int SetSysTime(int year, int month, int day, int hour, int min, int sec) {
        return -7;
    }

    public int ReverseInOutDirection() {
        return -7;
    }

    /**
     * Plugging Reader.
     * Get rec file.
     *
     * @param flags:参考GlobalDefine中关于出入流量记录相关标致的定义
     * @return see 'GlobalDefine' for error code defination
     */
    public int BuffMode_FetchRecords(byte flags) {
        return -7;
    }

    /**
     * Set output format parameters of access reports.
     *
     * @param outRecords: 配置 出流量 以及入流量记录格式
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetOutput(SpecOutputSet outRecords) {
        return -7;
    }

    public int GetOutputName(byte idx, StringBuffer strTime) {
        return -7;
    }

    public int GetOutputCount() {
        return -7;
    }

    /**
     * Selected keyType forAuthentication purpose.
     *
     * @param keyType: key type.
     * @return see 'GlobalDefine' for error code defination
     */
    public int SelectAuthKey(byte keyType) {
        return -4;
    }

    /**
     * Plugging Reader.
     * Empty the RAM file.
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int EmptyRAMRecord() {
        return -4;
    }

    /**
     * Plugging reader.
     * Empty the flash file.
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int BuffMode_FlashEmpty() {
        return -4;
    }

    public int Login(byte[] pwd) {
        return -4;
    }

    public int EnablePasswordLogin(byte[] pwd, boolean enable) {
        return -4;
    }

    public int UpdateLoginPassword(byte[] pwd, byte[] newPwd) {
        return -4;
    }

    public int DetectTags(int[] ant, byte[][] uid, boolean[] ret) {
        return -4;
    }

    public int DetectNoise(int[] voltage, int[] bufSize) {
        return -4;
    }

    public int GetNoiseLevel(byte AntennaID, int[] min, int[] avg, int[] max) {
        return -4;
    }

    public boolean IsSupportNoiseDetect() {
        return false;
    }

    public int DetectAntennaCount(int[] mCount) {
        return -4;
    }

    public int DetectAntenna(byte option, int AntennaCount, byte[] AntennaID, byte[] rst, byte[] sta, int[] imp, int[] swr) {
        return -4;
    }

    /**
     * Send transparent data to tag.
     *
     * @param hPICC:Specified tag for access.
     * @param rdrPCTReq:Transparent transceive param set.
     * @return see 'GlobalDefine' for error code defination
     */
    public int PICC_Transceive(L0_PICC_HANDLE hPICC, SpecTagTransc rdrPCTReq) {
        return -4;
    }

    public int FetchStoredDataAndAlaramFromGate(boolean del, long[] additional, byte gid, long[] pcInTotal, long[] pcOutTotal, long[] pcInDay, long[] pcOutDay) {
        return -4;
    }

    /**
     * Returns 0, not an error code, so callers simply see no buffered records.
     */
    public int GetBufRecordCount(byte type) {
        return 0;
    }

    /**
     * Null for every seek value unless a driver overrides it.
     */
    public Object ReadBufRecord(byte seek, byte type) {
        return null;
    }

    public int ParseAlaramRecord(Object hTagReport, byte[] sid, byte[] date, byte[] eventType, long[] dFla, byte[] uid, long[] uSize, byte[] user, long[] userSize) {
        return -4;
    }

    public int ParseDayPCRecord(Object hTagReport, byte[] date, long[] inPC, long[] outPC) {
        return -4;
    }

    public int ParseRealtimePCRecord(Object hTagReport, byte[] date, byte[] dir, long[] PC) {
        return -4;
    }

    public int InitPC(byte type, long pcTotal, long pcDay) {
        return -4;
    }

    public int Alaram() {
        return -4;
    }

    public int FetchPCFromGate(byte option, long[] pcInTotal, long[] pcOutTotal, long[] pcInDay, long[] pcOutDay) {
        return -4;
    }

    public int EnableEASAlarm(boolean enable) {
        return -4;
    }

    public int EnableAFIAlarm(boolean enable, int index) {
        return -4;
    }

    public int EnableDSFIDAlarm(boolean enable, int index) {
        return -4;
    }

    public int SetReadPower(int index) {
        return -4;
    }

    public int GetReadPower(Integer index) {
        return -4;
    }

    public int SetWritePower(int index) {
        return -4;
    }

    public int GetWritePower(Integer index) {
        return -4;
    }

    /**
     * Set read power for antenna.
     *
     * @param ant: 天线编号
     * @param index: 功率
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetReadPower(int ant, int index) {
        return -4;
    }

    /**
     * Get read power for antenna.
     *
     * @param ant:天线编号
     * @param index:引用参数，接受功率值
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetReadPower(int ant, Integer index) {
        return -4;
    }

    /**
     * Set write power.
     *
     * @param ant: 天线编号
     * @param index: 功率
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetWritePower(int ant, int index) {
        return -4;
    }

    /**
     * Get write power.
     *
     * @param ant: 天线编号
     * @param index:引用参数，接受功率值
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetWritePower(int ant, Integer index) {
        return -4;
    }

    /**
     * Determines when reader close RF if no demands from spaning.
     *
     * @param enable: 是否启用空闲时关闭RF
     * @return see 'GlobalDefine' for error code defination
     */
    public int IdleTimeCloseRF(boolean enable) {
        return -4;
    }

    /**
     * For getting scanning key state.
     *
     * @param flag:接收当前扫描键的状态
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetScanKeyState(byte[] flag) {

        return -4;
    }

    /**
     * 是否允许低功耗使能。
     *
     * @param flag 低功耗参数
     * @return see 'GlobalDefine' for error code defination
     */
    public int LowPowerConsumption(byte[] flag) {
        return -4;
    }

    public int GetDeviceStatus(byte[] deviceMode, byte[] tagType) {
        return -4;
    }

    public int ParseUHFRecord(byte[] flag, byte[] pDatas, long[] pDatasLen) {
        return -4;
    }

    public int ParseHFRecord(byte[] pDatas, long[] pDatasLen) {
        return -4;
    }

    public int registerKeyScanBrodcast(Context ctx) {
        return -4;
    }

    /**
     * Register Barcode scan event
     * For K71V1 reader
     *
     * @param barcodeScanEvent
     * @return see 'GlobalDefine' for error code defination
     */
    public int registerBarcodeScanBrodcast(Context ctx, DriverK71V1.BarcodeScanEvent barcodeScanEvent) {
        return -4;
    }

    /**
     * Setting module as host mode.
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetHostMode() {
        return -4;
    }

    /**
     * Setting module as active mode.
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int SetActiveMode() {
        return -4;
    }

    /**
     * This method reserves
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int DiagnosisReader(byte mode, long[] val) {
        return -4;
    }

    /**
     * Start scanning with active mode.
     *
     * @param event: Callback method for notifying UHF tag info.
     * @return see 'GlobalDefine' for error code defination
     */
    public int StartActiveScan(DrvierHDT01UHF.NotifyRecordScanEvent event) {
        return -4;
    }

    /**
     * Stop scanning or reading with active mode.
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int StopActiveScan() {
        return -4;
    }

    /**
     * Get current scan mode whitch reader, host or active.
     *
     * @param scanMode: 接受当前模式
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetScanMode(byte[] scanMode) {
        return -4;
    }

    /**
     * 排序 EP15693TDR类型列表
     *
     * @param ant        使用多天线中的某一天线执行重定位及排序
     * @param uidlist    指定需要重定位的UID列表
     * @param reportList 重定位及排序后的列表
     * @return 错误码
     */
    public int Reloadcation(byte[] ant, List<byte[]> uidlist, List<ISO15693TagDataReport> reportList) {
        return -4;
    }

    /**
     * 对复合天线中的每一个卡座的标签列表进行编号及排序
     *
     * @param spec_arg
     * @return
     */
    public int RelocateTags(Object spec_arg) {
        return -4;
    }

    /**
     * Maps a case number to its bound antenna numbers. The lookups below read each list directly,
     * so a null list value makes them throw.
     */
    public HashMap<Integer, List<Integer>> caseBindAnts = new HashMap<Integer, List<Integer>>();

    /**
     * 将一个编号与复合天线的卡座进行绑定
     *
     * @param caseNo 卡座号
     * @param ant    绑定天线号
     * @return 异常码
     */
    public int BindCaseWithAntenna(int caseNo, byte[] ant) {
        return -4;
    }

    /**
     * 通过天线号获取卡座的编号
     *
     * @param ant 天线号
     * @return 卡座号（-1为无效卡座号）
     */
    public int GetCaseNoByAnt(byte ant) {
        // HashMap order is unspecified. If one antenna is bound to several cases, which case
        // number comes back is not fixed. Returns -1 when no case holds the antenna.
        Integer c;
        Set<Integer> set = caseBindAnts.keySet();
        Iterator<Integer> iter = set.iterator();
        while (iter.hasNext()) {
            c = iter.next();
            List<Integer> value = caseBindAnts.get(c);
            for (Integer t_ant : value) {
                // ant is signed: a byte of 0x80 widens to -128, so it matches a stored -128, not
                // 128.
                if (t_ant == (int) ant) {
                    return c;
                }
            }
        }
        return -1;
    }

    /**
     * 获取指定卡座索引下的所有绑定天线号
     *
     * @param caseno 卡座编号
     * @return 绑定的天线列表
     */
    public byte[] GetAntennaByCaseNo(int caseno) {
        Integer c;
        Set<Integer> set = caseBindAnts.keySet();
        List<Integer> ants = new ArrayList<Integer>();
        Iterator<Integer> iter = set.iterator();
        while (iter.hasNext()) {
            c = iter.next();
            List<Integer> value = caseBindAnts.get(c);
            // Same result as a direct lookup of caseno; the break stops at the single matching
            // key.
            if (c.intValue() == caseno) {
                ants.addAll(value);
                break;
            }
        }
        // Null both for an unknown case and for a case bound to an empty list.
        if (ants.size() == 0) return null;
        byte[] ret = new byte[ants.size()];
        for (int i = 0; i < ants.size(); i++) {
            // byteValue keeps the low eight bits, e.g. 300 becomes 44 and 200 becomes -56.
            ret[i] = ants.get(i).byteValue();
        }
        // Sorted as signed bytes, e.g. bound antennas 3, 1, 200 come back as -56, 1, 3.
        Arrays.sort(ret);
        return ret;
    }

    /**
     * 获取所有的绑定卡座天线
     *
     * @return
     */
    public byte[] GetAllBindCaseAntenna() {
        // Collects the antennas of every case, sorted as signed bytes. Returns an empty array,
        // never null, when nothing is bound. An antenna bound to two cases appears twice.
        Integer c;
        Set<Integer> set = caseBindAnts.keySet();
        List<Integer> ants = new ArrayList<Integer>();
        Iterator<Integer> iter = set.iterator();
        while (iter.hasNext()) {
            c = iter.next();
            List<Integer> value = caseBindAnts.get(c);
            ants.addAll(value);
        }
        byte[] ret = new byte[ants.size()];
        for (int i = 0; i < ants.size(); i++) {
            ret[i] = ants.get(i).byteValue();
        }
        Arrays.sort(ret);
        return ret;
    }

    /**
     * 初始化书架模式的图书信息
     *
     * @return
     */
    public int InitShelf() {
        return -4;
    }

    /**
     * Insertion-ordered, so iteration follows the order in which entries were added.
     */
    public LinkedHashMap<String, BookCaseTagDataReport> initShelfBookList = new LinkedHashMap<String, BookCaseTagDataReport>();

    /**
     * ISO15693 Tag加密操作函数
     *
     * @param Mode              0：使用ISO15693 Tag标签原始指令格式。此时reqData数据与Tag标签通信具体请求数据完全一致；
     *                          1：使用经过加密后的Tag指令格式
     * @param isTxCRC           指定发送的数据是否包含CRC校验
     * @param isRxCRC           指定接收的数据中是否包含CRC校验数据
     * @param reqData           请求数据首地址
     * @param reqlen            请求数据长度
     * @param nBytestTagWillRet 指定当Tag返回的数据时，要接收的数据长度（字节为单位）
     * @param pRxBuff           接收数据缓冲区
     * @param nSize             缓冲区可用长度，函数返回时为返回数据长度
     * @param time              指定等待Tag返回值数据时的超时时间（单位为毫秒）
     * @return see 'GlobalDefine' for error code defination
     */
    public int ISO15693TransparentTransceive(byte Mode,
                                             byte isTxCRC,
                                             byte isRxCRC,
                                             byte[] reqData,
                                             long reqlen,
                                             long nBytestTagWillRet,
                                             byte[] pRxBuff,
                                             long[] nSize,
                                             long time) {
        return -4;
    }

    /**
     * ISO14443A Tag加密操作函数
     *
     * @param Mode              0：使用ISO14443A Tag标签原始指令格式。此时reqData数据与Tag标签通信具体请求数据完全一致；
     *                          1：使用经过加密后的Tag指令格式
     * @param isTxCRC           指定发送的数据是否包含CRC校验
     * @param isRxCRC           指定接收的数据中是否包含CRC校验数据
     * @param reqData           请求数据首地址
     * @param reqlen            请求数据长度
     * @param nBytestTagWillRet 指定当Tag返回的数据时，要接收的数据长度（字节为单位）
     * @param pRxBuff           接收数据缓冲区
     * @param nSize             缓冲区可用长度，函数返回时为返回数据长度
     * @param time              指定等待Tag返回值数据时的超时时间（单位为毫秒）
     * @return see 'GlobalDefine' for error code defination
     */
    public int ISO14443Ap3__TransparentTransceive(byte Mode,
                                                  byte isTxCRC,
                                                  byte isRxCRC,
                                                  byte[] reqData,
                                                  long reqlen,
                                                  long nBytestTagWillRet,
                                                  byte[] pRxBuff,
                                                  long[] nSize,
                                                  long time) {
        return -4;
    }

    /**
     * 模拟实现高频天线检测，或者称为TAG渐进性识别
     *
     * @param num 系统需要完成的盘点次数
     * @return see 'GlobalDefine' for error code defination
     */
    public int StartDetect(int num) {

        return -4;
    }

    /**
     * 获取天线检测状态
     *
     * @param Sta 接收盘点状态
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetDetectStatus(byte[] Sta) {
        return -4;
    }

    /**
     * 反转进出方向
     *
     * @param enable true表示反转；false表示不反转
     * @return see 'GlobalDefine' for error code defination
     */
    public int ReverseInOutDirection(boolean enable) {
        return -4;
    }

    /**
     * 控制模块内部的红外是否处于激活状态。
     *
     * @param enable 红外控制开关
     * @return see 'GlobalDefine' for error code defination
     */
    public int ControlIR(boolean enable) {
        return -4;
    }

    /**
     * 获取卡片内的相关信息，如ATS、SAK、UID等
     *
     * @param hTag    指定的标签
     * @param infType 获取的TAG具体的信息内容
     * @param Buff    接收infType信息的缓冲区
     * @param nSize   Buff缓冲区可用空间，当函数返回时将返回信息长度
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetConnectedTagInfo(ISO14443AInterface hTag, byte infType, byte[] Buff, long[] nSize) {
        return -4;
    }

    /**
     * 检验一批卡片是否在读写器有效识别范围内
     *
     * @param tags 要匹配的标签集合
     * @return see 'GlobalDefine' for error code defination
     */
    public int PICC_CheckTagExist(SpecList tags) {
        return -4;
    }

    public int PICC_MutipleTagAccess(SpecMultipleAccessTagSet pSet) {
        return -4;
    }

    /**
     * 通过模块获取内部红外线的计数
     *
     * @param sid           红外编号
     * @param ir_tri_cnt    触发计数
     * @param ir_grand_tmie 接收计数
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetInfraredCounter(byte sid, long ir_tri_cnt[], long ir_grand_tmie[]) {
        return -4;
    }

    /**
     * 通过模块获取内部红外线的触发状况
     *
     * @param ir_tri_cnt     接收红外状态
     * @param ir_grand_tmie  接收红外遮挡掩码
     * @return see 'GlobalDefine' for error code defination
     */
    public int GetInfraredStatus(byte ir_tri_cnt[], byte ir_grand_tmie[]) {
        return -4;
    }

    /**
     * 初始化QB通道模块
     *
     * @param b_eas             是否使用EAS
     * @param b_afi             是否使用AFI
     * @param afi_return        归还AFI值
     * @param rf_multiple_quarter_watt  射频功率
     * @param rf_freq_level 频率偏移量
     * @return see 'GlobalDefine' for error code defination
     */
    public int QB_CHANNEL_Init(byte exit_start_flag,char db_off, byte db_num, boolean b_eas, boolean b_afi, byte afi_return, byte afi_borrow, byte rf_multiple_quarter_watt, byte rf_freq_level) {
        return -4;
    }

    /**
     * 开始读取记录
     *
     * @param dir 方向
     * @return see 'GlobalDefine' for error code defination
     */
    public int QB_CHANNEL_ReadBegin(byte dir) {
        return -4;
    }

    /**
     * 停止读取记录
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int QB_CHANNEL_ReadEnd() {
        return -4;
    }

    /**
     * 读取最近成功返回的卡片记录
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int QB_CHANNEL_GetData(boolean del) {
        return -4;
    }

    /**
     * 获取记录的数目
     *
     * @return 记录数
     */
    public int QB_CHANNEL_GetBufRecordCount() {
        // Returns 0, so a reader without this channel reports an empty buffer rather than an
        // error.
        return 0;
    }

    /**
     * 返回记录
     *
     * @param seek
     * @return
     */
    public Object QB_CHANNEL_ReadBufRecord(byte seek) {
        return null;
    }

    /**
     * 解析并得到基本的UID，USER内存的信息，以及用于管理这卡的附加信息
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int QB_CHANNEL_ParseGettedData(Object hTagReport, byte sid[], byte date[], byte EventType[], long dsfid_or_afi[], byte uid[], long uid_size[], byte user[], long user_size[]) {
        return -4;
    }

    /**
     * 解析并得到基本的UID，USER内存的信息
     *
     * @return see 'GlobalDefine' for error code defination
     */
    public int QB_CHANNEL_ParseGettedData(Object hTagReport, byte uid[], long uid_size[], byte user[], long user_size[]) {
        // The short overload omits sid, date, event type and the DSFID or AFI value.
        return -4;
    }
}
