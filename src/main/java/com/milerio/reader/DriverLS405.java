/*
 * Drives an LS405 device over a datagram transport with a request/reply protocol: each command
 * frame starts with a one-byte sync code and a 16-bit command code, followed by optional payload
 * bytes. transceive sends the frame in pbSnd and waits for a reply whose sync code, command code
 * and status match, then copies the reply payload into pbRecv for the calling method to parse. The
 * parsed results are passenger counters, infrared counters, device time, 8-byte configuration
 * blocks, and report objects handed to the base-class report managers. The command methods share
 * pbSnd, pbRecv, the receive buffers and m_curSyncCode, and they lock m_syncLock around their use.
 * OpenNet must succeed before any command can reach the device.
 */
package com.milerio.reader;

import com.milerio.api.GFunction;
import com.milerio.api.LSGHistoryReport;
import com.milerio.api.LSGTodayReport;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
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
import java.util.Objects;

public class DriverLS405 extends ADReader
{

    /**
     * Command codes are written into the request frame as 16-bit values, and transceive compares
     * each one with the UINT16 read back from the reply header, so a code changed here must match
     * what the device echoes.
     */
    static char DEVCMD_GETINFOR     = 0x01;
    static char DEVCMD_WRITECFG       =  0x01F1;
    static char DEVCMD_READCFG        =  0x00F1;
    static char DEVCMD_SAVECFG        =  0x02F1;
    static char DEVCMD_GETREPORT      =  0x01F5;
    static char DEVCMD_CONTROLOUTPUT  =  0x05F3;
    static char DEVCMD_LOADFATORYDEFAULT  =  0x0401;
    static char DEVCMD_GETNOISELEVEL  =  0x06F5;
    static char DEVCMD_GETFLOWOFPEOPLE      =  0x07F5;
    static char DEVCMD_RESETFLOWOFPEOPLE    =  0x08F5;
    static char DEVCMD_GETSYSTIME      =  0x09F5;
    static char DEVCMD_SETSYSTIME      =  0x0501;
    static char DEVCMD_REVERSEDIR   =   0x10F5;
    static char DEVCMD_SETOUTPUT    =   0x03F5;

    static char DEVCMD_FETCHTODAYFLOW   =   0x11F5;
    static char DEVCMD_FETCHHISTORYFLOW   =   0x12F5;
    static char DEVCMD_CHANGEPASSCOUNTER  =   0x13F5;

    static char DEVCMD_GETIRSTA    = 0x21F5;  //红外计数状态
    static char DEVCMD_GETIRCOVERSTA=0x22F5;     //红外状态

    /**
     * m_syncCode is the next value to hand out. m_curSyncCode is the value stamped on the request
     * now in flight, and transceive and getHeartBeat compare each reply's first byte against it.
     */
    protected byte m_syncCode = 0;
    protected byte m_curSyncCode = 0;

    /**
     * Every send and receive goes through this transport, which the constructor creates; OpenNet
     * and Close only delegate to it.
     */
    public CommTransport m_transport=null;

    /**
     * Request and reply buffers reused by every command method; each method flushes both under
     * m_syncLock before building a frame, so two commands must not interleave on them.
     */
    private BufferPack pbSnd=new BufferPack(512);
    private BufferPack pbRecv=new BufferPack();

    /**
     * Only creates the transport; no connection exists until OpenNet is called.
     */
    public DriverLS405() {
        super();
        m_transport=new LS405UdpTransport();
    }

    /**
     * Returns the transport's result unchanged; commands issued before a successful call go to a
     * transport that has not been connected.
     */
    public int OpenNet(String remoteIp,int remotePort)
    {

        return m_transport.connectNetClent(remoteIp, remotePort);
    }

    public int RDR_GetCommType()
    {
        return CommTransport.COMMTYPE_TCP;
    }

    public String GetDeviceName() { return "LS405";}


    public int Close()
    {
        return m_transport.disConnect();
    }

    /**
     * Appends "version:productType:serial" to buffer, with the version in lowercase hex and the
     * other two fields in uppercase hex. When the device query fails, it returns that error code
     * and leaves buffer untouched.
     */
    public int GetReaderInfor(StringBuffer buffer)
    {
        byte[]byVersion=new byte[2];
        byte[] byProductType=new byte[3];
        byte[] bySerialnum=new byte[5];

        int iret=CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
        if(iret!=0)
            return iret;

        // For example, version bytes 0x01,0x0A give "01.0a"; this works because the format
        // arguments are bytes, so each one prints as exactly two hex digits.
        String strFirmwareVersion = String.format("%02x.%02x", byVersion[0],byVersion[1]);
        String strProductType = String.format("%02X%02X%02X",byProductType[0],byProductType[1],byProductType[2]);
        String strSerial = String.format("%02X%02X%02X%02X%02X",bySerialnum[0],bySerialnum[1],bySerialnum[2]
                ,bySerialnum[3],bySerialnum[4]);

        String strInfo=String.format("%s:%s:%s",strFirmwareVersion,strProductType,strSerial);
        buffer.append(strInfo);


        return 0;
    }

    /**
     * Returns -7 without contacting the device, as PICC_Connect and PICC_Access also do.
     */
    public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams)
    {
        return -7;
    }

    int AirProtocolLayerInit()
    {
        return  0;
    }

    int LowLevelInit()
    {
        return 0;
    }

    /***恢复出厂默认函数
     */
    public int LoadFactoryDefault() {

        // Every return path below unlocks before leaving; a new early return must do the same or
        // later commands will wait on the lock.
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        // Each request consumes a fresh sync code, so a late reply to an earlier request carries a
        // different first byte and transceive discards it.
        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_LOADFATORYDEFAULT);

        int iret=transceive(DEVCMD_LOADFATORYDEFAULT, pbSnd, pbRecv, 500);
        if(iret!=0)
        {
            m_syncLock.unlock();
            return iret;
        }
        iret=0;

        m_syncLock.unlock();
        return iret;

    }

    public int PICC_Connect(SpecConnectParams Params,TagOperateHandle retPICCHandle)
    {
        return -7;
    }

    public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess)
    {
        return -7;
    }

    /**
     * Reports success without any exchange with the device.
     */
    public int OnlineCheck() {
        return 0;
    }

    /*****************************************************
     Function:    CmdGetDeviceInfor
     Description:
     Return:    0 success
     Others:
     *****************************************************/
    private int CmdGetDeviceInfor(byte[] byVersion,byte[] byProductType,byte[] bySerialnum)
    {

        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_GETINFOR);

        int iret=transceive(DEVCMD_GETINFOR, pbSnd, pbRecv, 500);
        if(iret!=0) {
            m_syncLock.unlock();
            return iret;
        }

        // The reply payload must hold 2 version, 3 product-type and 5 serial bytes, so the
        // callers' arrays must be at least that large.
        if(pbRecv.readable_length()<10)
        {
            iret=-12;
            m_syncLock.unlock();
            return iret;
        }


        pbRecv.ReadData(byVersion, 2);
        pbRecv.ReadData(byProductType, 3);
        pbRecv.ReadData(bySerialnum, 5);

        iret=0;

        m_syncLock.unlock();
        return iret;

    }




    /**
     * Gathers the raw bytes of one reply attempt; it is flushed before every receive round, so
     * bytes never carry over between attempts. getHeartBeat uses it as well.
     */
    private BufferPack transceiveRBufferPack = new BufferPack(1024*50);// max packet

    /**
     * Scratch array that recv fills; its length is passed as the capacity on every call.
     */
    byte[] TransceiveBuffer = new byte[1024 * 50];// max packet

    /**
     * Sends snd, then receives until a reply with the current sync code and reqCmd arrives. It
     * returns 0 with the payload appended to recv, -17 after recording a nonzero device status, -5
     * once timeout milliseconds have passed, or a negative transport error. The caller must have
     * stamped snd with m_curSyncCode.
     */
    protected int transceive(char reqCmd,BufferPack snd,BufferPack recv,long timeout)
    {

        int iret = 0;

        // Reusable holders filled from the 4-byte reply header: one sync byte, a 16-bit command
        // and an 8-bit status.
        UINT16 resp_cmd = new UINT16('\0');
        UINT8 resp_sta = new UINT8((byte)0);


        transceiveRBufferPack.flush();
        Arrays.fill(TransceiveBuffer, (byte)0);

        m_LastReaderErrCode=0;

        m_transport.ioctrol(1);

        // A nonzero send result is returned before any receive, so the caller sees the transport
        // error code itself.
        iret=m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
        if(iret!=0)
        {
            return iret;
        }

        long curTime=System.currentTimeMillis();

        while(true)
        {
            // The timeout is checked only between receive rounds, so a single recv call that
            // blocks is not cut short here.
            if(System.currentTimeMillis()-curTime>timeout)
            {
                iret=-5;
                return iret;
            }

            transceiveRBufferPack.flush();

            while(true)
            {
                int[]len=new int[1];
                len[0]=TransceiveBuffer.length;
                iret = m_transport.recv(TransceiveBuffer, len, 0);

                // A negative result other than -12 ends the exchange with that code. A result of 0
                // appends nothing and falls through to the header check, which then drops the
                // round.
                if(iret<=0&&iret!=-12)
                {
                    if(iret<0)
                        return iret;
                }
                else
                {
                    // -12: buffer full, more data follows
                    if(iret==-12)
                    {
                        transceiveRBufferPack.WriteData(TransceiveBuffer, 0,len[0]);
                        continue;
                    }
                    transceiveRBufferPack.WriteData(TransceiveBuffer, 0, iret);
                }

                // At least 4 bytes are needed before the header can be decoded; the payload starts
                // at offset 4.
                if(transceiveRBufferPack.readable_length()>=4)//sync+cmd+sta
                {
                    byte syncode = transceiveRBufferPack.ReadData();
                    // A reply stamped for another request ends this round; the outer loop flushes
                    // the buffer and waits again until the timeout.
                    if(syncode!=m_curSyncCode)
                    {

                        break;
                    }

                    transceiveRBufferPack.ReadData(resp_cmd);
                    transceiveRBufferPack.ReadData(resp_sta);
                    // A reply to a different command is dropped the same way, so only a reply to
                    // reqCmd can complete the exchange.
                    if(resp_cmd.getValue()!=reqCmd)
                    {

                        break;
                    }
                    // The payload is copied into recv even when the status is nonzero, so callers
                    // may still find device data after a -17 result.
                    recv.WriteData(transceiveRBufferPack.GetBuffer(), 4, transceiveRBufferPack.getBufferLen()-4);

                    // On a nonzero status, the status byte is stored through SetLastReaderErrCode
                    // and -17 is returned in place of the payload.
                    if(resp_sta.getValue()!=0)
                    {
                        SetLastReaderErrCode(resp_sta.getValue());
                        iret=-17;
                        return iret;
                    }

                    iret=0;

                    return iret;
                }
                // A round with fewer than 4 bytes is dropped and receiving restarts.
                break;
            }
        }
    }

    /**
     * Runs the same send-and-match exchange as transceive, but it is public and takes no lock. The
     * caller must build snd, stamp it with m_curSyncCode, and keep other commands from running
     * meanwhile.
     */
    public int getHeartBeat(char reqCmd,BufferPack snd,BufferPack recv,long timeout)
    {

        int iret = 0;

        UINT16 resp_cmd = new UINT16('\0');
        UINT8 resp_sta = new UINT8((byte)0);


        transceiveRBufferPack.flush();
        Arrays.fill(TransceiveBuffer, (byte)0);

        m_LastReaderErrCode=0;

        m_transport.ioctrol(1);

        iret=m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
        if(iret!=0)
        {
            return iret;
        }

        long curTime=System.currentTimeMillis();

        while(true)
        {
            if(System.currentTimeMillis()-curTime>timeout)
            {
                iret=-5;
                return iret;
            }

            transceiveRBufferPack.flush();

            while(true)
            {
                int[]len=new int[1];
                len[0]=TransceiveBuffer.length;
                iret = m_transport.recv(TransceiveBuffer, len, 0);

                if(iret<=0&&iret!=-12)
                {
                    if(iret<0)
                        return iret;
                }
                else
                {
                    // -12: buffer full, more data follows
                    if(iret==-12)
                    {
                        transceiveRBufferPack.WriteData(TransceiveBuffer, 0,len[0]);
                        continue;
                    }
                    transceiveRBufferPack.WriteData(TransceiveBuffer, 0, iret);
                }

                if(transceiveRBufferPack.readable_length()>=4)//sync+cmd+sta
                {
                    byte syncode = transceiveRBufferPack.ReadData();
                    if(syncode!=m_curSyncCode)
                    {

                        break;
                    }

                    transceiveRBufferPack.ReadData(resp_cmd);
                    transceiveRBufferPack.ReadData(resp_sta);
                    if(resp_cmd.getValue()!=reqCmd)
                    {

                        break;
                    }
                    recv.WriteData(transceiveRBufferPack.GetBuffer(), 4, transceiveRBufferPack.getBufferLen()-4);

                    if(resp_sta.getValue()!=0)
                    {
                        SetLastReaderErrCode(resp_sta.getValue());
                        iret=-17;
                        return iret;
                    }

                    iret=0;

                    return iret;
                }
                break;
            }
        }
    }

    /**
     * Returns the current code and then advances by one, wrapping through all 256 byte values: 127
     * is followed by -128 and -1 by 0.
     */
    protected byte GetNextSyncCode()
    {
        byte syncCode=m_syncCode;
        m_syncCode = (byte)((m_syncCode+1)&0xFF);

        return  syncCode;
    }

    /****************************************************
     Function :	GetPassingCounter
     Input:
     long[] inFlow , output , inFlow counter
     long[] outFlow , output , outFlow counter
     Return:    0 success
     ********************************************************/
    public int GetPassingCounter(long[] inFlow,long[] outFlow) {
        // Reads two 4-byte little-endian counters, in-flow first and then out-flow, into inFlow[0]
        // and outFlow[0]; both arrays need at least one element.
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        byte[]dwInFlow = new byte[4];
        byte[]dwOutFlow = new byte[4];
        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_GETFLOWOFPEOPLE);
        int iret=transceive(DEVCMD_GETFLOWOFPEOPLE, pbSnd, pbRecv, 500);
        if(iret!=0)
        {
            m_syncLock.unlock();
            return iret;
        }
        // 8 bytes are required: 4 for the in-flow count and 4 for the out-flow count.
        if(pbRecv.readable_length()<8)
        {
            iret=-12;
            m_syncLock.unlock();
            return iret;
        }
        pbRecv.ReadData(dwInFlow,4);
        pbRecv.ReadData(dwOutFlow,4);

        int[]unsigned=new int[4];


        // Java bytes are signed, so 256 is added to each negative byte to restore its 0..255 value
        // before the bytes are combined.
        for(int i=0;i<4;i++)
        {
            unsigned[i]=dwInFlow[i];
            if(unsigned[i]<0)
                unsigned[i]+=256;
        }
        // Byte 0 is least significant: bytes 0x10,0x27,0x00,0x00 give 0x2710, which is 10000.
        inFlow[0]=unsigned[0]|(unsigned[1]<<8)|(unsigned[2]<<16)|(unsigned[3]<<24);

        for(int i=0;i<4;i++)
        {
            unsigned[i]=dwOutFlow[i];
            if(unsigned[i]<0)
                unsigned[i]+=256;
        }

        outFlow[0]=unsigned[0]|(unsigned[1]<<8)|(unsigned[2]<<16)|(unsigned[3]<<24);

        iret=0;

        m_syncLock.unlock();
        return iret;
    }

    /*****************************************************
     Function:    ResetPassingCounter
     Description: flag selects the counters to clear
     Return:    0 success
     Others:
     *****************************************************/
    public int ResetPassingCounter(int flag) {
        // Only the low 8 bits of flag are sent, so 0x101 goes out as 0x01.
        int iret=0;
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_RESETFLOWOFPEOPLE);
        pbSnd.WriteData((byte)flag);

        iret=transceive(DEVCMD_RESETFLOWOFPEOPLE, pbSnd, pbRecv, 500);


        m_syncLock.unlock();
        return iret;
    }


    /**
     * Converts packed BCD to binary: 0x25 gives 5 + 2*10 = 25.
     */
    static byte BCDByteToInt(byte val)
    {
        byte result=0;

        result=(byte)(val&0x0F);
        result+=((val>>4)&0x0F)*10;

        return result;
    }

    /**
     * Converts 0..99 to packed BCD: 25 gives (25%10)=5 in the low nibble and (25/10)=2 in the high
     * nibble, so 0x25.
     */
    static byte IntToBCDByte(byte val)
    {
        byte result=0;

        result=(byte)((val%10)&0x0F|((val/10<<4)&0xF0));

        return result;
    }

    /**
     * Appends the device clock as "20YY-MM-DD hh:mm:ss" to strTime and returns 0, or returns an
     * error and appends nothing.
     */
    public int GetSysTime( StringBuffer strTime)
    {

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();


        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_GETSYSTIME);

        int iret=transceive(DEVCMD_GETSYSTIME, pbSnd, pbRecv, 500);
        if(iret!=0) {
            m_syncLock.unlock();
            return iret;
        }


        if(pbRecv.readable_length()<6)
        {
            iret=-12;
            m_syncLock.unlock();
            return iret;
        }

        // BCD encoded date and time
        byte byYear=pbRecv.ReadData();
        byte byMonth=pbRecv.ReadData();
        byte byDay=pbRecv.ReadData();
        byte byHour=pbRecv.ReadData();
        byte byMinute=pbRecv.ReadData();
        byte bySecond=pbRecv.ReadData();


        // Printing the BCD bytes with %02X shows their decimal digits directly; for example, a
        // minute byte of 0x59 prints as "59", so no conversion with BCDByteToInt is needed.
        strTime.append(String.format("20%02X-%02X-%02X %02X:%02X:%02X",byYear,byMonth,
                byDay,byHour,byMinute,bySecond));

        m_syncLock.unlock();
        return 0;
    }

    /**
     * Each field is converted to BCD and sent as one byte, so every value must be in 0..99 once
     * the year has been split into its hundreds and remainder.
     */
    public int SetSysTime(int year,int month,int day,int hour,int min,int sec)
    {

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        // The year is sent as two BCD bytes: 2024/100 = 20 becomes 0x20, and 2024%100 = 24 becomes
        // 0x24.
        byte bcdYear1 = IntToBCDByte((byte)(year/100));
        byte bcdYear2 = IntToBCDByte((byte) (year%100));

        byte bcdMonth=IntToBCDByte((byte)month);
        byte bcdDay=IntToBCDByte((byte)day);
        byte bcdHour=IntToBCDByte((byte)hour);
        byte bcdMinute=IntToBCDByte((byte)min);
        byte bcdSecond=IntToBCDByte((byte)sec);

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_SETSYSTIME);

        pbSnd.WriteData(bcdYear1);  //0x20        	20XX- YYYY
        pbSnd.WriteData(bcdYear2);	//0xXX
        pbSnd.WriteData(bcdMonth);	//0xXX			[1,12]
        pbSnd.WriteData(bcdDay);	//0xXX          [1,31]
        pbSnd.WriteData(bcdHour);	//0xXX			[0,23]
        pbSnd.WriteData(bcdMinute);	//0xXX          [0,59]
        pbSnd.WriteData(bcdSecond);	//0xXX          [0,59]

        int iret=transceive(DEVCMD_SETSYSTIME, pbSnd, pbRecv, 500);


        m_syncLock.unlock();


        return iret;
    }

    /**
     * Sends the reverse-direction command with no payload and returns only the exchange result.
     */
    public int ReverseInOutDirection()
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();
        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_REVERSEDIR);

        int iret=transceive(DEVCMD_REVERSEDIR, pbSnd, pbRecv, 500);

        m_syncLock.unlock();
        return iret;
    }

    /**
     * Base for this driver's reports; it adds the event type byte read from each fetched record.
     */
    class LSGReport extends TagDataReport
    {
        public byte m_eventType=0;
    }

    /**
     * Holds one record decoded by CmdGetReports: the card data as a hex string, the direction byte
     * and the time bytes.
     */
    class LSGWarningReport extends  LSGReport
    {
        public String m_cardData="";	//card data
        public byte m_direction=0;		//warning direction

        /**
         * Seven bytes are allocated, but CmdGetReports fills only the first six and IsEqual
         * compares only those six.
         */
        public byte[] m_time=new byte[7];
        public byte m_sid = 0;  //读卡器编号

        public byte m_uid[]=null;
        public byte m_userBank[]=null;



        LSGWarningReport()
        {
            super();
        }

        /**
         * Two reports match when the event type, card data string, direction and first six time
         * bytes are equal. The argument is cast directly, so it must be an LSGWarningReport.
         */
        @Override
        public boolean IsEqual(TagDataReport cmpTDR)
        {
            if(cmpTDR==null)
                return false;

            LSGWarningReport p=(LSGWarningReport)cmpTDR;
            if(m_eventType==p.m_eventType&&Objects.equals(m_cardData,p.m_cardData)&&
                    m_direction==p.m_direction&&m_time[0]==p.m_time[0]&&
                    m_time[1]==p.m_time[1]&&m_time[2]==p.m_time[2]&&
                    m_time[3]==p.m_time[3]&&m_time[4]==p.m_time[4]&&
                    m_time[5]==p.m_time[5])
                return true;

            return false;
        }


    }




    /****************************************************
     Function :	CmdGetReports
     Input:
     Flag	input, fetch flags
     recordToGet	input, number of records to get
     Return:    0 success
     Description: each report is passed to OnInventoryPICCFound
     ********************************************************/
    private int CmdGetReports(byte Flag, byte recordToGet)
    {
        // Clears the base-class report manager, fetches records, and passes each decoded record to
        // OnInventoryPICCFound. It then calls OnInventoryFinish on success, including when no
        // record arrived. The reply timeout is 2000 ms, not the 500 ms used by the other commands.
        int iret=0;
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        //清空之前的读卡内容
        ClearTDRManager();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_GETREPORT);
        pbSnd.WriteData(Flag);
        pbSnd.WriteData(recordToGet);

        iret=transceive(DEVCMD_GETREPORT, pbSnd, pbRecv, 2000);
        if(iret!=0)
        {
            m_syncLock.unlock();
            return iret;
        }
        if(pbRecv.readable_length()<1)
        {
            iret=-12;
            m_syncLock.unlock();
            return iret;
        }

        // The count byte is read as unsigned; it only decides whether parsing starts, since the
        // loop then runs until the payload is used up or a record is malformed.
        int repCount=pbRecv.ReadData();
        if(repCount<0)
            repCount+=256;


        if(repCount>0x00)
        {
            while(true)
            {
                if(pbRecv.readable_length()<1)
                    break;

                // The size byte counts itself. For example, 15 becomes 14 here, then 13 after the
                // event type; 13 - 7 leaves 6 card bytes, followed by 1 direction byte and 6 time
                // bytes.
                int repSize=pbRecv.ReadData();//size
                if(repSize<0)
                    repSize+=256;

                repSize--;
                if(repSize<1||pbRecv.readable_length()<repSize)
                    break;

                byte eventType=pbRecv.ReadData();
                repSize--;

                // skip unknown event types
                if(eventType!=0&&eventType!=1&&eventType!=2&&eventType!=3
                        &&eventType!=0x11&&eventType!=0x12&&eventType!=0x13
                        &&eventType!=0x21&&eventType!=0x22&&eventType!=0x23)
                {
                    pbRecv.ReadData(null,repSize);
                    continue;
                }

                byte[]time=new byte[6];

                // The 7 bytes held back are the direction byte and the six time bytes that follow
                // the card data.
                int cardDataLen=repSize-7;
                if(cardDataLen<0)
                    break;
                byte cardData[]=new byte[cardDataLen];
                pbRecv.ReadData(cardData,cardDataLen);
                String strCardData=GFunction.encodeHexStr(cardData);
                byte direction=pbRecv.ReadData();
                pbRecv.ReadData(time,6);

                LSGWarningReport pNewRecord=new LSGWarningReport();
                if(pNewRecord!=null)
                {
                    pNewRecord.m_eventType=eventType;
                    pNewRecord.m_cardData=strCardData;
                    pNewRecord.m_direction=direction;
                    System.arraycopy(time, 0, pNewRecord.m_time, 0, 6);

                    // Raw data is stored in a different order from the wire: event type,
                    // direction, six time bytes, the card length byte, then the card data.
                    pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
                    pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
                    pNewRecord.m_rawData.WriteData(pNewRecord.m_time,0,6);
                    pNewRecord.m_rawData.WriteData((byte)cardDataLen);
                    pNewRecord.m_rawData.WriteData(cardData,0,cardDataLen);
                    OnInventoryPICCFound(pNewRecord);
                }

            }
        }

        iret=0;
        OnInventoryFinish();

        m_syncLock.unlock();
        return iret;
    }

    /**
     * Fetches up to 10 records per request with the given flags, through CmdGetReports.
     */
    public int BuffMode_FetchRecords(byte flags)
    {
        return CmdGetReports(flags,(byte)10);
    }

    /**
     * Returns -3 for a null set or any output numbered 9..32, and returns it before the lock is
     * taken or anything is sent.
     */
    public int SetOutput(SpecOutputSet outRecords)
    {
        int iret=0;


        if(outRecords==null)
        {
            return -3;
        }

        // Builds a bit mask where output n sets bit n-1, e.g. outputs 1 and 3 give 0x05. Outputs
        // outside 1..32 are skipped, and outputs 9..32 do not fit the one-byte mask and return -3.
        SpecOutputRecord p=outRecords.m_outputSet;
        byte m_RL=0x00;
        while(p!=null)
        {
            if(p.outputNum<1||p.outputNum>32)
            {
                p=(SpecOutputRecord)p.m_next;
                continue;
            }


            if(p.outputNum>8)
            {
                return -3;
            }
            m_RL|=(0x01<<(p.outputNum-1));
            p=(SpecOutputRecord)p.m_next;
        }

        // The lock is taken only after validation, so the early returns above need no unlock.
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_SETOUTPUT);
        pbSnd.WriteData(m_RL);

        iret=transceive(DEVCMD_SETOUTPUT, pbSnd, pbRecv, 500);


        m_syncLock.unlock();
        return iret;
    }

    /**
     * Read-modify-write of configuration block 0x25: only bit 0 of byte 5 changes, so the other
     * seven bytes go back as read. The block is written and then saved, and the first failure is
     * returned.
     */
    public int EnableEASAlarm(boolean enable)
    {
        byte[]blk=new byte[8];
        int iret=ReadCfgBlock(0x25,blk);
        if(iret!=0)
            return iret;

        if(enable)
            blk[5]|=0x01;
        else
            blk[5]&=(~0x01);

        iret=WriteConfigBlock(0x25,blk,8,0x01);
        if(iret!=0)
            return iret;
        iret=SaveConfigBlock(0x25);

        return iret;

    }

    /**
     * Index 0 selects block 0x24 byte 6, index 1 selects block 0x25 byte 1, and index 2 selects
     * block 0x25 byte 3, always bit 0. Any other index returns -3 before any device traffic.
     */
    public int EnableAFIAlarm(boolean enable,int index)
    {
        int blkNo=0,blkByte=0,blkBits=0;

        if(index==0)
        {
            blkNo=0x24;
            blkByte=6;
            blkBits=0;
        }
        else if(index==1)
        {
            blkNo=0x25;
            blkByte=1;
            blkBits=0;
        }
        else if(index==2)
        {
            blkNo=0x25;
            blkByte=3;
            blkBits=0;
        }
        else
            return -3;

        byte[]blk=new byte[8];
        int iret=ReadCfgBlock(blkNo,blk);
        if(iret!=0)
            return iret;

        // Setting or clearing one bit keeps the rest of the byte as the device reported it.
        if(enable)
            blk[blkByte]|=(0x01<<blkBits);
        else
            blk[blkByte]&=(~(0x01<<blkBits));

        iret=WriteConfigBlock(blkNo,blk,8,(0x01<<blkBits));
        if(iret!=0)
            return iret;
        iret=SaveConfigBlock(blkNo);

        return iret;
    }

    /**
     * Same read-modify-write-save sequence as EnableAFIAlarm, on block 0x26 at byte 2, 5 or 7 for
     * index 0, 1 or 2; any other index returns -3.
     */
    public int EnableDSFIDAlarm(boolean enable,int index)
    {
        int blkNo=0,blkByte=0,blkBits=0;

        if(index==0)
        {
            blkNo=0x26;
            blkByte=2;
            blkBits=0;
        }
        else if(index==1)
        {
            blkNo=0x26;
            blkByte=5;
            blkBits=0;
        }
        else if(index==2)
        {
            blkNo=0x26;
            blkByte=7;
            blkBits=0;
        }
        else
            return -3;


        byte[]blk=new byte[8];
        int iret=ReadCfgBlock(blkNo,blk);
        if(iret!=0)
            return iret;

        if(enable)
            blk[blkByte]|=(0x01<<blkBits);
        else
            blk[blkByte]&=(~(0x01<<blkBits));

        iret=WriteConfigBlock(blkNo,blk,8,(0x01<<blkBits));
        if(iret!=0)
            return iret;
        iret=SaveConfigBlock(blkNo);


        return iret;
    }


    /**
     * Sends the block number's low byte followed by exactly 8 bytes of cfgdata, so cfgdata must
     * hold at least 8 bytes. Any reply payload is ignored.
     */
    public int WriteCfgBlock(int cfgNo, byte[] cfgdata)
    {

        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_WRITECFG);
        pbSnd.WriteData((byte)(cfgNo&0xFF));
        pbSnd.WriteData(cfgdata,0,8);

        int iret=-1;
        iret=transceive(DEVCMD_WRITECFG, pbSnd, pbRecv, 500);
        if(iret!=0) {
            m_syncLock.unlock();
            return iret;
        }


        m_syncLock.unlock();
        return 0;
    }

    /**
     * Copies min(nSize, 8) bytes into a zeroed 8-byte block, so a shorter input is padded with
     * zeros before being written whole.
     */
    public int WriteConfigBlock(int cfgno, byte[]cfgdata,int nSize,int mask)
    {

        byte[]cfgblock=new byte[8];
        int nCopy=8;
        if(nSize<nCopy)
            nCopy=nSize;

        System.arraycopy(cfgdata, 0, cfgblock, 0, nCopy);

        return WriteCfgBlock(cfgno,cfgblock);

    }

    /**
     * Sends the save command for one block number, truncated to its low byte; the result is that
     * of the exchange alone.
     */
    public int SaveConfigBlock(int cfgno)
    {
        m_syncLock.lock();
        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_SAVECFG);
        pbSnd.WriteData((byte)(cfgno&0xFF));

        int iret=-1;
        iret=transceive(DEVCMD_SAVECFG, pbSnd, pbRecv, 500);
        if(iret!=0) {
            m_syncLock.unlock();
            return iret;
        }



        m_syncLock.unlock();
        return 0;
    }

    /******************************************************************
     Function:   ReadCfgBlock
     Description:
     Return:     0 success
     others
     ******************************************************************/
    public int ReadCfgBlock(int cfgNo, byte[]cfgdata)
    {

        // Fills cfgdata with the block's 8 bytes; cfgdata must hold at least 8, and a shorter
        // reply yields -12 with cfgdata untouched.
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_READCFG);
        pbSnd.WriteData((byte)(cfgNo&0xFF));

        int iret=-1;
        iret=transceive(DEVCMD_READCFG, pbSnd, pbRecv, 500);
        if(iret!=0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length()<8)
        {

            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        pbRecv.ReadData(cfgdata,8);
        iret=0;

        m_syncLock.unlock();

        return 0;
    }

    //ir_num: in, capacity of ir_tri_cnt; out, number of counters returned
    public int GetInfraredCounter(byte sid, long[] ir_tri_cnt, long[] ir_num)
    {
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_GETIRSTA);

        int iret=transceive(DEVCMD_GETIRSTA, pbSnd, pbRecv, 500);
        if(iret!=0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length()<1)
        {

            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        int byIrNum = pbRecv.ReadData();
        if(byIrNum<0)
            byIrNum += 256;

        // Every reported counter is read so that the reply is parsed in order, but only indexes
        // below the caller's capacity are stored. Any counter missing its 4 bytes gives -12.
        for(int i=0;i<byIrNum;i++)
        {
            UINT32 val = new UINT32(0L);
            if (pbRecv.readable_length() < 4) {

                iret = -12;//data error
                m_syncLock.unlock();
                return iret;
            }
            pbRecv.ReadData(val);
            if(i<ir_num[0])
                ir_tri_cnt[i] = val.getValue();
        }

        // For example, capacity 4 with 2 counters reported leaves ir_num[0] at 2; capacity 2 with
        // 5 reported stores two counters and keeps 2.
        ir_num[0] = ir_num[0]>byIrNum?byIrNum:ir_num[0];
        iret=0;

        m_syncLock.unlock();
        return iret;
    }

    /**********************************************************************
     ir_num: ir numbers
     irCoverBitMask: IR STATUS BYTE
     **********************************************************************/
    public int GetInfraredStatus(byte[] ir_num, byte[] irCoverBitMask)
    {
        // Copies the first two payload bytes unchanged into ir_num[0] and irCoverBitMask[0]; both
        // arrays need at least one element.
        m_syncLock.lock();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_GETIRCOVERSTA);

        int iret=transceive(DEVCMD_GETIRCOVERSTA, pbSnd, pbRecv, 500);
        if(iret!=0)
        {
            m_syncLock.unlock();
            return iret;
        }

        if(pbRecv.readable_length()<2)
        {

            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        ir_num[0] = pbRecv.ReadData();
        irCoverBitMask[0] = pbRecv.ReadData();
        iret=0;

        m_syncLock.unlock();
        return iret;
    }

    /**
     * Replaces the contents of the today report manager with the records for device address nAddr.
     * On any error the manager stays empty, because it is cleared before the request is sent.
     */
    public int FetchTodayPassingData(byte nFlag, byte nAddr) {

        m_syncLock.lock();
        m_TDRTodayMgr.TRCInit();
        m_TDRTodayMgr.DeleteAllReports();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_FETCHTODAYFLOW);
        pbSnd.WriteData(nFlag);
        pbSnd.WriteData(nAddr);
        // The last request byte asks for at most 10 records.
        pbSnd.WriteData((byte)10);


        int iret=-1;
        iret=transceive(DEVCMD_FETCHTODAYFLOW, pbSnd, pbRecv, 500);
        if(iret!=0) {
            m_syncLock.unlock();
            return iret;
        }
        if(pbRecv.readable_length()<2)
        {
            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        byte reader=pbRecv.ReadData();


        // A reply for a different address returns -1 and adds no reports.
        if(reader!=nAddr)
        {
            iret=-1;//data error

            m_syncLock.unlock();
            return iret;
        }

        byte reportcnt=pbRecv.ReadData();

        // Each record is 9 bytes: 1 direction byte, a 2-byte flow value and 6 time bytes; the
        // whole batch is length-checked before any record is parsed.
        if(pbRecv.readable_length()<9*reportcnt)
        {
            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        for(int i=0;i<reportcnt;i++)
        {
            byte m_direction=0;
            UINT16 m_flowValue=new UINT16('\0');
            byte []m_time=new byte[6];

            m_direction=pbRecv.ReadData();
            pbRecv.ReadData(m_flowValue);
            pbRecv.ReadData(m_time,6);

            LSGTodayReport pNewRecord=new LSGTodayReport();
            if(pNewRecord!=null)
            {
                pNewRecord.m_direction=m_direction;
                pNewRecord.m_flowValue=m_flowValue.getValue();

                System.arraycopy(m_time,0, pNewRecord.m_time, 0, 6);
                pNewRecord.timeLength=6;

                // A report is added with AddNewReport(..., false), and TRCMoveLast runs only when
                // that call returns true.
                if(m_TDRTodayMgr.AddNewReport(pNewRecord, false))
                {
                    m_TDRTodayMgr.TRCMoveLast();
                }
            }
        }

        // After all records are added, TRCMoveFirst leaves the manager positioned at its first
        // report for the caller.
        m_TDRTodayMgr.TRCMoveFirst();

        iret=0;
        m_syncLock.unlock();

        return 0;
    }

    /**
     * Same request and checks as FetchTodayPassingData, but it fills the history report manager.
     * Each record carries an in-flow and an out-flow counter with 3 time bytes.
     */
    public int FetchHistoryPassingData(byte nFlag, byte nAddr) {

        m_syncLock.lock();
        m_TDRHistoryMgr.TRCInit();
        m_TDRHistoryMgr.DeleteAllReports();

        pbSnd.flush();
        pbRecv.flush();

        m_curSyncCode=GetNextSyncCode();
        pbSnd.WriteData(m_curSyncCode);
        pbSnd.WriteData(DEVCMD_FETCHHISTORYFLOW);
        pbSnd.WriteData(nFlag);
        pbSnd.WriteData(nAddr);
        pbSnd.WriteData((byte)10);


        int iret=-1;
        iret=transceive(DEVCMD_FETCHHISTORYFLOW, pbSnd, pbRecv, 500);
        if(iret!=0) {
            m_syncLock.unlock();
            return iret;
        }
        if(pbRecv.readable_length()<2)
        {
            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        byte reader=pbRecv.ReadData();


        if(reader!=nAddr)
        {
            iret=-1;//data error

            m_syncLock.unlock();
            return iret;
        }

        byte reportcnt=pbRecv.ReadData();

        // Each record is 7 bytes: a 2-byte in-flow count, a 2-byte out-flow count and 3 time
        // bytes.
        if(pbRecv.readable_length()<7*reportcnt)
        {
            iret=-12;//data error

            m_syncLock.unlock();
            return iret;
        }

        for(int i=0;i<reportcnt;i++)
        {
            UINT16 m_inflow=new UINT16('\0');
            UINT16 m_outflow=new UINT16('\0');
            byte []m_time=new byte[3];

            pbRecv.ReadData(m_inflow);
            pbRecv.ReadData(m_outflow);
            pbRecv.ReadData(m_time,3);


            LSGHistoryReport pNewRecord=new LSGHistoryReport();
            if(pNewRecord!=null)
            {
                pNewRecord.m_inFlowCounter=m_inflow.getValue();
                pNewRecord.m_outFlowCounter=m_outflow.getValue();

                System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 3);
                pNewRecord.timeLength=3;

                if(m_TDRHistoryMgr.AddNewReport(pNewRecord, false))
                {
                    m_TDRHistoryMgr.TRCMoveLast();
                }
            }
        }

        m_TDRHistoryMgr.TRCMoveFirst();

        iret=0;
        m_syncLock.unlock();

        return 0;
    }
}
