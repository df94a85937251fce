/*
 * Drives an RL8000 reader over one byte transport (HID, TCP client, serial port or Ztek). Each
 * Open method connects the transport, builds the framing context hCom and runs a resync handshake.
 * A command is written into snd_packet, and transceive frames it as SOF, length, address, PCB,
 * payload and CRC-16, sends it, then polls the transport into a ring buffer until ParseIncomeData
 * finds a frame with a valid checksum. IBlock_Transceive then checks the block type, the sequence
 * bit, the echoed command and the status before the reply payload is appended to the receive
 * packet. Most public operations (inventory, configuration blocks, RF control, GPIO, tag connect,
 * access, transparent and encrypted exchanges) hold m_syncLock around the shared packets and hCom.
 * Air-protocol layers and tag types are registered in AirProtocolLayerInit, and default inventory
 * parameters are set in LowLevelInit; inventory reports are decoded by the layer whose hardware id
 * matches.
 */
package com.milerio.reader;

import com.milerio.api.ISO14443AInterface;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.basetype.UINT8;
import com.milerio.encrypt.CTypeEBV;
import com.milerio.encrypt.MifareDESFireKey;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecAIPInvenParamISO14443A;
import com.milerio.spec.SpecAIPInvenParamISO14443B;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAIPInvenParamSTISO14443B;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO114443a;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagTransc;
import com.milerio.spec.rl8000.RL8000PiccFujMB89R118C;
import com.milerio.spec.rl8000.RL8000_APL_ISO14443bST;
import com.milerio.spec.rl8000.RL8600ISO14443aPiccConnHandle;
import com.milerio.spec.rl8000.RL8600PiccISO14443aCommon;
import com.milerio.spec.rl8000.RL8600PiccMFCLS50;
import com.milerio.spec.rl8000.RL8600PiccNTAG21x;
import com.milerio.spec.rl8000.RL8600PiccNxpIcodeSLI;
import com.milerio.spec.rl8000.RL8600PiccNxpIcodeSLIX;
import com.milerio.spec.rl8000.RL8600PiccNxpIcodeSLIX2;
import com.milerio.spec.rl8000.RL8600PiccUltralight;
import com.milerio.spec.rl8000.RL8600_APL_ISO14443a;
import com.milerio.spec.rl8000.RL8600_APL_ISO14443b;
import com.milerio.spec.rl8000.RL8600_APL_ISO15693;
import com.milerio.transport.BufferPack;
import com.milerio.transport.IComm;
import com.milerio.transport.NdkSupport;
import com.milerio.transport.Transport_Bluetooth;
import com.milerio.transport.Transport_Hid;
import com.milerio.transport.Transport_SerialPort;
import com.milerio.transport.Transport_TcpClient;
import com.milerio.transport.Transport_Ztek;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

import java.util.Arrays;

/**
 * Holds one transport (m_if) and one framing context (hCom) at a time; each successful transport
 * connect in an Open method replaces both.
 */
public class DriverRL8000 extends ADReader {
	/**
	 * Transport in use: null until an Open method assigns it and again after Close succeeds.
	 * RDR_GetCommType and Close test it for null.
	 */
	private IComm m_if = null;

	/**
	 * Bytes in one configuration block on the wire. WriteConfigBlock pads or cuts caller data to
	 * this size, and ReadCfgBlock multiplies the returned block count by it.
	 */
	private static final int CFGBLK_SIZE = 14;	
	
/*===========

命令定义

===========*/	
byte INVN_FLAG_BIT_MSK_ANT 						= 0x01;
/**
 * Bits of the flag byte that follows CMD_TAG_INVENTORY. Each set bit announces an optional
 * section, in the order antenna, air-protocol list, stop trigger. PICC_Inventory always sets the
 * AIP bit, sets the stop-trigger bit from the parameters and sets MORE when AIType is 2.
 */
byte INVN_FLAG_BIT_MSK_AIP 						= 0x02;
byte INVN_FLAG_BIT_MSK_STOPTRIGGER             = 0x04;
byte INVN_FLAG_BIT_MSK_MORE						= 0x08;
byte INVN_FLAG_BIT_MSK_EMBEDDEDCMD				= (byte) 0x80;


/**
 * Bits of the per-tag flag byte in inventory and tag-buffer replies. Each set bit means its field
 * follows, in this order: antenna id, protocol hard id, tag hard id, then a UID with a length
 * prefix. A field whose bit is clear is taken as 0.
 */
byte TAG_REPORT_FLAG_BIT_ANT						= 0x01;
byte TAG_REPORT_FLAG_BIT_PROTID					= 0x02;
byte TAG_REPORT_FLAG_BIT_TAGID					= 0x04;
byte TAG_REPORT_FLAG_BIT_UID						= 0x08;
byte TAG_REPORT_FLAG_BIT_EMBEDDED					= (byte) 0x80;

//与上位机通信的协议类型
private static final int COMMTYPE_TCP 		= 1;
/**
 * Values returned by RDR_GetCommType; 0 stands for no transport or a transport type not listed,
 * such as Ztek.
 */
private static final int COMMTYPE_COM 		= 2;
private static final int COMMTYPE_BLUETOOTH 	= 3;
private static final int COMMTYPE_HID			= 4;

private static final byte T1_I_BLOCK	   		= 0x00;
private static final byte T1_S_BLOCK	   		= (byte) 0xC0;
private static final byte T1_S_RESPONSE   		= 0x20;
private static final byte T1_S_RESYNC	   		= 0x00;

/**
 * Every frame starts with this byte; ParseIncomeData skips bytes until it finds one.
 */
private static final byte T1_SOF			   		= (byte) 0xFA;
/**
 * Shortest frame: SOF, length, address, PCB and two CRC bytes. A length byte below this size minus
 * one (the SOF is not counted) is rejected.
 */
private static final byte T1_MINI_FRAME_SIZE	= 6;


//框架消息头部
class frameHeader {
	/**
	 * Receives the four header bytes of a reply as copied by GET_POP_CUR; only pcb is examined
	 * afterwards.
	 */
	public byte sof = 0;
	public byte len = 0;
	public byte rid = 0;
	public byte pcb = 0;
}

//I块响应消息头部
class IBlockRespHeader
{
  /**
   * The first three payload bytes of an I-block reply: the echoed command byte and a 16-bit
   * little-endian status, where any non-zero status becomes error -17.
   */
  public byte cmd = 0;
  public char sta = 0;
};
			

/*===========
	
//处理RFID Reader 与 APP 之间的通信

===========*/

private static final byte T1_I_NS						= 0x40;
/**
 * Ring buffer over Buffer of length size. writePos is where the next received byte goes and
 * readPos is where parsing resumes; equal positions mean empty. cursor is the scan position used
 * by the CBCS helpers while ParseIncomeData walks a copy of the positions.
 */
class CIR_BUFFER {
	
	public long		size 		= 0;/* buffer's size */
	public long		readPos 	= 0;/* read index we don't need lock because in position */
	public long		writePos 	= 0;/* write index we don't need lock because in position */
	public long		overflow 	= 0;
	public long		cursor 		= 0;
	public byte[] Buffer 		= null;	
}

class RL8000_COMM
{
	public byte[] sndBuf 		= null;						/*发送缓存*/
	public byte[] rcvBuf 		= null;						/*接收缓存*/
	public UINT16 sndLen 	= new UINT16((char) 0);		/*发送长度*/
	public UINT16 rcvLen 	= new UINT16((char) 0);		/*接收长度*/
	/**
	 * rcvPopIdx and rcvPopLeft track the unread part of rcvBuf as the frame header and the
	 * response header are consumed.
	 */
	public UINT16 rcvPopLeft 	= new UINT16((char) 0);		/*控制位置*/
	public UINT16 rcvPopIdx 	= new UINT16((char) 0);		/*控制位置*/

	public CIR_BUFFER cbParser	= new CIR_BUFFER();			/*RCV parser*/
	public UINT8 NS 		= new UINT8((byte) 0);					/*协议的NS*/
	public UINT8 NR 		= new UINT8((byte) 0);					/*协议的NR*/
	public UINT8 DAD 		= new UINT8((byte) 0);				/*协议的DAD*/
	public UINT8 hTag 		= new UINT8((byte) 0);				/*协议的硬件标签*/
}


/**
 * Key type last chosen through SelectAuthKey.
 */
public long   m_AuthKeySelect		= 0;


/**
 * First payload byte of each request, echoed back as the first byte of the I-block reply.
 * IBlock_Transceive rejects a reply whose echo differs from the code passed to transceive.
 */
public static final byte	CMD_READCFGBLK					=(byte) 0x01;
public static final byte	CMD_WRITECFGBLK				=(byte) 0x02;
public static final byte	CMD_LOADFACTORYSETTING			=(byte) 0x03;
public static final byte	CMD_GETSYSINFO					=(byte) 0x04;
public static final byte	CMD_RESET						=(byte) 0x05;
public static final byte	CMD_SETGPIO					=(byte) 0x06;
public static final byte	CMD_GETGPIO					=(byte) 0x07;
public static final byte	CMD_RFCONTROL					=(byte) 0x08;
public static final byte	CMD_STATE_QUERY				=(byte) 0x09;
public static final byte	CMD_RF_RESET					=(byte) 0x0A;
public static final byte	CMD_GET_RANDOM				=(byte) 0x0B;
public static final byte	CMD_DOWNLOAD_KEY				=(byte) 0x0C;
public static final byte	CMD_UPDATE_SERIALNUM			=(byte) 0x0D;

public static final byte	CMD_TAG_INVENTORY				=(byte) 0x31;
public static final byte	CMD_TAG_CONNECT				=(byte) 0x32;
public static final byte	CMD_TAG_DISCONNECT				=(byte) 0x33;
public static final byte	CMD_TAG_ACCESS					=(byte) 0x34;
public static final byte	CMD_GET_TAG_BUFFER			=(byte) 0x35;
public static final byte  CMD_ISO14443p4_TRANSC			=(byte) 0x36;
public static final byte  CMD_ISO14443p3_TRANSC			=(byte) 0x39;
public static final byte  CMD_ISO15693_TRANSC				=(byte) 0x38;
public static final byte  CMD_GET_CONNECTED_TAG_INFO		=(byte) 0x3A;


/**
 * Command code of the encrypted ISO 14443-4 exchange built by ISO14443P4_PICC_Encrypt_Transceive.
 */
public static final byte  APDU_CMD_ISO14443P4_TRANSC_ENCRYPT				=(byte) 0xE1;
public static final byte  CMD_BOOTLOADER_START												=(byte) 0xF0;
public static final byte  APDU_CMD_WGIF_TEST_WGIF											=(byte) 0xE0;

/**
 * Framing context shared by all exchanges, created afresh by each Open method, so transceive needs
 * a successful open first.
 */
private RL8000_COMM hCom = null;
/**
 * Shared request and reply buffers. Each command flushes both, writes its request and reads the
 * reply that transceive appends after the I-block header. A request must leave room for the 4-byte
 * header and 2-byte CRC in the 256-byte sndBuf, so it can be at most 250 bytes.
 */
public BufferPack		snd_packet = new BufferPack(512);
public BufferPack		recv_packet = new BufferPack(51200);


/**
 * Key material handed to the native 3DES routines in ISO14443P4_PICC_Encrypt_Transceive. The
 * 16-byte key transforms the reader's random number, and the 8-byte value forms the second half of
 * the session key.
 */
public final byte[] TriDES_CRYPTO_KEY_1 =			
				{0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00,
				0x00, 0x00, 0x00, 0x00, 0x00, 0x00};		
public final byte[] LOAD_CRYPTO_KEY =	
				{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};

/**
 * Inventory calls that pass a timeout of zero or less use this 2000 ms value.
 */
public DriverRL8000(){
	defaultInventoryTimeout = 2000;
}

/*===========

	Open device
	
===========*/
@Override
public int OpenHid(String usbDes)
{
	// Every Open method follows the same order: connect the transport, build hCom, then resync. A
	// failed resync closes the transport and returns -2; a transport connect error is returned
	// unchanged, and no resync is tried.
	m_if = new Transport_Hid();
	Transport_Hid m_com = (Transport_Hid) m_if;
	int iret = m_com.Connect(usbDes);
	if (iret == 0) {
		hCom = RL8000_CommOpen();
		if(hCom == null){
			return -2;
		}
		
		iret = RL8000_Connect();
		if (iret != 0) {
			Close();
			return -2;
		}

	} else {
		return iret;
	}
	return iret;
}
@Override
public int OpenNet(String remoteIp, int remotePort) {
	// Same sequence as OpenHid, over a TCP client connection.
	m_if = new Transport_TcpClient();
	Transport_TcpClient m_com = (Transport_TcpClient) m_if;
	int iret = m_com.Connect(remoteIp, remotePort);
	if (iret == 0) {			
		hCom = RL8000_CommOpen();
		if(hCom == null){
			return -2;
		}
		
		iret = RL8000_Connect();
		if (iret != 0) {
			Close();
			return -2;
		}
		

	} else {
		return iret;
	}
	return iret;
}

@Override
public int OpenCom(String sPath, int m_baud, String sFrame, byte addr){
	   // Same sequence as OpenHid, over a serial port opened with the given path, baud rate and
	   // frame string.
	   m_if = new Transport_SerialPort();
	   Transport_SerialPort m_com = (Transport_SerialPort)m_if;
	   int iret = m_com.Connect(sPath, m_baud, sFrame);
	   if(iret == 0){
			hCom = RL8000_CommOpen();
			if(hCom == null){
				return -2;
			}
			
			iret = RL8000_Connect();
			if (iret != 0) {
				Close();
				return -2;
			}
	   }else{
		   return iret;
	   }
	   return iret;
}

@Override
public int OpenZTEK(int port, int baud, String frame, byte addr) {
	// Same sequence as OpenHid, over the Ztek transport with port, baud rate and frame string.
	m_if = new Transport_Ztek();
	Transport_Ztek m_com = (Transport_Ztek) m_if;
	int iret = -1;
	iret = m_com.Connect(port, baud, frame);
	if (iret == 0) {
		hCom = RL8000_CommOpen();
		if(hCom == null){
			return -2;
		}
		
		iret = RL8000_Connect();
		if (iret != 0) {
			Close();
			return -2;
		}
	} else {
		return iret;
	}
	return iret;
}

/*===========

	Local Private functions for connect
	
===========*/
private int RL8000_Connect() {
	// A link counts as established only when the reader answers an S-block resync, which also
	// resets both sequence numbers to 0.
	return SBlock_Resync(hCom);
}

/*===========

	Get type of this reader connection.
	
===========*/
@Override
public int RDR_GetCommType() {
	// Each instanceof test maps a transport class to its COMMTYPE value; a Ztek transport matches
	// none of them and yields 0.
	if(m_if == null){
		 return 0;
	}
		
	if(m_if instanceof Transport_Bluetooth)
		 return COMMTYPE_BLUETOOTH;
	else if(m_if instanceof Transport_TcpClient)
		 return COMMTYPE_TCP;
	else if(m_if instanceof Transport_SerialPort)
		 return COMMTYPE_COM;
	else if(m_if instanceof Transport_Hid)
		 return COMMTYPE_HID;
	else
		 return 0;
}

/*===========

	Close current connection which opened by open_xxxx() functions.
	
===========*/
@Override
public int Close(){
	// m_if is cleared only when the transport reports a successful disconnect, so a failed Close
	// can be retried. hCom is kept and is rebuilt by the next Open.
	if(m_if == null)
		 return 0;
	
	int iret = m_if.DisConnect();
	if(iret == 0){
		 m_if = null;
	}
	return iret;
}

@Override
public String GetDeviceName() {
	return "RL8000";
}

	
/*********************************************************************************
*Introduction		 : Read Device Command
*********************************************************************************/
@Override
public int GetReaderInfor(StringBuffer buffer){
	// Sends CMD_GETSYSINFO and needs at least 12 reply bytes: 3 of product id, 2 of firmware, 5 of
	// serial and 2 of hardware version. Only the first three fields are appended, as
	// "firmware:product:serial"; for example firmware bytes 0x01,0x0A give "01.0a".
	int iret = 0;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();	
	byte[] prodID = new byte[3];			//返回的产品型号
	byte[] firmVer = new byte[2];			//返回的固件版本
	byte[] serial = new byte[5];		//返回的设备的序列号
	byte[] hardVer = new byte[2];			//返回的硬件版本
					
	snd_packet.WriteData(CMD_GETSYSINFO);
	iret = transceive(CMD_GETSYSINFO,snd_packet,recv_packet, 3000);
	if(iret != 0){
		m_syncLock.unlock();
		return iret;
	}

	//解析接收到的数据把信息写入到buffer中返回出去
	if(recv_packet.readable_length() < 12)	//检查接收的数据是否是指定长度
	{
		iret = -12;
		m_syncLock.unlock();
		return iret;
	}

	recv_packet.ReadData(prodID,3);	//读取设备的型号
	recv_packet.ReadData(firmVer, 2);	//读取设备的版本
	recv_packet.ReadData(serial,5);	//读出设备的序列号
	recv_packet.ReadData(hardVer,2);	//读取硬件版本
	
	String strFirmwareVersion = String.format("%02x.%02x", firmVer[0], firmVer[1]);//firmware
	String strProductType = String.format("%02X%02X%02X", prodID[0], prodID[1], prodID[2]);//product Type
	String strSerial = String.format("%02X%02X%02X%02X%02X", serial[0],serial[1],serial[2],serial[3],serial[4]);//serial number
	
	String strInfo =  String.format("%s:%s:%s", strFirmwareVersion,strProductType,strSerial);
	buffer.append(strInfo);
	iret = 0;
	m_syncLock.unlock();
	return iret;

}

/*********************************************************************************
*Introduction		 :
				 当工作于连续盘存模式的时候，调用此函数可以实现读取缓存的卡片
*Parameters		: Type:读取类型 leftCnt:读后剩余的标签个数  Timeout:超时时间
*Return   		: 执行结果
*********************************************************************************/
private	int  CmdGetTagBuffer(byte type,UINT32 LeftCnt, long timeout)
{
	// Fetches inventory reports the reader still holds, reusing the shared packets, so it runs
	// inside the caller's locked section. A type above 2 returns -3. Types 1 and 2 carry tag
	// reports decoded as in PICC_Inventory and passed to OnInventoryPICCFound. The remaining count
	// goes to LeftCnt only on success.
	int iret = 0;
	snd_packet.flush();
	recv_packet.flush();

	if(type > 2) return -3;				//输入参数有参数返回参数错误
	snd_packet.WriteData(CMD_GET_TAG_BUFFER);
	snd_packet.WriteData(type);

	iret = transceive(CMD_GET_TAG_BUFFER, snd_packet, recv_packet, timeout);
	if(iret != 0)
		return iret;
	
	if(recv_packet.readable_length() < 2) 
		return -12;   //返回的数据不完整
		
	UINT32  wNLeft = new UINT32(0);
	recv_packet.ReadData(wNLeft);	 //读出剩余标签个数		
	// For type 0 only the remaining count is read, and no reports are decoded.
	if((type == 1) || (type == 2))
	{
		byte	bSetCnt = 0;
		if(recv_packet.readable_length() < 1)	 return -12;	//返回的数据不完整
		bSetCnt = recv_packet.ReadData();

		for(int i = 0; i < (bSetCnt); i++)
		{
			byte	antID = 0;
			byte	protID = 0;
			byte	tagID = 0;
			TagDataReport pTagReport = null;

			// A truncated report ends the loop but not the call, so reports decoded so far are
			// kept and 0 is still returned.
			if(recv_packet.readable_length() < 1)	 break;	//返回的数据不完整
			byte flag = recv_packet.ReadData();

			tagID = 0;
			protID = 0;
			antID = 0;
			if((flag & TAG_REPORT_FLAG_BIT_ANT) > 0)
			{
				if(recv_packet.readable_length() < 1)	 break;	//返回的数据不完整
				antID = recv_packet.ReadData();
			}
			if((flag & TAG_REPORT_FLAG_BIT_PROTID) > 0)
			{
				if(recv_packet.readable_length() < 1)	 break;	//返回的数据不完整
				protID =  recv_packet.ReadData();
			}
			if((flag & TAG_REPORT_FLAG_BIT_TAGID) > 0)
			{
				if(recv_packet.readable_length() < 1)	 break;	//返回的数据不完整
				tagID =  recv_packet.ReadData();
			}
			if((flag & TAG_REPORT_FLAG_BIT_UID) > 0)
			{
				if(recv_packet.readable_length() < 1)	 break;	//返回的数据不完整
				byte uidLen =  recv_packet.ReadData();
				if(recv_packet.readable_length() < uidLen)	 break;	//返回的数据不完整
				//得到相应的底层接口位置
				L0_APL   apl = m_L0RFID.GetAPLByHardID(protID);
				// The protocol hard id picks the air-protocol layer, and the tag hard id picks its
				// tag type. An unknown tag type still decodes with id 0; an unknown layer yields
				// no report, while the UID bytes are still skipped below.
				if(apl != null) {
					long piccId = 0;
					L0_PICC picc = apl.GetPiccByHardId(tagID);
					if(picc != null){
						piccId = picc.GetId();
					}
					// The decoder is given the readable buffer at the current position, and the
					// following ReadData with a null target is what moves past the UID bytes.
					pTagReport = apl.DecodeInvenTagReport(antID, piccId, recv_packet.GetReadtableBuffer(), uidLen);
				}
				recv_packet.ReadData(null, uidLen);
			}
			if((flag & TAG_REPORT_FLAG_BIT_EMBEDDED) > 0)
			{
				//TODO:不会发送命令内嵌
			}
			if(pTagReport != null)
				OnInventoryPICCFound(pTagReport);
		}
	}
	LeftCnt.setValue(wNLeft.getValue());
	return 0;
}

/**
 * Scratch buffers for PICC_Inventory: invnprm holds one layer's encoded parameters, and
 * encodedInvnParams collects the records for all layers.
 */
private BufferPack		encodedInvnParams = new BufferPack(51200);
private BufferPack     invnprm = new BufferPack(51200);

/*********************************************************************************
*Introduction		 : Tag Inventory Command
*Parameters		 : AIType       : 盘存类型, 2 表示继续盘存
				:     AntennaIDs   : 盘存使用的天线
				:     mTimeout     : 超时时间, <= 0 时使用默认值
				:     InvenParams  : 盘存过程使用的盘存参数, 为空时使用默认参数
*Return   		 : 执行结果
*********************************************************************************/
@Override
public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams)
{
	// Runs one inventory under m_syncLock. It clears earlier results, encodes the air-protocol
	// list and the optional stop trigger, and sends CMD_TAG_INVENTORY. It then decodes the reports
	// in the reply and drains any the reply could not hold through CmdGetTagBuffer. A reply under
	// 3 bytes gives -12, and stop type 1 gives -21.
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();
	encodedInvnParams.flush();
	invnprm.flush();
	
	if(mTimeout <= 0) mTimeout = defaultInventoryTimeout;
	
	ClearTDRManager();	

	// Without caller parameters the defaults filled in by LowLevelInit are used.
	SpecInvenParamSet pInvenParams = InvenParams;
	if(pInvenParams == null)
		pInvenParams = m_DefInvenParams;

	//prepare command	
	byte protFlag = 0;
	// The AIP bit is always set, so the air-protocol section is always sent; MORE, for AIType 2,
	// asks the reader to continue a previous inventory.
	protFlag  |= INVN_FLAG_BIT_MSK_AIP;

	if(pInvenParams.m_StopTrigger.m_enable) protFlag |= INVN_FLAG_BIT_MSK_STOPTRIGGER;
	if(AIType == 2) protFlag |= INVN_FLAG_BIT_MSK_MORE;
	//写入相应的序列中去
	snd_packet.WriteData(CMD_TAG_INVENTORY);
	snd_packet.WriteData(protFlag);

	if((protFlag & INVN_FLAG_BIT_MSK_ANT) > 0)
	{
 	//未实现天线功能
	}

	if((protFlag & INVN_FLAG_BIT_MSK_AIP) > 0)
	{
	 	byte airInterfaceCnt = 0;
	 	SpecAirProtocInvenParam   p = pInvenParams.m_AirProtocolParams;
		// Each parameter in the linked list whose m_aipType has a registered layer adds one
		// record: hard id, a 0 byte, a one-byte length, then the encoded parameters. Types with no
		// layer are skipped and not counted. Two layers encoding 3 and 5 bytes give a count of 2
		// and records of 6 and 8 bytes.
		while(p != null)
		{
			if(p != null){
		         L0_APL apl = m_L0RFID.GetAPL(p.m_aipType);
		         if(apl != null)
		         {
		             // Flushed for each layer, so the length byte covers only that layer's
		             // parameters.
		             invnprm.flush();
		             apl.EncodeInvenParam(p, invnprm); 
					 //读取硬件的id
		             byte hardId = (byte) apl.GetHardId();
		             encodedInvnParams.WriteData(hardId);
					 encodedInvnParams.WriteData((byte) 0);
		             encodedInvnParams.WriteData((byte) invnprm.getBufferLen());
		             encodedInvnParams.WriteData(invnprm);
		             airInterfaceCnt++;
		         }		
			 }
			p = (SpecAirProtocInvenParam)p.m_next;
		}
		
		snd_packet.WriteData(airInterfaceCnt);
		snd_packet.WriteData(encodedInvnParams);
	}

	if((protFlag & INVN_FLAG_BIT_MSK_STOPTRIGGER) > 0)
	{
		// Stop-trigger section: a type byte followed by the timeout and the trigger value, both
		// written through the int overload of WriteData.
		snd_packet.WriteData(pInvenParams.m_StopTrigger.m_triggerType);

		snd_packet.WriteData((int)pInvenParams.m_StopTrigger.m_timeout);
		snd_packet.WriteData((int)pInvenParams.m_StopTrigger.m_triggerValue);
	}
	
	int iret = transceive(CMD_TAG_INVENTORY, snd_packet, recv_packet, mTimeout);
	if(iret != 0){
		m_syncLock.unlock();
		return iret;
	}
	
	// Reply header: a stop-type byte, a 16-bit total tag count and a one-byte count of the reports
	// included here, hence at least 3 bytes.
	if(recv_packet.readable_length() < 3) {
		iret =  -12;	//命令返回的数据格式不对
		m_syncLock.unlock();
		return iret;
	}
	
	byte	StopType = 0;
	byte	SetCnt = 0;
	UINT16	TotalCnt = new UINT16((char) 0);

	StopType = recv_packet.ReadData();
	recv_packet.ReadData(TotalCnt);
	SetCnt = recv_packet.ReadData();
	// Reports use the same layout as in CmdGetTagBuffer; a truncated one stops decoding without an
	// error.
	for(int i = 0; i < SetCnt; i++)
	{
		if(recv_packet.readable_length() < 1) break;  //返回的数据包有错误
		TagDataReport pTagReport = null;
		byte flag = recv_packet.ReadData();

		byte antID = 0;
		byte protID = 0;
		byte tagID = 0;
		if((flag & TAG_REPORT_FLAG_BIT_ANT) > 0)
		{
			if(recv_packet.readable_length() < 1) break;  //返回的数据包有错误
			antID =  recv_packet.ReadData();
		}

		if((flag & TAG_REPORT_FLAG_BIT_PROTID) > 0)
		{
			if(recv_packet.readable_length() < 1) break;  //返回的数据包有错误
			protID =  recv_packet.ReadData();
		}

		if((flag & TAG_REPORT_FLAG_BIT_TAGID) > 0)
		{
			if(recv_packet.readable_length() < 1) break;  //返回的数据包有错误
			tagID =  recv_packet.ReadData();
		}

		if((flag & TAG_REPORT_FLAG_BIT_UID) > 0)
		{
			if(recv_packet.readable_length() < 1) break;  //返回的数据包有错误
			byte uidLen =  recv_packet.ReadData();
			if(recv_packet.readable_length() < uidLen) break;	//返回的数据不完整
			
			L0_APL  apl = m_L0RFID.GetAPLByHardID(protID);
		    if(apl != null){
		    	long piccId = 0; 
		        L0_PICC picc  = apl.GetPiccByHardId(tagID);
		        if(picc != null){
		            piccId = picc.GetId();
		        }
		        pTagReport = apl.DecodeInvenTagReport(antID, piccId, recv_packet.GetReadtableBuffer(), uidLen);
		    }
			recv_packet.ReadData(null, uidLen);
		
		}

		if((flag & TAG_REPORT_FLAG_BIT_EMBEDDED) > 0)
		{
			//TODO:暂时不用
		}

		if(pTagReport != null)
			 OnInventoryPICCFound(pTagReport);
	}		

	//读取剩余的
	if(TotalCnt.getValue() > SetCnt)
	{
		// When the reader counted more tags than it sent, type-1 tag-buffer reads repeat until it
		// reports none left. For example, TotalCnt 40 with SetCnt 20 triggers at least one fetch,
		// and any fetch error is returned at once.
		UINT32    dwLeftCnt;
		do
		{
			dwLeftCnt = new UINT32(0);
			iret = CmdGetTagBuffer((byte)1, dwLeftCnt, mTimeout);
			if(iret != 0){
				m_syncLock.unlock();
				return iret;
			}
		}while(dwLeftCnt.getValue() != 0);
	}
	
	iret = 0;
	
	// -21 is returned only after every report has been delivered.
	if(StopType == 1)
		iret =  -21;  //盘存被信号停止
	
	m_syncLock.unlock();
	return iret;
}

/**
 * Creates each air-protocol layer, links it and its tag types back to this reader, and registers
 * them with m_L0RFID. Inventory and connect later look them up there by type id or hard id. A
 * layer whose create returns null is skipped together with its tag types; a tag type whose create
 * returns null is skipped alone.
 */
@Override
int AirProtocolLayerInit() {

  //注册ISO15693空口层
  RL8600_APL_ISO15693 aplIso15693 = RL8600_APL_ISO15693.create();
  if(aplIso15693 != null) {
	  aplIso15693.m_reader = this;
	  //注册ISO15693下的SLI
	  RL8600PiccNxpIcodeSLI icodesli = RL8600PiccNxpIcodeSLI.create();
	  if(icodesli != null){
		  icodesli.m_apl = aplIso15693;
		  icodesli.m_reader = this;
		  aplIso15693.RegisterPicc(icodesli);
	  }
	  //注册ISO15693下的SLIX
	  RL8600PiccNxpIcodeSLIX icodeslix = RL8600PiccNxpIcodeSLIX.create();
	  if(icodeslix != null){
		  icodeslix.m_apl = aplIso15693;
		  icodeslix.m_reader = this;
		  aplIso15693.RegisterPicc(icodeslix);
	  }
	  // Tag types added after this call still reach the registered layer, because RegisterPicc
	  // updates the same aplIso15693 object.
	  m_L0RFID.RegisterAPL(aplIso15693);
	  //注册ISO15693下的SLIX2
      RL8600PiccNxpIcodeSLIX2 icodeslix2    = RL8600PiccNxpIcodeSLIX2.create();
      if(icodeslix2     != null){
    	  icodeslix2.m_apl = aplIso15693;
    	  icodeslix2.m_reader = this;
     	  aplIso15693.RegisterPicc(icodeslix2); 
      }
      m_L0RFID.RegisterAPL(aplIso15693);
      //ISO15693下面的富士通标签
      RL8000PiccFujMB89R118C fujmb89r118c = RL8000PiccFujMB89R118C.create();
      if(fujmb89r118c     != null){ 
    	   fujmb89r118c.m_apl = aplIso15693;
    	   fujmb89r118c.m_reader = this;
     	   aplIso15693.RegisterPicc(fujmb89r118c);
      }
      m_L0RFID.RegisterAPL(aplIso15693);
  }
  //注册14443B的空中接口
  RL8600_APL_ISO14443b aplIso14443b	= RL8600_APL_ISO14443b.create();
  // The ISO 14443B layer is registered without tag types of its own.
  if(aplIso14443b != null){
	  aplIso14443b.m_reader = this;
      m_L0RFID.RegisterAPL(aplIso14443b);
  }

  RL8600_APL_ISO14443a aplIso14443a  = RL8600_APL_ISO14443a.create();
  if(aplIso14443a != null){
	  aplIso14443a.m_reader = this;
	  //通用14443A下的标签
      RL8600PiccISO14443aCommon PiccISO14443aCommon    = RL8600PiccISO14443aCommon.create();
      if(PiccISO14443aCommon !=null){
    	  PiccISO14443aCommon.m_apl = aplIso14443a;
    	  PiccISO14443aCommon.m_reader = this;
	      aplIso14443a.RegisterPicc(PiccISO14443aCommon);
      }
      //M1卡标签，专门用于处理有加密的卡片
      RL8600PiccMFCLS50 piccS50  = RL8600PiccMFCLS50.create();
      if(piccS50 != null){
    	  piccS50.m_reader = this;
    	  piccS50.m_apl = aplIso14443a;
    	  aplIso14443a.RegisterPicc(piccS50);
      }
      //ultralight
      RL8600PiccUltralight piccUltralight = RL8600PiccUltralight.create();
      if(piccUltralight != null){
    	  piccUltralight.m_reader   = this;
	      piccUltralight.m_apl      = aplIso14443a;
	      aplIso14443a.RegisterPicc(piccUltralight);
      }

      RL8600PiccNTAG21x piccNTag21x = RL8600PiccNTAG21x.create();
      if(piccNTag21x != null){
    	  piccNTag21x.m_reader   = this;
	      piccNTag21x.m_apl      = aplIso14443a;
	      aplIso14443a.RegisterPicc(piccNTag21x);
      }
      m_L0RFID.RegisterAPL(aplIso14443a);
  }

  //注册ISO14443B-ST接口
  RL8000_APL_ISO14443bST   aplISO14443bST = RL8000_APL_ISO14443bST.create();
  if(aplISO14443bST != null){
      aplISO14443bST.m_reader = this;
      m_L0RFID.RegisterAPL(aplISO14443bST);
  }
	
	return 0;
}

/**
 * Fills m_DefInvenParams, used by PICC_Inventory when no parameters are given. It adds one entry
 * each for ISO15693, ISO14443A, ISO14443B and the ST ISO14443B variant, all on antenna 0. Only the
 * ISO15693 entry has its type, AFI and slot fields set here.
 */
@Override
int LowLevelInit() {
	
	//注册标准空中接口ISO15693的默认盘存参数
	SpecAIPInvenParamISO15693  iso15693param = SpecAIPInvenParamISO15693.create();
	if(iso15693param != null) {
		iso15693param.m_aipType = 1;      //ISO15693空口
	    iso15693param.m_antID   = 0;;     //天线ID
	    iso15693param.m_enableAFI = false;//不允许AFI过滤
	    iso15693param.m_AFI       = 0;    //不使用AFI
	    iso15693param.m_slotType  = 0;
	    //增加到参数定义中去
	    m_DefInvenParams.AddAirProtocol(iso15693param);
	 }
  
    //注册ISO14443A类型标签默认盘存参数
    SpecAIPInvenParamISO14443A iso14443a = SpecAIPInvenParamISO14443A.create();
    if(iso14443a != null){
        iso14443a.m_antID = 0;
        //增加到参数定义中去
        m_DefInvenParams.AddAirProtocol(iso14443a);
    }

    //注册ISO14443B类型标签默认盘存参数
    SpecAIPInvenParamISO14443B iso14443b = SpecAIPInvenParamISO14443B.create();
    if(iso14443b != null){
        iso14443b.m_antID = 0;
        //增加到参数定义中去
        m_DefInvenParams.AddAirProtocol(iso14443b);
    } 

    //注册ST ISO14443B类型标签默认盘存参数
    SpecAIPInvenParamSTISO14443B stIso14443b = SpecAIPInvenParamSTISO14443B.create();
    if(stIso14443b != null){
        stIso14443b.m_antID = 0;
        //增加到参数定义中去
        m_DefInvenParams.AddAirProtocol(stIso14443b);
    }
	return 0;
}

/*********************************************************************************
*Introduction		 : Configure Device Command
*********************************************************************************/
@Override
public int LoadFactoryDefault() {
	// Sends CMD_LOADFACTORYSETTING with address byte 0xC0 and a 500 ms timeout, which
	// CommTransceive raises to 1000 ms. Only the transceive result is returned; the reply payload
	// is not read.
	int iret = -1;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();	
	
	snd_packet.WriteData(CMD_LOADFACTORYSETTING);

	byte  cfgAddr = (byte) 0xC0;
	snd_packet.WriteData(cfgAddr);
	iret = transceive(CMD_LOADFACTORYSETTING,snd_packet,recv_packet,500);
	m_syncLock.unlock();
	return iret;
}


/*********************************************************************************
*Introduction		 : Connect Tag
*Parameters		 : Params  连接标签使用的参数
				 :	retPICCHandle    标签连接句柄
*Return   		 : 执行结果
*********************************************************************************/
@Override
public int PICC_Connect(SpecConnectParams Params ,TagOperateHandle retPICCHandle)
{
	// Resolves the layer by m_AIPId and the tag type by m_TagId, returning -7 if either is
	// unknown, then lets the tag type connect. On success the handle is registered in m_ConnPICCs,
	// which PICC_Access and PICC_Transceive check before using it.
	int iret = 0;
	if(Params == null) {
		iret =  -3;//输入的参数出错
		return iret;
	}
	
	//连接参数问题
	L0_APL apl =  m_L0RFID.GetAPL(Params.m_AIPId);
	if(apl == null){	
		iret = -7;// 没有找要连接的卡片
		return iret;
	}

	//连接参数问题
	L0_PICC picc = apl.GetPicc(Params.m_TagId);
	if(picc == null){	
		iret = -7; // 没有找要连接的卡片
		return iret;
	}

	iret = picc.Connect(Params, retPICCHandle);
	if(iret != 0)
		return iret;
	
	// Set before the null-handle check, so it also changes when the tag type returned 0 but no
	// handle.
	m_lastConnectTagTypeStore = Params.m_TagId;
	if(retPICCHandle.getTagHandle() == null){
		iret = -6;//连接标签失败
		return iret;	
	}

	//注册到管理器中去
	m_ConnPICCs.Register(retPICCHandle.getTagHandle());

	retPICCHandle.getTagHandle(). m_reader = this;
	iret = 0;
	return iret;	
} 

/*********************************************************************************
*Introduction		 : Access Tag
*Parameters		 : hPICC       标签操作句柄
				 :   tagAccess    标签操作命令
*Return   		 : 执行结果
*********************************************************************************/
@Override
public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess){
	// Checks that the handle is non-null (-3), registered by PICC_Connect (-7) and bound to a tag
	// type (-1), then lets that tag type perform the access. No lock is taken at this level.
	int iret = 0;
	if(hPICC == null){
		iret = -3;
		return iret;
	}
	
   if(!m_ConnPICCs.Find(hPICC))
     {
		 iret = -7; // 没有找要连接的卡片
		 return iret;
     }

    if(hPICC.m_picc == null)
    {
		iret = -1;
		return iret;
    }

    //直接调用底层函数
	iret = ((L0_PICC)hPICC.m_picc).Access(hPICC, tagAccess);
	return iret;
}


/**
 * Always reports the reader as online by returning 0, without any exchange.
 */
@Override
public int OnlineCheck(){
	//TODO:暂时取消在线检测功能
	return 0;
}

/*********************************************************************************
 * RL8000_CommOpen
 * 打开通信管道，当发生通信连接后，调用此方法以创建管道句柄
 * 在后续的操作中，此管道句柄提供操作上下文
*********************************************************************************/
private RL8000_COMM RL8000_CommOpen()
{
	// Builds a fresh framing context: 256-byte send and receive buffers, a 256-byte ring buffer,
	// both sequence numbers at 0 and DAD 0xFF.
	byte[]     p = new byte[256];

	RL8000_COMM h = new RL8000_COMM();
	h.sndBuf = new byte[256];
	h.rcvBuf = new byte[256];

	h.NR.setValue((byte) 0);
	h.NS.setValue((byte) 0);
	h.DAD.setValue((byte) 0xFF);

	cirbuf_init(h.cbParser, 256, p);

	return h;
}
/*********************************************************************************
 * 初始化循环缓冲区
 *@buf、缓冲区地址
 *size、缓冲区大小
 *@retval  0 if successful and -1 otherwise
*********************************************************************************/
private int cirbuf_init( CIR_BUFFER circular_buf, long size, byte[] ptr)
{
	// Returns -1 and leaves the buffer untouched when it or the storage is null or size is 0;
	// otherwise it binds the storage and empties the buffer.
	int retVal = 0;

	if(circular_buf == null || ptr == null || size == 0)
	{
		retVal = -1;
	}
	else
	{
		circular_buf.Buffer   = ptr;
		circular_buf.size     = size;
		circular_buf.readPos  = 0;
		circular_buf.writePos = 0;
		circular_buf.overflow = 0;
	}
	return retVal;
}
/**************************************************************************
 *Flush a circular buffer.
 *@circular_buf The circular buffer to flush.
 *@retval 0 if successful and -1 otherwise
***************************************************************************/
private static int cirbuf_flush(CIR_BUFFER circular_buf)
{
	// Empties the buffer by setting both positions to 0; the stored bytes are not cleared.
	int	retVal = 0;
	if(circular_buf != null)
	{
		circular_buf.writePos	= 0;
		circular_buf.readPos	= 0;
		circular_buf.overflow	= 0;
	}
    else
		retVal = -1;
	
	return retVal;
}

private void INIT_SEND()
{
	// Resets the send length and all receive state before each exchange, and drops pending
	// transport input so bytes from an earlier reply cannot be parsed as the answer to the next
	// request.
	hCom.sndLen.setValue((char) 0);
	cirbuf_flush(hCom.cbParser);

	hCom.rcvLen.setValue((char) 0);					

	m_if.ResetInputStream();
}

private void OFFSET_HEADER() {
	// Reserves the four header bytes at the front of sndBuf; CommTransceive fills them once the
	// payload length is known.
	hCom.sndLen.setValue((char) (SIZEOF_FRAMEHEADER()));
}

/*========================================
设置S块的命令
========================================*/
private static byte T1_S_SET_CMD(byte pcb, byte cmd)	//最低6位表示命令
{
	// Keeps the upper two bits of pcb and puts the command into the low six bits; 0xC0 with
	// command 0 stays 0xC0.
	return (byte) (pcb | (cmd & 0x3F));
}


/*********************************************************************************
 * 计算16位循环冗余校验
 *@pCrcData指针指向的是需要校验的数据
 *@pLen数据的长度
*********************************************************************************/
private static char cal_crc16_ext(byte[] pCrcData, int offset, int pLen)
{
	
    // Reflected CRC-16 with polynomial 0x8408 and start value 0xFFFF, with no final XOR, over pLen
    // bytes from offset. A zero length returns 0 rather than the start value.
    int CRC = 0xFFFF;
	int  POLYNOMIAL = 0x8408;
	if(pLen == 0)
	return 0;

	for(int i = 0; i < pLen; i++)
	{
	   CRC ^= (pCrcData[i+offset] & 0xFF);

	   for(int j = 0; j < 8; j++)
	   {
		   if((CRC & 0x01) != 0)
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
  return (char) CRC;
}

private void PUSH_SEND_BYTE(byte val)
{
	 // Relies on the size test in transceive to leave room in sndBuf for the two CRC bytes
	 // appended here.
	 hCom.sndBuf[hCom.sndLen.getValue()] = val;
	 hCom.sndLen.setValue((char) (hCom.sndLen.getValue() + 1));
}
/**********************************************************************************
 * @brief Push bytes into a circular buffer.
 *
 * @param circular_buf The circular buffer to insert to.
 * @param buffer The array of bytes to insert.
 * @param size The size of the byte array.
 *
 * @return The number of bytes inserted.
**********************************************************************************/
private static int cirbuf_push (CIR_BUFFER circular_buf, byte[] buffer, int size)
{
	// Copies size bytes at writePos, wrapping to index 0 past the end, and advances writePos
	// modulo size; readPos is not consulted. With size 256, writePos 250 and 10 bytes, 6 go to
	// 250..255 and 4 to 0..3, and writePos becomes 4. CommTransceive pushes at most 256 bytes per
	// call, so a single wrap is enough.
	int nextWritePos = 0;
	if(circular_buf == null)
		return 0;
    
	nextWritePos	= (int) (circular_buf.writePos + size);
	if ( nextWritePos	<= circular_buf.size )
	{
		System.arraycopy(buffer, 0, circular_buf.Buffer, (int)circular_buf.writePos, size);
	}
	else
	{
		int itmp=(int) (circular_buf.size-circular_buf.writePos);
		System.arraycopy(buffer,0,circular_buf.Buffer, (int)circular_buf.writePos, itmp);
		System.arraycopy(buffer,itmp,circular_buf.Buffer,0,(int)(nextWritePos-circular_buf.size));
	}
	if ( nextWritePos	>= circular_buf.size )
	{
		circular_buf.writePos	= nextWritePos - circular_buf.size;		//这个地方要把size-1,如果填满的话,用起来就要判断书写位置==读取位置
	}
	else
	{
		circular_buf.writePos	= nextWritePos;
	}
	return size;
}

/*==================

透传协议收发处理

==================*/
private int CommTransceive(byte pcb, long timeout)
{	

	// Timeouts under 1000 ms are raised to 1000 ms, so the 500 ms passed by resync and several
	// commands still waits a full second.
	if(timeout < 1000) timeout = 1000;
	
	char nRW = 0;	
	char chksum = 0;
	byte[] tmpbuf = new byte[256];
		
	// Fills the reserved header. The length byte counts every byte after the SOF, the two CRC
	// bytes included: 3 payload bytes give sndLen 7, a length byte of 8, a CRC over 6 bytes and a
	// 9-byte frame.
	hCom.sndBuf[0] = T1_SOF;
	hCom.sndBuf[1] = (byte) (hCom.sndLen.getValue() - 1 + 2);		//更新帧长度,去掉SOF后再CRC!CRC后面再补上
	hCom.sndBuf[2] = hCom.DAD.getValue();
	hCom.sndBuf[3] = pcb;
	chksum = cal_crc16_ext(hCom.sndBuf, 1, hCom.sndLen.getValue() - 1); 			//不含SOF的校验
	
	// The CRC is sent low byte first.
	PUSH_SEND_BYTE((byte)(chksum & 0x00FF));
	PUSH_SEND_BYTE((byte)(chksum >> 8 & 0x00FF));

	int readyToSnd = hCom.sndLen.getValue();
	m_syncLock.lock();
	// Send must return 0; any other result ends the exchange with -2 before anything is received.
	nRW = (char) m_if.Send(hCom.sndBuf, 0, readyToSnd);
	if(nRW != 0) {
		int iret = -2;	//输出出错
		m_syncLock.unlock();
		return iret;
	}

	long curTime = System.currentTimeMillis();//开始接收
	// Polls Receive until a CRC-valid frame is parsed (0) or the timeout passes (-5). Each batch
	// of bytes is appended to the ring buffer, and the whole unparsed region is scanned again.
	while (true) {
		if(System.currentTimeMillis() - curTime > timeout){
			int iret = -5;
			m_syncLock.unlock();
			return iret;
		}
		nRW = (char) m_if.Receive(tmpbuf, tmpbuf.length);
		if (nRW > 0) {
			cirbuf_push(hCom.cbParser, tmpbuf, nRW);	
			if (ParseIncomeData(hCom)){
				int iret = 0;
				m_syncLock.unlock();
				return iret;
			}
		}
	}
}


/*********************************************************************************
*接收循环缓冲区中数据前面可能有错误的数据，对这些冗余和错误的数据进行处理
*而剩下的数据是完整、正确的数据，在这里对数据进行检查。
*Parameters		 : h
*Return   		 : true   表示接收的数据是一个完整的数据，
*				 : false  表示接收的数据是不完整的数据
*********************************************************************************/
private boolean  ParseIncomeData(RL8000_COMM h)
{
	// Scans a copy of the ring-buffer positions, so moving the cursor does not touch readPos until
	// the outcome is known. Bytes before a SOF are dropped, and a length below 5 or a CRC mismatch
	// resumes the scan one byte further on. On a match, rcvBuf holds the frame from the SOF up to
	// the CRC, and rcvLen is set to that size.
	int implePos = -1;
	byte sof =0, frmlen = 0;
	char cksum1 = 0, cksum2 = 0;			

	CIR_BUFFER cb	= new CIR_BUFFER();
	long readPos = h.cbParser.readPos;
	long writePos = h.cbParser.writePos;

	cb.readPos = readPos;
	cb.writePos = writePos;
	cb.Buffer = h.cbParser.Buffer;
	cb.size = h.cbParser.size;
	
	
	if (readPos == writePos)
		return false;

	boolean blRet = false;

	cb.cursor = cb.readPos;

	while (cb.cursor != cb.writePos)
	{
		int bcs = (int) cb.cursor;
		sof = cb.Buffer[(int) cb.cursor];

		if (sof != T1_SOF)
		{
			CBCS_MOVE_NEXT(cb);
			continue;
		}
		CBCS_MOVE_NEXT(cb);

		// A SOF that is the last received byte is kept as the restart point for the next call.
		if (CBCS_IS_END(cb))
		{
			if( implePos ==-1)
				implePos = bcs;
			break;
		}
		//检查帧长度不能超出范围

		frmlen = (byte) (cb.Buffer[(int) cb.cursor] & (byte)0xff);
		// The length byte is converted to its unsigned value, 0..255.
		int theFrmlen = frmlen;
		if(theFrmlen < 0)
			theFrmlen = 256+theFrmlen;

		if (theFrmlen <  (T1_MINI_FRAME_SIZE - 1))
			continue;
	
		// Bytes available from the length byte up to writePos, counting across the wrap.
		int theCbcLen = CBCS_GET_LEN(cb);
		if(theCbcLen < 0)
			theCbcLen = 256 + theCbcLen;
		// Frame not yet complete: the first such SOF is kept as the restart point, and scanning
		// goes on in case a later complete frame exists.
		if(theFrmlen > theCbcLen){
			if(implePos == -1)
				implePos = bcs;
			continue;
		}
		
		h.rcvBuf[0] = sof;
		CBCS_READ(cb, h.rcvBuf, 1, theFrmlen);	
		//校验码
		cksum1 = cal_crc16_ext(h.rcvBuf, 1, theFrmlen - 2);
		//收到的校验码
		cksum2 = (char) ((h.rcvBuf[theFrmlen + 1 - 2]  & 0x00FF) | ( (h.rcvBuf[theFrmlen + 1 - 1] << 8) & 0xFF00));
		// The received CRC is read little-endian, matching how CommTransceive sends it, and covers
		// the length byte through the payload.
		if (cksum1 != cksum2) continue;

		h.rcvLen.setValue((char) (theFrmlen + 1 - 2));
		blRet = true;			

		//修改循环缓冲区,去除原有的帧及校验和
		
		int newPos = (int) (cb.cursor + theFrmlen);			
		// After a match, readPos becomes the wrapped end of the frame when the frame crosses the
		// buffer end, and otherwise writePos, which also discards anything received after the
		// frame.
		if (newPos >= cb.size)
			h.cbParser.readPos = newPos - cb.size;
		else
			h.cbParser.readPos = h.cbParser.writePos;
		
			return blRet;
	}
	// No frame found: with no partial frame every scanned byte is dropped; otherwise parsing
	// restarts at the first incomplete SOF.
	if (implePos == -1) 
		h.cbParser.readPos = cb.writePos;		//清理了无效字节
	else
		h.cbParser.readPos = implePos;

	return blRet;
	
	
}

/**
 * Copies up to bytesToRead bytes from cursor, wrapping and stopping at writePos. It then restores
 * cursor, so the caller's scan position is unchanged, and returns the number of bytes copied.
 */
private int CBCS_READ(CIR_BUFFER pcb, byte[] pMEM, int offset, int bytesToRead)
{
	int i = 0;
	int bc = (int) pcb.cursor;
	while(bytesToRead > 0 && pcb.cursor != pcb.writePos){
		pMEM[offset + i] = pcb.Buffer[(int) pcb.cursor];
		i++;
		bytesToRead--;
		CBCS_MOVE_NEXT(pcb);
	}
	pcb.cursor = bc;
	return i;
}

/**
 * Bytes from cursor up to writePos; with size 256, cursor 250 and writePos 4 it returns 10.
 */
private int CBCS_GET_LEN(CIR_BUFFER pcb)
{
	int left = 0;
	if(pcb.cursor <= pcb.writePos){
		left = (int) (pcb.writePos - pcb.cursor);
	}else{
		left = (int) (pcb.size - pcb.cursor + pcb.writePos);
	}
	return left;
}

private void CBCS_MOVE_NEXT(CIR_BUFFER pcb)
{
	pcb.cursor++;
	if(pcb.cursor >= pcb.size)
		pcb.cursor = 0;
}
private boolean CBCS_IS_END(CIR_BUFFER pcb)
{
	if(pcb.cursor == pcb.writePos)
		return true;
	return false;
}

private void  INIT_RCV_POP(RL8000_COMM h)
{
	// Popping starts at rcvBuf index 0. rcvPopLeft becomes the same UINT16 object as rcvLen, so
	// later pops also lower rcvLen.
	h.rcvPopLeft = h.rcvLen;
	h.rcvPopIdx.setValue((char) 0);
}

private int SIZEOF_FRAMEHEADER()
{
	// Also the offset at which the payload starts in both sndBuf and rcvBuf.
	return 4;			//sof,len,rid,pcb, sof在之前检查
}

private boolean T1_S_IS_RESPONSE(byte pcb)
{
	return ((pcb & T1_S_RESPONSE) != 0);
}

//取pcb的低4位
private byte T1_S_TYPE(byte pcb)
{
	return (byte) (pcb&0xf);
}

private int SBlock_Resync(RL8000_COMM h)
{
 	int iret = 0;
 	frameHeader pHdr = new frameHeader();

 	// INIT_SEND must run before OFFSET_HEADER because it zeroes sndLen. With no payload the frame
 	// has length byte 5 and is 6 bytes long, the minimum frame size.
 	INIT_SEND();
	OFFSET_HEADER();
	byte pcb = T1_S_BLOCK;
 	pcb = T1_S_SET_CMD(pcb, T1_S_RESYNC);	//发送一轮同步包

	h.rcvLen.setValue((char) 0);
	iret = CommTransceive(pcb, 500);
	if(iret != 0) {
		return iret;
	}
	
	INIT_RCV_POP(h);					//检查接收缓存的合法性

	if(h.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER()) {
		iret = -12; //无效的命令响应
		return iret;
	}
	
	byte[] byDes = GET_POP_CUR(h, 4);
	pHdr.sof = byDes[0];
	pHdr.len = byDes[1];
	pHdr.rid = byDes[2];
	pHdr.pcb = byDes[3];
	
	//判断是否是resync的返回帧
	if(!T1_S_IS_RESPONSE(pHdr.pcb)) {
		iret = -3; // 析解错误
		return iret;
	}
	
	if(T1_S_TYPE(pHdr.pcb) != T1_S_RESYNC){	
		iret = -3; //析解错误
		return iret;
	}
	
	h.NR.setValue((byte) 0);
	h.NS.setValue((byte) 0);
	iret = 0;
	return iret;
}

private void T1_I_INC_SN(UINT8 sn)
{
	 // Sequence numbers are one bit, so incrementing toggles between 0 and 1.
	 byte b = (byte) (sn.getValue() ^ 1);
	 sn.setValue(b);
}

private boolean T1_IS_I_BLOCK(byte pcb)
{
	return (pcb & 0x80) == 0;
}


private boolean T1_IS_S_BLOCK(byte pcb)
{
	return (pcb & (byte) 0xC0) == T1_S_BLOCK;
}

private byte  T1_I_GET_NS(byte pcb) {
	// Masks bit 6 before shifting, so the result is 0 or 1 whatever the sign of pcb.
	return (byte) ((pcb & T1_I_NS) >> 6);
}

private int RCV_POP_PTR(RL8000_COMM h,byte[] buf,char nPop)
{
	// Consumes up to nPop bytes from the pop position, copying them into buf unless buf is null,
	// and returns how many were consumed.
	if(nPop > h.rcvPopLeft.getValue())
	{
	  nPop = h.rcvPopLeft.getValue();
	}
	
	if(buf != null) 
		System.arraycopy(h.rcvBuf, h.rcvPopIdx.getValue(), buf, 0, nPop);
	
	h.rcvPopIdx.setValue((char) (h.rcvPopIdx.getValue() + nPop));
	h.rcvPopLeft.setValue((char) (h.rcvPopLeft.getValue() - nPop));
	
	return nPop;
}

private static byte[] GET_POP_CUR(RL8000_COMM h,int LenToGet)
{
	// Returns a copy of up to LenToGet bytes at the pop position without consuming them; callers
	// pop separately.
	int byLen = LenToGet; 
	if(h.rcvPopLeft.getValue() < byLen) 
		byLen = (int)h.rcvPopLeft.getValue();
	
	byte[] mDest = new byte[byLen];
    int idx = h.rcvPopIdx.getValue();
    for(int i = 0; i < mDest.length; i++){
    	mDest[i] = h.rcvBuf[idx + i];
    }
    
	return mDest;
}

private static int SIZEOF_IBLOCKRESPHEADER()
{
	return 3;  //命令+STA,STA是WORD类型
}


private int IBlock_Transceive(byte cmd, long timeout) 
{
 	int iret = 0;
 	
 	byte pcb = 0;
 	frameHeader pHdr = new frameHeader();	
 	IBlockRespHeader pIBRespHdr = new IBlockRespHeader();
 	pcb = 0;
	pcb = T1_I_SET_NS(pcb, hCom.NS.getValue());		//设置NS
	hCom.rcvLen.setValue((char) 0);
	
	iret = CommTransceive(pcb, timeout);

	if(iret == -35) {
		T1_I_INC_SN(hCom.NS);
		return iret;
	}else if(iret != 0) {
		return iret;
	}
	T1_I_INC_SN(hCom.NS);

	INIT_RCV_POP(hCom);

	if(hCom.rcvPopLeft.getValue() < SIZEOF_FRAMEHEADER()) {
		iret = -12;
		return iret;
	}
	
	byte[] byDes = GET_POP_CUR(hCom, 4);
	pHdr.sof = byDes[0];
	pHdr.len = byDes[1];
	pHdr.rid = byDes[2];
	pHdr.pcb = byDes[3];
	
	if(!T1_IS_I_BLOCK(pHdr.pcb)) {
		if(T1_IS_S_BLOCK(pHdr.pcb)) {
			iret = -3;
			return iret;
		}else if(T1_IS_R_BLOCK(pHdr.pcb)) {
			iret = -3;
			return iret;
		}else {
			iret = -3;
			return iret;
		}
	}

	// NR toggles only after a reply that carries the expected sequence bit.
	if(hCom.NR.getValue() != T1_I_GET_NS(pHdr.pcb)){
		iret = -1;
		return iret;
	}
	hCom.NR.setValue((byte) (hCom.NR.getValue() ^ 1));

	RCV_POP_PTR(hCom, null, (char) SIZEOF_FRAMEHEADER());

	if(hCom.rcvPopLeft.getValue() < SIZEOF_IBLOCKRESPHEADER()) {
		iret = -12;
		return iret;
	}

	
	byDes = GET_POP_CUR(hCom, SIZEOF_IBLOCKRESPHEADER());
	pIBRespHdr.cmd = byDes[0];
	// The status is little-endian: bytes 0x32,0x00 give 50.
	pIBRespHdr.sta = (char) ((byDes[1] & 0x00FF) | ((byDes[2] << 8) & 0xFF00));
	
	if(pIBRespHdr.cmd != cmd) {
		iret = -3;
		return iret;
	}

	if(pIBRespHdr.sta != 0){
		SetLastReaderErrCode(pIBRespHdr.sta);
		iret = -17;
		return iret;
	}
	RCV_POP_PTR(null, SIZEOF_IBLOCKRESPHEADER());
	iret = 0;
	return iret;
}

@Override
void SetLastReaderErrCode(int error){
	// Stores the reader status for callers; ISO15693TransparentTransceive checks it for 50.
	m_LastReaderErrCode = error;
}

private void PUSH_SEND_PTR(byte[] buf, int nSize)
{
	// Appends nSize bytes of buf after the current send length; called after OFFSET_HEADER, so the
	// payload lands at index 4.
	System.arraycopy(buf, 0, hCom.sndBuf, hCom.sndLen.getValue(), nSize);
	hCom.sndLen.setValue((char) (hCom.sndLen.getValue() + nSize));
}


public int transceive(byte reqCmd, BufferPack snd,
				BufferPack recv, long timeout)
{
	// Public entry for one command. A payload that would not fit sndBuf with its header and CRC
	// returns -3, so at most 250 bytes. The payload is framed and exchanged, and the reply data
	// after the command echo and status is appended to recv, which is not flushed here. A 2-byte
	// payload becomes an 8-byte frame.
	int iret = 0;
	if(snd.getBufferLen() + SIZEOF_FRAMEHEADER() + 2 > hCom.sndBuf.length) {
		return -3;
	}
	INIT_SEND();
	OFFSET_HEADER();
	PUSH_SEND_PTR(snd.GetBuffer(), snd.getBufferLen());
	iret = IBlock_Transceive(reqCmd, timeout);
	if(iret != 0) {
		return iret;
	}
	int recvLen = (int)hCom.rcvPopLeft.getValue();
	if (recvLen > 0) {
		byte[] dataRecv = GET_POP_CUR(hCom, recvLen);
		recv.WriteData(dataRecv, 0, dataRecv.length);		
	}
	return iret;
}


private int RCV_POP_PTR(byte[] buf, int nPop)
{
	// Same as the overload that takes a context, always working on hCom.
	if(nPop > (int)hCom.rcvPopLeft.getValue())
	{
		nPop = (int) hCom.rcvPopLeft.getValue();
	}

	if(buf != null)
	{
		System.arraycopy(hCom.rcvBuf, (int)hCom.rcvPopIdx.getValue(), buf, 0, nPop);
	}
	
	hCom.rcvPopIdx.setValue((char) (hCom.rcvPopIdx.getValue() + nPop));
	hCom.rcvPopLeft.setValue((char) (hCom.rcvPopLeft.getValue() - nPop));
	return nPop;
}


private static boolean T1_IS_R_BLOCK(byte pcb)
{
	return ((pcb & 0x80) == 0x80);
}


private static byte  T1_I_SET_NS(byte pcb, byte ns){
	// With ns 0 the mask is 0 and the AND changes nothing, so bit 6 keeps its value from pcb; with
	// ns 1 bit 6 is set. IBlock_Transceive passes pcb 0, giving 0x00 or 0x40.
	pcb = (ns == 0 ? (byte)(pcb & (byte) ~(ns << 6 & T1_I_NS)) : (byte) (pcb | (byte) (ns << 6 & T1_I_NS)));
	return pcb;
}


/*********************************************************************************
 *Introduction		 : Open RF transmitter of the given antenna.
 *Parameters		 : mAntId:天线ID, 只有天线1有效
 *Return   		 : 执行结果
 *********************************************************************************/
@Override
public int OpenRFTransmitter(byte mAntId) {
	// Only antenna 1 is handled; any other id returns 0 without contacting the reader.
	if(mAntId == 1){
		return OpenRFTransmitter();
	}else{
		//不存在的天线
		return 0;
	}
}


/*********************************************************************************
 *Introduction		: Open RF antenna transmitter.
 *Return   			: 执行结果
*********************************************************************************/
@Override
public int OpenRFTransmitter()
{
	// CMD_RFCONTROL with argument 1 switches the RF field on; CloseRFTransmitter sends 0 to switch
	// it off.
	int iret = 0;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();
	
	snd_packet.WriteData(CMD_RFCONTROL);
	snd_packet.WriteData((byte)1); //open RF
	iret = transceive(CMD_RFCONTROL, snd_packet,recv_packet, 1000);
	m_syncLock.unlock();
	
	return iret;
}

/*********************************************************************************
 *Introduction		 : Close RF antenna transmitter.
 *Return   			 : 执行结果
 *********************************************************************************/
@Override
public int CloseRFTransmitter()  
{
	int iret = 0;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();

	snd_packet.WriteData(CMD_RFCONTROL);
	snd_packet.WriteData((byte)0);	//close RF
	iret = transceive(CMD_RFCONTROL, snd_packet,recv_packet, 1000);
	m_syncLock.unlock();
	
	return iret;
}

@Override
public int SetAcessAntenna(int AntennaID){
	// Antenna selection has no effect here and always returns 0.
	return 0;
}

public int  CmdISO14443AConnect(L0_PICC picc, SpecConnPrmsISO114443a pConnParams, TagOperateHandle hOut)
{
	// Asks the reader to connect to an ISO14443A tag by layer hard id, tag hard id and UID. The
	// one-byte connection id in the reply goes into a new RL8600ISO14443aPiccConnHandle along with
	// a copy of the UID; later exchanges address the tag by that m_conn_id. hOut receives the
	// handle even when Create returns null.
	int iret = -1;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();
	
	byte hTagConn =0;
	L0_APL apl = (L0_APL)picc.m_apl;
					
	snd_packet.WriteData(CMD_TAG_CONNECT);
	// A 0 byte comes before the hard ids, the same layout access_transceive writes when connId is
	// 0.
	snd_packet.WriteData((byte) 0x00);

	snd_packet.WriteData((byte) apl.GetHardId());
	snd_packet.WriteData((byte) picc.GetHardId());
	
	snd_packet.WriteData(pConnParams.m_UIDLen);
	snd_packet.WriteData(pConnParams.m_UID, 0, pConnParams.m_UIDLen);
	
	iret = transceive(CMD_TAG_CONNECT, snd_packet, recv_packet, 500);

	if(iret != 0){
		m_syncLock.unlock();
		return iret;
	}
	
	if(recv_packet.GetReadtableBuffer().length < 1) {
		iret = -12;
		m_syncLock.unlock();
		return iret;
	}

	hTagConn = recv_packet.ReadData();

	//创建采用输入参数创建的连接句柄
	RL8600ISO14443aPiccConnHandle  hTag = RL8600ISO14443aPiccConnHandle.Create();
	if(hTag != null){
		hTag.m_picc     =  picc;
		hTag.m_conn_id  =  hTagConn;
		hTag.m_uidlen   =  pConnParams.m_UIDLen;
		System.arraycopy(pConnParams.m_UID, 0, hTag.m_uid, 0, pConnParams.m_UIDLen);
	}
	
	hOut.setTagHandle(hTag);
	iret = 0;
	m_syncLock.unlock();
	return iret;
}

public int  CmdTagDisconnect(byte connID)
{
		// Releases the reader-side connection id; only the transceive result matters, and any
		// reply data is ignored.
		int iret = -1;
		m_syncLock.lock();
		snd_packet.flush();
		recv_packet.flush();

		snd_packet.WriteData(CMD_TAG_DISCONNECT);
		snd_packet.WriteData(connID);
		iret = transceive(CMD_TAG_DISCONNECT, snd_packet, recv_packet, 500);
		if(iret != 0)
		{
			m_syncLock.unlock();
			return iret;
		}
		m_syncLock.unlock();
		return 0;
}

@Override
public int PICC_Transceive(L0_PICC_HANDLE hPICC, SpecTagTransc tagTransc)
{
	// Validates the handle like PICC_Access (-3, -7, -1) and also requires the tag type to have a
	// layer. It then runs that layer's Transceive while holding m_syncLock.
	int iret = -1;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();
	if(hPICC == null) {
		iret =  -3;
		m_syncLock.unlock();
		return 	iret;
	}
	if( !m_ConnPICCs.Find(hPICC) )
	{
		iret = -7; // 没有找要连接的卡片或者标签
		m_syncLock.unlock();
		return iret;
	} 
	if(hPICC.m_picc == null) {
		iret = -1;
		m_syncLock.unlock();
		return iret;
	}
	L0_APL pAPL = (L0_APL)((L0_PICC)hPICC.m_picc).m_apl;
	if(pAPL == null){
		iret = -1;
		m_syncLock.unlock();
		return iret;
	}
	iret = pAPL.Transceive(hPICC, tagTransc);

	m_syncLock.unlock();
	return iret;
}

@Override
public  int  SelectAuthKey(byte keyType){
	m_AuthKeySelect = keyType;
	return 0;
}

@Override
public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask)
{
	// Sends the command, the block address, the mask as a char and exactly 14 data bytes. nSize
	// above 14 is cut to 14, and a smaller nSize leaves the remaining bytes 0. cfgdata must hold
	// at least nSize bytes.
	byte[] cfgblock = new byte[CFGBLK_SIZE];
	m_syncLock.lock();
			
	snd_packet.flush();
	recv_packet.flush();

	if(nSize > CFGBLK_SIZE) nSize = CFGBLK_SIZE;

	for(int i = 0; i < nSize; i++)
	 cfgblock[i] = cfgdata[i];

	// Only the low six bits address the block, so cfgno 66 becomes block 2.
	byte  cfgAddr = (byte) (cfgno & 0x003F);

	snd_packet.WriteData(CMD_WRITECFGBLK);
	snd_packet.WriteData(cfgAddr);

	snd_packet.WriteData((char) mask);

	snd_packet.WriteData(cfgblock,0,CFGBLK_SIZE);
	int iret = transceive(CMD_WRITECFGBLK, snd_packet, recv_packet, 1000);
	if(iret != 0) {
		m_syncLock.unlock();
		return iret;
	}
	
	iret = 0;
	m_syncLock.unlock();
	return iret;

}

@Override
public int SaveConfigBlock(int cfgno) {
	// Reuses CMD_WRITECFGBLK with bit 7 of the address set, a zero mask and 14 zero bytes; block 2
	// is sent as 0x82.
	byte[] cfgblock = new byte[CFGBLK_SIZE];	
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();	


	byte   cfgAddr = (byte) (cfgno & 0x003F);

	cfgAddr |= 0x0080;

	snd_packet.WriteData(CMD_WRITECFGBLK);
	snd_packet.WriteData(cfgAddr);

	snd_packet.WriteData((char)0);

	snd_packet.WriteData(cfgblock,0,CFGBLK_SIZE);
	int iret = transceive(CMD_WRITECFGBLK, snd_packet, recv_packet, 1000);

	if(iret != 0) {
		m_syncLock.unlock();
		return iret;
	}

	iret = 0;
	m_syncLock.unlock();
	return iret;
}

@Override
public int ReadCfgBlock(int cfgNo, byte[] cfgdata){
	// Requests one block at the masked address. The reply begins with a block count, and count
	// times 14 bytes must follow (-12 otherwise). At most cfgdata.length bytes are copied, so a
	// 16-byte buffer receives the 14 bytes of one block.
	m_syncLock.lock();
	
	snd_packet.flush();

	recv_packet.flush();

	byte    cfgAddr = (byte) (cfgNo & 0x003F);

	snd_packet.WriteData(CMD_READCFGBLK);

	snd_packet.WriteData(cfgAddr);

	snd_packet.WriteData((byte) 1);

	int iret = transceive(CMD_READCFGBLK, snd_packet, recv_packet, 1000);
	if(iret != 0) {
		m_syncLock.unlock();
		return iret;
	}
	
	if(recv_packet.readable_length() < 1) {
		iret = -12;
		m_syncLock.unlock();
		return iret;
	}

	byte numCfgRead = recv_packet.ReadData();

	if(recv_packet.readable_length() < (numCfgRead * CFGBLK_SIZE))
	{
		iret = -12;
		m_syncLock.unlock();
		return iret;
	}

	int nCopy = numCfgRead * CFGBLK_SIZE;	//最大包容性copy，现阶段host转接包支持结构化，意义不是很大

	if(nCopy > cfgdata.length)
	 nCopy = cfgdata.length;
	

	recv_packet.ReadData(cfgdata,nCopy);

	iret = 0;

	m_syncLock.unlock();
	return iret;
}

/*********************************************************************************
*Introduction		 : Set GPIO Command
*Parameters		 : outRecords 输出信号
*********************************************************************************/
@Override
public int SetOutput(SpecOutputSet outRecords)
{
	// Encodes each output record as the output number, a mode/frequency byte and an active time in
	// hundreds of outputActive, then sends CMD_SETGPIO with the record count. The mode sits in the
	// low two bits and the frequency in bits 2..7, so mode 3 with frequency 5 gives 0x17. A null
	// set returns -3; an unknown mode, a mode-3 frequency above 63 or an empty list returns -24.
	byte outputCtrlCnt=0;
	BufferPack outputsdata= new BufferPack(256);

	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();

	if(outRecords == null) 
	{	
		m_syncLock.unlock();
		return -3;
	}

	SpecOutputRecord p = outRecords.m_outputSet;
	outputCtrlCnt = 0;

	while(p != null)
	{
	   	outputsdata.WriteData(p.outputNum);

	   	byte modeAndFreq;

	   	if(p.outputMode == 0)//fix
	   		modeAndFreq = 0x00;
	   	else if(p.outputMode == 1)//high
	   		modeAndFreq = 0x01;
	   	else if(p.outputMode == 2)//low
	   		modeAndFreq = 0x02;
	   	else if(p.outputMode == 3)//glintter
	   		modeAndFreq = 0x03;
	   	else
	   	{
	   		m_syncLock.unlock();
	   		return -24;	//错误的命令参数配置
	   	}
	   	if(p.outputMode == 3 && p.outputFrequency > 63)
	   	{
	   		m_syncLock.unlock();
	   		return -24;
	   	}

	    // Outside mode 3 the frequency is not range-checked, and bits that shift past bit 7 are
	    // lost: frequency 64 encodes as 0.
	    byte freq = (byte) p.outputFrequency;
	    freq = (byte) (freq << 2 & 0x00FC);
	    modeAndFreq |= freq;

	  	outputsdata.WriteData(modeAndFreq);

		// Integer division: outputActive 1500 is sent as 15, and values under 100 as 0.
		outputsdata.WriteData((char)(p.outputActive / 100));

		p = (SpecOutputRecord)p.m_next;
		outputCtrlCnt++;
   }

   if(outputCtrlCnt == 0)
   {	
	   m_syncLock.unlock();
	   return -24;	// 错误的命令参数配置
   }

   snd_packet.WriteData(CMD_SETGPIO);
   snd_packet.WriteData(outputCtrlCnt);
   snd_packet.WriteData(outputsdata);

   int iret = transceive(CMD_SETGPIO,snd_packet,recv_packet, 200);

   m_syncLock.unlock();
   return iret;
}

/**
 *@Description 该方法调用时,会读出rl8000的配置块2并根据入参设置空闲关闭射频模块的标识,然后再将该配置块写入
 *@param enable true:空闲关闭 false:空闲不关闭
 *@return 执行结果
 */
@Override
public int IdleTimeCloseRF(boolean enable){
	// Read-modify-write of configuration block 2: the first byte becomes 1 or 0, is written with
	// mask 0x01, and the block is then saved. The 16-byte buffer receives 14 bytes, and only 14 of
	// its 16 are sent back.
	byte[] cfgdata = new byte[16];
	int iret = ReadCfgBlock(2, cfgdata);
	if(iret != 0){
		return iret;
	}
	
	if(enable){
		cfgdata[0] = 1;
	}else{
		cfgdata[0] = 0;
	}
	iret = WriteConfigBlock(2, cfgdata, 16, 0x01);//写入一个配置块
	if(iret != 0){
		return iret;
	}
	iret = SaveConfigBlock(2);
	if(iret != 0){
		return iret;
	}
	return iret;
}

/*********************************************************************************
*Introduction 		+ Transparent Transceive Command
*Parameters			+mode        	:收发的模式
                  :            	:1 只发送  2 只接收  3 收发并进
                  :isTxCRC     	:是否需要加CRC校验
                  :isRxCRC     	:是否需要检查接收数据有CRC校验
                  :reqdata     	:发送的数据
                  :reqlen       :发送数据的长度
                  :nBytestTagWillRet:标签将返回的字节数
                  :pRxBuff      	:接收的数据
                  :nSize       	:接收的数据长度
                  :time        	:操作等待的时间
				:- 收发数据成功返回 0 > 失败返回错误码
*********************************************************************************/
@Override
public int ISO15693TransparentTransceive(byte mode,
		byte isTxCRC, byte isRxCRC, byte[] reqdata, long reqlen,
		long nBytestTagWillRet, byte[] pRxBuff, long[] nSize, long time)
{
	// Sends a raw ISO15693 exchange. The mode byte is built from the low four bits of mode, plus
	// bit 6 when isTxCRC is non-zero. The 16-bit time field is included only for modes 1 and 2,
	// and the expected reply count and reqlen are each sent as one byte.
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();

	// Mode 3 with isTxCRC set gives 0x43.
	byte modeCfg = (byte) (mode & 0x0F);

	if(isTxCRC != 0) modeCfg |= ( (byte) (1 << 6) );

	snd_packet.WriteData(CMD_ISO15693_TRANSC);
	snd_packet.WriteData(modeCfg);
	snd_packet.WriteData((byte)nBytestTagWillRet);
	if( (mode == 1) || (mode == 2) )
		snd_packet.WriteData((char)time);
	snd_packet.WriteData((byte)reqlen);
	snd_packet.WriteData(reqdata,0, (int)reqlen);

	int iret = transceive(CMD_ISO15693_TRANSC,snd_packet,recv_packet, 1000);
	
	// Reader error 50 is not treated as a failure: parsing goes on, and the call ends with -36 if
	// the rest of the reply is well formed.
	if(iret != 0)
	{
		if(m_LastReaderErrCode != 50)//只读Not return tag data的情况。
		{
			m_syncLock.unlock();
			return iret;
		}
		else
			iret = -36;//读取超时
	}

	if(recv_packet.readable_length() < 1)
	{
		iret = -12;//返回数据不完整
		m_syncLock.unlock();
		return iret;
	}

	// A non-zero result byte from the reader means the tag exchange failed, giving -38.
	byte resErr = recv_packet.ReadData();
	
	if(resErr != 0){
		iret = -38;//表示读取失败
		m_syncLock.unlock();
		return iret;
	}

	if(recv_packet.readable_length() < 1)
	{
		iret = -12;//返回数据不完整
		m_syncLock.unlock();
		return iret;
	}

	byte resp_len = recv_packet.ReadData();
	// The response length byte is taken as unsigned, 0..255.
	int  len = (resp_len<0) ? 256 + resp_len: resp_len;

	if(recv_packet.readable_length() < len)
	{
		iret= -12;//返回数据不完整
		m_syncLock.unlock();
		return iret;
	}
		
	// Copies at most nSize[0] bytes and writes the copied count back: a 10-byte response with
	// nSize 8 copies 8, and the rest stays unread.
	int ncopy = len;
	if(len > nSize[0])
		ncopy = (int)nSize[0];

	recv_packet.ReadData(pRxBuff, ncopy);
	
	nSize[0]= ncopy;
	
	iret = (iret == -36)?(iret):(0);
	m_syncLock.unlock();
	return iret;
}
public int access_transceive(L0_PICC_HANDLE h,byte connId, 
		BufferPack connParam, 
		long accessCode,
		BufferPack accessParam,
        BufferPack result,	
		long timeout)
{
	// Builds a CMD_TAG_ACCESS request for an access code of the handle's tag type and parses the
	// access reply, which transceive appends straight into result. It takes no lock and flushes
	// only snd_packet.
	int iret = -1;
	snd_packet.flush();

	L0_PICC   picc = (L0_PICC)h.m_picc;
	L0_APL    apl = (L0_APL)picc.m_apl;

	if(accessParam.getBufferLen() > 65535)
	{
		iret =  -3; //输入的参数有问题
		return iret;
	}

	snd_packet.WriteData(CMD_TAG_ACCESS);
			
	snd_packet.WriteData(connId);
	// connId 0 addresses the tag inline by layer and tag hard ids, plus connection parameters with
	// a one-byte length prefix, as CmdISO14443AConnect does.
	if(connId == 0)
	{
		snd_packet.WriteData((byte) 0x00);
		snd_packet.WriteData((byte) apl.GetHardId());
		snd_packet.WriteData((byte) picc.GetHardId());

		snd_packet.WriteData((byte)connParam.getBufferLen());
		snd_packet.WriteData(connParam);
	}

	// The access length counts the two-byte access code plus the parameters. Below 255 it takes
	// one byte; otherwise it is 0xFF followed by a 16-bit length. 10 parameter bytes give 12, 300
	// give 0xFF then 302, and 253 already use the long form.
	if(accessParam.getBufferLen() + 2 < 255)	//注意，这里头直接认为了是指令及数据,长度2字节，从命令字开始算
		snd_packet.WriteData((byte)((accessParam.getBufferLen() + 2)&0x00FF));

	else{	
		snd_packet.WriteData((byte) 0xFF);
		snd_packet.WriteData((char) ((accessParam.getBufferLen() + 2)&0xFFFF));
	}
	snd_packet.WriteData((char) accessCode);
	snd_packet.WriteData(accessParam);

	iret = transceive(CMD_TAG_ACCESS, snd_packet, result, timeout);

	if(iret   != 0)  return iret;
	if(result.readable_length() < 1) {
		iret =  -12;//返回的数据不完整
		return iret;
	}
	
	UINT16   acclen =new UINT16((char) 0);
	byte len1 = result.ReadData();
	acclen.setValue((char) (len1 &0X00FF));
	
	// In the reply, 0xFF likewise signals that a 16-bit length follows.
	if(acclen.getValue() == 0xFF)
	{
		//读出真正的数据长度
		if(result.readable_length() < 2)
		{
			iret = -12;
			return iret;
		}
		result.ReadData(acclen);
	}

	if(result.GetReadtableBuffer().length < acclen.getValue())
	{
		iret = -12;
		return iret;
	}
	// The reply content must hold at least the 16-bit access code and a flag byte; those 3 bytes
	// are subtracted, leaving the data length.
	if(acclen.getValue() < 3)
	{
		iret = -12;	
		return iret;
	}

	UINT16       respAccCode = new UINT16((char) 0);
	result.ReadData(respAccCode);

	byte accFlag = result.ReadData();

	acclen.setValue((char) (acclen.getValue() - 3));   //最后的数据包content长度
	if(respAccCode.getValue() != accessCode)
	{
		iret = -12;
		return iret;
	}

	// Flag 0 means the reader reports failure: exactly two status bytes must follow; they are
	// stored as the last reader error, and -17 is returned. Any other flag returns 0 with the
	// remaining data left unread in result.
	if(accFlag == 0)
	{
		if(acclen.getValue() != 2)
		{
			iret = -12;
			return iret;
		}

		UINT16   status = new UINT16((char) 0);
		result.ReadData(status);
		
		iret = -17;
		SetLastReaderErrCode(status.getValue());
		return iret;
	} 

	iret = 0;
	return iret;
}

int CmdGetRandomNum(byte[] ran)
{
	// Uses its own packets, so the contents of snd_packet and recv_packet are left alone. Needs at
	// least 9 reply bytes, skips the first and copies the next 8 into ran.
	BufferPack sndpck = new BufferPack(100);
	BufferPack revpck = new BufferPack(100);
	//获取随机数
	sndpck.WriteData(CMD_GET_RANDOM);
	int iret = transceive(CMD_GET_RANDOM, sndpck, revpck, 3000);
	if(iret  != 0) return iret;
	//判断指令的正确性
	if(revpck.readable_length() < 9)
	{
		return -12;//返回数据有问题
	}

	revpck.ReadData();//state

	revpck.ReadData(ran, 8);//随机数
	return iret;
}



public int ISO14443P4_PICC_Encrypt_Transceive(L0_PICC_HANDLE h,BufferPack m_reqData, BufferPack m_respData)
{
	// Wraps an ISO14443-4 request in an encrypted exchange. A reader random number is run through
	// the native cipher with the fixed 16-byte key, and its first 8 bytes plus LOAD_CRYPTO_KEY
	// form the session key. The request is encrypted in 8-byte blocks and sent with its plain
	// length as an EBV. The reply length is read as an EBV, the padded reply is deciphered block
	// by block with the session key, and rcvLen bytes go to m_respData. ivect starts at zero and
	// the same array serves every block.
	byte[]  m_random = new byte[8];
	byte[]  ivect = new byte[8];
	MifareDESFireKey DESFKey = new MifareDESFireKey();
	MifareDESFireKey DESFKey2 = new MifareDESFireKey();
	byte[] src_data = new byte[255];
	byte[] enc_data = new byte[255];  //接收缓冲区是255
	
	
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();
	
	CTypeEBV ebv = new CTypeEBV();

	// The request plus up to seven padding bytes must fit the 255-byte work buffers.
	if(m_reqData.GetReadtableBuffer().length + 7 > 255)
	{
		m_syncLock.unlock();
		return -3;
	}

	//设置并加密密钥
	{
		byte[] t_byt = DESFKey.ToBytes();
		NdkSupport.mifare_desfire_3des_key_new(t_byt, TriDES_CRYPTO_KEY_1, (byte)0);
		DESFKey.FromByteToClass(t_byt);
	}

	//获取随机数
	int iret = CmdGetRandomNum(m_random);
	if(iret != 0)
	{
		m_syncLock.unlock();
		return iret;
	}

	//将随机数加密
	Arrays.fill(ivect, (byte) 0);
	{
		byte[] t_byt = DESFKey.ToBytes();
		NdkSupport.mifare_cypher_single_block(t_byt, m_random, ivect, (byte)1, (byte)1, 8);
		DESFKey.FromByteToClass(t_byt);
	}
	

	// Session key layout: bytes 0..7 from the transformed random number, bytes 8..15 from
	// LOAD_CRYPTO_KEY.
	byte[] desKey = new byte[16];
	System.arraycopy(m_random,0,desKey,0,8);
	System.arraycopy(LOAD_CRYPTO_KEY, 0, desKey, 8, 8);
	DESFKey2.ZeroMemory();
	{
		byte[] t_byt = DESFKey2.ToBytes();
		NdkSupport.mifare_desfire_3des_key_new(t_byt, desKey, (byte)0);
		DESFKey2.FromByteToClass(t_byt);
	}

	RL8600ISO14443aPiccConnHandle  hTagConn = (RL8600ISO14443aPiccConnHandle)h;
	   
	snd_packet.WriteData(APDU_CMD_ISO14443P4_TRANSC_ENCRYPT);			
	snd_packet.WriteData(hTagConn.m_conn_id);
			
	ebv.FromDWord(m_reqData.GetReadtableBuffer().length);
	snd_packet.WriteData(ebv.m_value,0,(int)ebv.m_len);

	//得到它长度为8的倍数, 之前会给dest_p多加几个字节
	int m_leave = (m_reqData.GetReadtableBuffer().length + 7) / 8 * 8;
 	// The request is zero-padded to a multiple of 8: a 13-byte request is sent as 16 encrypted
 	// bytes.
 	for(int i = 0; i < m_leave; i++) {
 		src_data[i] = 0;
 		enc_data[i] = 0;
    }
	System.arraycopy(m_reqData.GetReadtableBuffer(), 0, src_data, 0, m_reqData.GetReadtableBuffer().length);
	
	int idx = 0;
	int iEncrypted = 0;
	int ncopy = 0;
    // Each pass handles one 8-byte block. The key object is refreshed from the bytes after every
    // native call, so the next block starts from whatever the routine left in them.
    while( (m_leave > 0) )
	{
		ncopy = m_leave;
		if(ncopy > 8) 
			ncopy = 8;
		byte[] data = new byte[ncopy];
		System.arraycopy(src_data, idx, data, 0, ncopy);
		byte[] t_byt = DESFKey2.ToBytes();
		NdkSupport.mifare_cypher_single_block(t_byt, data, ivect, (byte)0, (byte)0, 8);
		System.arraycopy(data, 0, enc_data, idx, ncopy);
		DESFKey2.FromByteToClass(t_byt);
		idx		+= ncopy;
		m_leave		-= ncopy;
		iEncrypted	+= 8;
	}

	snd_packet.WriteData(enc_data, 0, iEncrypted);


	iret = transceive(APDU_CMD_ISO14443P4_TRANSC_ENCRYPT, snd_packet,recv_packet, 5000);
	if(iret != 0){
		m_syncLock.unlock();
		return iret;
	}
	
	if(CTypeEBV.ParseDWordEBV(recv_packet, ebv) == false)
	{
		iret = -12;	// 错误的系统返回: 加密响应包错误
		m_syncLock.unlock();
		return iret;
	}

	long rcvLen = ebv.ToDWord();
	
	// The reply is rcvLen rounded up to a multiple of 8; anything over 255 bytes is rejected with
	// -12.
	m_leave = (int)((rcvLen + 7)/8 * 8);
	if(m_leave > 255) 
	{
		iret = -12;
		m_syncLock.unlock();
		return iret;
	}

 	for(int i = 0; i < m_leave; i++) {
 		src_data[i] = 0;
 		enc_data[i] = 0;
    }
	if(	recv_packet.readable_length() < m_leave)
	{
		iret = -12;	// 错误的系统返回: 加密响应包错误
		m_syncLock.unlock();
		return iret;
	}

	recv_packet.ReadData(src_data,m_leave);

	idx = 0;
	ncopy = 0;
	iEncrypted = 0;
	while( (m_leave > 0) )
	{
		ncopy = m_leave;
		if(ncopy > 8) 
			ncopy = 8;
		
		byte[] data = new byte[ncopy];
		System.arraycopy(src_data, idx, data, 0, ncopy);
		
		byte[] t_byt = DESFKey2.ToBytes();
		NdkSupport.mifare_cypher_single_block(t_byt, data, ivect, (byte)1, (byte)1, 8);   //解密
		DESFKey2.FromByteToClass(t_byt);
	
		System.arraycopy(data, 0, enc_data, idx, ncopy);
		idx		+= ncopy;
		m_leave		-= ncopy;
		iEncrypted	+= 8;
	}
	// Only rcvLen deciphered bytes are kept, so the padding is dropped.
	m_respData.WriteData(enc_data, 0, (int) rcvLen);
	iret = 0;
	m_syncLock.unlock();
	return iret;
}


@Override
public int GetConnectedTagInfo(ISO14443AInterface hTag, byte  infType, 	byte[] infBuffer, long[] nSize)
{
	// Needs nSize (-3 if null). The tag's handle is cast to RL8600ISO14443aPiccConnHandle for its
	// connection id, which is sent with infType. The reply holds a one-byte length and that many
	// info bytes. With infBuffer given, at most nSize[0] bytes are copied and nSize[0] is set to
	// the count; with infBuffer null nothing is copied and nSize is unchanged.
	if(nSize == null) return -3;
	m_syncLock.lock();
	snd_packet.flush();
	recv_packet.flush();

	byte	INFlen;		
	TagOperateHandle hTagConn = hTag.GetTagOperateHandle();
	snd_packet.WriteData(CMD_GET_CONNECTED_TAG_INFO);
	snd_packet.WriteData(((RL8600ISO14443aPiccConnHandle)hTagConn.getTagHandle()).m_conn_id);
	snd_packet.WriteData(infType);

	int iret = transceive(CMD_GET_CONNECTED_TAG_INFO,snd_packet,recv_packet,3000 );
	if(iret != 0)
	{
		m_syncLock.unlock();
		return iret;
	}

	if(recv_packet.readable_length() < 1)
	{
		iret = -12;
		m_syncLock.unlock();
		return iret;
	}

	INFlen = recv_packet.ReadData();


	if(recv_packet.readable_length()  < INFlen )
	{
		iret = -12;//返回结果数据不完整
		m_syncLock.unlock();
		return iret;
	}

	int nCopy = INFlen;
	if(infBuffer != null)
	{

		if(INFlen > nSize[0])
			INFlen = (byte) (int) nSize[0];
		recv_packet.ReadData(infBuffer, INFlen);
		nSize[0] = INFlen;
	}
	iret= 0;
	m_syncLock.unlock();
	return iret;
}
}
