/*
 * Drives a networked reader over TCP by framing each command as an 8-byte little-endian header
 * (message id, type, status, payload length) followed by a payload. Transceive sends the frame and
 * accepts only the reply whose id and type match. The config, RF, output, noise and inventory
 * commands lock m_syncLock, flush the shared pbSend/pbRecv buffers, build the frame, call
 * Transceive and then parse the payload left in pbRecv. Inventory starts a reader operation and
 * then polls for status and tag reports with a cursor, turning each 10-byte record into a tag
 * report through AddNewTag. Message ids come from a wrapping counter that skips zero, and
 * m_accessAntenna names the antenna used by RF-open and noise requests.
 */
package com.milerio.reader;

import android.util.Log;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_IdentifyDataIso15693;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.rd5100net.AN_5100NET_PICC_ST25DV04K_JF;
import com.milerio.spec.rd5100net.RD5100NET_APL_ISO15693;
import com.milerio.spec.rd5100net.RD5100NET_PICC_ICODESLI;
import com.milerio.spec.rd5100net.RD5100NET_PICC_ICODESLIX;
import com.milerio.spec.rd5100net.RD5100NET_PICC_ICODESLIX2;
import com.milerio.transport.BufferPack;
import com.milerio.transport.SSR100TCPTranp;

import java.util.Arrays;

/// @cond
public class DriverRD5100Net extends DriverRD5100 {
	/**
	 * Message type codes written into the header's type field; Transceive keeps a reply only when
	 * its type equals the request's type.
	 */
	char MSGTY_STARTRO				= 0x0061;
	char MSGTY_SETCONFIG			= 0x0062;
	char MSGTY_GETCONFIG			= 0x0063;
	char MSGTY_GETCAPABILITY		= 0x0064;
	char MSGTY_GETREPORTANDSTA		= 0x0065;
	char MSGTY_GETREPORTCOUNT		= 0x0066;
	char MSGTY_LOADFACTORYDEFAULT	= 0x0067;
	char MSGTY_GETSTATUS			= 0x0068;
	char MSGTY_OPENRFTRANSMITTER	= 0x0069;
	char MSGTY_CLOSERFTRANSMITTER	= 0x006a;
	char MSGTY_SETOUTPUT			= 0x006b;
	char MSGTY_RESET				= 0x006c;
	char MSGTY_TAGACCESS			= 0x006d;
	char MSGTY_NOISEDETECTION		= 0x006e;
	char MSGTY_STOPRO				= 0x006f;
	char MSGTY_SAVECONFIG			= 0x0070;
	char MSGTY_GETBUFFER			= 0x0071;

	/**
	 * Next id handed out by GetMsgIdFeed; starts at 1 and the counter never yields 0.
	 */
	private char m_msgIdFeed	=1;			// 消息的流水号	
	/**
	 * Antenna byte sent by OpenRFTransmitter() and by every noise-detection request.
	 */
	private byte m_accessAntenna = 1;

	/**
	 * Header shared by requests and replies; Transceive parses incoming headers with the same
	 * field order and byte order that GetFrame writes.
	 */
	public class msg_hdr {
		public char id;
		public char type;
		public char status;
		public char length;
		public msg_hdr()
		{
			id=0;
			type=0;
			status=0;
			length=0;
		}
		
		/**
		 * Each field is written low byte first in the order id, type, status, length; for example
		 * id 0x0102 becomes bytes 02 01. The length counts only the payload that follows these 8
		 * bytes.
		 */
		public byte[] GetFrame()
		{
			byte[] b=new byte[8];
			b[0]=(byte) (id&0xff);
			b[1]=(byte) ((id>>8)&0xff);
			
			b[2]=(byte) (type&0xff);
			b[3]=(byte) ((type>>8)&0xff);
			
			b[4]=(byte) (status&0xff);
			b[5]=(byte) ((status>>8)&0xff);
			
			b[6]=(byte) (length&0xff);
			b[7]=(byte) ((length>>8)&0xff);
			return b;
		}
	};
	
	/**
	 * Reused by every locked command, which flushes both buffers first; after Transceive, pbRecv
	 * holds the reply payload with the header already stripped.
	 */
	public BufferPack pbSend= new BufferPack(512);
	public BufferPack pbRecv= new BufferPack(50*1024);
	
	public DriverRD5100Net()
	{
		m_transport=new SSR100TCPTranp();
	}
	
	/**
	 * Returns the current id, then advances it; the increment after 0xffff masks to 0, which is
	 * replaced by 1, so ids run 0xfffe, 0xffff, 1, 2.
	 */
	public char GetMsgIdFeed()
	{
		char cur=m_msgIdFeed;
		m_msgIdFeed=(char) ((m_msgIdFeed+1) & 0xffff);
		if(m_msgIdFeed==0)
			m_msgIdFeed=1;
		return cur;
	}
	
	public int SetAcessAntenna(int AntennaID)
	{
		// Only stores the antenna, truncated to one byte, and always returns 0; nothing is sent to
		// the reader until a command uses it.
		m_accessAntenna=(byte) AntennaID;
		return 0;
	}
	
	public int SetOutput(SpecOutputSet outRecords)
	{
		if(outRecords==null)
		{
			return -3;
		}
		
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		
		byte cnt=0;
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_SETOUTPUT;	

		
		// The first pass only counts the linked records so the header length is known before any
		// record is written: each record takes 5 bytes plus one count byte, so 3 records give
		// length 16.
		SpecOutputRecord p=outRecords.m_outputSet;
		while(p!=null)
		{
			p=(SpecOutputRecord) p.m_next;
			cnt++;
		}
		hdr.length=(char) (cnt*5+1);
		
		pbSend.WriteData(hdr.GetFrame(),0,8);
		pbSend.WriteData(cnt);
		
		for( p=outRecords.m_outputSet; p!=null; p=(SpecOutputRecord) p.m_next)
		{
			pbSend.WriteData(p.outputNum);
			pbSend.WriteData(p.outputMode);
			pbSend.WriteData((byte)p.outputFrequency);
			pbSend.WriteData((byte)p.outputActive);
			pbSend.WriteData((byte)p.outputInactive);
		}
		int iret=Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		m_syncLock.unlock();
		return 0;
	}
	
	public byte GetCurrentAccessAntenna()
	{
		return m_accessAntenna;
	}
	
	/**
	 * Builds "version:product:serial"; version bytes {0x05,0x01} give "01.05", the product part
	 * uses bytes 2, 1 and 0 in that order, and the serial uses bytes 1 to 5. The text is appended,
	 * so existing buffer content stays.
	 */
	public int GetReaderInfor(StringBuffer buffer)
	{
		byte[] byVersion=new byte[2];
		byte[] byProductType=new byte[4];
		byte[] bySerialnum=new byte[6];

		int iret=CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
		if(iret!=0)
		{
			return iret;
		}

		String  strFirmwareVersion = String.format("%02x.%02x",byVersion[1],byVersion[0]);
		String strProductType = String.format("%02X%02X%02X",byProductType[2],byProductType[1],byProductType[0]);
		String strSerial = String.format("%02X%02X%02X%02X%02X",bySerialnum[1],bySerialnum[2],bySerialnum[3],bySerialnum[4],bySerialnum[5]);
		String strInfo = String.format("%s:%s:%s",strFirmwareVersion,strProductType,strSerial);
		buffer.append(strInfo);
        
		return 0;
	}
	
	/**
	 * The capability reply must carry at least 14 payload bytes (2 version, 2 reserved that are
	 * skipped, 4 product type, 6 serial), otherwise -12 is returned; the caller's arrays must be
	 * at least those sizes.
	 */
	private int CmdGetDeviceInfor(byte[] byVersion,byte[] byProductType,byte[] bySerialnum)
	{
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_GETCAPABILITY;

		pbSend.WriteData(hdr.GetFrame(),0,8);
		
		int iret=Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		
		if(pbRecv.readable_length()<14)
		{
			iret=-12;
			m_syncLock.unlock();
			return iret;
		}
		
		pbRecv.ReadData(byVersion,2);
		pbRecv.ReadData(null,2);	// Reserved
		pbRecv.ReadData(byProductType,4);
		pbRecv.ReadData(bySerialnum,6);
		m_syncLock.unlock();
		return 0;
	}

	public int OpenRFTransmitter(byte mAntId)
	{
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		// One payload byte: the antenna to switch on.
		hdr.length=1;
		hdr.type=MSGTY_OPENRFTRANSMITTER;
		pbSend.WriteData(hdr.GetFrame(),0,8);
		pbSend.WriteData(mAntId);
		int iret=Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		m_syncLock.unlock();
		return iret;
	}
	
	@Override
	public int OpenRFTransmitter()
	{
		return OpenRFTransmitter(m_accessAntenna);
	}
	
	public int CloseRFTransmitter()
	{
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		// Header-only request with an empty payload.
		hdr.length=0;
		hdr.type=MSGTY_CLOSERFTRANSMITTER;
		pbSend.WriteData(hdr.GetFrame(),0,8);
		int iret=Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		m_syncLock.unlock(); 
		return iret;
	}

	
	private int CmdGetConfigBlock(byte cfgno,byte[] cfgbuf)
	{
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
	
		// The header is filled twice, so two ids are drawn from the counter; only the second set
		// of values is sent.
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.length=0;
		hdr.type=MSGTY_CLOSERFTRANSMITTER;
		
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_GETCONFIG;
		hdr.status=0;
		hdr.length=1;
		
		pbSend.WriteData(hdr.GetFrame(),0,8);
		pbSend.WriteData(cfgno);
		int iret=Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		
		// The reply must hold at least 16 bytes; up to 16 are copied, limited by cfgbuf's length.
		// A short reply returns 12 here.
		if(pbRecv.readable_length()<16)
		{
			iret=12;
			m_syncLock.unlock();
			return iret;
		}
		
		pbRecv.ReadData(cfgbuf,cfgbuf.length<16?cfgbuf.length:16);
		iret= 0;
		m_syncLock.unlock();
		return iret;
	}
	
	private int CmdSetConfigBlock(byte cfgno,char mask,byte[] cfgdata)
	{
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_SETCONFIG;
		hdr.status=0;
		// Payload is 19 bytes: block number, 16-bit mask and 16 data bytes, so cfgdata must hold
		// at least 16 bytes.
		hdr.length=19;
		
		pbSend.WriteData(hdr.GetFrame(),0,8);
		
		pbSend.WriteData(cfgno);
		pbSend.WriteData(mask);
		pbSend.WriteData(cfgdata,0,16);
		int iret= Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		
		iret= 0;
		m_syncLock.unlock();
		return iret;
	}
	
	public int WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask)
	{
			// The block starts zero-filled and at most 16 bytes are copied, so nSize 5 sends those
			// 5 bytes plus 11 zeros; the mask is cut to 16 bits.
			byte[] cfgblock=new byte[16];
			int nCopy=16;
			if(nCopy>nSize)
				nCopy=nSize;

			for(int i=0; i<nCopy; i++)
				cfgblock[i]=cfgdata[i];
			
			return CmdSetConfigBlock((byte)cfgno,(char)mask,cfgblock);
	}

	public int SaveConfigBlock(int cfgno)
	{
		msg_hdr hdr=new msg_hdr();
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_SAVECONFIG;
		hdr.status=0;
		// One payload byte: the block number to save.
		hdr.length=1;
		
		pbSend.WriteData(hdr.GetFrame(),0,8);
		pbSend.WriteData((byte)cfgno);
		
		int iret= Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		
		
		iret= 0;
		m_syncLock.unlock();
		return iret;
	}
	
	public int ReadCfgBlock(int cfgNo,byte[] cfgdata)
	{
		byte[] cfgblock=new byte[16];
		
		int iret= CmdGetConfigBlock((byte)cfgNo,cfgblock);
		if(iret!=0)
		{
			return iret;
		}
		
		// Copies at most 16 bytes, fewer when cfgdata is shorter.
		int nCopy=16;
		if(nCopy>cfgdata.length)
			nCopy=cfgdata.length;
		
		for(int i=0; i<nCopy; i++)
			cfgdata[i]=cfgblock[i];
		
		return 0;
	}
	
	public int OnlineCheck()
	{
		byte[] byVersion=new byte[2];
		byte[] byProductType=new byte[4];
		byte[] bySerialnum=new byte[6];
		int iret=CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
		if(iret!=0)
			return iret;

		// Caches the capability fields as unsigned little-endian integers; the +256 steps undo
		// Java's signed bytes, so version bytes {0x05,0x01} give m_firmVer 0x0105 = 261.
		int b0=0,b1=0,b2=0,b3=0;
		b0= byVersion[0];
		b1= byVersion[1];
		if(b0<0) b0 += 256;
		if(b1<0) b1 += 256;
		m_firmVer = (b0+b1*256);
		
		b0=byProductType[0];
		b1=byProductType[1];
		b2=byProductType[2];
		b3=byProductType[3];
		if(b0<0) b0 += 256;
		if(b1<0) b1 += 256;
		if(b2<0) b2 += 256;
		if(b3<0) b3 += 256;
		// Product type uses all four bytes; a last byte of 0x80 or more makes the int negative.
		m_productType = (b0 + (b1<<8) + (b2<<16) + (b3<<24));
		return iret;
	}
	
	public int TransparentRead(byte flag,BufferPack snd,BufferPack recv, long timeout)
	{
		// Uses pbTranSend and takes no lock; the reply payload is left in recv without checking.
		pbTranSend.flush();
		recv.flush();

		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_TRANSPARENT_READ;
		// Payload is flag, send length, send data and timeout, hence send length + 3; the length
		// and timeout are each cut to one byte.
		hdr.length=(char) (snd.readable_length()+3);

		pbTranSend.WriteData(hdr.GetFrame(),0,hdr.GetFrame().length);
		pbTranSend.WriteData(flag);			// Flag
		pbTranSend.WriteData((byte) snd.readable_length());		// nSndLen
		pbTranSend.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());		// SndData

		pbTranSend.WriteData((byte) timeout);
		
		int iret=Transceive(hdr,pbTranSend,recv,1000);
		if(iret!=0)
		{
			return iret;
		}
		return iret;
	}

	@Override
	public int TransparentWrite(byte flag,BufferPack snd,BufferPack recv,long delay)
	{
		// recv is not used; the reply is read from pbRecv and judged by
		// CheckTransparentReadResult.
		return TransparentWrite(flag,snd,delay);
	}

	public int TransparentWrite(byte flag,BufferPack snd, long delay)
	{
		int iret=0;
		pbTranSend.flush();
		pbRecv.flush();
		
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_TRANSPARENT_WRITE;
		hdr.length=(char) (snd.readable_length()+3);

		pbTranSend.WriteData(hdr.GetFrame(),0,hdr.GetFrame().length);
		pbTranSend.WriteData(flag);			// Flag
		pbTranSend.WriteData((byte) snd.readable_length());		// nSndLen
		pbTranSend.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());		// SndData

		pbTranSend.WriteData((byte) delay);
		
		// Same frame layout as TransparentRead with the delay byte last, a 500 ms wait, and any
		// reply length accepted since 0 is passed as the expected count.
		iret=Transceive(hdr,pbTranSend,pbRecv,500);
		if(iret!=0)
		{
			return iret;
		}
		iret=CheckTransparentReadResult(pbRecv,0);
		return iret;
	}

	public int CheckTransparentReadResult(BufferPack recvpck,long bytesNeedRecv)
	{
		// The first byte is a flag. With bit 0 set and exactly one byte left, that byte is
		// returned sign-extended as the error code, so 0xFF gives -1 and 0 gives success. With bit
		// 0 clear, success needs bytesNeedRecv 0 or exactly that many bytes left.
		if(recvpck.readable_length()>0)
		{
			byte flag=recvpck.ReadData();
			if((flag&0x01)>0)
			{
				if(recvpck.readable_length()==1)
				{
					byte error=recvpck.ReadData();
					return error;
				}
			}
			else
			{
				if(bytesNeedRecv==0)
					return 0;
				else if(recvpck.readable_length()==bytesNeedRecv)
					return 0;
			}
		}
		// Empty replies and every layout not matched above end here.
		return -27;
	}
	
	/**
	 * Writes the first len bytes as space-separated hex through Android's Log.i with tips as the
	 * tag.
	 */
	void Log(String tips,byte data[],int len)
	{
		StringBuffer sf=new StringBuffer();
		for (int i=0;i<len;i++){
			sf.append(String.format("%02x ", data[i]));
		}
		Log.i(tips,sf.toString());
	}

	/**
	 * Accumulation buffer and per-read chunk buffer, shared by every Transceive call.
	 */
	private byte[] mRecvDataBuf=new byte[50*1024];
	private byte[] mTranBufferOnce=new byte[256];
	public int Transceive(msg_hdr reqphdr, BufferPack snddata, BufferPack recvbuf, long timeout)
	{
		// Sends the full frame, then reads until a complete reply with the request's id and type
		// arrives. Returns 0 with the payload in recvbuf, -17 with m_LastReaderErrCode set when
		// the reply status is nonzero, -5 on timeout, -35 on quick exit, -12 on overflow, or a
		// negative send or recv code.
		msg_hdr resphdr=new msg_hdr();
		int iret,bytesRead=0;
		// Cleared so the code reflects only this exchange.
		m_LastReaderErrCode=0;
		m_transport.ioctrol(1);
		Log("Send",snddata.GetReadtableBuffer(),snddata.readable_length());

		iret=m_transport.send(snddata.GetBuffer(), snddata.getBufferLen(), 0);
		if(iret!=0)
		{
			return iret;
		}
		// Flushed only after a successful send; a send failure leaves recvbuf as it was.
		recvbuf.flush();
		
		long curTime=System.currentTimeMillis();

		_loop_finished :
		{
			Arrays.fill(mRecvDataBuf,(byte) 0);
			while(true)
			{
				if(m_trancQuickExit)
				{
					// The flag is reset on use, so one request aborts only one wait.
					m_trancQuickExit=false;
					iret=-35;
					break _loop_finished;
				}
				
				// Time counts from just after the send and is only checked between inner-loop
				// passes, so continuous incoming data postpones it.
				if((System.currentTimeMillis()-curTime)>timeout)
				{
					iret=-5;
					break _loop_finished;
				}
				
				// keep reading while data arrives; check the header once nothing more is received
				while(true)
				{
					Arrays.fill(mTranBufferOnce,(byte)0);
					int[] mReadLen=new int[1];
					mReadLen[0]=mTranBufferOnce.length;
					iret=m_transport.recv(mTranBufferOnce,mReadLen, 0);
					// A positive return is a byte count and -12 also carries data whose length is
					// in mReadLen[0]; 0 means nothing more arrived, so parsing starts, and any
					// other negative value ends the call with that code.
					if((iret<=0)&&(iret!=-12))
					{
						if(iret<0)	// Timeout and others 
						{
							break _loop_finished;
						}
						
						if(bytesRead>=8)
						{
							int b0=0,b1=0;
							b0=mRecvDataBuf[0];
							b1=mRecvDataBuf[1];
							if(b0<0) b0 += 256;
							if(b1<0) b1 += 256;
							resphdr.id=(char)(b0+b1*256);
							
							b0=mRecvDataBuf[2];
							b1=mRecvDataBuf[3];
							if(b0<0) b0 += 256;
							if(b1<0) b1 += 256;
							resphdr.type=(char)(b0+b1*256);
							
							b0=mRecvDataBuf[4];
							b1=mRecvDataBuf[5];
							if(b0<0) b0 += 256;
							if(b1<0) b1 += 256;
							resphdr.status=(char)(b0+b1*256);
							
							b0=mRecvDataBuf[6];
							b1=mRecvDataBuf[7];
							if(b0<0) b0 += 256;
							if(b1<0) b1 += 256;
							resphdr.length=(char)(b0+b1*256);
							// Accepts a frame only when id and type match and the full payload is
							// present; length 14 needs at least 22 bytes read.
							if(resphdr.id==reqphdr.id && resphdr.type==reqphdr.type && resphdr.length<=(bytesRead-8))
							{
									Log("Recv",mRecvDataBuf,bytesRead);
									if(resphdr.status!=0)
									{
										iret=-17;
										m_LastReaderErrCode=resphdr.status;
										
										break _loop_finished;
									}
									// Everything after the header is copied, including any bytes
									// beyond the declared length.
									recvbuf.WriteData(mRecvDataBuf,8,bytesRead-8);
									iret=0;
									break _loop_finished;
							}
							else if(resphdr.length<=(bytesRead-8))
							{
								// A complete frame for another request is dropped by shifting the
								// rest down; 30 bytes with a 10-byte payload leave 12.
								int frameLen=8+resphdr.length;
								System.arraycopy(mRecvDataBuf,frameLen,mRecvDataBuf,0,bytesRead-frameLen);
								bytesRead-=frameLen;
							}
						}
						// Back to the outer loop to check quick exit and timeout before reading
						// again.
						break;
					}
					else // 成功
					{
						if(iret==-12)
						{
							// More than 50 KiB of accumulated data returns -12 straight away.
							if((bytesRead+mReadLen[0])>mRecvDataBuf.length)
							{
								return -12;
							}
							System.arraycopy(mTranBufferOnce,0,mRecvDataBuf,bytesRead,mReadLen[0]);
							bytesRead+=mReadLen[0];
						}
						else
						{
							if((bytesRead+iret)>mRecvDataBuf.length)
							{
								return -12;
							}
							System.arraycopy(mTranBufferOnce,0,mRecvDataBuf,bytesRead,iret);
							bytesRead+=iret;
						}
					}
				}
			}
		}
		return iret;
	}
	
	public int LoadFactoryDefault()
	{
		m_syncLock.lock();
		pbSend.flush();
		pbRecv.flush();
		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		// Header-only request.
		hdr.type=MSGTY_LOADFACTORYDEFAULT;
		pbSend.WriteData(hdr.GetFrame(),0,8);
		int iret=Transceive(hdr,pbSend,pbRecv,1000);
		if(iret!=0)
		{
			m_syncLock.unlock();
			return iret;
		}
		m_syncLock.unlock();
		return iret;
	}

	public int CmdNoiseDetection(byte[] noisebuf,int[] bufSize)
	{
		// Pages samples: the first request sends flag 0 and later ones 1. bufSize[0] gives
		// capacity on entry and the stored byte count on return, 0 on any error.
		byte flag=0;
		int bufLeft=0,idx=0;

		bufLeft=bufSize[0];
		idx=0;

		m_syncLock.lock();

		while(true)
		{
			pbSend.flush();
			pbRecv.flush();
			
			msg_hdr hdr=new msg_hdr();
			hdr.id=GetMsgIdFeed();
			hdr.length=2;
			hdr.type=MSGTY_NOISEDETECTION;
			
			pbSend.WriteData(hdr.GetFrame(),0,8);
			pbSend.WriteData(m_accessAntenna);
			pbSend.WriteData(flag);
			int iret=Transceive(hdr,pbSend,pbRecv,1000);
			if(iret!=0)
			{
				m_syncLock.unlock();
				bufSize[0]=0;
				return iret;
			}



			if(pbRecv.readable_length()<2)
			{
				iret=-12;
				m_syncLock.unlock();
				bufSize[0]=0;
				return iret;
			}

			// Each reply holds a more-data flag, a count from 0 to 255, then that many bytes.
			byte recvFlag=pbRecv.ReadData();
			int bytesCopy=pbRecv.ReadData();
			if(bytesCopy<0)
				bytesCopy+=256;
			
			if(pbRecv.readable_length()<bytesCopy)
			{
				iret=-12;
				m_syncLock.unlock();
				bufSize[0]=0;
				return iret;
			}
			if(bytesCopy>0)
			{
				byte[] dat=new byte[bytesCopy];
				pbRecv.ReadData(dat,bytesCopy);
				// Bytes beyond the remaining capacity are read and discarded.
				if(bytesCopy>bufLeft)
					bytesCopy=bufLeft;
				System.arraycopy(dat,0,noisebuf,idx,bytesCopy);
			}
			bufLeft-=bytesCopy;
			idx+=bytesCopy;
			// Stops when the buffer is full or the reply flag is not 1.
			if(bufLeft<=0)
			{
				iret=0;
				bufSize[0]=idx;
				m_syncLock.unlock();
				return iret;
			}
			if(recvFlag!=1)
			{
				bufSize[0]=idx;
				m_syncLock.unlock();
				return 0;
			}
			flag=1;
		}	
	}
	
	public int DetectNoise(int[] voltage,int[] dataSize)
	{
		int[] bufferSize=new int[1];
		// Two bytes are requested per sample; the odd check below tests the requested count, not
		// the returned one.
		bufferSize[0]=dataSize[0]*2;
		byte[] bufferData=new byte[bufferSize[0]];
		
		int iret=CmdNoiseDetection(bufferData,bufferSize);
		if(iret!=0)
			return iret;
		if((dataSize[0]%2)!=0)
			return -27;
		dataSize[0]=bufferSize[0]/2;
		for(int i=0; i<dataSize[0]; i++)
		{
			
			// Each little-endian pair is scaled by 3300/1024 and truncated, so raw 512 becomes
			// 1650 mV.
			int b0=bufferData[2*i];
			int b1=bufferData[2*i+1];
			if(b0<0) b0 += 256;
			if(b1<0) b1 += 256;
			voltage[i] =b0+b1*256;
			 voltage[i]=(int) ((double)voltage[i]*(3300.0/1024));
		}
		return 0;
	}
	
	public int GetNoiseLevel(byte AntennaID,int[] min,int[] avg,int[] max)
	{
		int iret=0;
		// Selects the antenna only when an antenna interface exists; up to 2048 samples are read.
		if(GetAntennaInterfaceCount()>0)
		{
			iret=SetAcessAntenna(AntennaID);
			if(iret!=0)
				return iret;
		}
		
		int[] voltage=new int[2048];
		int[] dataSize=new int[1];
		dataSize[0]=voltage.length;
		iret=DetectNoise(voltage,dataSize);
		if(iret!=0)
			return iret;
			
		// With zero samples min, max and avg all stay 0; samples 1000, 1650 and 2000 give min
		// 1000, max 2000, avg 1550 by integer division.
		min[0]=0;
		max[0]=0;
		int m_total=0;

		for(int i=0;i<dataSize[0];i++)
		{
			m_total=m_total+voltage[i];
			if(max[0]<voltage[i])
				max[0]=voltage[i];
			if(i==0 || min[0]>voltage[i])
				min[0]=voltage[i];
		}
		avg[0]=dataSize[0]>0 ? m_total/dataSize[0] : 0;
		return 0;
	}

   private void AddNewTag(byte antid, byte dsfid, byte[] uid)
	{
		// picc_type stays 0 when no APL is registered under 1; uid needs at least 8 bytes.
		long aip_type=1L,picc_type=0;
		L0_IdentifyDataIso15693 idf_data=new L0_IdentifyDataIso15693();
		
		System.arraycopy(uid,0,idf_data.m_uid,0,8);
			
		L0_APL papl=m_L0RFID.GetAPL(1L);
		if(papl!=null)
		{
			picc_type=papl.IdentifyTag(idf_data);
		}
		
		String strUID="";
		String s=strUID;
		
		// Hex is built in array order, which the caller has already reversed from the wire order.
		strUID=String.format("%02X%02X%02X%02X%02X%02X%02X%02X",
				uid[0],uid[1],uid[2],uid[3],uid[4],uid[5],uid[6],uid[7]);

		
		ISO15693TagDataReport pTDR=ISO15693TagDataReport.create();
		if(pTDR!=null)
		{				
			pTDR.m_AIPType=aip_type;
			pTDR.m_PICCType=picc_type;
			pTDR.m_AntID=antid;
			pTDR.m_Identifier=strUID;
			pTDR.m_dsfid=dsfid;
			System.arraycopy(uid,0,pTDR.m_uid,0,8);
			
			OnInventoryPICCFound(pTDR);
		}
	}
   

	public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams)
	{
		// The lock covers the whole inventory, including every report callback.
		m_syncLock.lock();
		
		if(mTimeout<=0)
			mTimeout=defaultInventoryTimeout;
		ClearTDRManager();
		int iret=0;
		SpecInvenParamSet pInvenParams=InvenParams;
		if(pInvenParams==null)
			pInvenParams=m_DefInvenParams;

		int AntennaCount=0;
		long antsel=0;
		if(AntennaIDs!=null)
		{
			// IDs 1 to 32 set bit id-1, so IDs 1 and 3 give 0b101; other IDs are skipped.
			AntennaCount=AntennaIDs.length;
			for(int i=0; i<AntennaCount; i++)
				if(AntennaIDs[i]>=1 && AntennaIDs[i]<=32)
					antsel|=(1<<(AntennaIDs[i]-1));
		}

		// Without a protocol-1 entry no command is sent and only OnInventoryFinish runs.
		SpecAirProtocInvenParam aipInvnParamSpec=pInvenParams.GetAirProtocolInvnParam(1L);
		if(aipInvnParamSpec!=null)
		{
			SpecAIPInvenParamISO15693 aipInvParmISO15693 =(SpecAIPInvenParamISO15693) aipInvnParamSpec;
			byte afi=0;
			if(aipInvParmISO15693.m_enableAFI)
				afi=aipInvParmISO15693.m_AFI;
			
			iret=CmdStartReaderOperation((int) antsel,afi);
			if(iret!=0)
			{
				m_syncLock.unlock();
				return iret;
			}
			char cursor=0;
			while(true)
			{
				byte[] sta=new byte[1];
				long[]  numGetted=new long[1];
				long[]  numLeft=new long[1];
				
				iret=CmdGetStatusAndReports(mTimeout,cursor,sta,numGetted,numLeft);

				// Polling stops on an error, or when status is 0 and either nothing was received
				// or nothing is left.
				if(iret!=0 ||(sta[0]==0&& numGetted[0]==0)||(sta[0]==0&& numLeft[0]==0))
					break;
				
				// cursor is 16 bits and advances by the reports already received.
				cursor+=numGetted[0];
			}
		}
		
		OnInventoryFinish();
		m_syncLock.unlock();
		return iret;
	}
	private int CmdStartReaderOperation(int antSelected,byte afi)
	{		
		pbSend.flush();
		pbRecv.flush();

		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_STARTRO;
		// Length 9 counts the two int writes below at four bytes each plus the AFI byte; the
		// caller holds the lock, and the wait is 10 s.
		hdr.length=9;
		pbSend.WriteData(hdr.GetFrame(),0,8);
		pbSend.WriteData(0);	//AntennaID 
		pbSend.WriteData(antSelected);//AntennaSelected 

		pbSend.WriteData(afi);	// AFI

		int iret=Transceive(hdr,pbSend,pbRecv,10000);
		if(iret!=0)
		{
			return iret;
		}
		return iret; 
	}
	   
	private int CmdGetStatusAndReports(int timeout,char cursor,byte[] status,long[] getted,long[] left)
	{
		pbSend.flush();
		pbRecv.flush();

		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_GETREPORTANDSTA;
		hdr.length=2;
		pbSend.WriteData(hdr.GetFrame(),0,8);
		pbSend.WriteData(cursor);
		
		int iret=Transceive(hdr,pbSend,pbRecv,timeout);
		if(iret!=0)
		{
			return  iret;
		}
		// Reply needs status, finished count, remaining count and CRC, 7 bytes, else -11.
		if(pbRecv.readable_length()<7)
		{
			return -11;
		}

		UINT16 finished = new UINT16((char)0);
		UINT16 leave= new UINT16((char)0);
		UINT16 crc= new UINT16((char)0);
		status[0]=pbRecv.ReadData();
		pbRecv.ReadData(finished);
		pbRecv.ReadData(leave);
		pbRecv.ReadData(crc);

		// When no records follow, getted and left are not written and stay as the caller set them.
		if(pbRecv.readable_length()<=0) // 没有标签报告
		{
			return 0; // No report
		}
	   
		int tmpChkSum;
		// CRC over the remaining report bytes must equal the received CRC, else -18.
		tmpChkSum=cal_crc16_ext(pbRecv.GetReadtableBuffer(), 0, pbRecv.GetReadtableBuffer().length);		
		if(tmpChkSum!=crc.getValue())	 // 数据包crc检验错
		{
			return -18;
		}
	   
		getted[0]=finished.getValue();
		left[0]=leave.getValue();
		
		byte antid=1, dsfid=0;
		byte[] uid= new byte[8];
		 // Records are 10 bytes: antenna, DSFID, 8 UID bytes reversed before reporting; a shorter
		 // tail is ignored.
		 while(pbRecv.readable_length()>=10)
		 {
			 antid=pbRecv.ReadData();
			 dsfid=pbRecv.ReadData();
			 pbRecv.ReadData(uid,8);
	      
			GFunction.BytesReverse(uid,8);
			AddNewTag(antid,dsfid,uid);
		 }
	   
			return 0;
	}


   /**
    * Reflected CRC-16 with polynomial 0x8408, start value 0xFFFF and no final inversion; an empty
    * input returns 0 rather than 0xFFFF.
    */
   private static char cal_crc16_ext(byte[] pCrcData, int offset, int pLen)
	{
		int CRC=0xffff;
		int POLYNOMIAL=0x8408;

		if (pLen == 0)
			return 0;

		int i, j;
		for (i = 0; i < pLen; i++)
		{
			CRC = ((CRC) ^ (pCrcData[i+offset]&0xff));
			for (j = 0; j < 8; j++)
			{
				if ((CRC & 0x01)!=0)
				{
					CRC = (CRC >> 1);
					CRC = CRC ^ POLYNOMIAL;
		        }
		        else
		        	CRC = (CRC >> 1);
			}
		}
        return (char)(CRC);
    }
   
	int AirProtocolLayerInit()
	{
		// Links the protocol layer and four tag handlers to this reader, registering each handler
		// only when create returns non-null, then registers the layer before base initialisation.
		RD5100NET_APL_ISO15693 aplIso15693=RD5100NET_APL_ISO15693.create();
		if(aplIso15693!=null)
		{
			aplIso15693.m_reader=this;
			
			RD5100NET_PICC_ICODESLI icodesli=RD5100NET_PICC_ICODESLI.create();
			if(icodesli!=null)
			{
				icodesli.m_apl=aplIso15693;
				icodesli.m_reader=this;
				aplIso15693.RegisterPicc(icodesli);
			}
			
			
			RD5100NET_PICC_ICODESLIX icodeslix=RD5100NET_PICC_ICODESLIX.create();
			if(icodeslix!=null)
			{
				icodeslix.m_apl=aplIso15693;
				icodeslix.m_reader=this;
				aplIso15693.RegisterPicc(icodeslix);
			}

			RD5100NET_PICC_ICODESLIX2 icodeslix2=RD5100NET_PICC_ICODESLIX2.create();
			if(icodeslix2!=null)
			{
				icodeslix2.m_apl=aplIso15693;
				icodeslix2.m_reader=this;
				aplIso15693.RegisterPicc(icodeslix2);
			}
			
			AN_5100NET_PICC_ST25DV04K_JF st25DV04K=AN_5100NET_PICC_ST25DV04K_JF.create();
			if(st25DV04K!=null)
			{
				st25DV04K.m_apl=aplIso15693;
				st25DV04K.m_reader=this;
				aplIso15693.RegisterPicc(st25DV04K);
			}
			
			m_L0RFID.RegisterAPL(aplIso15693);
		}
		
		return super.AirProtocolLayerInit();
	}
	  
	public static final char MSGTY_TRANSPARENT_WRITE	= 0x0082;
	public static final char MSGTY_TRANSPARENT_READ	= 0x0083;
	/**
	 * Frame buffer for transparent and tag-access commands, which do not take m_syncLock.
	 */
	private BufferPack pbTranSend=new BufferPack();
	
	/// @brief 
	///		透传/根据指令透传到空中；
	/// @param sndParm 
	///		发送;
	/// @param recvResult  
	///		返回的结果指针;
	/// @return
	///		0操作成功；其它错误代码为操作失败
	public int TagAccessTransceive(BufferPack sndParm,BufferPack recvResult)
	{
		pbTranSend.flush();
		

		msg_hdr hdr=new msg_hdr();
		hdr.id=GetMsgIdFeed();
		hdr.type=MSGTY_TAGACCESS;
		// The whole sndParm buffer is the payload; the reply goes to recvResult with a 1.5 s wait.
		hdr.length=(char) sndParm.getBufferLen();

		pbTranSend.WriteData(hdr.GetFrame(),0,8);
		pbTranSend.WriteData(sndParm);
		
		
		int iret=Transceive(hdr,pbTranSend,recvResult,1500);
		
		if(iret!=0)
		{
			return iret;
		}
		return iret;
	}

	@Override
	public boolean IsSupportNoiseDetect() {
		// Always true, matching the noise methods above.
		return true;
	}
}
/// @endcond
