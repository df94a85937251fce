/*
 * Wraps one ADReader driver in a flat API of integer return codes. RDR_Open parses a connection
 * string, creates the driver for the reader type and transport, initializes it, opens the link and
 * polls OnlineCheck before marking the instance open. Many instance methods then forward to
 * m_reader after a null check, and many out-parameter calls come in pairs: one fills boxed holders
 * through NdkSupport, the other fills single-element arrays. Static helpers list Bluetooth, USB
 * and serial devices and build spec objects that callers pass back as opaque Object handles. Two
 * composite flows sit on top of inventory: RDR_TagInventoryReloaction settles tags seen by several
 * antennas onto one antenna, and the UHFBookcase methods record a baseline of shelf EPCs and later
 * sort a fresh inventory against it by RSSI thresholds.
 */
package com.milerio.api;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.pda.serialport.SerialPort;

import com.milerio.reader.ADReader;
import com.milerio.reader.DriverK71V1;
import com.milerio.reader.DriverRPAN;
import com.milerio.reader.DrvierHDT01UHF;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.ISO18000p6CTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecCheckExistTag;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecList;
import com.milerio.spec.SpecMultipleAccessTag;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.NdkSupport;
import com.milerio.transport.SerialPortFinder;
import com.milerio.transport.Transport_Hid;
import com.milerio.transport.Transport_Ztek;
import com.milerio.utility.BookCaseTagDataReport;
import com.milerio.utility.TDRManager;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;
import com.milerio.utility.reloadcationGroupSet;
import com.selderix.hf.HfSwitchLib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * One instance drives one reader link; nodes on a shared RS485 bus get their own instances from
 * RDR_CreateRS485Node.
 */
public class ADReaderInterface {
    /**
     * Driver for the connected device. It is null until RDR_Open creates it, and it is set back to
     * null by a successful RDR_Close and by the Bluetooth lookup failures in RDR_Open.
     */
    private ADReader m_reader = null;
    /**
     * Set true only after OnlineCheck succeeds in RDR_Open, or when a node is created;
     * RDR_CreateRS485Node refuses to build nodes while it is false.
     */
    private boolean isOpen = false;
    /**
     * Exposes the raw driver so callers can use features not wrapped here; it returns null when
     * nothing has been opened.
     */
    public ADReader GetReader() {
        return m_reader;
    }
    /**
     * Returns 0 on success and -3 for an unparsable string, a missing key or an unknown CommType;
     * otherwise it returns the driver's own code from Init, the open call or the last OnlineCheck.
     * Numeric keys go through Integer.parseInt, so a non-numeric port, baud rate or address throws
     * NumberFormatException instead of returning a code.
     */
    public int RDR_Open(String conStr)
    {
        // Each ParseByName call appends the value of one key into the given StringBuffer, and a
        // false result is treated as the key being absent.
        ConfigStrParser m_cfg = new ConfigStrParser();
        if(!m_cfg.Parse(conStr))
            return -3;
        StringBuffer readerStr = new StringBuffer();
        if(!m_cfg.ParseByName("RDType", readerStr))
            return -3;
        StringBuffer commType = new StringBuffer();
        if(!m_cfg.ParseByName("CommType", commType))
            return -3;
        String commTypeStr = commType.toString();

        int iret = -1;
        // The driver class is chosen from both the reader type and the transport; a null result
        // means the pair is not supported, reported as -3.
        m_reader = ADReader.create(readerStr.toString(),commTypeStr);
        if(m_reader == null)
            return -3;
        // For this device name the hardware power and switch setup in InitM201 has to run before
        // the driver's Init, which may already talk to the device.
        if(m_reader.GetDeviceName() == "M201")
        {
            InitM201();
        }

        // Init runs before any transport is opened, so an Init failure returns with m_reader still
        // set and isOpen still false.
        iret = m_reader.Init();
        if(iret != 0)
            return iret;
        // An explicit Addr key wins; only when it is absent is Name looked up among bonded
        // devices, and the first device whose name matches exactly gives the address.
        if(commTypeStr.equals("BLUETOOTH"))
        {
            // blue tooth client
            StringBuffer addrStr =new StringBuffer();
            if(!m_cfg.ParseByName("Addr", addrStr)){
                StringBuffer nameBuffer = new StringBuffer();
                if(!m_cfg.ParseByName("Name",nameBuffer)){
                    // The driver is dropped so a later call sees no reader and returns its
                    // not-open code.
                    m_reader = null;
                    return -3;
                }else{
                    // check name connect.
                    ArrayList<BluetoothCfg> m_blueList = GetPairBluetooth();
                    boolean b_nameOk= false;
                    if(m_blueList != null)
                    for(BluetoothCfg bluetoolCfg : m_blueList){
                        if(bluetoolCfg.GetName().equals(nameBuffer.toString()))
                        {
                            b_nameOk = true;
                            addrStr.append(bluetoolCfg.GetAddr());
                            break;
                        }
                    }
                    if(!b_nameOk)
                    {
                        m_reader = null;
                        return -3;
                    }
                }
            }
            iret = m_reader.OpenBlueTooth(addrStr.toString());
            if(iret != 0)
                return iret;
        }
        else if(commTypeStr.equals("NET"))
        {
            // Both spellings RemoteIP and RemoteIp are accepted, tried in that order.
            StringBuffer sRemoteIp = new StringBuffer();
            StringBuffer sRemotePort= new StringBuffer();
            // Remote IP
            if(!m_cfg.ParseByName("RemoteIP", sRemoteIp)) {
                if(!m_cfg.ParseByName("RemoteIp", sRemoteIp)){
                    return -3;
                }
            }
            // Remote Port
            if(!m_cfg.ParseByName("RemotePort", sRemotePort))
                return -3;
            int remotePort = Integer.parseInt(sRemotePort.toString());
            iret = m_reader.OpenNet(sRemoteIp.toString(),remotePort);
            if(iret != 0)
                return iret;
        }
        else if(commTypeStr.equals("COM"))
        {
            // Each serial setting accepts two key names, and the first one is preferred: COMName
            // or ComPath, BaudRate or Baund, BusAddr or Addr; Frame has no alternative.
            StringBuffer sPath = new StringBuffer();
            StringBuffer sBand = new StringBuffer();
            StringBuffer sFrame = new StringBuffer();
            StringBuffer sAddr = new StringBuffer();

            if(!m_cfg.ParseByName("COMName", sPath)){
                if(!m_cfg.ParseByName("ComPath", sPath)){
                    return -3;
                }
            }
            if(!m_cfg.ParseByName("BaudRate", sBand)){
                if(!m_cfg.ParseByName("Baund", sBand)){
                    return -3;
                }
            }
            if(!m_cfg.ParseByName("Frame", sFrame))
                return -3;
            if(!m_cfg.ParseByName("BusAddr",sAddr)){
                if(!m_cfg.ParseByName("Addr", sAddr)){
                    return -3;
                }
            }
            int mBaund = Integer.parseInt(sBand.toString());
            int mAddr = Integer.parseInt(sAddr.toString());
            // Only the low 8 bits of the bus address are kept before the byte cast; for example
            // 300 becomes 300 & 0xff = 44, and 257 becomes 1.
            mAddr&=0xff;
            iret = m_reader.OpenCom(sPath.toString(), mBaund, sFrame.toString(),(byte)mAddr);
            if(iret != 0)
                return iret;
        }
        else if(commTypeStr.equals("USB"))
        {
            StringBuffer usbDes = new StringBuffer();
            // Description is optional; when it is absent the buffer stays empty and OpenHid
            // receives an empty string.
            if(!m_cfg.ParseByName("Description",usbDes))
                usbDes.append("");
            iret = m_reader.OpenHid(usbDes.toString());
            if(iret != 0)
                return iret;
        }
        else if(commTypeStr.equals("Z-TEK"))
        {
            // Same key scheme as the COM branch, except that the port key falls back to "port" and
            // its value is parsed as an integer port number rather than a device path.
            StringBuffer sPort = new StringBuffer();
            StringBuffer sBand = new StringBuffer();
            StringBuffer sFrame = new StringBuffer();
            StringBuffer sAddr = new StringBuffer();

            if(!m_cfg.ParseByName("COMName", sPort)){
                if(!m_cfg.ParseByName("port", sPort)){
                    return -3;
                }
            }
            if(!m_cfg.ParseByName("BaudRate", sBand)){
                if(!m_cfg.ParseByName("Baund", sBand)){
                    return -3;
                }
            }
            if(!m_cfg.ParseByName("Frame", sFrame))
                return -3;
            if(!m_cfg.ParseByName("BusAddr",sAddr)){
                if(!m_cfg.ParseByName("Addr", sAddr)){
                    return -3;
                }
            }
            int mPort = Integer.parseInt(sPort.toString());
            int mBaund = Integer.parseInt(sBand.toString());
            int mAddr = Integer.parseInt(sAddr.toString());
            // As in the COM branch, the address is reduced to its low byte before it is passed on.
            mAddr&=0xff;
            iret = m_reader.OpenZTEK(mPort,mBaund, sFrame.toString(),(byte)mAddr);
            if(iret != 0)
                return iret;

        }else{
            return -3;
        }

        // OnlineCheck gets 2 attempts by default and 5 for the three device names listed, with 20
        // ms sleeps after each failure; five failures therefore cost at least 100 ms of sleep plus
        // the check time.
        int checkTime = 2;
        boolean b_online = false;
        if ((m_reader.GetDeviceName() == "M201") ||
                (m_reader.GetDeviceName() == "AH2202") ||
                (m_reader.GetDeviceName() == "AH2201"))
            checkTime = 5;

        for(int j=0;j<checkTime;j++){
            iret = m_reader.OnlineCheck();
            if(iret!= 0){
                try {
                    // An interrupt during the pause is swallowed and the next attempt runs anyway.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                continue;
            }
            b_online = true;
            break;
        }
        // The link is closed again when no check succeeded, and the last OnlineCheck error is
        // returned. If Close itself fails, m_reader stays set while isOpen remains false.
        if(!b_online){
            RDR_Close();
            return iret;
        }
        isOpen = true;

        return iret;
    }

    /**
     * Builds a second interface for another bus address on the same link through the driver's
     * CreateRS485Node. The address is narrowed to a byte, so only its low 8 bits count. The node
     * is marked open at once, with no OnlineCheck of its own.
     */
    public ADReaderInterface RDR_CreateRS485Node(long busAddr) {
        ADReaderInterface p = new ADReaderInterface();
        if(m_reader == null)
            return null;
        if(!isOpen)
            return null;
        // The new instance's driver comes from this instance's driver, so the node depends on this
        // link staying open.
        p.m_reader = m_reader.CreateRS485Node((byte)busAddr);
        if(p.m_reader == null) return null;
        p.isOpen = true;
        return p;
    }

    /**
     * Returns 0 when there is nothing to close. State is cleared only when the driver's Close
     * returns 0, so a failed close keeps m_reader and isOpen as they were and the call can be
     * repeated.
     */
    public int RDR_Close() {

        if(m_reader == null){
            isOpen = false;
            return 0;
        }

        // The teardown for this device name runs before the driver closes, which mirrors the order
        // used in RDR_Open.
        if(m_reader.GetDeviceName() == "M201")
        {
            UnIntM201();
        }

        int iret = m_reader.Close();
        if(iret == 0)
        {
            m_reader = null;
            isOpen = false;
        }
        return iret;
    }
    public boolean isReaderOpen()
    {
        return isOpen;
    }

    /**
     * Unlike most wrappers, this one has no null check; it may only be called after RDR_Open has
     * created a reader, and otherwise it throws NullPointerException.
     */
    public int RDR_GetReaderInfor(StringBuffer buffer)
    {
        return m_reader.GetReaderInfor(buffer);
    }


    /**
     * Alias that goes through RDR_SetSysTime, so it works with any driver type, unlike
     * RDR_SetSystemTime.
     */
    public int RPAN_SetTime(int year, int month, int day, int hour, int min, int sec) {
        return RDR_SetSysTime(year, month, day, hour, min, sec);
    }
    /**
     * Returns null when the device has no Bluetooth adapter; otherwise it returns one BluetoothCfg
     * with name and address for each bonded device, or an empty list if none are bonded.
     */
    public static ArrayList<BluetoothCfg> GetPairBluetooth()
    {
        BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
        if(_bluetooth == null)
            return null;
        ArrayList<BluetoothCfg> _bluetoolList = new ArrayList<BluetoothCfg>();
        Set<BluetoothDevice> m_list = _bluetooth.getBondedDevices();
        for(BluetoothDevice bluetoothDevice:m_list){
            BluetoothCfg m_cfg = new BluetoothCfg();
            m_cfg.SetName(bluetoothDevice.getName());
            m_cfg.SetAddr(bluetoothDevice.getAddress());
            _bluetoolList.add(m_cfg);
        }
        return _bluetoolList;
    }

    /**
     * Returns the number of USB reader devices found by Transport_Hid.ListUsbDevice, and callers
     * use indexes below that count with GetUsbDescription. The power-cycle branch runs only when
     * isHongDianBug is true.
     */
    public static int EnumerateUsb(Context context)
    {
        // power-cycle the USB ports if nothing enumerates (disabled)
        boolean isHongDianBug = false;
        int count = 0;
        count = Transport_Hid.ListUsbDevice(context);
        if(count == 0 && isHongDianBug)
        {
            try
            {
                // Writes "0" to both GPIO power files, waits one second, writes "1", and then
                // enumerates a second time so that devices re-attached by the power cycle are
                // counted.
                ControlHongDianuSBPower("/sys/class/gpio/usb1_pwr/value", "0");
                ControlHongDianuSBPower("/sys/class/gpio/usb2_pwr/value", "0");

                try{Thread.sleep(1000);}catch(InterruptedException ie){}

                ControlHongDianuSBPower("/sys/class/gpio/usb1_pwr/value", "1");
                ControlHongDianuSBPower("/sys/class/gpio/usb2_pwr/value", "1");
            }
            catch(Exception ce)
            {

            }

            // enumerate again after the power cycle
            count = Transport_Hid.ListUsbDevice(context);
        }
        return count;
    }
    /**
     * Writes Value to the file at path only if that file already exists; open and write errors are
     * printed and not reported to the caller, and the finally block closes the stream even when
     * the write fails.
     */
    public static void ControlHongDianuSBPower(String path, String Value)
    {
        File file = new File(path);

        if(file.exists())
        {
            try
            {
                FileOutputStream fos = new FileOutputStream(file);

                try
                {
                    fos.write(Value.getBytes());
                }
                finally
                {
                    fos.close();
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Counts USB devices that match the given vendor and product IDs through the Z-TEK transport.
     */
    public static int EnumerateZTEK(Context context ,int vid, int pid)
    {
        return Transport_Ztek.ListUsbDevice(context,vid,pid);
    }
    /**
     * The index refers to the list built by the last EnumerateUsb call; the returned description
     * is what the USB branch of RDR_Open expects under the key Description.
     */
    public static String GetUsbDescription(int idx)
    {
        return Transport_Hid.GetUsbDescription(idx);
    }
    /**
     * Callers check this before opening over USB, and use RequestUsbPermission when it returns
     * false.
     */
    public static boolean HasUsbPermission(String usbDes)
    {
        return Transport_Hid.hasUsbPermission(usbDes);
    }
    public static boolean RequestUsbPermission(String usbDes)
    {
        return Transport_Hid.requestUsbPermission(usbDes);
    }
    /**
     * Returns every serial device path SerialPortFinder reports; each one is a candidate value for
     * COMName in RDR_Open.
     */
    public static String[] GetSerialPortPath()
    {
        SerialPortFinder m_finder = new SerialPortFinder();
        return m_finder.getAllDevicesPath();
    }

    public static void DEV_SetGPIOhigh(int gpio)
    {

    }
    public static void DEV_SetGPIOlow(int gpio)
    {

    }

    /**
     * Returns a new empty SpecInvenParamSet as an opaque handle. Callers configure it with
     * RDR_SetInvenStopTrigger and the protocol helpers, then pass it to RDR_TagInventory.
     */
    public static Object RDR_CreateInvenParamSpecList()
    {

        SpecInvenParamSet p = null;
        p= SpecInvenParamSet.Create();
        return p;
    }
    /**
     * The previous tag reports are cleared before each inventory, so only reports from this run
     * are left. They are read afterwards with RDR_GetTagDataReport, seek 1 for the first and 2 for
     * each next one, as the loops below do.
     */
    public int RDR_TagInventory(byte AIType, byte[] AntennaIDs, int mTimeout, Object InvenParamSpecList)
    {

        int iret = -1;
        if(m_reader == null)
            return -3;

        m_reader.ClearTDRManager();
        // The handle is cast to SpecInvenParamSet, so any other object type throws
        // ClassCastException.
        iret = m_reader.PICC_Inventory(AIType,AntennaIDs,mTimeout,(SpecInvenParamSet)InvenParamSpecList);

        return iret;
    }
    /**
     * The LSG methods below only forward to the gate-counting functions of the driver and return
     * -3 when no reader exists.
     */
    public int LSG_StartDetect( int detectNum)
    {
        if(m_reader == null)
            return -3;
        return m_reader.StartDetect(detectNum);
    }
    public int LSG_GetDetectStatus(byte[] Sta)
    {
        if(m_reader == null)
            return -3;
        return m_reader.GetDetectStatus(Sta);

    }

    public int LSG_GetInfraredCounter(byte sid, long[] ir_tri_cnt, long[] ir_num)
    {


        if(m_reader == null)
            return -3;
        return m_reader.GetInfraredCounter(sid, ir_tri_cnt, ir_num);

    }
    public int LSG_GetInfraredStatus(byte[] ir_num, byte[] irCoverBitMask)
    {

        if(m_reader == null)
            return -3;
        return m_reader.GetInfraredStatus(ir_num,irCoverBitMask);


    }

    /**
     * Walks the driver's report list: seek 1 returns the first report and seek 2 the next one. The
     * iteration loops in this class stop when it returns null.
     */
    public Object RDR_GetTagDataReport(byte seek)
    {

        if(m_reader == null)
            return -3;
        return m_reader.GetTagDataReport(seek);

    }

    /**
     * The count covers the reports that are kept after the most recent inventory or fetch.
     */
    public int RDR_GetTagReportCount()
    {

        if(m_reader == null)
            return -3;
        return m_reader.GetTagReportCount();

    }


    public int RDR_OpenRFTransmitter()
    {

        if(m_reader == null)
            return -3;
        return m_reader.OpenRFTransmitter();

    }

    /**
     * Overload that names the antenna whose transmitter is switched on.
     */
    public int RDR_OpenRFTransmitter(byte mAntID)
    {
        if(m_reader == null)
            return -3;
        return m_reader.OpenRFTransmitter(mAntID);

    }

    /**
     * Unlike the two opening calls, which return -3, this returns -1 when there is no reader.
     */
    public int RDR_CloseRFTransmitter()
    {
        if(m_reader == null)
            return -1;
        return m_reader.CloseRFTransmitter();

    }

    /**
     * Only the DriverRPAN driver supports fetching scan records; any other driver, or none, gives
     * -1.
     */
    public int RPAN_GetRecord(byte flg)

    {
        int iret;
        if(m_reader instanceof  DriverRPAN)
        {
            DriverRPAN pr = (DriverRPAN)m_reader;
            iret = pr.CmdGetScanfReports(flg);
        }
        else
            iret = -1;
        return iret;
    }

    /**
     * Expects the open reader to be a DriverRPAN. A report of any other type gives null, and for
     * an RpanReport the cast of m_reader throws if the driver is of another class.
     */
    public byte[] RPAN_ParseRecord(Object hReport)
    {

        if(hReport instanceof RpanReport)
        {
            DriverRPAN pr = (DriverRPAN)m_reader;
            return pr.ParseIOReportData((RpanReport)hReport);
        }
        else
            return null;
    }

    /**
     * Same operation as RDR_BuffMode_ClearRecords, which empties the driver's RAM record buffer.
     */
    public int RPAN_ClearScanRecord()
    {
        return RDR_BuffMode_ClearRecords();
    }
    /**
     * Clears the driver's m_trancQuickExit flag; RDR_SetCommuImmeTimeout sets it. Both return 0 at
     * once and only change the flag.
     */
    public int RDR_ResetCommuImmeTimeout()
    {
        if(m_reader == null)
            return -1;
        m_reader.m_trancQuickExit = false;
        return 0;
    }
    public int RDR_SetCommuImmeTimeout()
    {
        if(m_reader == null)
            return -1;
        m_reader.m_trancQuickExit = true;
        return 0;
    }
    /**
     * Only power levels 1 to 6 reach the driver; any other value returns 4 without contacting the
     * device. For example 0 or 7 gives 4, and 3 is forwarded.
     */
    public int RDR_SetRFPower(byte index)
    {
        if(m_reader == null)
            return -1;
        if(index <1 || index >6)
            return 4;
        return m_reader.SetRFPower(index);

    }
    /**
     * Three power getters differ only in how the value is returned; the array form writes it into
     * the given array.
     */
    public int RDR_GetRFPower(Byte index)
    {
        if(m_reader == null)
            return -1;
        return m_reader.GetRFPower(index);
    }
    public int RDR_GetRFPower(byte[] index)
    {
        if(m_reader == null)
            return -1;
        return m_reader.GetRFPower(index);
    }
    /**
     * Has no null check and needs an opened reader.
     */
    public int RDR_LoadFactoryDefault()
    {

        return m_reader.LoadFactoryDefault();
    }
    /**
     * Remembers across all instances which M201 setup path last succeeded: 0 means none, 1 the
     * HfSwitchLib path and 2 the serial port path. UnIntM201 uses it to pick the matching
     * teardown.
     */
    private static int deveceType = 0;
    /**
     * Tries the HfSwitchLib switch first, which counts as success when it returns 0, and falls
     * back to the serial port GPIO sequence only when that fails.
     */
    private static void InitM201()
    {
        boolean iret = DEV_M201MicoInit();
        if(iret)
        {
            deveceType = 1;
            return;
        }
        DEV_M201Init();
        deveceType = 2;
    }
    /**
     * With deveceType still 0, meaning InitM201 never ran, nothing is torn down.
     */
    private void UnIntM201()
    {
        if(deveceType == 1)
            DEV_M201MicoUnInit();
        else if(deveceType == 2)
            DEV_M201UnInit();
    }
    private static boolean DEV_M201MicoInit() {
        return  HfSwitchLib.hf_switch_init()== 0;
    }
    private static boolean DEV_M201MicoUnInit() {
        return  HfSwitchLib.hf_switch_exit() == 0;
    }
    /**
     * Opens serial port 13 at 38400 baud, turns on RFID power, drives GPIO 143 high and closes the
     * port again. If the port reports not OK, the method returns before any power change.
     */
    private static void DEV_M201Init() {
        try {
            SerialPort m_port = null;
            m_port = new SerialPort(13, 38400, 0);

            if(!m_port.IsDevOK())
                return;


            if(null != m_port)
            {
                m_port.rfid_poweron();
                m_port.setGPIOhigh(143);
            }
            m_port.close(13);
        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }
    /**
     * Reverses DEV_M201Init in the opposite order: GPIO 143 goes low first, then RFID power goes
     * off.
     */
    private static void DEV_M201UnInit()
    {
        SerialPort m_port = new SerialPort();

        m_port.setGPIOlow(143);
        m_port.rfidPoweroff();
    }

    public int RDR_GetReaderLastReturnError()
    {
        if(m_reader == null)
            return -1;
        return m_reader.GetLastReaderErrCode();
    }
    /**
     * The three overloads differ only in the out-parameter type that receives the overflow time.
     */
    public int RDR_GetOverflowTime(Integer mTime)
    {
        if(m_reader== null)
            return -1;
        return m_reader.GetOverflowTime(mTime);
    }
    public int RDR_GetOverflowTime(int[] mTime)
    {
        if(m_reader== null)
            return -1;
        return m_reader.GetOverflowTime(mTime);
    }
    public int RDR_GetOverflowTime(long[] mTime)
    {
        if(m_reader== null)
            return -1;
        return m_reader.GetOverflowTime(mTime);
    }
    public int RDR_SetOverflowTime(int mTime)
    {
        if(m_reader == null)
            return -1;
        // Values outside 0 to 255 are refused with -3 before reaching the device; for example 256
        // gives -3.
        if( mTime <0 || mTime > 255)
            return -3;
        return m_reader.SetOverflowTime(mTime);
    }
    public int RDR_GetAntennaInterfaceCount()
    {
        if(m_reader == null)
            return -1;
        return m_reader.GetAntennaInterfaceCount();
    }
    public int RDR_SetAcessAntenna(byte AntennaID)
    {
        if(m_reader == null)
            return -1;
        return m_reader.SetAcessAntenna(AntennaID);
    }
    /**
     * nSize tells the driver how many leading entries of antennas to use.
     */
    public int RDR_SetMultiAccessAntennas(byte[] antennas,int nSize)
    {
        if(m_reader == null)
            return -1;
        return m_reader.SetMultiAccessAntennas(antennas,nSize);
    }
    /**
     * Counters are written into the first element of each array.
     */
    public int RDR_GetPassingCounter(long[] inFlow ,long[] outFlow)
    {
        if(m_reader == null)
            return -1;
        return m_reader.GetPassingCounter(inFlow,outFlow);
    }
    public int RDR_ResetPassingCounter(int flag)
    {
        if(m_reader == null)
            return -1;
        return m_reader.ResetPassingCounter(flag);
    }

    public int RDR_GetSysTime(StringBuffer strTime)
    {
        if(m_reader == null)
            return -1;
        return m_reader.GetSysTime(strTime);
    }

    public int RDR_SetSysTime(int year, int month, int day, int hour, int min, int sec)
    {
        if(m_reader == null)
            return -1;
        return m_reader.SetSysTime(year, month, day, hour, min, sec);
    }
    /**
     * Expects the handle built by RDR_CreateSetOutputOperations and RDR_AddOneOutputOperation;
     * other types throw ClassCastException.
     */
    public int RDR_SetOutput(Object outputOpers)
    {
        if(m_reader == null)
            return -1;
        return m_reader.SetOutput((SpecOutputSet)outputOpers);
    }
    public int RDR_ReverseInOutDirection()
    {
        if(m_reader == null)
            return -1;
        return m_reader.ReverseInOutDirection();
    }
    /**
     * Overload that sets the direction explicitly instead of toggling it.
     */
    public int RDR_ReverseInOutDirection(boolean enable) {
        if(m_reader == null)
            return -1;
        return m_reader.ReverseInOutDirection(enable);
    }

    public int RDR_BuffMode_FetchRecords(byte flags)
    {
        if(m_reader == null)
            return -1;
        return m_reader.BuffMode_FetchRecords(flags);

    }
    /**
     * Empties the RAM record buffer only; RDR_BuffMode_FlashEmpty clears the flash store.
     */
    public int RDR_BuffMode_ClearRecords()
    {
        if(m_reader == null)
            return -1;
        return m_reader.EmptyRAMRecord();
    }
    public int RDR_BuffMode_FlashEmpty()
    {
        if(m_reader == null)
            return -1;

        return m_reader.BuffMode_FlashEmpty();
    }


    /**
     * Only a DriverRPAN can be set here and any other driver returns -3; RDR_SetSysTime forwards
     * to any driver.
     */
    public int RDR_SetSystemTime(int year, int month, int day, int hour, int minute, int second)
    {
        if(m_reader instanceof  DriverRPAN)
        {
            DriverRPAN pr = (DriverRPAN)m_reader;
            return pr.SetSysTime(year,month,day,hour,minute,second);
        }
        return -3;

    }


    /**
     * Copies the report's raw bytes, truncated to rawBuffer.length; nSize receives the count
     * copied. With 20 raw bytes and a 16-byte buffer, 16 are copied and nSize[0] is 16. A null
     * buffer yields 0, so this cannot be used to ask for the length.
     */
    public static int RDR_ParseTagDataReportRaw(Object hTagReport, byte[] rawBuffer,int[] nSize)
    {

        // A null handle passes the cast and returns -3; a non-null object of another type throws
        // ClassCastException.
        TagDataReport p = (TagDataReport)hTagReport;
        if(p == null)
            return -3;
        int nCopy = 0;
        if(rawBuffer!= null)
        {
            nCopy = p.m_rawData.getBufferLen();
            if(nCopy > rawBuffer.length)
                nCopy = rawBuffer.length;
            System.arraycopy(p.m_rawData.GetBuffer(), 0, rawBuffer, 0, nCopy);
        }
        if(nSize != null)
            nSize[0] = nCopy;
        return 0;
    }
    /**
     * On success the handle inside hTag is set to null so it cannot be reused for a disconnected
     * tag.
     */
    public int RDR_DisconnectTag(TagOperateHandle hTag)
    {
        int iret = m_reader.PICC_DisConnect(hTag.getTagHandle());
        if(iret == 0)
            hTag.setTagHandle(null);
        return iret;
    }

    public boolean RDR_IsAirProtocolSupport(long aipId)
    {

        return m_reader.IsAirProtocolSupport(aipId);
    }
    /**
     * Starts an empty output set; each RDR_AddOneOutputOperation call appends one step, and
     * RDR_SetOutput sends the whole set.
     */
    public Object RDR_CreateSetOutputOperations()
    {
        SpecOutputSet p = SpecOutputSet.create();
        return p;
    }
    /**
     * Appends one output record with the values as given, without range checks; returns -3 for a
     * null set and -6 if a record cannot be created.
     */
    public int RDR_AddOneOutputOperation(Object hOperas, byte outNo, byte outMode, int outFrequency,
                                         int outActiveDuration, int outInactiveDuration)
    {

        SpecOutputSet pSet = (SpecOutputSet)hOperas;
        if(pSet == null)
            return -3;
        SpecOutputRecord p = SpecOutputRecord.create();
        if(p == null)
            return -6;
        p.outputNum = outNo;
        p.outputMode = outMode;
        p.outputFrequency = outFrequency;
        p.outputActive = outActiveDuration;
        p.outputInactive = outInactiveDuration;
        pSet.AddOutputOperation(p);
        return 0;

    }
    public int RDR_SelectAuthKey(byte keyType)
    {
        if(m_reader == null)
            return -1;

        return m_reader.SelectAuthKey(keyType);
    }

    /**
     * Enables the stop trigger and stores the type, timeout and value unchecked.
     * UHFBookCase_InitShelf, for example, passes type 3 with a 10000 timeout and value 0.
     */
    public static int RDR_SetInvenStopTrigger(Object hInvenParams, byte stopTriggerType, long maxTimeout, long triggerValue)
    {
        SpecInvenParamSet p = (SpecInvenParamSet)hInvenParams;
        if(p == null)
            return -3;
        p.m_StopTrigger.m_enable = true;
        p.m_StopTrigger.m_triggerType = stopTriggerType;
        p.m_StopTrigger.m_timeout = maxTimeout;
        p.m_StopTrigger.m_triggerValue = triggerValue;

        return 0;

    }
    /**
     * The password methods forward the byte arrays unchanged and return -3 without a reader.
     */
    public int RDR_Login(byte[] pwd)
    {
        if(m_reader == null)
            return -3;


        return m_reader.Login(pwd);
    }
    public int RDR_EnablePasswordLogin(byte[] pwd, boolean enable)
    {
        if(m_reader == null)
            return -3;


        return m_reader.EnablePasswordLogin(pwd,enable);
    }
    public int RDR_UpdateLoginPassword(byte[] pwd,byte[] newPwd)
    {
        if(m_reader == null)
            return -3;


        return m_reader.UpdateLoginPassword(pwd,newPwd);
    }

    /**
     * Each element of ret is filled by the driver for the matching antenna and UID pair.
     */
    public int RDR_DetectTags(int[] ant, byte[][] uid, boolean[] ret)
    {
        if(m_reader == null)
            return -3;

        return m_reader.DetectTags(ant, uid, ret);
    }
    public int RDR_DetectNoise(int[] voltage,int[] bufSize)
    {
        if(m_reader == null)
            return -3;

        return m_reader.DetectNoise(voltage, bufSize);
    }
    public boolean RDR_IsSupportNoiseDetect()
    {
        if(m_reader == null)
            return false;
        return  m_reader.IsSupportNoiseDetect();
    }

    public int  RDR_RFTransmitterOperate(byte opt,byte ant)
    {
        if(m_reader== null)
            return -3;
        return m_reader.RFTransmitterOperate(opt, ant);

    }

    public int RDR_DetectAntennaCount(int[] mCount)
    {
        if(m_reader== null)
            return -3;
        return m_reader.DetectAntennaCount(mCount);
    }
    public int RDR_DetectAntenna(byte option, int AntennaCount,byte[] AntennaID,  byte[] rst,byte[] sta,int[] imp,int[] swr)
    {
        if(m_reader== null)
            return -3;
        return m_reader.DetectAntenna(option, AntennaCount,AntennaID, rst, sta, imp, swr);
    }
    /**
     * Like RDR_TagInventory, this clears old reports before the fridge inventory so only new
     * results remain.
     */
    public int RDR_FridgeInventory(byte mode,byte mask)
    {
        if(m_reader ==null)
            return -3;

        m_reader.ClearTDRManager();
        return m_reader.FridgeInventory(mode, mask);
    }
    /**
     * Because of type erasure the cast accepts any List; only a non-List object raises the
     * exception that is turned into -3, and the element type is checked only when the driver uses
     * the elements.
     */
    public int RDR_FridgeDownloadTag(Object dn, byte type)
    {
        List<FridgeTag> tags = null;
        if(m_reader == null)
            return -3;
        try{
            tags = (List<FridgeTag>)dn;
        }
        catch (Exception ex){
            return -3;
        }
        return m_reader.FridgeDownloadTag(type,tags);
    }
    /**
     * Returns an empty FridgeTag list used as the handle for RDR_AddOneDownloadTagOperation and
     * RDR_FridgeDownloadTag.
     */
    public static Object RDR_CreateDownloadTagsOperations()
    {
        List<FridgeTag> tags = new ArrayList<FridgeTag> ();
        return tags;
    }
    /**
     * Appends one tag with status 0. The uid array is stored by reference, so later changes by the
     * caller to that array show in the list. A handle that is not a List gives -3.
     */
    public static int RDR_AddOneDownloadTagOperation(Object dn,byte[] uid, byte un,byte ant)
    {
        try{
            List<FridgeTag> tags = (List<FridgeTag>)dn;
            FridgeTag tag = new FridgeTag();
            tag.m_AntID = ant;
            tag.uid = uid;
            tag.sta = 0;
            tags.add(tag);
            return 0;
        }
        catch (Exception ex){
            return -3;
        }
    }
    public int RDR_WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask)
    {
        if(m_reader== null)
            return -3;
        return m_reader.WriteConfigBlock(cfgno,cfgdata,nSize,mask);

    }
    public int RDR_SaveConfigBlock(int cfgno)
    {
        if(m_reader== null)
            return -3;

        return m_reader.SaveConfigBlock(cfgno);
    }
    public int RDR_ReadCfgBlock(int cfgNo,byte[] cfgdata)
    {
        if(m_reader== null)
            return -3;
        return m_reader.ReadCfgBlock(cfgNo,cfgdata);
    }
    /**
     * Copies the UID truncated to uid.length, and uidlen receives the count copied; a report that
     * is not a FridgeTag gives -3.
     */
    public static int RDR_FridgeParseTagDataReport(Object hTagReport,long[] sta,long[] ant_id,byte[] uid,long[] uidlen)
    {
        FridgeTag ptdr = null;
        if(hTagReport instanceof FridgeTag)
            ptdr = (FridgeTag)hTagReport;
        if(ptdr == null)
            return -3;
        ant_id[0] = ptdr.m_AntID;
        sta[0] = ptdr.sta;
        int copyBytes = ptdr.uid.length;
        if(uid.length < copyBytes)
            copyBytes = uid.length;
        System.arraycopy(ptdr.uid, 0, uid, 0, copyBytes);
        uidlen[0] = copyBytes;
        return 0;

    }
    /**
     * nAddr selects the gate device and is passed with the flag unchanged.
     */
    public  int RDR_FetchTodayPassingData(byte nFlag,byte nAddr)
    {
        if(m_reader == null)
            return -3;

        return m_reader.FetchTodayPassingData(nFlag,nAddr);
    }
    public int RDR_FetchHistoryPassingData(byte nFlag,byte nAddr)
    {
        if(m_reader == null)
            return -3;

        return m_reader.FetchHistoryPassingData(nFlag,nAddr);
    }
    /**
     * Returns null when no reader exists, unlike most getters, which return a number.
     */
    public Object RDR_GetTodayPassingReport(byte seek)
    {
        if(m_reader == null)
            return null;
        return m_reader.GetTodayPassingReport(seek);
    }
    public Object RDR_GetHistoryPassingReport(byte seek)
    {

        if(m_reader == null)
            return null;
        return m_reader.GetHistoryPassingReport(seek);
    }

    /**
     * mTime must hold at least 6 bytes, because exactly 6 bytes of the report time are copied; a
     * shorter array throws IndexOutOfBoundsException.
     */
    public int RDR_ParseTodayPassingReport(Object hReport,Byte mDirection,Integer mPassingValue,byte[] mTime)
    {

        if(hReport instanceof  LSGTodayReport)
        {
            LSGTodayReport report = (LSGTodayReport)hReport;
            NdkSupport.SetByteValue(mDirection,report.m_direction);
            NdkSupport.SetIntegerValue(mPassingValue,(int)report.m_flowValue);
            System.arraycopy(report.m_time,0,mTime,0,6);
            return 0;
        }
        return -3;
    }

    /**
     * The flow value passes through an int cast before it is stored in the long array, so only its
     * low 32 bits carry over.
     */
    public int RDR_ParseTodayPassingReport(Object hReport,byte[] mDirection,long[] mPassingValue,byte[] mTime)
    {
        if(hReport instanceof  LSGTodayReport)
        {
            LSGTodayReport report = (LSGTodayReport)hReport;
            mDirection[0] = report.m_direction;
            mPassingValue[0] = (int)report.m_flowValue;
            System.arraycopy(report.m_time,0,mTime,0,6);
            return 0;
        }
        return -3;

    }
    /**
     * Copies the readable block data, limited to the smaller of buf.length and the readable
     * length; with 32 readable bytes and a 16-byte buf, 16 bytes are copied and userLen becomes
     * 16.
     */
    public static int RDR_ParseTagDataReportBlockData(Object hTagReport,byte[] buf,Integer userLen)
    {
        ISO15693TagDataReport ptdr = null;
        ptdr =(ISO15693TagDataReport)hTagReport;
        if(ptdr == null)
        {
            return -3;
        }
        if(buf== null)
        {
            return -3;
        }
        int len = buf.length>ptdr.blkData.readable_length()? ptdr.blkData.readable_length():buf.length;
        System.arraycopy(ptdr.blkData.GetReadtableBuffer(), 0, buf, 0, len);
        NdkSupport.SetIntegerValue(userLen,len);
        return 0;

    }
    /**
     * Same copy as the Integer overload, with the length returned in userLen[0].
     */
    public static int RDR_ParseTagDataReportBlockData(Object hTagReport,byte[] buf,long[] userLen)
    {
        ISO15693TagDataReport ptdr = null;
        ptdr =(ISO15693TagDataReport)hTagReport;
        if(ptdr == null)
        {
            return -3;
        }
        if(buf== null)
        {
            return -3;
        }
        int len = buf.length>ptdr.blkData.readable_length()? ptdr.blkData.readable_length():buf.length;
        System.arraycopy(ptdr.blkData.GetReadtableBuffer(), 0, buf, 0, len);
        userLen[0] = len;
        return 0;

    }
    /**
     * Finds the result of the access command hCmd inside the report's access set. Result becomes 1
     * when that command's error code is 0 and 0 otherwise; it returns -3 when either handle has
     * the wrong type or the command is not in the set.
     */
    public int RDR_ParseTagDataReportWriteResult(Object hReport,Object hCmd,Integer Result)
    {
        if(!(hReport instanceof  TagDataReport))
            return -3;
        if(!(hCmd instanceof SpecTagAccess))
            return -3;

        TagDataReport tdr =(TagDataReport)hReport;
        SpecTagAccess p = tdr.m_accessSet.GetTagAccessByExtObj(hCmd);
        if(p == null)
            return -3;
        if(p.m_ErrorCode == 0)
            NdkSupport.SetIntegerValue(Result,1);
        else
            NdkSupport.SetIntegerValue(Result,0);
        return 0;

    }
    public int RDR_ParseTagDataReportWriteResult(Object hReport,Object hCmd,long[] Result)
    {
        if(!(hReport instanceof  TagDataReport))
            return -3;
        if(!(hCmd instanceof SpecTagAccess))
            return -3;

        TagDataReport tdr =(TagDataReport)hReport;
        SpecTagAccess p = tdr.m_accessSet.GetTagAccessByExtObj(hCmd);
        if(p == null)
            return -3;
        if(p.m_ErrorCode == 0)
            Result[0] = 1;
        else
            Result[0] = 0;
        return 0;

    }

    /**
     * mDate must hold at least 3 bytes; the in and out counters pass through int casts.
     */
    public int RDR_ParseHistoryPassingReport(Object hReport,Integer mInValue,Integer mOutValue,byte[] mDate)
    {
        if(hReport instanceof  LSGHistoryReport)
        {
            LSGHistoryReport report = (LSGHistoryReport)hReport;
            NdkSupport.SetIntegerValue(mInValue,(int)report.m_inFlowCounter);
            NdkSupport.SetIntegerValue(mOutValue,(int)report.m_outFlowCounter);
            System.arraycopy(report.m_time, 0, mDate, 0, 3);
            return 0;
        }
        return -3;
    }

    public int RDR_ParseHistoryPassingReport(Object hReport,long[] mInValue,long[] mOutValue,byte[] mDate)
    {
        if(hReport instanceof  LSGHistoryReport)
        {
            LSGHistoryReport report = (LSGHistoryReport)hReport;
            mInValue[0] = (int)report.m_inFlowCounter;
            mOutValue[0] = (int)report.m_outFlowCounter;
            System.arraycopy(report.m_time, 0, mDate, 0, 3);
            return 0;
        }
        return -3;

    }

    /**
     * additional is unboxed into the array, so it must not be null. Outputs are copied back after
     * the call regardless of its return code, and only into non-null holders.
     */
    public   int LSG_FetchStoredDataAndAlaramFromGate(boolean del, Integer additional
            ,byte gid, Integer pcInTotal
            ,Integer pcOutTotal
            ,Integer pcInDay
            ,Integer pcOutDay
    )
    {

        long[] t_additional =new long[1];
        long[] t_pcInTotal =new long[1];
        long[] t_pcOutTotal =new long[1];
        long[] t_pcInDay =new long[1];
        long[] t_pcOutDay =new long[1];

        t_additional[0] = additional;
        int iret = m_reader.FetchStoredDataAndAlaramFromGate(del,
                t_additional,
                gid,
                t_pcInTotal,
                t_pcOutTotal,
                t_pcInDay,
                t_pcOutDay);

        if(pcInTotal!= null)
            NdkSupport.SetIntegerValue(pcInTotal,(int)t_pcInTotal[0]);
        if(pcOutTotal!= null)
            NdkSupport.SetIntegerValue(pcOutTotal,(int)t_pcOutTotal[0]);
        if(pcInDay!= null)
            NdkSupport.SetIntegerValue(pcInDay,(int)t_pcInDay[0]);
        if(pcOutDay!= null)
            NdkSupport.SetIntegerValue(pcOutDay,(int)t_pcOutDay[0]);
        return iret;

    }

    /**
     * Array overload passed straight through; the driver reads additional[0] and fills the counter
     * arrays.
     */
    public   int LSG_FetchStoredDataAndAlaramFromGate(boolean del,
                                                      long[] additional, byte gid,
                                                      long[] pcInTotal,
                                                      long[] pcOutTotal,
                                                      long[] pcInDay,
                                                      long[] pcOutDay
    )
    {

        return m_reader.FetchStoredDataAndAlaramFromGate(del,
                additional,
                gid,
                pcInTotal,
                pcOutTotal,
                pcInDay,
                pcOutDay);

    }


    /**
     * Has no null check, like the other LSG buffer calls below; they need an opened reader.
     */
    public   int LSG_GetBufRecordCount(byte type)
    {
        return m_reader.GetBufRecordCount(type);

    }
    public Object LSG_ReadBufRecord(byte seek,byte type)
    {
        return m_reader.ReadBufRecord(seek,type);

    }

    /**
     * Collects the values in single-element arrays first and then copies them into each non-null
     * holder; date, uid and user are filled in place by the driver.
     */
    public int LSG_ParseAlaramRecord(Object hTagReport,Byte sid, byte[] date,
                                     Byte eventType,
                                     Integer dFla, byte[]  uid ,
                                     Integer uSize,byte[] user,Integer userSize)
    {
        byte[] t_sid = new byte[1];
        byte[] t_eventType = new byte[1];
        long[] t_dFla = new long[1];
        long[] t_uSize = new long[1];
        long[] t_userSize = new long[1];
        int iret = m_reader.ParseAlaramRecord( hTagReport, t_sid, date,
                t_eventType,  t_dFla,  uid ,  t_uSize, user, t_userSize);
        if(sid!=null)
            NdkSupport.SetByteValue(sid,t_sid[0]);
        if(eventType!=null)
            NdkSupport.SetByteValue(eventType,t_eventType[0]);
        if(dFla!=null)
            NdkSupport.SetIntegerValue(dFla,(int)t_dFla[0]);
        if(uSize!=null)
            NdkSupport.SetIntegerValue(uSize,(int)t_uSize[0]);
        if(userSize!=null)
            NdkSupport.SetIntegerValue(userSize,(int)t_userSize[0]);
        return iret;
    }

    public int LSG_ParseAlaramRecord(Object hTagReport,byte[] sid,byte[] date,byte[] eventType,long[] dFla,byte[]  uid ,
                                     long[] uSize,byte[] user,long[] userSize)
    {

        return  m_reader.ParseAlaramRecord( hTagReport, sid, date, eventType, dFla, uid, uSize, user, userSize);
    }

    /**
     * Same pattern: the driver fills long arrays, which are then narrowed to int for the non-null
     * holders.
     */
    public int LSG_ParseDayPCRecord(Object hTagReport, byte[] date, Integer inPC, Integer outPC)
    {
        long[] t_inpc = new long[1];
        long[] t_outPC = new long[1];
        int iret = m_reader.ParseDayPCRecord(hTagReport, date, t_inpc, t_outPC);
        if(inPC !=null)
            NdkSupport.SetIntegerValue(inPC,(int)t_inpc[0]);
        if(outPC !=null)
            NdkSupport.SetIntegerValue(outPC,(int)t_outPC[0]);
        return iret;
    }

    public int LSG_ParseDayPCRecord(Object hTagReport,byte[] date,long[] inPC,long[] outPC)
    {
        int iret = m_reader.ParseDayPCRecord(hTagReport, date, inPC, outPC);
        return iret;
    }

    /**
     * datetime is filled in place; dir and PC are copied back only when non-null.
     */
    public int LSG_ParseRealtimePCRecord(Object hTagReport,byte[] datetime, Byte dir, Integer PC)
    {
        byte[] t_dir = new byte[1];
        long[] t_pc = new long[1];
        int iret = m_reader.ParseRealtimePCRecord(hTagReport, datetime, t_dir, t_pc);
        if(dir!= null)
            NdkSupport.SetByteValue(dir, t_dir[0]);
        if(PC!= null)
            NdkSupport.SetIntegerValue(PC,(int)t_pc[0]);
        return iret;
    }

    public int LSG_ParseRealtimePCRecord(Object hTagReport,byte[] datetime,byte[] dir,long[] PC)
    {

        int iret = m_reader.ParseRealtimePCRecord(hTagReport, datetime, dir, PC);
        return iret;
    }

    public int LSG_InitPC(byte type,long pcTotal,long pcDay)
    {
        return m_reader.InitPC(type, pcTotal, pcDay);
    }
    public int LSG_Alaram()
    {
        return m_reader.Alaram();
    }
    /**
     * option is passed unchanged; each counter is narrowed to int and copied only into the holders
     * that are not null.
     */
    public int LSG_FetchPCFromGate(byte option, Integer pcInTotal,Integer pcOutTotal, Integer pcInDay, Integer pcOutDay)
    {
        long[] t_pcInTotal = new long[1];
        long[] t_pcOutTotal = new long[1];
        long[] t_pcInDay = new long[1];
        long[] t_pcOutDay = new long[1];
        int iret = m_reader.FetchPCFromGate(option, t_pcInTotal, t_pcOutTotal, t_pcInDay, t_pcOutDay);
        if(pcInTotal!=null)
            NdkSupport.SetIntegerValue(pcInTotal,(int)t_pcInTotal[0]);
        if(pcOutTotal!=null)
            NdkSupport.SetIntegerValue(pcOutTotal,(int)t_pcOutTotal[0]);
        if(pcInDay!=null)
            NdkSupport.SetIntegerValue(pcInDay,(int)t_pcInDay[0]);
        if(pcOutDay!=null)
            NdkSupport.SetIntegerValue(pcOutDay,(int)t_pcOutDay[0]);
        return iret;
    }
    public int LSG_FetchPCFromGate(byte option,long[] pcInTotal,long[] pcOutTotal,long[] pcInDay,long[] pcOutDay)
    {
        int iret = m_reader.FetchPCFromGate(option, pcInTotal, pcOutTotal, pcInDay, pcOutDay);
        return iret;
    }
    public int LSG_EASAlarmEnable(boolean enable){
        return m_reader.EnableEASAlarm(enable);
    }
    public int LSG_AFIAlarmEnable(boolean enable,int index){
        return m_reader.EnableAFIAlarm(enable,index);
    }
    public int LSG_DSFIDAlarmEnable(boolean enable,int index){
        return m_reader.EnableDSFIDAlarm(enable,index);
    }
    /**
     * The uhfRpan getters and setters take one power index for the whole reader, while the uhf_
     * methods below take an antenna number as well.
     */
    public int uhfRpan_SetReadPower(int index)
    {
        return m_reader.SetReadPower(index);
    }
    public int uhfRpan_GetReadPower(Integer index)
    {
        return m_reader.GetReadPower(index);
    }
    public int uhfRpan_SetWritePower(int index)
    {
        return m_reader.SetWritePower(index);
    }
    public int uhfRpan_GetWritePower(Integer index)
    {
        return m_reader.GetWritePower(index);
    }
    public int uhf_SetWritePower(int ant,int power){
        return m_reader.SetWritePower(ant,power);
    }
    public int uhf_SetReadPower(int ant,int power){
        return m_reader.SetReadPower(ant,power);
    }
    public int uhf_GetWritePower(int ant,Integer power){
        return m_reader.GetWritePower(ant,power);
    }
    public int uhf_GetReadPower(int ant,Integer power){
        return m_reader.GetReadPower(ant,power);
    }
    /**
     * Only an ISO15693 inventory parameter accepts tag access commands, and param must be a
     * SpecTagAccess; the command is appended to that parameter's access set, and any other
     * combination returns -3.
     */
    public  int RDR_AddTagAccessToInvenParam(Object iso15693InvenParam, Object param)
    {
        int iret = 0;
        if(iso15693InvenParam instanceof SpecAIPInvenParamISO15693)
        {
            SpecAirProtocInvenParam p = (SpecAirProtocInvenParam)iso15693InvenParam;
            if(!(param instanceof  SpecTagAccess))
                return -3;
            SpecTagAccess q = (SpecTagAccess)param;
            p.m_accessSet.AddTagAccess(q);
        }
        else
            iret = -3;
        return iret;

    }
    public int RDR_GetOutputName(byte idx,StringBuffer OutputName)
    {

        return m_reader.GetOutputName(idx,OutputName);
    }
    public int RDR_GetOutputCount()
    {

        return	m_reader.GetOutputCount();
    }

    /**
     * The four settings are stored as given; later calls add tags and commands to the set before
     * RDR_AccessMultipleTags runs it.
     */
    public SpecMultipleAccessTagSet CreateMultipleAccessTagSet(boolean bDefaultAnt,boolean bAllAnt,boolean bAntDelay,
                                                               long mAntDelayTime)
    {

        SpecMultipleAccessTagSet pSet = SpecMultipleAccessTagSet.Create();
        pSet.bDefaultAnt = bDefaultAnt;
        pSet.bAllAnt = bAllAnt;
        pSet.bAntDelay = bAntDelay;
        pSet.mAntDelayTime = mAntDelayTime;
        return pSet;



    }
    /**
     * The Set and Add methods below act on the tag most recently added to the set, and each
     * returns -3 for a null set.
     */
    public int RDR_SetLastATagTagType(SpecMultipleAccessTagSet hTagSet,long tagType)
    {

        SpecMultipleAccessTagSet pSet = hTagSet;
        if (pSet == null)
            return -3;
        return pSet.SetLastATagTagType(tagType);



    }
    public int RDR_SetLastATagAntennas(SpecMultipleAccessTagSet hTagSet,byte[] Ant,byte antCnt)
    {

        SpecMultipleAccessTagSet pSet = hTagSet;
        if (pSet == null)
            return -3;
        return pSet.SetLastATagAntennas(Ant,antCnt);

    }
    public int RDR_AddLastATagAccessCommand(SpecMultipleAccessTagSet hTagSet,Object hCommand)
    {
        SpecMultipleAccessTagSet pSet = hTagSet;
        if (pSet == null)
            return -3;
        return pSet.AddLastATagAccessCommand((SpecTagAccess)hCommand);
    }

    /**
     * Runs every queued tag access in the set on the reader; the results are read back through
     * RDR_SeekAccessTag and RDR_GetTagAccessCommand.
     */
    public int RDR_AccessMultipleTags(SpecMultipleAccessTagSet hTagSet)
    {
        SpecMultipleAccessTagSet pSet = hTagSet;
        if (pSet == null)
            return -3;
        return m_reader.PICC_MutipleTagAccess(pSet);
    }

    /**
     * Moves the set's current tag to index idx; RDR_GetTagAccessCommand then reads commands from
     * that tag.
     */
    public int RDR_SeekAccessTag(SpecMultipleAccessTagSet hTagSet,int idx)
    {
        SpecMultipleAccessTagSet pSet = hTagSet;
        if (pSet == null)
            return -3;
        return pSet.SeekAccessTag(idx);
    }

    /**
     * seekType 1 moves to the first command, 2 to the next and 3 to the last, and any other value
     * keeps the current one. The result is null when there is no current tag or the move fails,
     * which ends a walk with seek 2.
     */
    public Object RDR_GetTagAccessCommand(SpecMultipleAccessTagSet hTagSet,byte seekType)
    {
        SpecMultipleAccessTagSet pSet = hTagSet;
        if (pSet == null)
            return 0;
        SpecMultipleAccessTag pTag = pSet.GetCurrentAccessTag();
        if (pTag == null)
            return null;
        switch (seekType){
            case 1:
                if(!pTag.MoveFirstCommand())
                    return null;
                break;
            case 2:
                if(!pTag.MoveNextCommand())
                    return null;
                break;
            case 3:
                if(!pTag.MoveLastCommand())
                    return null;
                break;
            default:
                break;
        }
        return pTag.GetCurrentCommand();
    }


    /**
     * Enables or disables switching RF off while the reader is idle.
     */
    public int RDR_IdleTimeCloseRF(boolean enable)
    {

        return m_reader.IdleTimeCloseRF(enable);
    }


    public int PDA_GetScanKeyState(byte[] flag)
    {
        return m_reader.GetScanKeyState(flag);
    }

    public int PDA_LowPowerConsumption(byte[] flag){
        return m_reader.LowPowerConsumption(flag);
    }
    public int PDA_GetDeviceStatus(byte[] deviceMode, byte[] tagType){
        return m_reader.GetDeviceStatus( deviceMode, tagType);
    }
    /**
     * Packs each present part in the fixed order EPC (bit 0x04), TID (0x08), user data (0x10) as
     * one length byte followed by the bytes. With flag 0x0C, a 12-byte EPC and an 8-byte TID,
     * pDatas becomes [12, epc..., 8, tid...] with length 22. It returns -3 when none of the three
     * bits is set.
     */
    public int  PDA_ParseUHFRecord(Object hReport,byte[] flag,byte[] pDatas,long[] pDatasLen){
        if(hReport instanceof  PDARecord){
            PDARecord pReport = (PDARecord)hReport;

            // 0x04: EPC, 0x08: TID, 0x10: user data
            if( (pReport.flag&0x04 )==0 &&
                    (pReport.flag&0x08 ) == 0 &&
                    (pReport.flag&0x10)== 0)
                return  -3;
            // The whole flag byte is returned, including bits this parser does not use.
            flag[0] = pReport.flag;
            int len = 0;
            if((pReport.flag&0x04 ) != 0)
            {
                if(len < pDatas.length && pReport.epc != null)
                {
                    pDatas[len] = (byte)(pReport.epc.length);
                    len++;
                    // When the remaining space is too small, the length byte is still written but
                    // the data is skipped, and the next part starts right after that length byte.
                    if(len + pReport.epc.length <= pDatas.length)
                    {
                        System.arraycopy(pReport.epc, 0, pDatas, len, pReport.epc.length);
                        len+=pReport.epc.length;
                    }
                }
            }
            if((pReport.flag&0x08 ) != 0)
            {
                if(len < pDatas.length && pReport.tid != null)
                {
                    pDatas[len] = (byte)(pReport.tid.length);
                    len++;
                    if(len + pReport.tid.length <= pDatas.length)
                    {
                        System.arraycopy(pReport.tid, 0, pDatas, len, pReport.tid.length);
                        len+=pReport.tid.length;
                    }
                }
            }
            if((pReport.flag&0x10 ) != 0)
            {
                if(len < pDatas.length && pReport.user != null)
                {
                    pDatas[len] = (byte)(pReport.user.length);
                    len++;
                    if(len + pReport.user.length <= pDatas.length)
                    {
                        System.arraycopy(pReport.user, 0, pDatas, len, pReport.user.length);
                        len+=pReport.user.length;
                    }
                }
            }
            pDatasLen[0] =len;
        }else{
            return -3;
        }
        return  0;
    }
    /**
     * Packs the UID (bit 0x40) and then the barcode (any bit above 0x7f) as a length byte plus
     * data. It returns -3 when neither is present. Unlike the UHF parser, the arrays are not
     * checked for null.
     */
    public int PDA_ParseHFRecord(Object hReport, byte[] flag, byte[] pDatas, long[] pDatasLen){

        if(hReport instanceof  PDARecord){
            PDARecord pReport = (PDARecord)hReport;
            // 0x40: UID, top bit: barcode
            if( (pReport.flag&0x40 ) == 0 &&
                    (pReport.flag&~0x7f ) == 0)
                return  -3;
            flag[0] = pReport.flag;
            int len = 0;
            if((pReport.flag& 0x40 ) != 0)
            {
                if(len < pDatas.length )
                {
                    pDatas[len] = (byte)(pReport.uid.length);
                    len++;
                    if(len + pReport.uid.length <= pDatas.length)
                    {
                        System.arraycopy(pReport.uid, 0, pDatas, len, pReport.uid.length);
                        len+=pReport.uid.length;
                    }
                }
            }
            // ~0x7f keeps every bit above the low seven, so a negative byte flag, which is
            // sign-extended, also counts as having a barcode.
            if((pReport.flag&~0x7f ) != 0)
            {
                if(len < pDatas.length )
                {
                    pDatas[len] = (byte)(pReport.barcode.length);
                    len++;
                    if(len + pReport.barcode.length <= pDatas.length)
                    {
                        System.arraycopy(pReport.barcode, 0, pDatas, len, pReport.barcode.length);
                        len+=pReport.barcode.length;
                    }
                }
            }
            pDatasLen[0] =len;
        }else{
            return -3;
        }
        return  0;


    }
    /**
     * Writes the QR code as one length byte and its bytes, or only the length byte when the data
     * does not fit; it returns -3 if bit 0x20 is clear.
     */
    public int PDA_ParseQRCodeRecord(Object hReport, byte[] pDatas, long[] pDatasLen){
        if(hReport instanceof  PDARecord){
            PDARecord pReport = (PDARecord)hReport;
            // 0x20: QR code
            if((pReport.flag&0x20 ) == 0)
                return  -3;
            int len = 0;
            if((pReport.flag&0x20 ) != 0)
            {
                if(len < pDatas.length)
                {
                    pDatas[len] = (byte)(pReport.qrcode.length);
                    len++;
                    if(len + pReport.qrcode.length <= pDatas.length)
                    {
                        System.arraycopy(pReport.qrcode, 0, pDatas, len, pReport.qrcode.length);
                        len+=pReport.qrcode.length;
                    }
                }
            }
            pDatasLen[0] =len;
        }else{
            return -3;
        }
        return  0;
    }

    /**
     * The PDA methods below need an opened reader; whether a call has an effect depends on whether
     * the driver class implements it.
     */
    public int PDA_registerKeyScanBrodcast(Context ctx)
    {
        return m_reader.registerKeyScanBrodcast(ctx);

    }
    public int PDA_registerBarcodeScanBrodcast(Context ctx,DriverK71V1.BarcodeScanEvent barcodeScanEvent)
    {
        return m_reader.registerBarcodeScanBrodcast(ctx,barcodeScanEvent);
    }
    public int PDA_SetHostMode(){

        return m_reader.SetHostMode();
    }
    public int PDA_SetActiveMode(){

        return m_reader.SetActiveMode();
    }

    public int PDA_GetScanMode(byte[] scanMode){

        return m_reader.GetScanMode(scanMode);
    }
    public int RDR_DiagnosisReader(byte mode ,long[] val){

        return m_reader.DiagnosisReader(mode,val);
    }

    /**
     * event receives each record the driver scans until PDA_StopActiveScan is called.
     */
    public int PDA_StartActiveScan(DrvierHDT01UHF.NotifyRecordScanEvent event)
    {
        return m_reader.StartActiveScan(event);
    }
    public int PDA_StopActiveScan(){

        return m_reader.StopActiveScan();
    }
    /**
     * Asks the reader which of the given antennas each UID in uidlist belongs to; results are
     * added to result. RDR_TagInventoryReloaction uses it to settle duplicates.
     */
    public int RDR_Reloadcation(byte[] ant,List<byte[]> uidlist,List<ISO15693TagDataReport> result)
    {
        return m_reader.Reloadcation(ant, uidlist, result);
    }
    public static Object RDR_CreateRelocateGroupSet()
    {
        return reloadcationGroupSet.Create();
    }
    /**
     * Returns 3, a positive value unlike the usual -3, for a null set; other objects must be
     * reloadcationGroupSet, or the cast throws.
     */
    public  static int RDR_AddRelocateGroup(Object groupSet,byte[] ants,List<byte[]> uids)
    {
        reloadcationGroupSet pSet=null;
        if(groupSet == null)
            return 3;
        pSet = (reloadcationGroupSet)groupSet;
        return pSet.addRelocateGroup(ants, uids);
    }
    /**
     * Runs all groups added with RDR_AddRelocateGroup; per-tag results come from
     * RDR_GetRelocateResult by group index and UID index.
     */
    public int RDR_RelocateTags(Object groupSet)
    {
        if(m_reader == null || groupSet == null) return -3;
        return m_reader.RelocateTags(groupSet);

    }
    public static int RDR_GetRelocateResult(Object groupSet,int gIdx,int uIdx,byte[] ant, int[] rssi)
    {

        reloadcationGroupSet pSet = null;
        if(groupSet == null)
            return 3;
        pSet = (reloadcationGroupSet)groupSet;
        return pSet.GetRelocateResult(gIdx, uIdx, ant, rssi);

    }

    /**
     * Runs an ISO15693 inventory and then replaces its reports so that each UID appears once,
     * under one antenna. Duplicates within one antenna pair are kept as read; otherwise the
     * reader's relocation decides, and if relocation fails the strongest RSSI decides. It returns
     * the inventory's code, and the later relocation errors only go to the log file.
     */
    public int RDR_TagInventoryReloaction(byte AIType, byte[] AntennaIDs, int mTimeout, Object InvenParamSpecList)
    {
        int iret = -1;
        if(m_reader == null)
            return -3;

        m_reader.ClearTDRManager();
        iret =  m_reader.PICC_Inventory(AIType,AntennaIDs,mTimeout,(SpecInvenParamSet)InvenParamSpecList);
        if(iret == 0)
        {
            Vector<ISO15693Tag> tagsList = new Vector<ISO15693Tag>();
            // Each report is parsed into holders, with an 8-byte UID buffer; reports that fail to
            // parse are skipped.
            for(Object tagReport = RDR_GetTagDataReport((byte)1); tagReport != null; tagReport = RDR_GetTagDataReport((byte)2))
            {
                ISO15693Tag tag = new ISO15693Tag();
                Long aip_id = new Long(0);
                Long tag_id = new Long(0);
                Long ant_id = new Long(0);
                Byte dsfid = new Byte((byte)0);
                Long rssi = new Long(0);
                Long ReadCnt = new Long(0);
                byte[] uid = new byte[8];
                Integer uidLen = new Integer(8);
                int pret = ISO15693Interface.ISO15693_ParseTagDataReportEx(tagReport, aip_id, tag_id, ant_id, dsfid, rssi, ReadCnt, uid, uidLen);
                if(pret == 0) {
                    tag.aip_id=aip_id;
                    tag.tag_id = tag_id;
                    tag.ant_id = ant_id;
                    tag.dsfid = dsfid;
                    tag.rssi = rssi;
                    tag.readCnt = ReadCnt;
                    tag.uid = uid;
                    int i=0;
                    // Keeps one entry per UID and antenna pair, so the same tag read twice on one
                    // antenna counts once while reads on other antennas are kept.
                    for (i=0; i<tagsList.size(); i++)
                    {
                        String uidstr = GFunction.encodeHexStr(tag.uid);
                        if(GFunction.encodeHexStr(tagsList.get(i).uid).equals(uidstr) && tagsList.get(i).ant_id==tag.ant_id)
                            break;
                    }
                    if(i == tagsList.size()) {
                        tagsList.add(tag);
                    }
                }
            }

            // tags holds each UID once; its size is the number of reports this method is expected
            // to produce, checked against cnt at the end.
            Vector<ISO15693Tag> tags = new Vector<ISO15693Tag>();
            for (int i=0; i<tagsList.size(); i++)
            {
                boolean finded = false;
                for (int j=0; j<tags.size(); j++)
                {
                    String uid_1 = GFunction.encodeHexStr(tagsList.get(i).uid);
                    String uid_2 = GFunction.encodeHexStr(tags.get(j).uid);
                    if (uid_1.equals(uid_2))
                    {
                        finded = true;
                        break;
                    }
                }
                if(!finded)
                {
                    tags.add(tagsList.get(i));
                }
            }

            // The raw reports are dropped here; only the settled reports added through
            // OnInventoryPICCFound remain for RDR_GetTagDataReport.
            m_reader.ClearTDRManager();
            int cnt = 0;

            // handled entries are removed from tagsList, so always take the first one
            for (int i=0; i<tagsList.size(); i = 0)
            {
                List<ISO15693Tag> duplicateList = new ArrayList<ISO15693Tag>();
                Integer maxRssiIndex = new Integer(0);
                Integer maxrssival[] = new Integer[1];
                // duplicateList gets the head followed by every other entry with the same UID, and
                // maxrssival[0] gets the position of the strongest one in that list.
                boolean duplicate = GetDuplicate(tagsList.get(i), tagsList, duplicateList, maxrssival);
                maxRssiIndex = maxrssival[0];
                String uidstr = GFunction.encodeHexStr(tagsList.get(i).uid);

                if (!duplicate)
                {
                    ISO15693TagDataReport t_tagReport = new ISO15693TagDataReport();
                    t_tagReport.m_AntID = tagsList.get(i).ant_id;
                    t_tagReport.m_dsfid = tagsList.get(i).dsfid;
                    t_tagReport.m_uid = tagsList.get(i).uid;
                    t_tagReport.m_PICCType = tagsList.get(i).m_PICCType;
                    t_tagReport.m_AIPType = tagsList.get(i).aip_id;
                    t_tagReport.m_Identifier = GFunction.encodeHexStr(tagsList.get(i).uid);
                    m_reader.OnInventoryPICCFound(t_tagReport);
                    tagsList.remove(tagsList.get(i));
                    cnt++;
                }
                else
                {
                    if (duplicateList.size() == 2)
                    {
                        // (ant-1)/2 groups antennas as 1-2, 3-4, 5-6 and so on. Antennas 3 and 4
                        // both give 1, so the head's reading is used without relocation; antennas
                        // 2 and 3 give 0 and 1, so relocation is asked.
                        if ((duplicateList.get(0).ant_id - 1) / 2 == (duplicateList.get(1).ant_id - 1) / 2)
                        {
                            //同一组天线 谁读到就用谁
                            ISO15693TagDataReport t_tagReport = new ISO15693TagDataReport();
                            t_tagReport.m_AntID = tagsList.get(i).ant_id;
                            t_tagReport.m_dsfid = tagsList.get(i).dsfid;
                            t_tagReport.m_uid = tagsList.get(i).uid;
                            t_tagReport.m_PICCType = tagsList.get(i).m_PICCType;
                            t_tagReport.m_AIPType = tagsList.get(i).aip_id;
                            t_tagReport.m_Identifier = GFunction.encodeHexStr(tagsList.get(i).uid);
                            m_reader.OnInventoryPICCFound(t_tagReport);
                            cnt++;
                        }
                        else 
                        {
                            byte[] ant_id = new byte[2];
                            // The UID copy is byte-reversed before relocation, and the UID in the
                            // result is reversed back before it is hex-encoded, so the reports
                            // keep the inventory's byte order.
                            byte[] uid = new byte[duplicateList.get(0).uid.length];
                            System.arraycopy(duplicateList.get(0).uid, 0, uid, 0, uid.length);
                            GFunction.BytesReverse(uid, uid.length);
                            List<byte[]> uids = new ArrayList<byte[]>();
                            uids.add(uid);
                            List<ISO15693TagDataReport> result = new ArrayList<ISO15693TagDataReport>();
                            ant_id[0] = (byte)duplicateList.get(0).ant_id;
                            ant_id[1] = (byte)duplicateList.get(1).ant_id;
                            int ret = RDR_Reloadcation(ant_id, uids, result);
                            if (ret == 0)
                            {
                                // A successful relocation with an empty result adds no report,
                                // which leaves cnt short and triggers the final mismatch log.
                                if (result.size() > 0)
                                {
                                    ISO15693TagDataReport report = new ISO15693TagDataReport();
                                    report.m_AntID = result.get(0).m_AntID;
                                    GFunction.BytesReverse(result.get(0).m_uid, result.get(0).m_uid.length);
                                    report.m_uid = result.get(0).m_uid;
                                    report.m_Identifier = GFunction.encodeHexStr(result.get(0).m_uid);
                                    for (int j=0; j<duplicateList.size(); j++)
                                    {
                                        if (duplicateList.get(j).ant_id == report.m_AntID)
                                        {
                                            report.m_PICCType = duplicateList.get(j).m_PICCType;
                                            report.m_AIPType = duplicateList.get(j).aip_id;
                                            break;
                                        }
                                    }
                                    m_reader.OnInventoryPICCFound(report);
                                    cnt++;
                                }
                            }
                            else
                            {
                                // relocation failed, use the antenna with the highest rssi
                                LogSDCard.saveFileToSDCardCustomDir("#pos 1 error\r\n", "", "TagRelocation.txt");
                                ISO15693TagDataReport report = new ISO15693TagDataReport();
                                // maxRssiIndex indexes duplicateList, and ant_id was filled in the
                                // same order, so both point at the strongest read; the UID is
                                // reversed again here to undo the earlier reversal.
                                report.m_AntID = ant_id[maxRssiIndex];
                                GFunction.BytesReverse(uid, uid.length);
                                report.m_uid = uid;
                                report.m_Identifier = GFunction.encodeHexStr(uid);
                                report.m_PICCType = duplicateList.get(maxRssiIndex).m_PICCType;
                                report.m_AIPType = duplicateList.get(maxRssiIndex).aip_id;
                                m_reader.OnInventoryPICCFound(report);
                                cnt++;
                            }
                        }


                    }
                    else   // 同一标签被两个以上天线读到
                    {
                        // With three or more reading antennas, all of them are passed to
                        // relocation in the order of duplicateList.
                        byte[] ant_id = new byte[duplicateList.size()];
                        byte[] uid = new byte[duplicateList.get(0).uid.length];
                        System.arraycopy(duplicateList.get(0).uid, 0, uid, 0, uid.length);
                        GFunction.BytesReverse(uid, uid.length);
                        List<byte[]> uids = new ArrayList<byte[]>();
                        uids.add(uid);
                        List<ISO15693TagDataReport> result = new ArrayList<ISO15693TagDataReport>();
                        for (int j=0; j<ant_id.length; j++)
                        {
                            ant_id[j] = (byte)duplicateList.get(j).ant_id;
                        }
                        int ret = RDR_Reloadcation(ant_id, uids, result);
                        if (ret == 0)
                        {
                            if (result.size() > 0)
                            {
                                ISO15693TagDataReport report = new ISO15693TagDataReport();
                                report.m_AntID = result.get(0).m_AntID;
                                GFunction.BytesReverse(result.get(0).m_uid, result.get(0).m_uid.length);
                                report.m_uid = result.get(0).m_uid;
                                report.m_Identifier = GFunction.encodeHexStr(result.get(0).m_uid);
                                for (int j=0; j<duplicateList.size(); j++)
                                {
                                    if (duplicateList.get(j).ant_id == report.m_AntID)
                                    {
                                        report.m_PICCType = duplicateList.get(j).m_PICCType;
                                        report.m_AIPType = duplicateList.get(j).aip_id;
                                        break;
                                    }
                                }
                                m_reader.OnInventoryPICCFound(report);
                                cnt++;
                            }


                        }
                        else
                        {
                            // relocation failed, use the antenna with the highest rssi
                            LogSDCard.saveFileToSDCardCustomDir("#pos 2 error\r\n", "", "TagRelocation.txt");
                            ISO15693TagDataReport report = new ISO15693TagDataReport();
                            report.m_AntID = ant_id[maxRssiIndex];
                            GFunction.BytesReverse(uid, uid.length);
                            report.m_uid = uid;
                            report.m_Identifier = GFunction.encodeHexStr(uid);
                            report.m_PICCType = duplicateList.get(maxRssiIndex).m_PICCType;
                            report.m_AIPType = duplicateList.get(maxRssiIndex).aip_id;
                            m_reader.OnInventoryPICCFound(report);
                            cnt++;
                        }
                    }

                    // Every member of the group is removed, which includes the head, so the next
                    // pass starts with an unhandled UID.
                    for(int j=0; j<duplicateList.size(); j++)
                    {
                        tagsList.remove(duplicateList.get(j));
                    }

                }
            }

            // Logs when the number of reports produced differs from the number of distinct UIDs
            // found.
            if (cnt != tags.size())
            {
                LogSDCard.saveFileToSDCardCustomDir("#pos 3 error\r\n", "", "TagRelocation.txt");
            }
        }

        return iret;
    }
    /**
     * Compares hex UIDs and skips the entry for which tag.equals is true. The head is added once
     * at index 0, and its RSSI is the starting maximum. Only a strictly higher RSSI moves
     * maxindex: with the head at -50 and a match at -40, maxindex[0] is 1, and ties keep the
     * earlier entry. It returns false and leaves the list empty when nothing matches.
     */
    private boolean GetDuplicate(ISO15693Tag tag, List<ISO15693Tag> taglist, List<ISO15693Tag> duplicateList, Integer[] maxindex)
    {
        boolean res = false;
        maxindex[0] = 0;
        long max_rssi = tag.rssi;
        for (int i=0; i<taglist.size(); i++)
        {
            String uidstr_1 = GFunction.encodeHexStr(tag.uid);
            String uidstr_2 = GFunction.encodeHexStr(taglist.get(i).uid);

            if (!tag.equals(taglist.get(i)))
            {
                if (uidstr_1.equals(uidstr_2))
                {
                    // uid相同
                    res = true;
                    if(!duplicateList.contains(tag))
                        duplicateList.add(tag);
                    duplicateList.add(taglist.get(i));
                    if(max_rssi < taglist.get(i).rssi)
                    {
                        max_rssi = taglist.get(i).rssi;
                        maxindex[0] = duplicateList.size() - 1;
                    }
                }
            }
        }
        return res;
    }

    /**
     * The bindings in the driver's caseBindAnts map decide which antennas the shelf methods read
     * and which case a tag belongs to.
     */
    public  int UHFBookCase_BindCaseWithAntenna(int caseNo, byte[] ant){
        if(m_reader == null)
            return -1;
        return m_reader.BindCaseWithAntenna(caseNo,ant);

    }
    public int UHFBookCase_ClearBindCaseAntenna(){
        if(m_reader == null)
            return -1;

        m_reader.caseBindAnts.clear();
        return 0;

    }
    /**
     * Appends one line of the form "#title:msg---local time" to the file AndeaInitShelf.txt
     * through LogSDCard.
     */
    public void PrintBookShelfLog(String titile,String msg)
    {
        Calendar dt = Calendar.getInstance();
        String logstr = String.format("#%s:%s---%s\r\n",titile,msg,dt.getTime().toLocaleString());
        LogSDCard.saveFileToSDCardCustomDir(logstr, "", "AndeaInitShelf.txt");
    }
    /**
     * Records the baseline shelf. It inventories every antenna bound to any case with EPC, RSSI
     * and TID metadata, keeps reports with AIP type 0x04 and rebuilds initShelfBookList from them.
     * On success it clears debugRecords so the next inventory's added and removed log starts
     * fresh.
     */
    public int UHFBookCase_InitShelf(byte stype){

        if(m_reader== null)
            return -1;

        Object InvenParamSpecList = RDR_CreateInvenParamSpecList();
        if(InvenParamSpecList != null)
        {
            RDR_SetInvenStopTrigger(InvenParamSpecList,
                    (byte)3,
                    10000,
                    0);
            Object AIPIso18000p6c = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(InvenParamSpecList, (byte)0, (byte)0, stype, (byte)0, (byte)-1);
            if(AIPIso18000p6c != null)
            {
                long metaFlags = 0;
                metaFlags |= 0x01;//读出epc
                metaFlags |= 0x04;//读取RSSI
                metaFlags |= 0x08;//读取TID
                ISO18000p6CInterface.ISO18000p6C_SetInvenMetaDataFlags(AIPIso18000p6c, metaFlags);
            }
        }

        int loopCnt = 0;
        byte AIType = (byte)0x01;
        int len = 0;
        // Two passes over the bindings: the first sizes the array and the second fills it in the
        // map's iteration order. Case 1 bound to antennas 1 and 2 and case 2 bound to 3 give
        // useAnt [1, 2, 3].
        Set set = m_reader.caseBindAnts.keySet();
        Iterator iter = set.iterator();
        while(iter.hasNext())
        {
            Integer key = (Integer)iter.next();
            List<Integer> value = m_reader.caseBindAnts.get(key);
            len += value.size();
        }
        byte[] useAnt = new byte[len];
        long idx = 0;
        iter = set.iterator();
        while(iter.hasNext())
        {
            Integer key = (Integer)iter.next();
            List<Integer> value = m_reader.caseBindAnts.get(key);
            for(int i=0;i<value.size();i++) {
                useAnt[(int) idx] = (byte) value.get(i).intValue();
                idx++;
            }

        }

        Date runStart = new Date();

        // The handle from RDR_CreateInvenParamSpecList is cast straight back, and the timeout is
        // fixed at 10000.
        int iret = RDR_TagInventory(AIType,useAnt,10000,(SpecInvenParamSet)InvenParamSpecList);
        if(iret != 0)
        {
            PrintBookShelfLog("UHFBookCase_InitShelf","RDR_TagInventory fail:iret="+iret);
            return iret;
        }
        List<ISO18000p6CTagDataReport> tagDataReports = new ArrayList<ISO18000p6CTagDataReport>();

        Object TagDataReport = RDR_GetTagDataReport((byte)0x01);

        while(TagDataReport != null)
        {
            ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)TagDataReport;
            if(ptdr == null)
            {
                TagDataReport = RDR_GetTagDataReport((byte)0x02);
                continue;
            }

            // Only reports with AIP type 0x04 enter the baseline; other reports are skipped.
            if(ptdr.m_AIPType != 0x04L)
            {
                TagDataReport = RDR_GetTagDataReport((byte)0x02);
                continue;
            }
            tagDataReports.add(ptdr);


            TagDataReport = RDR_GetTagDataReport((byte)0x02);
            iret = 0;

        }
        // The baseline is cleared only after a successful inventory, so a failed inventory keeps
        // the previous baseline.
        m_reader.initShelfBookList.clear();

        // 根据上面扫描到的epc号list重组合
        DecodeInitShelfBookList(tagDataReports,m_reader.initShelfBookList );
        PrintInitShelfResult();

        debugRecords.DeleteAllReports();
        return iret;

    }
    /**
     * Groups the baseline by case number in the order of the bindings and logs the count, each EPC
     * with its maximum RSSI, and the two current thresholds.
     */
    private void PrintInitShelfResult()
    {

        List<BookCaseTagDataReport> debugReports = new ArrayList<BookCaseTagDataReport>();
        UHFBookcase_GetInitShelfTagData(debugReports);
        Set<Integer> set = m_reader.caseBindAnts.keySet();
        StringBuilder sb = new StringBuilder();
        Iterator iter = set.iterator();
        while(iter.hasNext())
        {
            int cnt = 0;
            Integer caseno = (Integer)iter.next();
            StringBuilder epcstr = new StringBuilder();
            for(int i=0;i<debugReports.size();i++)
            {
                if(debugReports.get(i).getCaseNo() == caseno.intValue())
                {
                    cnt++;
                    epcstr.append(String.format("%s  maxrssi:%d \r\n",debugReports.get(i).getEpc(),
                            debugReports.get(i).getMaxRSSI()));
                }
            }
            sb.append(String.format("Case:%d Num:%d\r\n epclist:%s",caseno.intValue(),cnt,epcstr.toString()));
        }
        PrintBookShelfLog("PrintInitShelfResult","当前库表 结果---->"+sb.toString()+
                "\r\n当前 设定最小RSSI:"+min_bookcaseoutside_rssi+
                "\r\n当前设定过滤偏差值:"+offset_bookcase_rssi);
    }

    /**
     * Appends the baseline reports to the caller's list in map order; the list is not cleared
     * first.
     */
    public void UHFBookcase_GetInitShelfTagData(List<BookCaseTagDataReport> report)
    {
        Set<String> set = m_reader.initShelfBookList.keySet();
        Iterator iter = set.iterator();
        while(iter.hasNext())
        {
            String key = (String)iter.next();

            BookCaseTagDataReport value = m_reader.initShelfBookList.get(key);
            report.add(value);

        }
    }
    /**
     * For each EPC not yet stored, takes the maximum and minimum RSSI over all reports of it, at
     * the indexes GFunction.GetDuplicated returns. The case comes from the antenna with the
     * strongest read. For example, reads at -62 on antenna 1 and -55 on antenna 3 give -55 on
     * antenna 3; if antenna 3 is bound to case 2 and -55 > -80, the EPC is stored under case 2.
     */
    private void DecodeInitShelfBookList(List<ISO18000p6CTagDataReport> tagDataReports,LinkedHashMap<String,BookCaseTagDataReport> booklist)
    {
        for(int i=0;i<tagDataReports.size();i++)
        {
            String epc = GFunction.encodeHexStr(tagDataReports.get(i).m_epc.GetReadtableBuffer(),tagDataReports.get(i).m_epc.readable_length());
            int maxrssi ;
            int minrssi;
            int [] idx = GFunction.GetDuplicated(tagDataReports, tagDataReports.get(i));
            if(!booklist.containsKey(epc))
            {
                maxrssi = tagDataReports.get(i).m_RSSI;
                minrssi = tagDataReports.get(i).m_RSSI;
                long maxrssifrc = tagDataReports.get(i).m_freq;
                long minrssifrc = tagDataReports.get(i).m_freq;
                long maxrssiant = tagDataReports.get(i).m_AntID;
                long minrssiant = tagDataReports.get(i).m_AntID;
                if(idx != null)
                {
                    for(int j=0;j<idx.length;j++)
                    {


                        if(tagDataReports.get(idx[j]).m_RSSI>maxrssi)
                        {
                            maxrssi =tagDataReports.get(idx[j]).m_RSSI;
                            maxrssifrc = tagDataReports.get(idx[j]).m_freq;
                            maxrssiant =tagDataReports.get(idx[j]).m_AntID;
                        }
                        if(tagDataReports.get(idx[j]).m_RSSI < minrssi)
                        {
                            minrssi =tagDataReports.get(idx[j]).m_RSSI;
                            minrssifrc = tagDataReports.get(idx[j]).m_freq;
                            minrssiant =tagDataReports.get(idx[j]).m_AntID;
                        }
                    }

                }
                BookCaseTagDataReport report = new BookCaseTagDataReport();
                report.setEpc(epc);
                report.setMaxRSSIFrc(maxrssifrc);
                report.setMinRSSIFrc(minrssifrc);
                report.setMinRSSI(minrssi);
                report.setMaxRSSI(maxrssi);
                report.setMaxRSSIAnt(maxrssiant);
                report.setMinRSSIAnt(minrssiant);


                // A negative case number means the strongest antenna is not bound to any case, and
                // the EPC is left out of the baseline.
                int caseno = m_reader.GetCaseNoByAnt((byte)maxrssiant);
                if(caseno>=0)
                {
                    report.setCaseNo(caseno);
                    // only insert outside book
                    if(maxrssi>min_bookcaseoutside_rssi)
                    {
                        // make sure it is not duplicate
                        if(booklist.get(epc)== null)
                            booklist.put(epc, report);
                        else
                        {
                            booklist.remove(epc);
                            booklist.put(epc, report);
                        }
                    }

                }
            }

        }
    }

    /**
     * A tag enters the baseline or an inventory result only when its maximum RSSI is strictly
     * above this value, -80 by default.
     */
    int min_bookcaseoutside_rssi  = -80;
    public void UHFBookcase_min_rssi(int minrssi)
    {
        min_bookcaseoutside_rssi = minrssi;
    }

    /**
     * In an inventory, a baseline EPC counts as still present when its baseline maximum RSSI minus
     * its current maximum is below this value. With a baseline of -50, a current -65 gives 15 and
     * is kept, while -75 gives 25 and is dropped.
     */
    int offset_bookcase_rssi = 20;
    public void UHFBookcase_offset_rssi(int offset){
        offset_bookcase_rssi = offset;
    }
    /**
     * Turns one inventory into case-level reports in result. An EPC missing from the baseline is
     * added when it is strong enough. A baseline EPC is kept when its RSSI passes both the
     * threshold and the offset test. Each EPC is added to result at most once.
     */
    private void DecodeInventoryShelfBookList(LinkedHashMap<String,BookCaseTagDataReport> initShelfBookList,List<ISO18000p6CTagDataReport> tagDataReports,TDRManager result)
    {
        result.DeleteAllReports();
        for(int i=0;i<tagDataReports.size();i++)
        {
            String epc = GFunction.encodeHexStr(tagDataReports.get(i).m_epc.GetReadtableBuffer(),tagDataReports.get(i).m_epc.readable_length());
            int []idx = GFunction.GetDuplicated(tagDataReports, tagDataReports.get(i));
            int maxrssi ;
            int minrssi;
            maxrssi = tagDataReports.get(i).m_RSSI;
            minrssi = tagDataReports.get(i).m_RSSI;
            long maxrssifrc = tagDataReports.get(i).m_freq;
            long minrssifrc = tagDataReports.get(i).m_freq;
            long maxrssiant = tagDataReports.get(i).m_AntID;
            long minrssiant = tagDataReports.get(i).m_AntID;
            if(idx!= null)
            {
                for(int j=0;j<idx.length;j++)
                {
                    if(tagDataReports.get(idx[j]).m_RSSI > maxrssi)
                    {
                        maxrssi =tagDataReports.get(idx[j]).m_RSSI;
                        maxrssifrc = tagDataReports.get(idx[j]).m_freq;
                        maxrssiant =tagDataReports.get(idx[j]).m_AntID;
                    }
                    if(tagDataReports.get(idx[j]).m_RSSI < minrssi)
                    {
                        minrssi =tagDataReports.get(idx[j]).m_RSSI;
                        minrssifrc = tagDataReports.get(idx[j]).m_freq;
                        minrssiant =tagDataReports.get(idx[j]).m_AntID;
                    }

                }

            }
            BookCaseTagDataReport report = new BookCaseTagDataReport();
            report.setEpc(epc);
            report.setMaxRSSIFrc(maxrssifrc);
            report.setMinRSSIFrc(minrssifrc);
            report.setMinRSSI(minrssi);
            report.setMaxRSSI(maxrssi);
            report.setMaxRSSIAnt(maxrssiant);
            report.setMinRSSIAnt(minrssiant);

            int caseno = m_reader.GetCaseNoByAnt((byte)maxrssiant);
            // The case number must be 0 or more here.
            if(caseno>=0)
            {
                if(!initShelfBookList.containsKey(epc))
                {
                    // outside
                    if(maxrssi > min_bookcaseoutside_rssi)
                    {
                        // 过滤掉上架标签
                        if(!result.TagExist(report.getEpc()))
                        {
                            report.setCaseNo(caseno);
                            // The new EPC is also written into the baseline with this read's RSSI,
                            // so later inventories judge it by the offset rule.
                            initShelfBookList.put(epc, report);
                            ISO18000p6CTagDataReport tagDataReport = new ISO18000p6CTagDataReport ();
                            byte[] epcbyt = GFunction.decodeHex(report.getEpc());
                            tagDataReport.m_epc.WriteData(epcbyt, 0, epcbyt.length);
                            // The antenna field of these reports carries the case number, not an
                            // antenna number.
                            tagDataReport.m_AntID =caseno;
                            tagDataReport.m_AIPType = 0x04;
                            tagDataReport.m_Identifier = GFunction.encodeHexStr(epcbyt, epcbyt.length);
                            result.AddNewReport(tagDataReport,false);
                            String msg = "DecodeInventoryShelfBookList 新增上架标签"+GFunction.encodeHexStr(epcbyt, epcbyt.length);
                            PrintBookShelfLog("UHFBookcase_inventory",msg);
                        }
                    }
                }
                else if (initShelfBookList.containsKey(epc)||
                        maxrssi >= min_bookcaseoutside_rssi)
                {
                    // This test always holds in this branch, because the first branch handled EPCs
                    // missing from the baseline.
                    if(initShelfBookList.containsKey(epc))
                    {
                        Integer idcaseno = initShelfBookList.get(epc).getCaseNo();
                        Integer recordMaxRSSI = initShelfBookList.get(epc).getMaxRSSI();
                        if(maxrssi >min_bookcaseoutside_rssi)
                        {
                            if((recordMaxRSSI - maxrssi) < offset_bookcase_rssi)
                            {
                                if(!result.TagExist(report.getEpc()))
                                {
                                    ISO18000p6CTagDataReport tagDataReport = new ISO18000p6CTagDataReport ();
                                    byte[] epcbyt = GFunction.decodeHex(report.getEpc());
                                    tagDataReport.m_epc.WriteData(epcbyt, 0, epcbyt.length);
                                    tagDataReport.m_AntID =caseno;
                                    tagDataReport.m_AIPType = 0x04;
                                    // RSSI is narrowed to a byte for the report, which keeps
                                    // values from -128 to 127 unchanged.
                                    tagDataReport.m_RSSI =(byte)maxrssi;
                                    tagDataReport.m_Identifier = GFunction.encodeHexStr(epcbyt, epcbyt.length);
                                    result.AddNewReport(tagDataReport,false);
                                }
                            }
                        }
                    }
                }
            }

        }

    }

    /**
     * Holds the previous decoded shelf inventory; it is used only to log which EPCs appeared or
     * disappeared since then.
     */
    TDRManager debugRecords = new TDRManager();
    /**
     * If InvenParamSpecList is given, this runs a plain inventory on AntennaIDs. Otherwise
     * AntennaIDs are case numbers, and after the inventory the driver's reports are replaced by
     * case-level reports built against the baseline. It returns -3 when neither a parameter list
     * nor a case binding exists, or when both the list and the IDs are null.
     */
    public int UHFBookcase_inventory(byte SType,byte AIType, byte[] AntennaIDs, int mTimeout, Object InvenParamSpecList){
        if(m_reader.caseBindAnts.size()<=0 && InvenParamSpecList ==null)
            return -3;
        if(InvenParamSpecList == null && AntennaIDs == null)
            return -3;
        boolean readerStyle = true;
        if(InvenParamSpecList != null)
        {
            readerStyle = true;
        }
        else
        {
            readerStyle = false;
        }
        int iret = 0;
        if(readerStyle)
        {

            iret = RDR_TagInventory(AIType,AntennaIDs,10000,(SpecInvenParamSet)InvenParamSpecList);
        }
        else
        {

            m_reader.m_TDRMgr.DeleteAllReports();
            int antcnt = 0;
            // Case numbers are expanded in two passes, first counting and then copying. Cases [1,
            // 2] bound to [1, 2] and [3] give ants [1, 2, 3].
            for(int i=0;i<AntennaIDs.length;i++)
            {
                byte[] t_ants = m_reader.GetAntennaByCaseNo(AntennaIDs[i]);
                antcnt+=t_ants.length;
            }
            byte[] ants = new byte[antcnt];
            antcnt = 0;
            for(int i=0;i<AntennaIDs.length;i++)
            {
                byte[] t_ants = m_reader.GetAntennaByCaseNo(AntennaIDs[i]);
                System.arraycopy(t_ants, 0, ants, antcnt, t_ants.length);
                antcnt+=t_ants.length;
            }
            InvenParamSpecList = RDR_CreateInvenParamSpecList();
            if(InvenParamSpecList != null)
            {
                RDR_SetInvenStopTrigger(InvenParamSpecList,
                        (byte)3,
                        10000,
                        0);

                Object AIPIso18000p6c = ISO18000p6CInterface.ISO18000p6C_CreateInvenParam(InvenParamSpecList, (byte)0, (byte)0, SType, (byte)0, (byte)-1);
                if(AIPIso18000p6c != null)
                {
                    long metaFlags = 0;
                    metaFlags |= 0x01;//读出epc
                    metaFlags |= 0x04;//读取RSSI
                    metaFlags |= 0x08;//读取TID
                    ISO18000p6CInterface.ISO18000p6C_SetInvenMetaDataFlags(AIPIso18000p6c, metaFlags);
                }
            }
            PrintBookShelfLog("UHFBookcase_inventory","盘点开始");
            iret = RDR_TagInventory(AIType,ants,10000,(SpecInvenParamSet)InvenParamSpecList);
            if(iret != 0)
            {
                PrintBookShelfLog("UHFBookcase_inventory","盘点遇到错误 error:"+iret);
                return iret;
            }
            List<ISO18000p6CTagDataReport> tagDataReports = new ArrayList<ISO18000p6CTagDataReport>();

            Object TagDataReport = RDR_GetTagDataReport((byte)0x01);
            while(TagDataReport != null)
            {
                ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)TagDataReport;
                // Each report is cast before its type is checked, so the driver must return
                // ISO18000p6C reports here.
                if(ptdr.m_AIPType != 0x04L)
                {
                    TagDataReport = RDR_GetTagDataReport((byte)0x02);
                    continue;
                }
                tagDataReports.add(ptdr);
                TagDataReport = RDR_GetTagDataReport((byte)0x02);
                iret = 0;
            }

            // A fresh manager collects this round's results, so the comparison with debugRecords
            // sees only the current shelf.
            TDRManager tdrmanager  = new TDRManager();
            tdrmanager.TRCInit();
            DecodeInventoryShelfBookList(m_reader.initShelfBookList,tagDataReports,tdrmanager);

            // output debug string
            if(tdrmanager.GetTagReportCount()>0)
            {
                TagDataReport [] currentreports = tdrmanager.GetAllReports();
                TagDataReport [] allLastReports = debugRecords.GetAllReports();
                if(currentreports != null)
                {
                    for(int i=0;i<currentreports.length;i++)
                    {
                        ISO18000p6CTagDataReport report = (ISO18000p6CTagDataReport)currentreports[i];
                        boolean finded = false;
                        if(allLastReports != null)
                        {
                            for(int j=0;j<allLastReports.length;j++)
                            {
                                ISO18000p6CTagDataReport t_report = (ISO18000p6CTagDataReport)allLastReports[j];
                                if(report.getEpcStr().equals(t_report.getEpcStr()))
                                {
                                    finded = true;
                                }
                            }
                        }
                        if(!finded)
                        {
                            String msgstr = "盘点书柜 新增标签:"+report.getEpcStr()+" maxrssi:"+report.m_RSSI;
                            PrintBookShelfLog("UHFBookcase_inventory",msgstr);
                        }
                    }
                    if(allLastReports != null)
                    {

                        for(int i=0;i<allLastReports.length;i++)
                        {
                            ISO18000p6CTagDataReport report = (ISO18000p6CTagDataReport)allLastReports[i];
                            boolean finded = false;
                            for(int j=0;j<currentreports.length;j++)
                            {
                                ISO18000p6CTagDataReport t_report = (ISO18000p6CTagDataReport)currentreports[j];
                                if(report.getEpcStr().equals(t_report.getEpcStr()))
                                {
                                    finded = true;
                                }
                            }
                            if(!finded)
                            {
                                String msgstr = "盘点书柜 减少标签:"+report.getEpcStr()+" maxrssi:"+report.m_RSSI;
                                PrintBookShelfLog("UHFBookcase_inventory",msgstr);
                            }
                        }
                    }
                }
                // The driver's report list is replaced with the case-level reports, so
                // RDR_GetTagDataReport now returns them; the manager then becomes the base for the
                // next comparison.
                m_reader.m_TDRMgr.DeleteAllReports();
                m_reader.m_TDRMgr.AddReports(tdrmanager);
                debugRecords = tdrmanager;
            }
            PrintBookShelfLog("UHFBookcase_inventory","盘点结束");

        }
        return iret;
    }

    public int RDR_ControlIR(boolean enable){

        return m_reader.ControlIR(enable);

    }

    // 14443a

    public int RDR_GetConnectedTagInfo(ISO14443AInterface hTag,byte infType,byte[] infBuffer,long[] nSize){

        // The requested information type decides what is written into infBuffer, and nSize[0]
        // receives its length.
        return m_reader.GetConnectedTagInfo(hTag, infType, infBuffer, nSize);
    }

    /**
     * Returns an empty SpecList; RDR_AddCheckExistTag fills it, RDR_PICC_CheckTagExist runs it,
     * and RDR_GetCheckTagExistResult reads the flag of each entry by index.
     */
    public  Object RDR_CreateCheckExistTagsSet(){
        SpecList p = SpecList.Create();
        return p;
    }
    /**
     * Writes ulen UID bytes and, only when antCnt > 0, that many antenna numbers; it returns -3
     * for a handle that is not a SpecList and -6 when an entry cannot be created.
     */
    public int RDR_AddCheckExistTag(Object hTagsSet,byte antCnt,byte[] ants,byte ulen,byte[] uid){

        int iret = 0;
        if(!(hTagsSet instanceof SpecList))
            return -3;
        SpecList pSet = (SpecList)hTagsSet;
        SpecCheckExistTag p = SpecCheckExistTag.create();
        if(p == null)
            return -6;
        p.m_uid.WriteData(uid, 0, ulen);
        if(antCnt>0)
            p.m_antlist.WriteData(ants, 0, antCnt);
        pSet.Add(p);
        return 0;
    }
    public int RDR_PICC_CheckTagExist(Object tags)
    {

        int iret = m_reader.PICC_CheckTagExist((SpecList)tags);
        return iret;

    }
    /**
     * idx follows the order the tags were added; pFound is optional and receives m_found.
     */
    public int RDR_GetCheckTagExistResult(Object hTagsSet,int idx,boolean[] pFound){

        SpecList pSet = null;
        int iret = 0;
        pSet = (SpecList)hTagsSet;
        if(pSet == null)
            return -3;

        SpecCheckExistTag p = (SpecCheckExistTag)pSet.Get(idx);
        if(p == null)
            return -3;
        if(pFound != null)
            pFound[0]= p.m_found;

        return 0;
    }

    //QB channel
    public int QB_CHANNEL_Init(byte exit_start_flag ,  char db_off ,byte db_num , boolean b_eas ,boolean b_afi,byte afi_return,byte afi_borrow,byte rf_multiple_quarter_watt,byte rf_freq_level)
    {
        if(m_reader == null)
            return -3;

        // All settings are forwarded unchanged; ranges are left to the driver.
        return m_reader.QB_CHANNEL_Init(exit_start_flag,db_off,db_num,b_eas,b_afi,afi_return,afi_borrow,rf_multiple_quarter_watt,rf_freq_level);
    }
    /**
     * The direction is narrowed to its low byte before it is sent.
     */
    public int QB_CHANNEL_ReadBegin(int dir)
    {
        if(m_reader == null)
            return -3;

        return m_reader.QB_CHANNEL_ReadBegin((byte)dir);
    }
    public int QB_CHANNEL_ReadEnd()
    {
        if(m_reader == null)
            return -3;

        return m_reader.QB_CHANNEL_ReadEnd();
    }
    /**
     * Like the other QB buffer calls below, this has no null check and needs an opened reader.
     */
    public int QB_CHANNEL_GetData(boolean del)
    {

        return m_reader.QB_CHANNEL_GetData(del);
    }
    public int QB_CHANNEL_GetBufRecordCount()
    {
        return m_reader.QB_CHANNEL_GetBufRecordCount();
    }
    public Object QB_CHANNEL_ReadBufRecord(byte seek)
    {
        return m_reader.QB_CHANNEL_ReadBufRecord(seek);
    }
    public int QB_CHANNEL_ParseGettedData(Object hTagReport,byte[] sid, byte[] date,byte[] eventType,long[] dFla ,byte[]  uid ,
                                          long[] uSize,byte[] user,long[] userSize)
    {
        return m_reader.QB_CHANNEL_ParseGettedData( hTagReport, sid, date, eventType, dFla, uid, uSize, user, userSize);
    }
    /**
     * Shorter overload that returns only the UID and user data of a buffered record.
     */
    public int QB_CHANNEL_ParseGettedData(Object hTagReport,byte[] uid ,long[] uSize,byte[] user,long[] userSize)
    {
        return m_reader.QB_CHANNEL_ParseGettedData( hTagReport, uid, uSize, user, userSize);
    }


}
