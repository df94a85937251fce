/*
 * Drives an RD5100F reader over a serial link with a block-framed protocol. Each command is
 * wrapped in an I-block frame (SOF, length, address, control byte, payload and CRC-16) and sent
 * through the transport. The reply frame is then located in a ring buffer of received bytes.
 * GetReaderInfor, FridgeInventory and FridgeDownloadTag build a payload in snd_packet, call
 * transceive, and parse the payload it leaves in recv_packet. transceive goes through
 * IBlock_Transceive and CommTransceive, which share the hCom state: send buffer, receive buffer,
 * pop cursor and the alternating N(S)/N(R) sequence bits. OpenCom must succeed first, since it
 * creates hCom and resynchronizes the sequence bits with an S-block before any I-block is sent.
 */
package com.milerio.reader;

import com.milerio.api.FridgeTag;
import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.IComm;
import com.milerio.transport.Transport_Bluetooth;
import com.milerio.transport.Transport_Hid;
import com.milerio.transport.Transport_SerialPort;
import com.milerio.transport.Transport_TcpClient;
import com.milerio.utility.TagOperateHandle;

import java.util.List;

/**
 * Implements the reader operations by exchanging frames through m_if; GetReaderInfor,
 * FridgeInventory and FridgeDownloadTag hold m_syncLock across their whole request and reply
 * sequence.
 */
public class DriverRD5100F extends ADReader{
	/**
	 * Set by OpenCom before connecting; Close clears it only when DisConnect returns 0.
	 */
	private IComm  m_if = null;
	/**
	 * Values returned by RDR_GetCommType for each transport class; 0 means no transport or an
	 * unrecognized one.
	 */
	private static final int COMMTYPE_TCP = 1;
	private static final int COMMTYPE_COM = 2;
	private static final int COMMTYPE_BLUETOOTH = 3;
	private static final int COMMTYPE_HID = 4;
	/**
	 * Status part of an I-block reply: the echoed command byte and a 16-bit status built
	 * little-endian from the two bytes after it.
	 */
	class IBlockRespHeader
	{
		public byte cmd;		//1 
		public char sta;		//2
		
		public IBlockRespHeader()
		{
			cmd = 0;
			sta = 0;
		}		
	};
	/**
	 * Four-byte frame prefix: SOF (0xFA), LEN counting every byte after SOF including the CRC, RID
	 * carrying the address byte, and the PCB control byte.
	 */
	class frameHeader
	{
	   	public byte  	sof; 	//1
		public byte  	len; 	//1+N
		public byte  	rid; 	//1
		public byte  	pcb; 	//1 
	    public frameHeader()
	    {
	    	sof = 0;
	    	len = 0;
	    	rid = 0;
	    	pcb = 0;
	    }
	};
	/* 帧标识定义 */
	private static final byte T1_I_BLOCK = (byte) 0x00;  /* I帧       */
	/**
	 * A PCB with both top bits set marks an S-block; 0x20 in an S-block flags it as a reply, and
	 * the low bits carry the S command, RESYNC being 0.
	 */
	private static final byte T1_S_BLOCK = (byte) 0xC0;  /* S帧       */
	private static final byte T1_S_RESPONSE   = (byte) 0x20;  /* S帧为响应 */

	private static final byte T1_S_RESYNC         = (byte) 0x00;/* 重新同步 */

	private static final byte T1_SOF = (byte) 0xFA;

	/**
	 * Shortest frame; ParseIncomeData rejects any LEN below this minus one, since LEN excludes the
	 * SOF.
	 */
	private static final byte T1_MINI_FRAME_SIZE = 6;/*SOF + LEN + RID + PCB + CRC16(2) */

	/**
	 * Bit 6 of an I-block PCB carries the sender's sequence bit N(S).
	 */
	private static final byte T1_I_NS = (byte) 0x40;
	
	/**
	 * Ring buffer over Buffer holding size bytes; readPos equal to writePos means empty, and
	 * cursor is the scan position the CBCS_ helpers move without touching readPos.
	 */
	class CIR_BUFFER
	{			
	  public long   size;       //数据缓存大小
	  public long   readPos;    //读的位置
	  public long   writePos;   //写的位置
	  public long   overflow;   //溢出标志
	  public long   cursor;     //位置 
	  public byte[] Buffer;
	  
	  public CIR_BUFFER()		
	  {
		  size = 0;       
		  readPos = 0;    
		  writePos = 0;   
		  overflow = 0;   
		  cursor = 0;    
		  Buffer = null;
		  
	  }; 
	};

	/* 存放通讯所有需要参数的结构 */
    class RD5100F_COMM
    {
		/**
		 * Holds one exchange at a time: sndLen counts bytes built in sndBuf, rcvLen is the size of
		 * the last valid frame in rcvBuf without its CRC, and rcvPopIdx/rcvPopLeft walk through
		 * that frame as fields are consumed.
		 */
		public byte[] sndBuf;           				//发送缓存		
		public byte[] rcvBuf;	 	 	        		//接收缓存
		public UINT16 sndLen; 							//发送长度
		public UINT16 rcvLen;    						//接收长度
		public UINT16 rcvPopLeft;    					//剩余长度
		public UINT16 rcvPopIdx; 						//下一个弹出位置			
		public CIR_BUFFER cbParser;                     //解析缓存区的循环缓存区

/* 解帧部分
 * 说明: 因为是需要不断的解组收到的数据, 所以Pos信息应该放在主结构中, 这样返回后, 再重新调用解帧
 *       函数时, 可以不需要从开头解,可以继续进行
*/

        public UINT8 NS;        //发送I帧顺序号
		/**
		 * NS and NR only ever hold 0 or 1 and toggle after each accepted exchange; SBlock_Resync
		 * resets both.
		 */
		public UINT8 NR;        //接收I帧顺序号
		/**
		 * Written into the RID byte of every outgoing frame; RD5100F_CommOpen sets it to 0xFF.
		 */
		public UINT8  DAD;                                   //目标节点地址
/**********************************************************************************/
        public UINT8  hTag;                                  //PICC标签使用的通道 	

		public RD5100F_COMM()
		{
			sndBuf=null;
			 rcvBuf = null;
			 sndLen = new UINT16((char) 0);    
			 rcvLen = new UINT16((char) 0);   
			 rcvPopLeft = new UINT16((char) 0);
			 rcvPopIdx = new UINT16((char) 0);  	
		    cbParser = new CIR_BUFFER(); 

			// 发送I帧顺序号 
			 NS = new UINT8((byte) 0);     
			 NR = new UINT8((byte) 0);     
			 DAD = new UINT8((byte) 0);    
			hTag = new UINT8((byte) 0);    
		}
    };
	/**
	 * Created by OpenCom; each helper that uses hCom assumes it is non-null.
	 */
	private RD5100F_COMM hCom = null;
	/**
	 * Payload builders reused by each command: flushed, filled, then passed to transceive, which
	 * appends the reply payload to recv_packet.
	 */
	public BufferPack snd_packet;
	public BufferPack  recv_packet;
	
	/**
	 * 512 bytes for outgoing payloads, 50 KB for replies.
	 */
	public DriverRD5100F()
	{
		snd_packet = new BufferPack(512);
		recv_packet = new BufferPack(50*1024);
	}
	/**
	 * Opens the serial port, builds fresh comm state and performs the S-block resync; a port error
	 * is returned as is, while a resync failure closes the port and returns -2.
	 */
	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		m_if = new Transport_SerialPort();
		Transport_SerialPort m_com = (Transport_SerialPort) m_if;
		int iret = m_com.Connect(sPath, m_baud, sFrame);
		if (iret != 0)
		{
			return iret;
		}
		hCom = RD5100F_CommOpen();
		if(hCom == null)
		{
			return -2;
		}
		iret = RD5100F_Connect();
		if(iret != 0)
		{
			Close();
			return -2;
		}
		
		return iret;
	}

	/**
	 * Returns 0 when nothing is open; m_if is kept when DisConnect reports an error, so Close can
	 * be called again.
	 */
	@Override
	public int Close() {
		if(m_if == null)
			return 0;
		int iret = m_if.DisConnect();
		if (iret == 0)
		{
			this.m_if = null;
		}
		return iret;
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
	 * Maps the transport's class to a COMMTYPE value; m_if is private and only OpenCom assigns it,
	 * so an open connection yields COMMTYPE_COM.
	 */
	@Override
	public int RDR_GetCommType() {
		if (this.m_if == null)
		{
			return 0;
		}
		if (m_if instanceof Transport_Bluetooth)
		{
			return COMMTYPE_BLUETOOTH;
		}
		else if (m_if instanceof Transport_TcpClient)
		{
			return COMMTYPE_TCP;
		}
		else if (m_if instanceof Transport_SerialPort)
		{
			return COMMTYPE_COM;
		}
		else if (m_if instanceof Transport_Hid)
		{
			return COMMTYPE_HID;
		}
		return 0;
	}
	@Override
	public String GetDeviceName() {
		return "RD5100F";   
	}
	
	/**
	 * Sends CMD_GETSYSINFO and appends firmware:product:serial to buffer. For example, version
	 * bytes 01 02, product 0A 0B 0C and serial 00 00 00 00 2A give "01.02:0A0B0C:000000002A".
	 */
	@Override
	public int GetReaderInfor(StringBuffer buffer) {
		UINT16 respflg = new UINT16((char) 0);
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];
		byte[] byHardVersion = new byte[2];
		snd_packet.flush();
		recv_packet.flush();
		m_syncLock.lock();
		snd_packet.WriteData(CMD_GETSYSINFO);
		snd_packet.WriteData((char) 1);
		int iret = transceive(CMD_GETSYSINFO, snd_packet, recv_packet, 1000);
		if(iret != 0)   
		{
			m_syncLock.unlock();
			return iret;
		}
		// 14 bytes: a 16-bit flag that must equal 1 (else -27), then 3 bytes product type, 2
		// firmware version, 2 hardware version and 5 serial; the hardware version is read only to
		// reach the serial.
		if(recv_packet.readable_length() < 2 + 3 + 2 + 2 + 5)
		{
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		recv_packet.ReadData(respflg);
		if(respflg.getValue() != 1)
		{
			iret = -27;
			m_syncLock.unlock();
			return iret;
		}
		recv_packet.ReadData(byProductType,3);
		recv_packet.ReadData(byVersion,2);
		recv_packet.ReadData(byHardVersion,2);
		recv_packet.ReadData(bySerialnum, 5);
		String  strFirmwareVersion = String.format("%02x.%02x", byVersion[0],byVersion[1]);
		String  strProductType = String.format("%02X%02X%02X", byProductType[0],byProductType[1],byProductType[2]);
		String  strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0],bySerialnum[1],bySerialnum[2],bySerialnum[3],bySerialnum[4]);
		String strInfo = String.format("%s:%s:%s", strFirmwareVersion,strProductType,strSerial);
		buffer.append(strInfo);
		m_syncLock.unlock();
		return 0;
	}
	/**
	 * Runs an inventory and reports each tag through OnInventoryPICCFound. The first reply holds a
	 * 16-bit total, a record count and a record length. When the total exceeds what arrived,
	 * CMD_GETRESTCARGO fetches more until the total is reached or a reply carries zero records.
	 * Returns -27 when GetTagReportCount then differs from the total.
	 */
	@Override
	public int FridgeInventory(byte mode, byte mask) {
		int iret = 0;
		UINT16  numTotal = new UINT16((char) 0);   	 	//总数
		UINT8 numTransfer = new UINT8((byte) 0);   		//传输的数量
		UINT8 dLen = new UINT8((byte) 0);       //数据长度
		byte option = 0;
		// Option packs mode bits 0-2, mask bits 0-2 shifted into bits 3-5, and mode bits 6-7
		// unchanged; mode 0x41 and mask 2 give 0x01 | 0x10 | 0x40 = 0x51.
		option |= ((mode)&(0x07));
		option |= ((mask)&(0x07)) << 3;
		option |= ((mode)&(0xC0));
		m_syncLock.lock();
		snd_packet.flush();
		recv_packet.flush();
		snd_packet.WriteData(CMD_FRIDGEINVENTROY);
		snd_packet.WriteData(option);
		
		// Waits up to 45 s for the inventory reply; each follow-up fetch below waits 2 s.
		iret = transceive(CMD_FRIDGEINVENTROY, snd_packet, recv_packet,45000);
		if (iret != 0)
		{
			m_syncLock.unlock();
			return iret;
		}
		if (recv_packet.readable_length() < 2 + 1 + 1)
		{
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		recv_packet.ReadData(numTotal);
		recv_packet.ReadData(numTransfer);
		recv_packet.ReadData(dLen);
		// Masking with 0xFF keeps counts above 127 from turning negative; the length check below
		// then ensures every record is buffered before any is read.
		int tagCount = numTransfer.getValue() & 0xFF;
		int tagDataLen = dLen.getValue() & 0xFF;
		// Each record is dLen bytes: one status byte then dLen-1 UID bytes, so a dLen of 0 is
		// refused because it would give a negative UID size.
		if (tagDataLen < 1 || recv_packet.readable_length() < tagCount * tagDataLen)
		{
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		byte uid[] = new byte[tagDataLen - 1];
		for (int i = 0; i < tagCount; i++)
		{
			FridgeTag pTDR = FridgeTag.create(tagDataLen - 1);//1 for chk
			if (pTDR == null)
				continue;
			UINT8 antSta = new UINT8((byte) 0);
			recv_packet.ReadData(antSta);
			recv_packet.ReadData(uid,uid.length);
			// uid is reused for every record, so its bytes are copied into the tag before the next
			// read overwrites them.
			System.arraycopy(uid, 0, pTDR.uid,0, pTDR.uid.length);
			// The status byte's top two bits become sta and its low six the antenna; 0x85 gives
			// sta 2 and antenna 5.
			pTDR.sta = (byte) ((antSta.getValue() & 0xFF) >> 6);
			pTDR.m_Identifier = GFunction.encodeHexStr(uid);
			pTDR.m_AntID = (byte) (antSta.getValue() & 0x3F);
			this.OnInventoryPICCFound(pTDR);
		}
		// Converts the signed record count to 0-255 as the running number of tags received.
		char hasTransferNum=(char) (numTransfer.getValue()<0? 256+numTransfer.getValue():numTransfer.getValue());
		// Follow-up replies omit the total and start directly with the record count and record
		// length.
		while(hasTransferNum < numTotal.getValue()) 
		{
			snd_packet.flush();
			recv_packet.flush();
			snd_packet.WriteData(CMD_GETRESTCARGO);
			snd_packet.WriteData(0);
			iret = transceive(CMD_GETRESTCARGO, snd_packet, recv_packet, 2000);
			if (iret != 0)
			{
				m_syncLock.unlock();
				return iret;
			}
			if (recv_packet.readable_length() < 1 + 1)
			{
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}
			recv_packet.ReadData(numTransfer);
			recv_packet.ReadData(dLen);
			tagCount = numTransfer.getValue() & 0xFF;
			tagDataLen = dLen.getValue() & 0xFF;
			if (tagDataLen < 1 || recv_packet.readable_length() < tagCount * tagDataLen)
			{
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}
			// A reply with no records ends the loop even before the total is reached; the count
			// check after the loop decides the result.
			if (tagCount == 0)
				break;
			uid = new byte[tagDataLen - 1];
			for (int i = 0; i < tagCount; i++)
			{
				FridgeTag pTDR = FridgeTag.create(tagDataLen - 1);
				if (pTDR == null)
					continue;
				UINT8 antSta = new UINT8((byte) 0);
				recv_packet.ReadData(antSta);
				recv_packet.ReadData(uid,uid.length);
				System.arraycopy(uid,0, pTDR.uid,0, pTDR.uid.length);
				pTDR.sta = (byte) ((antSta.getValue() & 0xFF) >> 6);
				pTDR.m_Identifier = GFunction.encodeHexStr(uid);
				pTDR.m_AntID = (byte) (antSta.getValue() & 0x3F);
				this.OnInventoryPICCFound(pTDR);
			}
			hasTransferNum+=tagCount;
		}
		if (GetTagReportCount() != numTotal.getValue())
		{
			iret = -27;
			m_syncLock.unlock();
			return iret;
		}
		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Sends tag records to the reader in chunks, each record being the antenna byte followed by
	 * the UID. The sub-command byte puts type in the high nibble. Its low bits give the phase: 1
	 * for the first chunk, 2 for later chunks and 3 for a closing frame with no records. An empty
	 * list or UIDs of differing length return -24.
	 */
	@Override
	public int FridgeDownloadTag(byte type, List<FridgeTag> reports) {
		int iret = 0;
		UINT16 numTotal = new UINT16((char) reports.size());// send
		char numHasSend=0;//has send
		m_syncLock.lock();
		if(reports.size()==0)
		{
			m_syncLock.unlock();
			return -24;
		}
		int uidlen=0;
		int max=0;
		int MAX_TAG_BUF_SIZE=200;
		uidlen=reports.get(0).uid.length;
		for(int i=0;i<reports.size();i++) //all UIDs must have the same length
		{
			if(reports.get(i).uid.length!=uidlen)
			{
				m_syncLock.unlock();
				return -24;
			}
		}
		// Records per frame come from the 200-byte budget: 8-byte UIDs give 200/9 = 22, so 50 tags
		// go as 22 (phase 1), then 22 and 6 (phase 2), then the phase-3 frame.
		max=MAX_TAG_BUF_SIZE/(1+uidlen);//1 for ant
		//send tag data,loop by max;
		UINT8 canSend;
		while(numHasSend<numTotal.getValue())
		{
			snd_packet.flush();// clear
			recv_packet.flush();// clear
			canSend= new UINT8((byte) 0);
			// Tags still to send in 0-255 form; the chunk size is the smaller of this and max.
			char numRest=(char) (numTotal.getValue()-numHasSend<0?numTotal.getValue()-numHasSend+256:numTotal.getValue()-numHasSend);
			if (numRest>max) 
				{
				canSend.setValue((byte) max);
				}
			else 
				{
				canSend.setValue((byte) numRest);
				}
			snd_packet.WriteData(CMD_DOWNLOADCARGODATA);
			if(numHasSend==0){//first
				snd_packet.WriteData((byte) (type<<4|1));
			}
			else{
				snd_packet.WriteData((byte) (type<<4|2));
			}
			snd_packet.WriteData(canSend.getValue());
			// The record length byte is the UID length plus one for the antenna byte; the list was
			// checked non-empty, so the first tag's UID length is the one used.
			if(reports.size()>0)
				snd_packet.WriteData((byte)(reports.get(0).uid.length+1));
			else 
				snd_packet.WriteData((byte) 9);
			for(int i=numHasSend;i<numHasSend+canSend.getValue();i++)
			{
				snd_packet.WriteData((byte) reports.get(i).m_AntID);
				snd_packet.WriteData(reports.get(i).uid, 0, reports.get(i).uid.length);
			}
			//send and get reply
			iret = transceive(CMD_DOWNLOADCARGODATA, snd_packet, recv_packet, 10000);
			if(iret != 0) 
				{
				m_syncLock.unlock();
				return iret;
				}
			// Advances only after the reader accepted the chunk; any failure returns without
			// sending the closing frame.
			numHasSend+=canSend.getValue();
		}	
		// The closing frame carries a record count of 0 and no records, only the record length
		// byte.
		if(numHasSend>0)
		{
			snd_packet.flush();// clear
			recv_packet.flush();// clear
			snd_packet.WriteData(CMD_DOWNLOADCARGODATA);
			 snd_packet.WriteData((byte) (type<<4|3));			
			snd_packet.WriteData((byte) 0);
			if(reports.size()>0)
				snd_packet.WriteData((byte)(reports.get(0).uid.length+1));
			else 
				snd_packet.WriteData((byte) 9);

			iret = transceive(CMD_DOWNLOADCARGODATA, snd_packet, recv_packet, 2000);
			if(iret != 0) 
			{
				m_syncLock.unlock();
				return iret;
			}
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}

	//=================特殊命令=====================================================================================================================
		public static final byte CMD_READCFGBLK = 0x01;
		public static final byte CMD_WRITECFGBLK = 0x02;
		public static final byte CMD_SETCFBLKLOCKSTA = 0x03;
		public static final byte CMD_READCFBLKLOCKSTA = 0x04;
		public static final byte CMD_LOADFACTORYSETTING = 0x05;
		public static final byte CMD_RESET = 0x06;
		public static final byte CMD_SETSERIAL = 0x07;
		public static final byte CMD_GETSYSINFO = 0x08;
		public static final byte CMD_STARTBOOTCODE = 0x09;
		public static final byte CMD_GETNOSIELEVEL = 0x0A;
		public static final byte CMD_DEVICECHECK = 0x0B;
		public static final byte CMD_CHECKANTSWR = 0x0C;
		
		public static final byte CMD_FRIDGEINVENTROY = 0x20;
		public static final byte CMD_GETRESTCARGO = 0x21;
		public static final byte CMD_DOWNLOADCARGODATA = 0x22;
    /**
     * Allocates 1024-byte send and receive frame buffers plus a separate 1024-byte ring buffer for
     * raw input, and resets both sequence bits.
     */
    private RD5100F_COMM RD5100F_CommOpen()
    {
    	int nSize = 1024;
    	byte[] p = new byte[nSize];
    	RD5100F_COMM h = new RD5100F_COMM();
    	h.sndBuf = new byte[nSize];
    	h.rcvBuf = new byte[nSize];
    	h.NR.setValue((byte) 0);
    	h.NS.setValue((byte) 0);
    	h.DAD.setValue((byte) 0xFF);
    	cirbuf_init(h.cbParser, nSize, p);
    	return h;
    }
    /**
     * Connecting here means resynchronizing the sequence bits; no command code is sent.
     */
    private int RD5100F_Connect()
    {
    	int iret = 0;
    	iret = SBlock_Resync(hCom);
    	return iret;
    }
    //For Block Command//////////
    
	private int SIZEOF_FRAMEHEADER()
	{
		return 4;
	}
	/**
	 * CRC-16 over pLen bytes from offect, bit-reversed with polynomial 0x8408, start value 0xFFFF
	 * and no final inversion; a length of 0 returns 0 rather than 0xFFFF. Frames carry it low byte
	 * first.
	 */
	private static char cal_crc16_ext(byte[] pCrcData, int offect, int pLen)   
	{
		int CRC = 0xffff;
		int POLYNOMIAL = 0x8408;
		if(pLen == 0) return (char) 0;
		for(int i=0; i<pLen; i++)
		{
			CRC ^= (int)pCrcData[i+offect] & 0xff;
			for (int j=0; j<8; j++) 
			{
				if( ( CRC & 0x01 )!=0 )
				{
					CRC >>= 1;
					CRC ^= POLYNOMIAL;
				}
				else
				{
					CRC >>= 1;
				}
			}
		}
		return (char)CRC;
	}
	/**
	 * Appends size bytes at writePos, splitting the copy at the array end. With size 1024 and
	 * writePos 1000, 40 bytes put 24 at the end and 16 at the start, leaving writePos 16. readPos
	 * and overflow are left as they are.
	 */
	private static int cirbuf_push(CIR_BUFFER circular_buf, byte[] buffer, int size)
	{		
		long nextWritePos = 0;
		if(circular_buf == null) return 0;
		nextWritePos = circular_buf.writePos + size;
		if(nextWritePos <= circular_buf.size) 	        
		{
			System.arraycopy(buffer, 0, circular_buf.Buffer, (int)circular_buf.writePos, size);
		}
		else
		{
			int itmp = (int)(circular_buf.size - circular_buf.writePos);
			System.arraycopy(buffer, 0, circular_buf.Buffer, (int)circular_buf.writePos, itmp);
			System.arraycopy(buffer, itmp, circular_buf.Buffer, 0, (int)(nextWritePos - circular_buf.size));
		}

		if(nextWritePos >= circular_buf.size)
			circular_buf.writePos = (nextWritePos - circular_buf.size);
		else
			circular_buf.writePos = nextWritePos;

		return size;
	}
	/**
	 * Clears the previous exchange before a new frame is built: send length, ring buffer, received
	 * length and bytes waiting in the transport's input stream, so stale input cannot be parsed as
	 * the reply.
	 */
	private void INIT_SEND()
	{
		hCom.sndLen.setValue((char) 0);
		cirbuf_flush(hCom.cbParser);
		hCom.rcvLen.setValue((char) 0);	
		m_if.ResetInputStream();
	}		
	private static int  cirbuf_flush(CIR_BUFFER circular_buf)
	{
		int retval = 0;
		if(circular_buf != null)
		{
			circular_buf.writePos = 0;
			circular_buf.readPos = 0;
			circular_buf.overflow = 0;
		}
		else
		{
			retval = -1;
		}
		
		return retval;
	}
	/**
	 * Reserves the four header bytes; CommTransceive fills them in once the payload length is
	 * known.
	 */
	private void OFFSET_HEADER()
	{
		hCom.sndLen.setValue((char) SIZEOF_FRAMEHEADER());		
	}
	/**
	 * Keeps only the low six bits of cmd so the block-type bits stay intact; 0xC0 with RESYNC 0
	 * stays 0xC0.
	 */
	private static byte T1_S_SET_CMD( byte pcb, byte cmd )
	{ 
		return (byte) ( pcb | ((cmd & 0x3f)));
	}
	/**
	 * Writes at sndLen and advances it; callers must keep sndLen within the 1024-byte sndBuf.
	 */
	private void PUSH_SEND_BYTE(byte val)
	{
		hCom.sndBuf[hCom.sndLen.getValue()] = val;		
		hCom.sndLen.setValue((char) (hCom.sndLen.getValue()+1));  
	}
	private void PUSH_SEND_PTR(byte[] buf,int nSize)
	{	
		System.arraycopy(buf, 0, hCom.sndBuf, hCom.sndLen.getValue(),nSize);   //memcpy 
		hCom.sndLen.setValue((char) (hCom.sndLen.getValue()+nSize));  
	}
	/**
	 * Frames and sends the payload in sndBuf, then polls the transport until ParseIncomeData finds
	 * a complete, CRC-valid frame or the timeout passes (-5). Timeouts below 1000 ms are raised to
	 * 1000. A nonzero result from Send gives -2. m_syncLock is taken before sending and released
	 * on each return path.
	 */
	private int CommTransceive(byte pcb, long timeout)
	{
		if(timeout <1000) timeout = 1000;
		int iret = 0;
		char nRW = 0;                                              //实际收发的数据字节数          
		long curTime = 0;                                         //当前的毫秒数             
		char chksum = 0;                                           //校验和             
		byte[] tmpbuf = new byte[256];								//临时接收缓冲区        

		//Send data//////////////////////////
		{
			//封装数据
			hCom.sndBuf[0] = T1_SOF;
			// LEN counts everything after SOF: the sndLen-1 bytes already built plus 2 CRC bytes.
			// Two payload bytes make sndLen 6, LEN 7, a CRC over 5 bytes and an 8-byte frame.
			hCom.sndBuf[1] = (byte)((hCom.sndLen.getValue()) - 1 + 2 );
			hCom.sndBuf[2] = hCom.DAD.getValue();                                                
			hCom.sndBuf[3] = pcb;                                      
			// The CRC covers LEN through the last payload byte, not SOF.
			chksum = cal_crc16_ext(hCom.sndBuf, 1, (hCom.sndLen.getValue()) - 1);   
			{
				PUSH_SEND_BYTE( (byte)( (chksum)&(0xff)) );  
				PUSH_SEND_BYTE( (byte)( ((chksum)>>8)&(0xff) ));  
			}			

			int readyToSnd = (hCom.sndLen.getValue());
			m_syncLock.lock();
			{	                                                                                               
				nRW = (char) m_if.Send( hCom.sndBuf, 0, readyToSnd );
				if( nRW != 0 )
				{
					iret = -2;
					m_syncLock.unlock();                                                                           
					return iret;                                                              
				}                                                                                           
			}
			
		}
		//Receive data//////////////////////////
		curTime = System.currentTimeMillis();
		while( true )
		{
			if((System.currentTimeMillis() - curTime) > timeout)       //Timeout                                                                      
			{
				iret = -5;
				m_syncLock.unlock();
				return iret;
			}

			// Each chunk joins the ring buffer and the unread range is scanned again, so a frame
			// split across reads is found once its last byte arrives.
			nRW = (char) m_if.Receive( tmpbuf, tmpbuf.length);
			if( nRW > 0 )                                     //Some data has been read   

			{
				cirbuf_push(hCom.cbParser, tmpbuf, nRW);
				if(ParseIncomeData(hCom) )
				{
					iret = 0;
					m_syncLock.unlock();
					return iret;
				}
			}
		}		
	}
	/**
	 * Scans the ring buffer from readPos for a valid frame, working on a copy of the positions so
	 * a failed scan changes only readPos. On success it copies the whole frame into rcvBuf, sets
	 * rcvLen to its size without CRC and returns true. Without a frame, readPos moves to the first
	 * SOF whose frame is still incomplete, or to writePos when there is none, discarding noise.
	 */
	private boolean ParseIncomeData(RD5100F_COMM h)
	{		
		int implePos  = -1;
		byte sof = 0;
		byte frmlen = 0;
		char cksum1 = 0, cksum2 = 0;
		CIR_BUFFER cb = new CIR_BUFFER();
		long readPos = h.cbParser.readPos;
		long writePos = h.cbParser.writePos;
	
		//临时变量,防止真实的lBufferPos改动
		cb.readPos = readPos;
		cb.writePos = writePos;
		cb.Buffer = h.cbParser.Buffer;
		cb.size = h.cbParser.size;

		//如果为空, 就不需要进行遍历
		if( readPos == writePos) return false;

		//遍历
		boolean blRet = false;		
		cb.cursor = cb.readPos;
		while (cb.cursor != cb.writePos) 
		{
			int bcs = (int) cb.cursor;
			sof = cb.Buffer[(int) cb.cursor];
			if (sof != (byte)0xFA)
			{
				CBCS_MOVE_NEXT(cb);
				continue;
			}
			else
			{
				CBCS_MOVE_NEXT(cb);
				if (CBCS_IS_END(cb) )
				{
					if (implePos == -1) 
						implePos = bcs;
					break;
				}
			}

			// cursor now points at LEN; a LEN below 5 or a CRC mismatch resumes scanning from this
			// byte, so a stray 0xFA costs only one position.
			frmlen = (byte) (cb.Buffer[(int) cb.cursor]&0xFF);
			{
				int theFrmlen=frmlen<0?256+frmlen:frmlen;
				if(theFrmlen < (T1_MINI_FRAME_SIZE - 1)) 
				{
					continue;
				}
				// LEN may not exceed the bytes from the LEN byte to writePos; LEN 7 needs at least
				// 7 buffered bytes starting at LEN.
				int theCbcLen=CBCS_GET_LEN(cb)<0?256+CBCS_GET_LEN(cb):CBCS_GET_LEN(cb);
				if ( theFrmlen > theCbcLen)
				{
					// can't find all data
					if (implePos == -1) 
					{
						implePos = bcs;
					}
					continue;
				}
				h.rcvBuf[0] = sof;  
				// CBCS_READ fills rcvBuf[1..LEN] without moving cursor; the CRC covers LEN-2 bytes
				// from index 1 and sits low byte first at LEN-1 and LEN, so with LEN 7 it covers
				// rcvBuf[1..5] and is read from rcvBuf[6] and rcvBuf[7].
				CBCS_READ(cb, h.rcvBuf, 1, theFrmlen);
				cksum1 = cal_crc16_ext(h.rcvBuf, (byte)1, theFrmlen - 2);
				cksum2 = (char) ( ((h.rcvBuf[theFrmlen+1-2])&0xff)  |  (((h.rcvBuf[theFrmlen+1-1])<<8)&0xff00)  ); 

				if (cksum1 != cksum2)  continue;                    

				// Excludes the two CRC bytes: LEN 7 gives rcvLen 6.
				h.rcvLen.setValue((char) (theFrmlen+1-2));                   
				blRet = true;		
				// When the frame ends across the array end, readPos moves just past it; otherwise
				// readPos jumps to writePos, dropping anything received after the frame.
				int newPos = (int) (cb.cursor + theFrmlen);      
				if (newPos >= cb.size)                               
				{
					h.cbParser.readPos = newPos - cb.size;        
				}
				else
				{
					h.cbParser.readPos = h.cbParser.writePos;
				}
				return blRet;                              
			}
		}

		if (implePos == -1) h.cbParser.readPos=cb.writePos;
		else 
			h.cbParser.readPos = implePos;                                 

		return false;
	}
	private boolean CBCS_IS_END(CIR_BUFFER pcb)
	{
		if (pcb.cursor == pcb.writePos) 
			return true; 
		else 
			return false;  
	}
	/**
	 * Bytes from cursor to writePos, counted across the wrap; size 1024, cursor 1020 and writePos
	 * 3 give 7.
	 */
	private int CBCS_GET_LEN(CIR_BUFFER pcb)
	{
		int left = 0;
		if (pcb.cursor <= pcb.writePos)
		{
			left = (int) (pcb.writePos - pcb.cursor);                   
		}
		else
		{
			left = (int) (pcb.size - pcb.cursor + pcb.writePos);     
		}

		return left;
	}
	/**
	 * Copies up to bytesToRead bytes from cursor, stopping at writePos, then restores cursor;
	 * returns the number copied.
	 */
	private int CBCS_READ(CIR_BUFFER pcb, byte[] pMEM, int offect, int bytesToRead)
	{
		int i=0;
		int bc = (int) pcb.cursor;

		while (bytesToRead > 0)
		{
			if (pcb.cursor == pcb.writePos) 
				break;

			pMEM[offect + i] = pcb.Buffer[(int) pcb.cursor];
			i++;
			bytesToRead--;	
			CBCS_MOVE_NEXT(pcb);
		}

		pcb.cursor = bc;

		return i;
	}

	/**
	 * Advances cursor by one, wrapping to 0 at size.
	 */
	private void CBCS_MOVE_NEXT(CIR_BUFFER pcb)
	{
		pcb.cursor++;
		if (pcb.cursor >= pcb.size) 
			pcb.cursor = 0;
	}
	/**
	 * rcvPopLeft is pointed at the same UINT16 object as rcvLen, so later pops also lower rcvLen
	 * until INIT_SEND resets it; popping restarts at index 0, the SOF.
	 */
	private void INIT_RCV_POP(RD5100F_COMM h)
	{
		h.rcvPopLeft = h.rcvLen;		
	    h.rcvPopIdx.setValue((char) 0);		
	}
	private boolean T1_S_IS_RESPONSE( byte pcb )
	{ 
		return ((pcb & T1_S_RESPONSE) != 0) ? true : false; 
	}
	/**
	 * The low four bits of an S-block PCB name the S command.
	 */
	private byte T1_S_TYPE( byte pcb )
	{ 
		return (byte) (pcb & 0x0F);
	}
	/**
	 * Returns a copy of up to LenToGet bytes from rcvPopIdx, clamped to rcvPopLeft; the pop
	 * position is unchanged, so callers advance it with RCV_POP_PTR.
	 */
	private static byte[] GET_POP_CUR(RD5100F_COMM h,int LenToGet){
		int byLen =LenToGet;
		if(  h.rcvPopLeft.getValue() <LenToGet  )
			byLen=h.rcvPopLeft.getValue();
		byte[] mDest = new byte[byLen];
		int idx=h.rcvPopIdx.getValue();
		for(int i=0;i<mDest.length;i++){
			mDest[i]=h.rcvBuf[idx+i];
		}
		return(mDest);
	}
	/**
	 * Sends an S-block RESYNC with no payload. The reply must be an S-block whose PCB has the
	 * response bit and the RESYNC type, otherwise -3; a frame shorter than the header gives -12.
	 * NS and NR are reset to 0 only on success.
	 */
	private int SBlock_Resync(RD5100F_COMM h)
	{
		int iret = 0;
		frameHeader pHdr= new frameHeader();
		//*******************组织发送数据**********************************
		INIT_SEND();  
		OFFSET_HEADER(); 
		byte pcb = T1_S_BLOCK;
		pcb = T1_S_SET_CMD( pcb, T1_S_RESYNC );
		//*****************************************************************

		//***********************开始发送*********************************
		//1. 收
		h.rcvLen.setValue((char) 0);
		// CommTransceive raises this 500 ms to its 1000 ms floor.
		iret = CommTransceive(pcb, 500);             
		if( iret != 0 )                                                                 
		{ 
			return iret;                                                            
		}  
		//2. 解析解释
		INIT_RCV_POP(h);            
		if (h.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER())
		{
			iret = -12; 
			return iret; 
		}
		{
			byte[] byDes = GET_POP_CUR(h, 4);
	 		pHdr.sof = byDes[0];
	 		pHdr.len=byDes[1];
	 		pHdr.rid=byDes[2];
	 		pHdr.pcb=byDes[3];
		}
		//Set N(S)=0, N(R)=0
		if ( !T1_S_IS_RESPONSE(pHdr.pcb)) 
		{
			iret = -3;
			return iret; 
		}

		if (T1_S_TYPE(pHdr.pcb) != T1_S_RESYNC) 
		{
			iret = -3;
			return iret;         
		}
		h.NR.setValue((byte) 0);
		h.NS.setValue((byte) 0);

		return 0;
		//*****************************************************************
	}
	/**
	 * Binds the ring buffer to ptr with the given size and empties it; returns -1 on a null
	 * argument or zero size.
	 */
	private int cirbuf_init(CIR_BUFFER circular_buf, long size, byte[] ptr)
	{
		if ((circular_buf == null) || (ptr == null) || (size == 0))
			return -1;
		else
		{
			circular_buf.Buffer = ptr;
			circular_buf.size = size;
			circular_buf.readPos = 0;
			circular_buf.writePos = 0;
			circular_buf.overflow = 0;
		}

		return 0;
	}
	/**
	 * Sets bit 6 when ns is 1; when ns is 0, pcb comes back unchanged, which with the 0x00 passed
	 * in leaves the bit clear.
	 */
	private static byte T1_I_SET_NS( byte pcb, byte ns )
	{ 
		pcb = (byte) ( ns==0?(pcb &~(ns<<6 & T1_I_NS)):(pcb | (ns<<6)& T1_I_NS));
		return pcb; 
	}
	/**
	 * Toggles bit 0, so sequence values alternate 0, 1, 0.
	 */
	private void T1_I_INC_SN(UINT8 sn)
	{
		byte b=(byte) (sn.getValue()^0x01);
		 sn.setValue(b); 
	}
	/**
	 * Bit 7 clear marks an I-block, both top bits an S-block, and bit 7 alone is tested for an
	 * R-block, a test S-blocks also pass.
	 */
	private boolean T1_IS_I_BLOCK( byte pcb )  
	{
		return ( (pcb & 0x80) == 0) ? true : false; 
	}
	private boolean T1_IS_S_BLOCK( byte pcb )  
	{
		return ( (pcb & 0xC0) == 0xC0)  ? true : false ; 
	}
	private static boolean T1_IS_R_BLOCK( byte pcb )  
	{
		return ( (pcb & 0x80) == 0x80)  ? true : false ; 
	}
	private static boolean T1_IS_R_BLOCK_NOT_SYNC( byte pcb )  
	{
		// Bit 1 of an R-block is read as a request to resynchronize.
		return ( (pcb & 0x02) == 0x02)  ? true : false  ; 
	}
	private static int SIZEOF_IBLOCKRESPHEADER()
	{
		return 3;
	}
	/**
	 * Extracts N(S) from bit 6 of a received I-block PCB.
	 */
	private byte T1_I_GET_NS( byte pcb )  
	{
		byte ret = (byte) ((pcb & 0x40) >> 6);
		return ret; 
	}
	/**
	 * Sends the frame in sndBuf as an I-block numbered with NS and validates the reply. NS toggles
	 * once a frame comes back. NR must equal the reply's N(S), else -1, and then toggles. The
	 * reply must be an I-block echoing cmd with status 0. An R-block asking for resync triggers a
	 * resync and a recursive resend of lastpacket. On success the pop position rests on the first
	 * payload byte.
	 */
	private int IBlock_Transceive(byte cmd, long timeout)
	{
		int iret = 0;  
		byte pcb = 0; 	
		frameHeader pHdr = new frameHeader();
		IBlockRespHeader pIBRespHdr= new IBlockRespHeader();		

		//******************发送数据**********************
		pcb = 0x00;
		pcb = T1_I_SET_NS(pcb, hCom.NS.getValue());
		hCom.rcvLen.setValue((char) 0); 
		iret = CommTransceive(pcb, timeout);
		if (iret == -35)
		{
			T1_I_INC_SN(hCom.NS);
			return iret;
		}
		if( iret != 0 )
		{
			return iret;
		}		

		//*****************处理接收的数据******************8
		T1_I_INC_SN(hCom.NS);
		INIT_RCV_POP(hCom);        
		if (hCom.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER())
		{
			iret = -12;
			return iret;      
		}

		{
			byte[] byDes = GET_POP_CUR(hCom, 4);
			pHdr.sof = byDes[0];
			pHdr.len=byDes[1];
			pHdr.rid=byDes[2];
			pHdr.pcb=byDes[3];
		}
		if (!T1_IS_I_BLOCK( pHdr.pcb))
		{
			iret = -3;// must be i block
			// S-blocks are tested before R-blocks because they also satisfy T1_IS_R_BLOCK.
			if (T1_IS_S_BLOCK(pHdr.pcb))   
			{
				iret = -3;               
			}else if (T1_IS_R_BLOCK(pHdr.pcb)) 
			{
				if (T1_IS_R_BLOCK_NOT_SYNC(pHdr.pcb))                  
				{
					// resynchronize, then resend the last packet
					iret = RD5100F_Connect();
					if (iret == 0)
					{
						INIT_SEND();  //传输L帧
						OFFSET_HEADER();
						PUSH_SEND_PTR(lastpacket,lastpacket.length);
						return (IBlock_Transceive( cmd, timeout));
					}
				}
				else iret = -3;                   
			}
			return iret;
		}
		{
			if (hCom.NR.getValue() != T1_I_GET_NS(pHdr.pcb))
			{
				iret = -1;                  
				return iret;     
			}
			hCom.NR.setValue((byte) (hCom.NR.getValue()^0x01));
		}

		// Skips the four header bytes so the next fields start at the command echo.
		RCV_POP_PTR(hCom,null,(char) SIZEOF_FRAMEHEADER());
		if (hCom.rcvPopLeft.getValue() < SIZEOF_IBLOCKRESPHEADER())
		{
			iret = -12;   
			return iret;
		}

		{
			byte[] byDes = GET_POP_CUR(hCom, SIZEOF_IBLOCKRESPHEADER());
			pIBRespHdr.cmd = byDes[0];
			// The status is little-endian; the value '0' (0x30) maps to -39, while any other
			// nonzero value is stored with SetLastReaderErrCode and gives -17.
			pIBRespHdr.sta=(char) ((byDes[1]&0xff)|((byDes[2]&0xff)<<8));
		}
		if (pIBRespHdr.cmd != cmd)
		{
			iret = -3;
			return iret;
		}

		if (pIBRespHdr.sta != 0)
		{
			if(pIBRespHdr.sta=='0')
			{
				iret = -39;
			}
			else
			{
				SetLastReaderErrCode(pIBRespHdr.sta);
				iret = -17;
			}
			return iret;
		}

		// Drops the command and status bytes, leaving rcvPopLeft as the payload length.
		RCV_POP_PTR(null,SIZEOF_IBLOCKRESPHEADER());

		iret = 0;
		return iret;
	}
	/**
	 * Clamps nPop to what is left, copies from hCom's pop position when buf is given, then
	 * advances it; the overload below does the same for an explicit comm state.
	 */
	private int RCV_POP_PTR(byte[] buf, int nPop)
	{
		if( nPop > hCom.rcvPopLeft.getValue() ) 
			nPop = hCom.rcvPopLeft.getValue();
		if(buf!=null)
			System.arraycopy(hCom.rcvBuf, hCom.rcvPopIdx.getValue(),buf,0, nPop);   //memcpy
		hCom.rcvPopIdx.setValue((char) (hCom.rcvPopIdx.getValue()+nPop));
		hCom.rcvPopLeft.setValue((char) (hCom.rcvPopLeft.getValue()-nPop));
		return nPop;
	}
	private int RCV_POP_PTR(RD5100F_COMM h, byte[] buf, char nPop)
	{
		if( nPop > h.rcvPopLeft.getValue() )
			nPop = h.rcvPopLeft.getValue();
		if(buf!=null)
			System.arraycopy(h.rcvBuf, h.rcvPopIdx.getValue(), buf, 0, nPop);   //memcpy
		h.rcvPopIdx.setValue((char) (h.rcvPopIdx.getValue()+nPop)) ;
		h.rcvPopLeft.setValue((char) (h.rcvPopLeft.getValue()-nPop)); 
		return nPop;
	}
	/**
	 * Copy of the last non-empty payload given to transceive, which IBlock_Transceive resends
	 * after a resync.
	 */
	byte[] lastpacket=null;
	/**
	 * Wraps snd's bytes in an I-block exchange for reqCmd and appends the reply payload, which
	 * follows the command echo and status, to recv. recv is not flushed here. A nonzero result
	 * from IBlock_Transceive is returned with recv untouched.
	 */
	public int transceive(byte reqCmd,BufferPack snd,BufferPack recv,long timeout)
	{
		int iret = 0;
		INIT_SEND();  //传输L帧
		OFFSET_HEADER();
		if(snd.getBufferLen()>0)
		{
			// Saved before sending, since the resend path rebuilds the frame from this copy.
			lastpacket=new byte[snd.getBufferLen()];
			System.arraycopy(snd.GetBuffer(), 0, lastpacket, 0, snd.getBufferLen());
		}
		PUSH_SEND_PTR(snd.GetBuffer(),snd.getBufferLen());
		iret = IBlock_Transceive(reqCmd,timeout);
		if (iret != 0)
		{
			return iret;
		}
		int recvLen = hCom.rcvPopLeft.getValue();
		if (recvLen > 0)
		{
			byte[] dataRecv=GET_POP_CUR(hCom,recvLen);			
			recv.WriteData(dataRecv,0,dataRecv.length);
		}
		return iret;
	}
	@Override
	public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout,
			SpecInvenParamSet InvenParams) {
		return 0;
	}
	@Override
	public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
		return 0;
	}
	@Override
	public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
		return 0;
	}
	@Override
	public int OnlineCheck() {
		return 0;
	}
	@Override
	public int LoadFactoryDefault() {
		return 0;
	}


}
