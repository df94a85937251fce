/*
 * Drives an RPAN reader over the DriverM201 transport, using its own command codes for
 * configuration, clock, buffered scan records and flash. Each command takes m_syncLock, flushes
 * both buffers, writes the command code and arguments, calls transceive, and releases the lock on
 * every exit path. Configuration access is read-modify-write on 14-byte blocks: ReadCfgBlock
 * fetches, WriteConfigBlock sends with a byte mask, and SaveConfigBlock persists. The RF power and
 * overflow-time accessors build on these three calls against block 7. CmdGetScanfReports splits a
 * fetched buffer into fixed-length RpanReport entries kept in m_TDRMgr.
 */
package com.milerio.reader;

import com.milerio.api.RpanReport;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;

public class DriverRPAN extends DriverM201{
    private static final char RPAN_CMD_CFG_READ = 0x01F7;
    private static final char RPAN_CMD_CFG_WRITE = 0x02F7;
    private static final char RPAN_CMD_CFG_RESET = 0x03F7;
    private static final char RPAN_CMD_SETTIME = 0x05F7;

    private static final char RPAN_CMD_GETSCANRECORD = 0x00F8;
    private static final char RPAN_CMD_CLEARBUFFER = 0x01F8;
    private static final char RPAN_CMD_ERASEFLASH = 0x02F8;
    private static final char RPAN_CMD_RESETTAGFILTERCOUNTER = 0x03F8;

    /**
     * Buffers private to this driver, touched only while m_syncLock is held.
     */
    private BufferPack pbSnd = new BufferPack(512);
    private BufferPack pbRecv = new BufferPack(50*1024);

    public DriverRPAN(){
        defaultInventoryTimeout = 30*1000;
    }

    @Override
    public int SetSysTime(int year,int month,int day,int hour,int min,int sec){
        byte[] buffer = new byte[7];
        // Each field is first cut to what its BCD bytes can hold: the year to four digits and the
        // rest to two. The year then splits into two bytes, so 1234 is sent as 0x12, 0x34,
        // followed by month, day, hour, minute and second.
        year %= 10000;
        month %= 100;
        day %= 100;
        hour %= 100;
        min %= 100;
        sec %= 100;

        buffer[0] = ConverToBCD(year/100);
        buffer[1] = ConverToBCD(year%100);
        buffer[2] = ConverToBCD(month);
        buffer[3] = ConverToBCD(day);
        buffer[4] = ConverToBCD(hour);
        buffer[5] = ConverToBCD(min);
        buffer[6] = ConverToBCD(sec);

        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_SETTIME);
        pbSnd.WriteData(buffer,0,buffer.length);
        int iret = transceive(RPAN_CMD_SETTIME,pbSnd,pbRecv,500,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }
    private byte ConverToBCD(int data){
        byte rtn=0;
        // Tens go into the high nibble and units into the low, so 45 becomes 0x45; the input is
        // masked to 0..255 first.
        data &= 0xff;
        rtn = (byte)((((data/10)<<4)|(data%10)));
        return rtn;
    }
    public int CmdGetScanfReports(byte flg)
    {
        m_syncLock.lock();
        // Earlier reports are discarded before the fetch, so m_TDRMgr holds only this call's
        // records, or none if it fails.
        m_TDRMgr.DeleteAllReports();
        int iret = -1;
        int recordLen=0;
        int recordCnt=0;
        byte[] DataBuffer = null;
        int BufferLen = 0;

        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_GETSCANRECORD);
        pbSnd.WriteData(flg);
        iret = transceive(RPAN_CMD_GETSCANRECORD,pbSnd,pbRecv,1000,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }

        // The reply is one record-length byte followed by records back to back. An empty reply
        // returns -12, and a length byte of 0 means no records and returns 0.
        BufferLen = pbRecv.readable_length();
        //收集到的报告长度至少为1
        if(BufferLen<1)
        {
            m_syncLock.unlock();
            return -12;
        }

        DataBuffer = new byte[BufferLen];
        pbRecv.ReadData(DataBuffer,BufferLen);

        // The length byte is taken as unsigned, so 0x80 reads as 128.
        recordLen = DataBuffer[0];
        if(recordLen<0)
            recordLen = recordLen+0x100;
        if(recordLen==0){
            m_syncLock.unlock();
            return 0;
        }

        //检查报告总长度是否是报告长度的倍数
        if(BufferLen<4)
        {
            m_syncLock.unlock();
            return -12;
        }

        // Only whole records are taken. With 25 bytes and length 8, (25-1)/8 = 3 records come from
        // bytes 1..24, and trailing bytes that do not fill a record are ignored.
        recordCnt = (BufferLen-1)/recordLen;
        if(BufferLen<recordLen*recordCnt+1){
            m_syncLock.unlock();
            return -12;
        }

        for(int j=0;j<recordCnt;j++)
        {
            RpanReport pTDR = RpanReport.create();
            pTDR.reportData = new byte[recordLen];
            System.arraycopy(DataBuffer,1+j*recordLen,pTDR.reportData,0,recordLen);

            pTDR.m_rawData.WriteData(pTDR.reportData,0,recordLen);
            // The manager's cursor moves to the newest report each time AddNewReport accepts one.
            if(this.m_TDRMgr.AddNewReport(pTDR,false))
                this.m_TDRMgr.TRCMoveLast();
        }

        iret = 0;
        m_syncLock.unlock();
        return iret;
    }
    public byte[] ParseIOReportData(RpanReport mReports)
    {
        return mReports.reportData;
    }
    @Override
    public int EmptyRAMRecord(){
        int iret=0;
        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_CLEARBUFFER);
        iret = transceive(RPAN_CMD_CLEARBUFFER,pbSnd,pbRecv,500,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }
    @Override
    public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
        int iret = 0;
        // cfgdata must hold at least 14 bytes; this is checked before the lock is taken, so -12
        // here means no device traffic.
        if(cfgdata.length < 14) {
            iret = -12;
            return iret;
        }
        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_CFG_READ);
        // The block number is sent with its high bit 0x80 set, followed by a count of 1.
        pbSnd.WriteData((byte)((cfgNo & 0xff) | 0x80));
        pbSnd.WriteData((byte)1);
        iret = transceive(RPAN_CMD_CFG_READ, pbSnd, pbRecv, 500, false);
        if (iret != 0) {
            m_syncLock.unlock();
            return iret;
        }
        byte[] byRecv = new byte[15];
        // The reply must be at least 15 bytes, with the first byte echoing the count of 1; the
        // next 14 bytes are copied out. If either check fails, -12 is returned.
        if(pbRecv.readable_length() < 15){
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }
        pbRecv.ReadData(byRecv, 15);
        if(byRecv[0] != (byte)1) {
            iret = -12;
            m_syncLock.unlock();
            return iret;
        }
        System.arraycopy(byRecv, 1, cfgdata, 0, 14);
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask){
        int iret=0;
        if(cfgdata.length < 14) {
            iret = -12;
            return iret;
        }
        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_CFG_WRITE);
        // Uses the same block-number encoding as ReadCfgBlock, then sends the 16-bit mask and the
        // first 14 bytes of cfgdata.
        pbSnd.WriteData((byte)((cfgno & 0xff) | 0x80));
        pbSnd.WriteData((char)(mask & 0xffff));
        pbSnd.WriteData(cfgdata,0,14);
        iret = transceive(RPAN_CMD_CFG_WRITE,pbSnd,pbRecv,500,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }

    @Override
    public int SaveConfigBlock(int cfgno){
        int iret=0;
        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        // Persists the block with command 0x02F1, taking the block number as its one argument.
        final char CMD_SAVE_ONLY = 0x02F1;
        pbSnd.WriteData(CMD_SAVE_ONLY);
        pbSnd.WriteData((byte)cfgno & 0xff);
        iret = transceive(CMD_SAVE_ONLY,pbSnd,pbRecv,500,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }
    @Override
    public int SetRFPower(byte idx)
    {
        byte[] buffer = new byte[14];
        int iret = ReadCfgBlock(0x07,buffer);
        if(iret!=0) return iret;
        // The RF power index is byte 0 of block 7. Mask 0xFFFF rewrites every byte, and the other
        // bytes carry the values just read.
        buffer[0]=idx;
        iret = WriteConfigBlock(0x07,buffer,14,0xFFFF);
        if(iret!=0) return iret;
        iret = SaveConfigBlock(0x07);
        return iret;
    }
    @Override
    public int GetRFPower(Byte index)
    {
        byte[] cfgdata = new byte[16];
        int iret = ReadCfgBlock(0x07,cfgdata);
        if(iret!=0) return iret;
        // A stored index outside 1..6 returns 1 and leaves the output untouched; the 16-byte
        // buffer meets ReadCfgBlock's 14-byte minimum.
        if(cfgdata[0]<0x01 || cfgdata[0]>0x06) return 1;
        NdkSupport.SetByteValue(index,cfgdata[0]);
        return 0;
    }
    @Override
    public int GetRFPower(byte[] index)
    {
        byte[] cfgdata = new byte[16];
        int iret = ReadCfgBlock(0x07,cfgdata);
        if(iret!=0) return iret;
        // Array form of the same check; index needs a length of at least 1.
        if(cfgdata[0]<0x01 || cfgdata[0]>0x06) return 1;
        index[0]=cfgdata[0];
        return 0;
    }
    @Override
    public String GetDeviceName(){
        return "RPAN";
    }
    @Override
    public int LoadFactoryDefault()
    {
        int iret=0;
        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_CFG_RESET);
        pbSnd.WriteData((byte)0xC0);
        iret = transceive(RPAN_CMD_CFG_RESET,pbSnd,pbRecv,500,false);
        if(iret!=0){
            m_syncLock.unlock();
            return iret;
        }
        iret = 0;
        m_syncLock.unlock();
        return iret;
    }
    @Override
    public int GetOverflowTime(Integer mTime){
        byte[] cfgdata = new byte[16];
        int iret = ReadCfgBlock(0x07,cfgdata);
        if(iret!=0) return iret;

        // Overflow time is byte 10 of block 7. Non-positive raw values get 0x100 added, so 0xF0
        // reads as 240 and a raw 0 reads as 256.
        int val = cfgdata[10];
        if(val<=0)
            val = val + 0x100;
        NdkSupport.SetIntegerValue(mTime,val);
        return 0;
    }
    @Override
    public int GetOverflowTime(int[] mTime){
        byte[] cfgdata = new byte[16];
        int iret = ReadCfgBlock(0x07,cfgdata);
        if(iret!=0) return iret;

        int val = cfgdata[10];
        if(val<=0)
            val = val + 0x100;
        mTime[0] = val;
        return 0;
    }
    @Override
    public int SetOverflowTime(int mTime){
        byte[] buffer = new byte[14];
        int iret = ReadCfgBlock(0x07,buffer);
        if(iret!=0) return iret;
        // Only the low eight bits are stored, so 300 stores 44; all 14 bytes are rewritten and
        // block 7 is then saved.
        buffer[10] = (byte)(mTime & 0xff);
        iret = WriteConfigBlock(0x07,buffer,14,0xFFFF);
        if(iret!=0) return iret;
        iret = SaveConfigBlock(0x07);
        return iret;
    }
    @Override
    public int BuffMode_FetchRecords(byte flags){
        return CmdGetScanfReports(flags);
    }
    @Override
    public int BuffMode_FlashEmpty(){
        int iret=-1;

        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_ERASEFLASH);
        // Flash erase uses 3000, the longest timeout in this class, and its transceive result is
        // returned directly.
        iret = transceive(RPAN_CMD_ERASEFLASH,pbSnd,pbRecv,3000,false);

        m_syncLock.unlock();
        return iret;
    }
    public int ResetTagFilterCounter()
    {
        int iret=-1;

        m_syncLock.lock();
        pbSnd.flush();pbRecv.flush();
        pbSnd.WriteData(RPAN_CMD_RESETTAGFILTERCOUNTER);
        iret = transceive(RPAN_CMD_RESETTAGFILTERCOUNTER,pbSnd,pbRecv,1000,false);
        m_syncLock.unlock();
        return iret;
    }
}
