/*
 * Drives a single-antenna reader over the DriverM60 base with its own framing: each reply starts
 * with a 16-bit command code and a status byte, and transceive and InventoryTransceive check that
 * code before using the payload. Command methods take m_syncLock, flush pbSnd and pbRecv, write
 * the code and arguments, call transceive and unlock on every return path. Configuration lives in
 * 14-byte blocks; the power accessors do a read-modify-write of block 7. Buffered scan records are
 * pulled into m_TDRMgr by CmdGetScanfReports.
 */
package com.milerio.reader;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TypeEBV;

import java.util.Arrays;
import java.util.Vector;

public class DriverURPAN extends DriverM60 
{
	/**
	 * Each code is a 16-bit value held in a char; transceive accepts a reply only when its leading
	 * 16-bit field equals the code sent.
	 */
	private static final char RPAN_CMD_CFG_READ = (char) 0x1F7;
	private static final char RPAN_CMD_CFG_WRITE = (char) 0x2F7;
	private static final char RPAN_CMD_CFG_RESET = (char) 0x3F7;
	private static final char RPAN_CMD_SETTIME = (char) 0x5F7;
	private static final char RPAN_CMD_GETSCANRECORD = (char) 0xF8;
	private static final char RPAN_CMD_CLEARBUFFER = (char) 0x1F8;
	private static final char RPAN_CMD_ERASEFLASH = (char) 0x2F8;
    private static final char RPAN_CMD_RESETTAGFILTERCOUNTER = (char) 0x3F8;
    private static final char RPAN_CFG_SAVE = (char)0x2F1;
	
	public DriverURPAN()
	{
		m_antennas = new SeprAntenna[1];
		for(int i = 0;i < m_antennas.length; i++)
		{
			m_antennas[i] = new SeprAntenna();
			m_antennas[i].m_tx = (byte) (i + 1);
			m_antennas[i].m_rx = (byte) (i + 1);
		}
	}
	
	@Override
	public int OpenNet(String remoteIp, int remotePort)
	{
	      int iret = 0;
		  // Each call replaces m_transport with a fresh CommTransport and returns the connect
		  // result unchanged.
		  m_transport = new CommTransport();
		  iret = m_transport.connectNetClent(remoteIp, remotePort);
		  return iret;
	}
	

	  @Override
	  public int InventoryTransceive(BufferPack snd, int timeout,Vector<TagDataReport> report)
	  {
	    int iret = 0;
	    // The low 12 bits carry the count and bits 12-13 the report mode; 0x2005 gives count 5 and
	    // mode 2.
	    UINT16 mTotal = new UINT16('\0');

	    
	    pbRecv.flush();
	    
	    UINT16 resp_cmd = new UINT16('\0');
	    byte resp_sta = 0 ;
	    byte[] buffer = new byte[255];

	    byte StopType = 0 ;
	    int ReportNum = 0;
	    char packNo = 0 ; 
	    char tagCount = 0 ;
	    byte mode = 0,protID;
	    // A timeout of 0 means 30000 ms; the clock starts once after sending and covers the whole
	    // inventory, not each packet.
	    int invenTimeout = (timeout == 0) ? 30000 : timeout; 
	    
	    m_LastReaderErrCode = 0 ;
	    
	    m_transport.ioctrol(1);
	    iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);	    
	    // The caller's list is emptied even when the send has failed.
	    if(!report.isEmpty())
	    {
	      report.clear();
	    }
	    
	    //reader will send back inventory response command at once
	    if(iret != 0 )
	    {
	      return iret;
	    }
	    
	    long curTime = System.currentTimeMillis();
	    int[] mReadLen = null;
	    // Cleared before waiting, so only an abort request raised after this point ends the wait
	    // with -35.
	    m_trancQuickExit = false;
	    for(;;)
	    {
	      // Each packet is parsed from an empty buffer, so bytes left from a short or rejected
	      // packet are dropped.
	      pbRecv.flush();
	      while(true)
	      {
	    	  
	        if((System.currentTimeMillis() - curTime) > invenTimeout )
	        {
	          iret = -5;
	          return iret;
	        }
	        
	        if(m_trancQuickExit == true)
	        {
	          m_trancQuickExit = false;
	          iret = -35;
	          return iret;
	        }
	        
	        mReadLen = new int[1];
	        mReadLen[0] =  buffer.length;
	        iret = m_transport.recv(buffer, mReadLen, 0);
	        // A positive result is a byte count and ends the read; 0 is polled again; negatives
	        // other than -12 are returned; -12 appends the mReadLen[0] bytes received and keeps
	        // reading.
	        if(iret <= 0 && iret != -12)
	        {
	          if(iret < 0)
	          {
	            return iret;
	          }
	          continue;
	        }
	        
	        if(iret == -12)
	        {
	          pbRecv.WriteData(buffer,0,mReadLen[0]);
	          continue;
	        }
	        
	        break;
	      }
	      
	      pbRecv.WriteData(buffer,0,iret);
	      // Fewer than 2 bytes cannot hold the command code; continuing restarts the outer loop,
	      // which discards them.
	      if(pbRecv.readable_length() < 2)
	      {
	        continue;
	      }
	      
	      pbRecv.ReadData(resp_cmd);
	      if(resp_cmd.getValue() != 0x21)
	      {
	        continue;
	      }
	      
	      if(pbRecv.readable_length() < 1)
	      {
	        continue;
	      }
	      resp_sta = pbRecv.ReadData();
	      // A non-zero status ends the inventory with -17 after recording the reader's status
	      // through SetLastReaderErrCode.
	      if( resp_sta != 0)
	      {
	        iret = -17 ;
	        SetLastReaderErrCode(resp_sta);
	        return iret;
	      }
	      
	      if(pbRecv.readable_length() < 3)
	      {
	        iret = -27;
	        return iret;
	      }
	      
          StopType = pbRecv.ReadData();
          pbRecv.ReadData(mTotal);
	      tagCount = (char)(mTotal.getValue() & 0xFFF);
	      ReportNum = 0 ;
	      mode = (byte)((mTotal.getValue() >> 12) & 0x03);
	      
	      // Mode 3 packets carry no report list, so ReportNum stays 0 and the loop below is
	      // skipped.
	      if(mode != 0x03)
	      {//if mode is not 3,the data report list must be included
	        if(pbRecv.readable_length() < 1)
	        {
	          iret = -27;
	          return iret;
	        }
	        ReportNum = (int)pbRecv.ReadData();
	        if(ReportNum < 0 )
	        {
	          ReportNum += 256;
	        }
	        
	      }

	      // Each report is an EBV length, a protocol ID byte, then the payload; a bad length or a
	      // report longer than the data left stops the list early without an error.
	      for(int i2=0;i2<ReportNum;i2++)
	      {
	        TypeEBV ebv = new TypeEBV();
	        if(false == TypeEBV.ParseDWordEBV(pbRecv, ebv))
	        {
	          break;
	        }
	        
	        long reportLen = ebv.ToDWord();

	        if(pbRecv.readable_length() < reportLen)
	        {
	          break;
	        }

	        
            TagDataReport pTagReport = null;
            protID = pbRecv.ReadData();
            
            int backReadLen = pbRecv.readable_length();
            // Only protocol ID 1 is decoded through its APL; other reports are skipped whole.
            if( protID == 1)
            {
              L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
              if(apl != null)
              {
                pTagReport = apl.DecodeInvenTagReport(pbRecv, reportLen - 1);  
              }
            } 
            
            // backReadLen was taken after the protocol byte, so the decoder may consume at most
            // reportLen - 1 bytes; more means it overran the report and -27 is returned.
            if(backReadLen - pbRecv.readable_length() > (reportLen - 1) )
            {
              iret = -27;
              return iret;
            }
            
            // Skips what the decoder left unread so the next report starts at its own length
            // field; reportLen 20 with 15 bytes decoded skips 4.
            pbRecv.ReadData(null,(int)( reportLen - 1 - (backReadLen - pbRecv.readable_length()) ));
            if(pTagReport != null )
            {
              // In mode 2, tags are kept only from a packet whose count field is the next expected
              // sequence number.
              if(mode == 0 
                 || ( mode == 2 && packNo + 1 == tagCount 
                    )
                 )//Only one packet send back or revevived the last packet
              {
                report.add(pTagReport);
              }
            }

	      }
	      
	      if( mode  == 0)
	      {
	        // When the reader counted more tags than this packet reported, CmdGetTagBuffer is
	        // called with report until it says none are left.
	        if( mode  == 0 && tagCount > 0 && tagCount > ReportNum)
	        {//Tag buff report need to get again
	          long[] dwLeftCnt;
	          do 
	          {
	            dwLeftCnt = new long[1];
	            iret = CmdGetTagBuffer((byte)1,dwLeftCnt,report);
	            if(iret != 0)
	            {
	              return iret;
	            }
	          } while (dwLeftCnt[0] != 0);
	        }
	        
	        iret = 0 ;
	        // Stop type 1 marks a user interrupt and returns -21 even though the tags were
	        // collected.
	        if(StopType == 1)
	        {//user interrupt
	          iret = -21;
	        }
	        return iret;
	      }
	      else if( mode  == 2 )
	      {
	        // Mode 2 packets are expected to carry sequence numbers 1, 2, 3 in the count field;
	        // packNo holds the last one accepted and wraps at 12 bits like the field. An
	        // out-of-sequence packet sets -27 but waiting goes on, so the call ends on a later
	        // packet that returns, the timeout or an abort.
	        if(packNo +1 == tagCount)
	        {
	          packNo++;
	          packNo &=0xFFF ;
	          continue;
	        }
	        else
	        {
	          iret = -27;
	          continue;
	        }
	        
	      }
	      else if( mode  == 3 )
	      {
	        // The end packet's count must equal the number of mode 2 packets accepted: after
	        // packets 1 and 2, packNo is 2 and an end packet with count 2 returns 0, or -21 on a
	        // user interrupt.
	        if(packNo == tagCount)
	        {//already is the last segment
	          if(StopType == 1)
	          {//user interrupt
	            iret = -21;
	            return iret;
	          }
	          
	          iret = 0;
	          return iret;
	        }
	        else
	        {
	          iret = -27;
	          continue;
	        }
	        
	      }
	      else
	      {
	        iret = -27;
	        return iret;
	      }
	      
	    }// end loop

	  }

	/**
	 * Sends snd once and waits up to timeout ms for a reply whose code equals reqCmd, appending
	 * its payload to recv; a non-zero status yields -17 with the code recorded, and expiry yields
	 * -5.
	 */
	@Override
	public int transceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout, boolean waitEndPacket)
	{
	    int iret = 0;
	    UINT16 resp_cmd = new UINT16('\0');
	    UINT8 resp_sta = new UINT8((byte) 0);
	    // mTranRecvBuf and mTranBuffer are shared by every call, so they are reset here; each
	    // caller in this class holds m_syncLock around the call.
	    mTranRecvBuf.flush();
		Arrays.fill(mTranBuffer, (byte) 0);

	    m_LastReaderErrCode = 0 ;

	    m_transport.ioctrol(1);
	    iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
	    
	    if(iret != 0 )
	    {
	      return iret;
	    }
	    long curTime = System.currentTimeMillis();
	    int[] mReadLen = null;
	    for(;;)
	    {
	      if((System.currentTimeMillis() - curTime) > timeout )
	      {
	        iret = -5;
	        return iret;
	      }
	      
	      mTranRecvBuf.flush();
	      while(true)
	      {
	        mReadLen = new int[1];
	        mReadLen[0] = mTranBuffer.length;
	        iret = m_transport.recv(mTranBuffer, mReadLen, 0);
	        // Unlike the inventory loop, a 0 result stops reading, and the outer loop then
	        // examines whatever arrived.
	        if(iret <= 0 && iret != -12)
	        {
	          if(iret < 0)
	          {
	            return iret;
	          }
	          break;
	        }
	        if(iret == -12)
	        {
	          mTranRecvBuf.WriteData(mTranBuffer, 0, mReadLen[0]);
	          continue;
	        }
	        
	        mTranRecvBuf.WriteData(mTranBuffer, 0,iret);
	        break;
	      }
	      
	      // A reply shorter than the 3-byte header, code plus status, is dropped when the outer
	      // loop flushes the buffer.
	      if(mTranRecvBuf.readable_length() < 3)
	      {
	        continue;
	      }
	      
	      mTranRecvBuf.ReadData(resp_cmd);
	      mTranRecvBuf.ReadData(resp_sta);
	      
	      if(resp_cmd.getValue() != reqCmd)
	      {
	        continue;
	      }
	      
          // The payload is copied straight from the raw buffer, so the read position stays at the
          // payload and readable_length below equals its size.
          recv.WriteData(mTranRecvBuf.GetBuffer() ,3, mTranRecvBuf.getBufferLen() - 3);

	      // With waitEndPacket, payloads from successive replies accumulate in recv and only a
	      // reply with no payload ends the wait; that last reply's status decides the result.
	      if(waitEndPacket == true && mTranRecvBuf.readable_length() > 0)
	      {
	        continue;
	      }

	      if(0 != resp_sta.getValue())
	      {
	        SetLastReaderErrCode(resp_sta.getValue());
	        iret = -17 ;
	        return iret;
	      }

	      iret = 0;
	      return iret;
	    }

	}
	
	
	  /**
	   * Replaces the reports in m_TDRMgr with the scan records returned for flg: a record-length
	   * byte followed by back-to-back records of that length.
	   */
	  public int CmdGetScanfReports(byte flg) 
	  {
		     m_syncLock.lock();
		     // Old reports are deleted before the request, so they are gone even if it fails.
		     m_TDRMgr.DeleteAllReports();
		      int iret = -1;
		      int recordLen = 0 ;
		      int recordCnt = 0 ;
		      byte[] DataBuffer = null;
		      int BufferLen = 0;

		      
		      pbSnd.flush();
			  pbRecv.flush();
			  pbSnd.WriteData(RPAN_CMD_GETSCANRECORD);
			  pbSnd.WriteData(flg);
			  iret = transceive(RPAN_CMD_GETSCANRECORD, pbSnd, pbRecv, 1000,false);  
			  if(iret != 0)
			  {
				  m_syncLock.unlock();
			      return iret;
			  }
		      
			  BufferLen = pbRecv.readable_length();
			  if(BufferLen < 1)
			  {
				  m_syncLock.unlock();
			      return -12;
			  }
			  
			  DataBuffer = new byte[BufferLen];
			  pbRecv.ReadData(DataBuffer, BufferLen);
			  
			  // The record length is an unsigned byte; a length of 0 means no records and returns
			  // 0 with the manager empty.
			  recordLen = DataBuffer[0];
		      if(recordLen < 0 )
		      {
		        recordLen += 256;
		      }
		      
		      if(recordLen == 0)
		      {
		    	  m_syncLock.unlock();
			      return 0;
		      }
		      
		      if(BufferLen < 4)
		      {
		    	  m_syncLock.unlock();
		    	  return -12;
		      }
		      
		      // Only whole records are taken: 25 bytes with record length 12 give 2 records from
		      // bytes 1 to 24, and the last byte is ignored.
		      recordCnt = (BufferLen -1) / recordLen;
		      if(BufferLen < recordLen *recordCnt + 1)
		      {
		    	  m_syncLock.unlock();
		    	  return -12;
		      }
		      
		      for(int j =0;j < recordCnt;j++)
		      {
		        byte[] raw = new byte[recordLen];
		        TagDataReport pTDR= TagDataReport.create();
		        System.arraycopy(DataBuffer, 1 + (j * recordLen), raw, 0, recordLen);
		        pTDR.m_rawData.WriteData(raw, 0, recordLen);
		        // TRCMoveLast runs only when the manager accepts the new report.
		        if(m_TDRMgr.AddNewReport(pTDR, false) == true)
		        {
		          m_TDRMgr.TRCMoveLast();
		        }
		      }

		      m_syncLock.unlock();
		      return 0;
	  }

	  @Override
	  public int SetSysTime(int year,int month,int day,int hour,int min,int sec)
	  {
			  // Seven BCD bytes are sent: century, year within century, month, day, hour, minute,
			  // second.
			  byte[] buffer = new byte[7];
			  
			  // Each field is cut to what fits in BCD, two digits per byte and four for the year.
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
			  
			  
			  int iret = 0;
			  m_syncLock.lock();
			  pbSnd.flush();
			  pbRecv.flush();
			  pbSnd.WriteData(RPAN_CMD_SETTIME);
			  pbSnd.WriteData(buffer, 0, buffer.length);
			  iret = transceive(RPAN_CMD_SETTIME, pbSnd, pbRecv,500,false);  
			  if(iret != 0)
			  {
				  m_syncLock.unlock();
				  return iret;
			  }
			  
			  m_syncLock.unlock();
			  return 0;
	  }
	  
	  /**
	   * Packs tens into the high nibble and units into the low nibble, so 45 becomes 0x45; only
	   * inputs 0 to 99 give valid BCD.
	   */
	  private  byte ConverToBCD(int data)
	  {
		  byte rtn;
		  data &= 0xFF;
		  rtn = (byte) ((((data / 10 << 4))) | (data % 10));
		  return rtn;
	  }
	  
	  public  int ClearScanRecord()
	  {
		  int iret = 0;
		  m_syncLock.lock();
		  pbSnd.flush();
		  pbRecv.flush();
		  
		  // Same command as EmptyRAMRecord.
		  pbSnd.WriteData(RPAN_CMD_CLEARBUFFER);
		  iret = transceive(RPAN_CMD_CLEARBUFFER, pbSnd, pbRecv,500,false);  
		  if(iret != 0)
		  {
			  m_syncLock.unlock();
			  return iret;
		  }
		  
		  m_syncLock.unlock();
		  return 0;
	  }
	  
	  @Override
	  public int LoadFactoryDefault()
	  {
		  int iret = 0;
		  m_syncLock.lock();
		  pbSnd.flush();
		  pbRecv.flush();
		  pbSnd.WriteData(RPAN_CMD_CFG_RESET);
		  pbSnd.WriteData((byte)0xC0);
		  iret = transceive(RPAN_CMD_CFG_RESET, pbSnd, pbRecv,500,false);  
		  if(iret != 0)
		  {
			  m_syncLock.unlock();
			  return iret;
		  }
		  
		  m_syncLock.unlock();
		  return 0;
	  }
	  
	 
	  	@Override
		public int EmptyRAMRecord() 
		{
			int iret = 0;
			m_syncLock.lock();

			pbSnd.flush();
			pbRecv.flush();

			pbSnd.WriteData(RPAN_CMD_CLEARBUFFER);
			iret = transceive(RPAN_CMD_CLEARBUFFER, pbSnd, pbRecv, 500, false);
			if (iret != 0) {
				m_syncLock.unlock();
				return iret;
			}

			m_syncLock.unlock();
			return 0;
		}

	  	  public int ResetTagFilterCounter()
		  {
		  	 int iret = -1;
		  	 m_syncLock.lock();
		  	 pbSnd.flush();
		  	 pbRecv.flush();
		  	 pbSnd.WriteData(RPAN_CMD_RESETTAGFILTERCOUNTER);
		  	 // Returns the transceive result directly, with the lock released either way.
		  	 iret = this.transceive(RPAN_CMD_RESETTAGFILTERCOUNTER, pbSnd, pbRecv, 1000,false);
		  	 m_syncLock.unlock();
		  	 return iret;
		  }
	  	  
	  @Override
	  public int BuffMode_FlashEmpty()
	  {
	    int iret = -1;
	    
	    m_syncLock.lock();
	    pbSnd.flush();
	    pbRecv.flush();
	    pbSnd.WriteData(RPAN_CMD_ERASEFLASH);
	    // Flash erase gets a 3000 ms timeout, longer than the other commands here.
	    iret = this.transceive(RPAN_CMD_ERASEFLASH, pbSnd, pbRecv, 3000,false);
	    m_syncLock.unlock();

	    return iret;
	  }


		@Override
		public int BuffMode_FetchRecords(byte flags) 
		{
			return CmdGetScanfReports(flags);
		}
	  
	  @Override
	  public int SetReadPower(int index)
	  {
	    byte[] byt;
	    byt = new byte[14];
	    // Read-modify-write of config block 7, whose first four bytes hold read and write power as
	    // little-endian 16-bit values of 100 times the index.
	    int iret = ReadCfgBlock(7, byt);
	    if(iret != 0)
	    {
	      return iret ;
	    }

	    long power = 0;

	    // Index 30 stores 3000 = 0x0BB8 as byt[0] 0xB8 and byt[1] 0x0B.
	    power = index * 100;
	    byt[0] = (byte) (power & 0x000000FF);
	    byt[1] = (byte) (power >>> 8 & 0x000000FF);
	    

	    // Mask 3 has bits 0 and 1 set, the positions of the two bytes changed.
	    iret = WriteConfigBlock(7, byt, 14,3);
	    return iret;
	  }
	  
	  @Override
	  public int GetReadPower(Integer index)
	  {
	    byte[] byt;
	    byt = new byte[14];
	    int iret = ReadCfgBlock(7, byt);
	    if(iret != 0)
	    {
	      return iret ;
	    }

	    long power = 0;
	    power = (long) (byt[0] & 0xff);
	    power |=  (byt[1] << 8) ;
	    // A stored 3000 reads back as 30, returned through NdkSupport.SetIntegerValue on the
	    // caller's Integer.
	    NdkSupport.SetIntegerValue(index, (int)(power / 100));
	    return iret;
	  }
	  
	  @Override
	  public int SetWritePower(int index)
	  {
	    byte[] byt;
	    byt = new byte[14];
	    int iret = ReadCfgBlock(7, byt);
	    if(iret != 0)
	    {
	      return iret ;
	    }

	    long power = 0;

	    power = index * 100;
	    byt[2] = (byte) (power & 0x000000FF);
	    byt[3] = (byte) (power >>> 8 & 0x000000FF);
	    

	    // Mask 12 has bits 2 and 3 set, matching the write power bytes.
	    iret = WriteConfigBlock(7, byt, 14,12);
	    return iret;
	  }
	  
	  @Override
	  public int GetWritePower(Integer index)
	  {
	    byte[] byt;
	    byt = new byte[14];
	    int iret = ReadCfgBlock(7, byt);
	    if(iret != 0)
	    {
	      return iret ;
	    }

	    long power = 0;
	    power = (long) (byt[2] & 0xff);
	    power |=  (byt[3] << 8) ;
	    NdkSupport.SetIntegerValue(index, (int)(power / 100));
	    return iret;
	  }
	  
	  @Override
	  public int ReadCfgBlock(int cfgNo,byte[] cfgdata)
	  {
	    int iret = 0;
	    m_syncLock.lock();
	    pbSnd.flush();
	    pbRecv.flush();
	    
	    // Only the low 6 bits of cfgNo form the address, so 7 and 71 are both sent as 0x07.
	    byte cfgAddr = (byte)(0x3F & ((byte)cfgNo ));
	    
	    pbSnd.WriteData(RPAN_CMD_CFG_READ);
	    pbSnd.WriteData(cfgAddr);
	    pbSnd.WriteData((byte)1);
	    
	    iret = transceive(RPAN_CMD_CFG_READ, pbSnd, pbRecv, 1000,false);
	    if(iret != 0)
	    {
	      m_syncLock.unlock();
	      return iret;
	    }

	    if(pbRecv.readable_length()< 1)
	    {
	      iret = -12;
	      m_syncLock.unlock();
	      return iret;
	    }
	    
	    int nCopy ;
	    byte numCfgRead = pbRecv.ReadData();
	    
	    // The reply is a block count byte then 14 bytes per block; fewer bytes than announced
	    // return -12.
	    if(pbRecv.readable_length()< numCfgRead * 14)
	    {
	      iret = -12;
	      m_syncLock.unlock();
	      return iret;
	    }
	    
	    // At most cfgdata.length bytes are copied, so a 14-byte array takes exactly one block.
	    nCopy = numCfgRead * 14;
	    if(nCopy > cfgdata.length)
	    {
	      nCopy = cfgdata.length;
	    }
	    
	    pbRecv.ReadData(cfgdata, nCopy);
	    m_syncLock.unlock();

	    return 0;
	  }
	  
	  @Override
	  public int WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask)
	  {
	    byte[] cfgblock = new byte[14];

	    // Data is clamped to 14 bytes and zero-padded, so a shorter cfgdata clears the rest of the
	    // block.
	    if(nSize > 14)
	    {
	      nSize = 14;
	    }
	    for(int i = 0;i< nSize;i++)
	    {
	      cfgblock[i] = cfgdata[i];
	    }

	    int iret = 0;
	    m_syncLock.lock();
	    pbSnd.flush();
	    pbRecv.flush();
	    
	    // Bit 7 marks a write address: block 7 is sent as 0x87.
	    byte cfgAddr = (byte) (0x80 | ((byte)cfgno ));
	    
	    pbSnd.WriteData(RPAN_CMD_CFG_WRITE);
	    pbSnd.WriteData(cfgAddr);
	    pbSnd.WriteData((char)mask);
	    pbSnd.WriteData(cfgblock, 0, 14);
	    iret = transceive(RPAN_CMD_CFG_WRITE, pbSnd, pbRecv, 1000,false);
	    if(iret != 0)
	    {
	      m_syncLock.unlock();
	      return iret;
	    }
	    
	    m_syncLock.unlock();
	    return iret;
	  }
	  
	  @Override
	  public int SaveConfigBlock(int cfgno)
	  {
	    int iret = 0;
	    // The save command sends the block number as is, without the write flag.
	    byte cfgAddr = (byte)cfgno;
	    
	    m_syncLock.lock();
	    pbSnd.flush();
	    pbRecv.flush();
	    pbSnd.WriteData(RPAN_CFG_SAVE);
	    pbSnd.WriteData(cfgAddr);
	    iret = transceive(RPAN_CFG_SAVE, pbSnd, pbRecv, 1000,false);
	    if(iret != 0)
	    {
	      m_syncLock.unlock();
	      return iret;
	    }
	    
	    m_syncLock.unlock();
	    return iret;
	  }

}
