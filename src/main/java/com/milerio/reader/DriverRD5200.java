/*
 * Drives an RD5200 reader over a byte transport. Each request is a frame of a 16-bit command code,
 * a one-byte packet ID (PID) and a payload. Each reply echoes the code and PID and adds a status
 * byte. transceive is the shared send-and-wait loop. The inventory, configuration, output,
 * tag-access, relocation and tag-existence methods each build a frame in pbSnd while holding
 * m_syncLock, call transceive and decode pbRecv; ISO15693 inventory streams replies through its
 * own loop instead. Many commands advance the PID after success, wrapping from 255 to 1, so
 * replies carrying an older ID are skipped. AirProtocolLayerInit registers the ISO15693 layer and
 * its tag handlers, which PICC_Inventory and the tag-access methods look up by type.
 */
package com.milerio.reader;

import android.annotation.SuppressLint;

import com.milerio.api.GFunction;
import com.milerio.api.ISO14443ATag;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.spec.ISO15693TagDataReport;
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
import com.milerio.spec.rd5200.AN_RD5200_APL_ISO15693;
import com.milerio.spec.rd5200.AN_RD5200_PICC_FM13HF;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ICODESLI;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ICODESLIX;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ICODESLIX2;
import com.milerio.spec.rd5200.AN_RD5200_PICC_ST25DV04K_JF;
import com.milerio.transport.BufferPack;
import com.milerio.utility.reloadcationGroup;
import com.milerio.utility.reloadcationGroupSet;
import com.milerio.utility.reloadcationTagInfor;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

/**
 * pbSnd, pbRecv, m_syncLock, m_transport, m_L0RFID and the quick-exit and error-code fields are
 * inherited, and this class uses them as the shared per-reader state for every command.
 */
public class DriverRD5200 extends DriverM201 {

	/**
	 * Kept in 1..255 by AddPID. Because byte is signed, IDs above 127 are stored as negative
	 * values, so comparisons elsewhere go through GetPID and UINT8 values of the same width rather
	 * than int arithmetic.
	 */
	public byte PID=1;			//PID 限定范围 1-255
	
	//配置命令
	private  static final char CMD_CFG_READ					= 0x01AA;
	/**
	 * Command codes are written as 16-bit values and also passed to transceive, which uses them to
	 * match the reply's echoed code.
	 */
	private  static final char CMD_CFG_WRITE				= 0x02AA;
	private  static final char CMD_CFG_RESET				= 0x04AA;
	//操作命令
	private  static final char CMD_SINGLE_TAGACCESS			= 0x35AA; 	//单卡操作
	private  static final char CMD_MULTIPLE_TAGACCESS		= 0x33AA; 	//多卡操作
	
	/**
	 * Addressing modes for tag access. Modes 1 and 3 make the request carry the tag's 8-byte UID,
	 * and ToHardAddrMode maps application modes onto these values.
	 */
	private static final byte  CONN_MODE_NONEADDR 			= 0x00;		//非寻址操作	
	private static final byte  CONN_MODE_ADDRRESS 			= 0x01;		//寻址操作
	private static final byte  CONN_MODE_SELECTED 		    = 0x02;		//选择态操作
	private static final byte  CONN_MODE_TO_SELECT  	    = 0x03;		//从ready态选到选择态进行操作
	
	//补充命令码
	private	 static final char CMD_RELOACTION				= 0x40AA;	//重定位	 
	private  static final char CMD_RELOACTION_V2			= 0x41AA;	//重定位	 
	private  static final char CMD_SETOUTPUT			    = 0x06AA;	//Set Output 
	private  static final char CMD_CTRL_RF				    = 0x08AA;	//控制RF 
	private  static final char CMD_CHECKTAG_EXIST			= 0x42AA;	//检查卡是否存在 
	
	private  static final byte ANT_SEL_TYPE_BITS_ARRAY 	    = 0x00;		//用bit数组来指定天线，bit0表示天线1
	private  static final byte ANT_SEL_TYPE_ALL_ANTENNAS	= 0x01;		//全部天线
	private  static final byte ANT_SEL_TYPE_BYTES_ARRAY     = 0x02;		//用byte数组来指定天线
	private  static final byte ANT_SEL_TYPE_SINGLE_ANT      = 0x03;		//指定单个天线
	
	private int m_AntennaSelected = 0;
	
	/**
	 * Builds a separate driver for one bus address. It has its own PID counter and buffers, and
	 * its transport is derived from this driver's transport. Returns null if Init on the new
	 * driver fails, before any transport is attached.
	 */
	@Override
	public ADReader CreateRS485Node(byte busAddr)
	{
		DriverRD5200 reader = new DriverRD5200();
		int iret = reader.Init();
		if(iret != 0)
		{
			return null;
		}
		
		reader.m_transport = this.m_transport.createRs485Node(busAddr);
		
		return (ADReader)reader;
	}

	@Override
	protected void AddPID() {
		// Masking with 0xFF gives the unsigned ID. For example PID = (byte)255 = -1 gives 255 + 1
		// = 256, so it resets to 1; the ID therefore never takes the value 0.
		if ((this.PID & 0xFF) + 1 >= 256) {
			this.PID = 1;
		} else {
			this.PID ++;
		}
	}
	
	public byte GetPID() { return this.PID; }
	
	@Override
	public String GetDeviceName() {
		return "RD5200";
	}
	
	public DriverRD5200()
	{
		super();
		this.PID = 1;
		// Used by InventoryTransceive whenever the caller passes a timeout of zero or less; the
		// value is in milliseconds because it is compared against System.currentTimeMillis
		// differences.
		this.defaultInventoryTimeout = 30000;
	}
	
	/**
	 * Scratch storage reused by every transceive call; each caller in this class holds m_syncLock
	 * around transceive, so only one exchange uses these buffers at a time.
	 */
	private byte[] mTranBuffer = new byte[1024*50];
	private BufferPack mTranRecvBuf = new BufferPack(1024*50);
	/**
	 * Sends snd once, then waits for a reply whose code equals reqCmd and whose PID equals the
	 * current one. On a match it appends the payload to recv and returns 0 for status 0, or -17
	 * with the status saved as the last reader error. It returns -5 once more than timeout ms have
	 * passed since curMillSecond, which is given by the caller rather than taken at entry. It
	 * returns -35 if a quick exit was requested, or the transport's own negative code.
	 */
	public int transceive(char reqCmd,BufferPack snd,BufferPack recv,long curMillSecond,long timeout,boolean waitEndPacket) {
		UINT16  resp_cmd = new UINT16((char)0);
		UINT8   resp_sta = new UINT8((byte)0);
		UINT8	resp_pid = new UINT8((byte)0);
		
		// Clearing both buffers first ensures no bytes from an earlier exchange are taken as part
		// of this reply.
		this.mTranRecvBuf.flush();
		Arrays.fill(this.mTranBuffer, (byte)0);
		
		this.m_LastReaderErrCode = 0;
		
		this.m_transport.ioctrol(1);
		int iret = this.m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
		
		if(iret != 0) {
			return iret;
		}
		
		// Each outer pass starts with an empty receive buffer. A frame must therefore be complete
		// within one pass: a pass that ends with fewer than four bytes starts over with nothing
		// kept.
		while(true) {
			long timeSpeed = System.currentTimeMillis() - curMillSecond;
			//通讯超时
			if(timeSpeed > timeout) {
				iret = -5;
				return iret;
			}
			
			// The flag is cleared as it is honoured, so only the exchange in progress is aborted
			// and the next call runs normally.
			if(this.m_trancQuickExit == true) {
				this.m_trancQuickExit = false;
	    		iret = -35;
	    		return iret;
	    	}
			
			this.mTranRecvBuf.flush();
			while(true) {
				int[] mReadLen = new int[1];
				mReadLen[0] = this.mTranBuffer.length;
				iret = this.m_transport.recv(this.mTranBuffer, mReadLen, 0);
				
				// A recv result of -12 is treated as a partial read: the mReadLen[0] bytes it
				// reports are kept and recv is called again at once. A positive result is the
				// count of bytes read.
				if( iret > 0 || iret == -12) {
					if(iret == -12) {
						this.mTranRecvBuf.WriteData(this.mTranBuffer, 0, mReadLen[0]);
						continue;
					}
					
					this.mTranRecvBuf.WriteData(this.mTranBuffer, 0, iret);
				}
				else if(iret < 0){
					return iret;
				}
			
				// The first four bytes are the header: command code, status and PID.
				if(this.mTranRecvBuf.readable_length() >= 4) {
					this.mTranRecvBuf.ReadData(resp_cmd);
					this.mTranRecvBuf.ReadData(resp_sta);
					this.mTranRecvBuf.ReadData(resp_pid);
					// A reply for another command or an older PID is dropped: the inner loop exits
					// and the next outer pass flushes it and keeps waiting until the timeout.
					if(resp_cmd.getValue() != reqCmd || resp_pid.getValue() != this.GetPID()) {
						break;
					}
					
					//长度至少为4
					recv.WriteData(this.mTranRecvBuf.GetBuffer(),4,this.mTranRecvBuf.getBufferLen()-4);
					
					// Every call in this class passes false for waitEndPacket, so only the status
					// decides the result.
					if(waitEndPacket && this.mTranRecvBuf.readable_length() > 0) {
						break;
					}
					// A non-zero status still leaves its payload in recv, so callers that check
					// only the return code never read it.
					if(resp_sta.getValue() == 0x00) {//如果状态为0
						iret = 0;
						return iret;
					}else {
						this.SetLastReaderErrCode(resp_sta.getValue());
						iret = -17;
						return iret;
					}
				}
				else {
					break;
				}
			}
		}
	}
	
	
	/**
	 * Accumulates the inventory reply stream. It also serves as the recv buffer for the follow-up
	 * 0x32AA fetches, so those records are parsed from the same buffer.
	 */
	private BufferPack pbInventoryRecv = new BufferPack(1024*50);
	
	/**
	 * Runs one ISO15693 inventory from the frame already built in pbSnd. Reply frames must carry
	 * code 0x31AA and the current PID. Each holds a 16-bit total whose top three bits give a mode
	 * and whose low 13 bits give a tag count, followed by tag records whose fields are chosen by a
	 * per-record flag byte. Each record becomes an ISO15693TagDataReport passed to
	 * OnInventoryPICCFound. Returns 0 and advances the PID on success, -21 for status 0xE0, or -17
	 * for other statuses.
	 */
	@SuppressLint("UseValueOf")
	public int InventoryTransceive(BufferPack pbSnd,int mTimeout,SpecAIPInvenParamISO15693 iso15693spec) {
		int iret = -1;
		UINT16 resp_cmd = new UINT16((char)0);
		UINT8  resp_sta = new UINT8((byte)0);
		UINT8  resp_pid = new UINT8((byte)0);
		UINT16 total    = new UINT16((char)0);
		UINT8  transf   = new UINT8((byte)0);
		byte[] mInventoryRecvBuffer = new byte[255];
		int  [] mReadLen = new int[1];
		
		Arrays.fill(mInventoryRecvBuffer, (byte)0);
		
		// A timeout of zero or less means the driver default, for example 0 becomes 30000 ms.
		if(mTimeout <= 0) {//每次盘点超时时间
			mTimeout = this.defaultInventoryTimeout;
		}
		
		this.m_LastReaderErrCode = 0;
		this.m_transport.ioctrol(1);
		// Every return path below releases this lock before leaving.
		this.m_syncLock.lock();
		this.pbInventoryRecv.flush();
		
		// The timeout is measured from before the send, so slow sends reduce the time left for
		// replies.
		long curTime = System.currentTimeMillis();
		// The loop body runs once: a failed send returns the transport's code, and success
		// continues to the receive loop.
		while(true) {
			iret = this.m_transport.send(pbSnd.GetBuffer(), pbSnd.getBufferLen(), 0);
			if(iret != 0) {
				this.m_syncLock.unlock();
				return iret;
			}
			else {
				break;
			}
		}
		
		while(true) {
			
			//通讯超时
			if( (System.currentTimeMillis()-curTime) >= mTimeout) {
				iret = -5;
				break;	
			}
			
			if(this.m_trancQuickExit == true) {
				this.m_trancQuickExit = false;
	    		iret = -35; 
	    		break;
	    	}
			
			while(true) {
				mReadLen[0] =  mInventoryRecvBuffer.length;
				iret = this.m_transport.recv(mInventoryRecvBuffer, mReadLen, 0);
				
				// Same partial-read handling as transceive: -12 keeps the reported bytes and reads
				// again.
				if( iret > 0 || iret == -12) {
					if(iret == -12) {
						this.pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, mReadLen[0]);
						continue;
					}
					
					this.pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, iret);
				}
				else if(iret < 0){
					this.m_syncLock.unlock();
					return iret;
				}
				
				// The four-byte header is command code, status and PID; the payload follows.
				if(this.pbInventoryRecv.readable_length() >= 4) {
					this.pbInventoryRecv.ReadData(resp_cmd);
					this.pbInventoryRecv.ReadData(resp_sta);
					this.pbInventoryRecv.ReadData(resp_pid);
					// A frame for another command is discarded entirely, and the outer loop waits
					// for the next one.
					if(resp_cmd.getValue() != (char)0x31AA) {//不是合适的命令直接退出
						this.pbInventoryRecv.flush();
						break;
					}
					if(resp_pid.getValue() != this.GetPID()) { //不是合适的PID直接退出
						this.pbInventoryRecv.flush();
						break;
					}
					//只剩下状态了,没有卡号
					if(this.pbInventoryRecv.readable_length() <= 0) {
						// A frame with no payload after the header carries only the final status.
						// 0 ends the inventory successfully and advances the PID; 0xE0 gives -21
						// without advancing it; any other status is saved and gives -17.
						if(resp_sta.getValue() == 0x00) {//如果状态为0,这里已经结束了,迭代PID+1,退出循环
							iret = 0;
							this.m_syncLock.unlock();
							this.AddPID();
							return iret;	
						}
						else if(resp_sta.getValue() == (byte)0xE0) {
							iret = -21;
							this.m_syncLock.unlock();
							return iret;
						}
						else {
							this.SetLastReaderErrCode(resp_sta.getValue());
							iret = -17;
							this.m_syncLock.unlock();  
							return iret;
						}
					}
					
					// Mode and count share this field: mode = total >> 13 and count = total &
					// 0x1FFF. For example 0x2005 is mode 1 with five tags, and 0xE000 is mode 7.
					// Modes 7, 4 and 5 mark an asynchronous frame holding exactly one record;
					// other modes are synchronous and carry a count of records.
					this.pbInventoryRecv.ReadData(total);
					boolean async = false;
					int tagCount = 0;
					boolean syncNeedConntinue = false;
					//这一帧收完后，后续还有数据？0无，1有
					if((total.getValue() >> 13) == 0) {
						syncNeedConntinue = false;
					}
					else if((total.getValue() >> 13) == 1) {
						syncNeedConntinue = true;
					}
					else if((total.getValue() >> 13) == 7 || (total.getValue() >> 13) == 4 || (total.getValue() >> 13) == 5) {
						async = true;
					}
					
					// Only synchronous frames carry this byte. It is compared with the total below
					// to decide whether more records must be fetched with 0x32AA.
					if(!async) {
						if(this.pbInventoryRecv.readable_length() > 0) {
							this.pbInventoryRecv.ReadData(transf);
						}
					}
					
					//有卡
					if(!async) {
						// The loop tries count records, but each parse needs more than two
						// readable bytes, so records the frame did not include are skipped. For
						// example, total 5 with three records present parses three.
						tagCount = (total.getValue() & 0x1FFF);
					}
					else {
						tagCount = 1;
					}
					while((tagCount--) > 0) {
						if(this.pbInventoryRecv.readable_length() > 2) {
							UINT8  rflag = new UINT8((byte)0);
							UINT16 tag_t = new UINT16((char)0);
							UINT16 rssi  = new UINT16((char)0);
							UINT8  antNr = new UINT8((byte)0);
							UINT8  readCnt = new UINT8((byte)0);
							UINT8  userLen = new UINT8((byte)0);
							byte []uid   = new byte[8];
							UINT8  writeRes= new UINT8((byte)0);
							String strUID = "";
							UINT8  dsfid = new UINT8((byte)0);
							byte [] userdata = null;
							
							// Flag bits select which fields follow, in this fixed order: bit0 tag
							// type (16-bit), bit1 UID length plus eight UID bytes, bit2 RSSI
							// (16-bit), bit3 antenna, bit4 read count, bit5 user-data length plus
							// data, bit6 write-result byte. Fields whose bit is clear keep their
							// zero defaults.
							this.pbInventoryRecv.ReadData(rflag);
							
							if((rflag.getValue() & (1 << 0)) != 0) {
								this.pbInventoryRecv.ReadData(tag_t);                //获取卡的有关信息
							}
							if((rflag.getValue() & (1 << 1)) != 0) {
								UINT8 snl  = new UINT8((byte)0);
								this.pbInventoryRecv.ReadData(snl);
								// The UID bytes are reversed before hex encoding, so the last byte
								// received appears first in m_Identifier; m_uid gets the same
								// reversed order.
								this.pbInventoryRecv.ReadData(uid,8);
								GFunction.BytesReverse(uid, 8);
								strUID = GFunction.encodeHexStr(uid);
								
								// A UID length above 8 means one extra DSFID byte follows the
								// eight UID bytes.
								if(snl.getValue () > 8) {
									this.pbInventoryRecv.ReadData(dsfid);
								}
							}
							if((rflag.getValue() & (1 << 2)) != 0) { 
								this.pbInventoryRecv.ReadData(rssi);
							}
							if((rflag.getValue() & (1 << 3)) != 0) {
								this.pbInventoryRecv.ReadData(antNr);
							}
							if((rflag.getValue() & (1 << 4)) != 0) {
								this.pbInventoryRecv.ReadData(readCnt);
							}
							if((rflag.getValue() & (1 << 5)) != 0) {
								this.pbInventoryRecv.ReadData(userLen);
								// Declared user data longer than what remains ends the inventory
								// with -12 rather than reading past the frame.
								if(this.pbInventoryRecv.readable_length() < userLen.getValue()) {
									iret = -12;
									this.m_syncLock.unlock();
									return iret;
								}
								if(userLen.getValue() > 0) {
									userdata = new byte[userLen.getValue()];
									this.pbInventoryRecv.ReadData(userdata,userLen.getValue());
								}
							}
							if((rflag.getValue() & (1 << 6)) != 0) {
								if(this.pbInventoryRecv.readable_length() < 1) {
									iret = -12;
									this.m_syncLock.unlock();
									return iret;
								}
								this.pbInventoryRecv.ReadData(writeRes);
							}
							
							ISO15693TagDataReport pTDR = ISO15693TagDataReport.create();
							if(pTDR != null){
								pTDR.m_AIPType        = 1L;
								pTDR.m_PICCType       = (byte)tag_t.getValue();
								// The low seven bits give the antenna number and the top bit goes
								// to m_AntSta. For example 0x83 gives antenna 3 with m_AntSta 1.
								pTDR.m_AntID  		  = antNr.getValue() & 0x7F;
								pTDR.m_AntSta		  = (byte)((antNr.getValue() & 0x80) == 0x80 ? 1 : 0);
								pTDR.m_Identifier     = strUID;
								pTDR.m_dsfid          = dsfid.getValue();
								pTDR.readCnt          = readCnt.getValue();
								pTDR.rssi             = rssi.getValue();
								System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);
								
								if(userLen.getValue() > 0) {
									pTDR.blkData.WriteData(userdata, 0, userLen.getValue());
									pTDR.numofBlockRead = userLen.getValue();
								}
								
								// Bit i of the write-result byte reports the i-th access command
								// in iso15693spec's list: set gives error code 0 and clear gives
								// 1. For example 0x05 over three commands gives 0, 1, 0. Each
								// result wraps the original command in m_extObj.
								if((rflag.getValue() & (1 << 6)) != 0) {
				    				long ires = 0;
			    					if(iso15693spec != null) {
				        				for(SpecTagAccess p = iso15693spec.m_accessSet.m_TagAccessList;p != null;p = (SpecTagAccess)p.m_next) {
											SpecTagAccess q = SpecTagAccess.Create();
											if(q != null) {
												q.m_extObj = p;
												if((writeRes.getValue()&(1 << ires)) > 0) {
													q.m_ErrorCode = 0;
												}else {
													q.m_ErrorCode = 1;
												}
												pTDR.m_accessSet.AddTagAccess(q);
											}
											ires++;
				        				}
			    					}
								}
								this.OnInventoryPICCFound(pTDR);
							}
						}
					}
					
					// The frame is fully consumed at this point. Modes 7 and 5 go back to wait for
					// further frames; mode 4 falls through to the status check and ends the
					// inventory.
					this.pbInventoryRecv.flush();
					if (((total.getValue() >> 13) == 7) || (total.getValue() >> 13) == 5) {
						break;
					}
					
					if (!async){
						tagCount = (total.getValue() & 0x1FFF);
						int transfercnt = 0;
						// Negative byte values below -1 are mapped back to their unsigned count,
						// for example (byte)0xC8 = -56 becomes 200.
						if (transf.getValue() < -1) {
							transfercnt = transf.getValue() + 256;
						}else{
							transfercnt = (int)transf.getValue();
						}
						
						// When fewer records arrived than the total, the remaining ones are
						// fetched with 0x32AA requests. pbSnd here is the caller's buffer and is
						// overwritten with each request. Every fetch reuses the same PID; it
						// advances only once the fetching ends.
						if (transfercnt < tagCount && tagCount > 0){
							UINT16 less;
							while(true) {
								pbSnd.flush();
								pbSnd.WriteData((char)0x32AA);
								pbSnd.WriteData(this.GetPID());
								pbSnd.WriteData((byte)0x01);
								// Each fetch gets its own 20000 ms window measured from its own
								// send, separate from the inventory timeout.
								iret = this.transceive((char)0x32AA, pbSnd, pbInventoryRecv, System.currentTimeMillis(), 20000, false);
								less = new UINT16((char)0);
								UINT8  transferQ = new UINT8((byte)0);
								
								if(iret != 0) {
									this.m_syncLock.unlock();  
									return iret;
								}
								
								// The fetch reply starts with a 16-bit count of records still
								// remaining and a one-byte count of records in this reply; the
								// records that follow use the same flag-driven layout as above.
								if(this.pbInventoryRecv.readable_length() < (2 +1)) {
									iret = -12;
									this.m_syncLock.unlock();  
									return iret;
								}
								
								this.pbInventoryRecv.ReadData(less);
								this.pbInventoryRecv.ReadData(transferQ);
								
						
								for(int count = 0;count < transferQ.getValue ();count++) {
									UINT8  rflag = new UINT8((byte)0);
									UINT16 tag_t = new UINT16((char)0);
									UINT16 rssi  = new UINT16((char)0);
									UINT8  antNr = new UINT8((byte)0);
									UINT8  readCnt = new UINT8((byte)0);
									UINT8  userLen = new UINT8((byte)0);
									byte []uid   = new byte[8];
									String strUID = "";
									UINT8  dsfid = new UINT8((byte)0);
									byte [] userdata = new byte[] {} ;
									
									this.pbInventoryRecv.ReadData(rflag);
									
									UINT8  writeRes = new UINT8((byte)0);
									
									if((rflag.getValue() & (1 << 0)) != 0) {
										this.pbInventoryRecv.ReadData(tag_t);                //获取卡的有关信息
									}
									if((rflag.getValue() & (1 << 1)) != 0) {
										UINT8 snl  = new UINT8((byte)0);
										this.pbInventoryRecv.ReadData(snl);
										this.pbInventoryRecv.ReadData(uid,8);
										GFunction.BytesReverse(uid, 8);
										strUID = GFunction.encodeHexStr(uid);
										
										if(snl.getValue () > 8) {
											this.pbInventoryRecv.ReadData(dsfid);
										}
									}
									if((rflag.getValue() & (1 << 2)) != 0) { 
										this.pbInventoryRecv.ReadData(rssi);
									}
									if((rflag.getValue() & (1 << 3)) != 0) {
										this.pbInventoryRecv.ReadData(antNr);
									}
									if((rflag.getValue() & (1 << 4)) != 0) {
										this.pbInventoryRecv.ReadData(readCnt);
									}
									if((rflag.getValue() & (1 << 5)) != 0) {
										this.pbInventoryRecv.ReadData(userLen);
										if(this.pbInventoryRecv.readable_length() < userLen.getValue()) {
											iret = -12;
											this.m_syncLock.unlock();  
											return iret;
										}
										if(userLen.getValue() > 0) {
											userdata = new byte[userLen.getValue()];
											this.pbInventoryRecv.ReadData(userdata,userLen.getValue());
										}
									}
									if((rflag.getValue() & (1 << 6)) != 0) {
										if(this.pbInventoryRecv.readable_length() < 1) {
											iret = -12;
											this.m_syncLock.unlock();  
											return iret;
										}
										this.pbInventoryRecv.ReadData(writeRes);
									}
									
									ISO15693TagDataReport pTDR = ISO15693TagDataReport.create();
									if(pTDR != null){
										pTDR.m_AIPType        = 1L;
										pTDR.m_PICCType       = (byte)tag_t.getValue();
										pTDR.m_AntID          = antNr.getValue() & 0x7F;
										pTDR.m_Identifier     = strUID;
										pTDR.m_dsfid          = dsfid.getValue();
										pTDR.readCnt          = readCnt.getValue();
										pTDR.rssi             = rssi.getValue();
										System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);
										
										if(userLen.getValue() > 0) {
											pTDR.blkData.WriteData(userdata, 0, userLen.getValue());
											pTDR.numofBlockRead = userLen.getValue();
										}
										
										if((rflag.getValue() & (1 << 6)) != 0) {
						    				long ires = 0;
					    					if(iso15693spec != null) {
						        				for(SpecTagAccess p = iso15693spec.m_accessSet.m_TagAccessList;p != null;p = (SpecTagAccess)p.m_next) {
													SpecTagAccess q = SpecTagAccess.Create();
													if(q != null) {
														q.m_extObj = p;
														if((writeRes.getValue()&(1 << ires)) > 0) {
															q.m_ErrorCode = 0;
														}else {
															q.m_ErrorCode = 1;
														}
														pTDR.m_accessSet.AddTagAccess(q);
													}
													ires++;
						        				}
					    					}
										}
										this.OnInventoryPICCFound(pTDR);
									}
								}
								// Fetching stops when the reader reports zero remaining, whatever
								// the record counts so far.
								if(less.getValue() <= 0x00) {
									break;
								}
							}  
							// The PID steps here as on the status-0 path below.
							this.m_syncLock.unlock();  
							this.AddPID();
							iret = 0;
							return iret;
						}
					}  
					// A synchronous frame with all records present ends here according to its
					// status, with the same outcomes as a status-only frame.
					if(resp_sta.getValue() == 0x00) {//如果状态为0,这里已经结束了,迭代PID+1,退出循环
						iret = 0;
						this.m_syncLock.unlock();  
						this.AddPID();
						return iret;	
					}
					else if(resp_sta.getValue() == (byte)0xE0)
					{
						iret = -21;
						this.m_syncLock.unlock();
						return iret;	
					}
					else {
						this.SetLastReaderErrCode(resp_sta.getValue());
						iret = -17;
						this.m_syncLock.unlock();
						return iret;
					}
				}
				// With fewer than four bytes buffered, control returns to the outer loop without
				// flushing, so a partial header is kept and completed by the next read.
				break;
			}
		}
		
		this.m_syncLock.unlock();
		return iret;
	}
	
	//冰箱盘点，读取全部标签
	public int FridgeInventory(byte mode, byte mask)
	{
		// Reads every tag with command 0x20AA and then repeated 0x21AA requests. The first reply
		// carries the total count, the count in this batch and the record length dLen. Each record
		// starts with an antenna byte followed by eight UID bytes, and each becomes a report with
		// PICC type 0 and DSFID 0. The first request allows 20000 ms and each follow-up 40000 ms.
		int iret = 0;
		int count = 0;
		long  curMillSecond = 0;
		UINT16 numTotal = new UINT16((char)0);
		UINT8  numTransfer = new UINT8((byte)0);
		UINT8  dLen = new UINT8((byte)0);
		
		this.m_syncLock.lock();
		curMillSecond = System.currentTimeMillis();
		//盘点
		this.pbSnd.flush();
		this.pbRecv.flush();
		this.pbSnd.WriteData((char)0x20AA);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(mode);
		
		curMillSecond = System.currentTimeMillis();
		iret = this.transceive((char)0x20AA,this.pbSnd,this.pbRecv,curMillSecond,20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		// Needs at least the 16-bit total, the batch count and dLen.
		if(this.pbRecv.readable_length() < 4) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		
		this.pbRecv.ReadData(numTotal);
		this.pbRecv.ReadData(numTransfer);
		this.pbRecv.ReadData(dLen);
		
		for(count = 0;count < numTransfer.getValue();count++) {
			// Record i starts at i*dLen and needs nine bytes. For example dLen 10 and i 2 need
			// offset 20 + 9 = 29 readable bytes. The bound uses readable_length, matching offsets
			// taken into GetReadtableBuffer().
			int offset = count*dLen.getValue();
			if(offset < 0 || offset + 9 > this.pbRecv.readable_length()) {
				iret = -12;
				this.m_syncLock.unlock();
				return iret;
			}
			ISO15693TagDataReport pTDR = ISO15693TagDataReport.create();
			if(pTDR != null) {
				byte[] uid = new byte[8];
				System.arraycopy(this.pbRecv.GetReadtableBuffer(), count*dLen.getValue()+1, uid, 0, 8);
				GFunction.BytesReverse(uid, 8);
				String strUID = GFunction.encodeHexStr(uid);
				pTDR.m_AIPType = 1L;
				pTDR.m_PICCType = 0x00;
				pTDR.m_AntID = this.pbRecv.GetReadtableBuffer()[count*dLen.getValue()];
				pTDR.m_Identifier = strUID;
				pTDR.m_dsfid = 0;
				System.arraycopy(uid, 0, pTDR.m_uid, 0 ,8);
				this.OnInventoryPICCFound(pTDR);
			}
		}
		// The PID advances after each batch, so every follow-up request carries a new ID.
		this.AddPID();
		//卡数未读完，继续读
		char hasTransferNum;
		// Converts the signed batch count to 0..255 before it is compared with the 16-bit total.
		if (numTransfer.getValue() < 0) {
			hasTransferNum = (char)(numTransfer.getValue() + 0x100);
		}else {
			hasTransferNum = (char)(numTransfer.getValue());
		}
		// Keeps requesting batches until the running count reaches the total. For example, a total
		// of 300 with 100 per batch needs two follow-up requests after the first.
		while(hasTransferNum < numTotal.getValue()) {
			//读取卡数
			this.pbSnd.flush();
			this.pbRecv.flush();
			this.pbSnd.WriteData((char)0x21AA);
			this.pbSnd.WriteData(this.GetPID());
			this.pbSnd.WriteData((byte)0x00);
			curMillSecond = System.currentTimeMillis();
			iret = this.transceive((char)0x21AA,this.pbSnd,this.pbRecv,curMillSecond,40000,false);
			if(iret != 0) {
				this.m_syncLock.unlock();
				return iret;
			}
			if(this.pbRecv.readable_length() < 2) {
				iret = -12;
				this.m_syncLock.unlock();
				return iret;
			}
			this.pbRecv.ReadData(numTransfer);
			this.pbRecv.ReadData(dLen);
			
			for(count = 0;count < numTransfer.getValue();count++) {
				int offset = count*dLen.getValue();
				if(offset < 0 || offset + 9 > this.pbRecv.readable_length()) {
					iret = -12;
					this.m_syncLock.unlock();
					return iret;
				}
				ISO15693TagDataReport pTDR = ISO15693TagDataReport.create();
				if(pTDR != null) {
					byte []uid = new byte[8];
					System.arraycopy(this.pbRecv.GetReadtableBuffer(), count*dLen.getValue()+1, uid, 0, 8);
					GFunction.BytesReverse(uid, 8);
					String strUID = GFunction.encodeHexStr(uid);
					
					pTDR.m_AIPType = 1L;
					pTDR.m_PICCType = 0;
					pTDR.m_AntID =  this.pbRecv.GetReadtableBuffer()[count*dLen.getValue()];
					pTDR.m_Identifier = strUID;
					pTDR.m_dsfid = 0;
					System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);
					this.OnInventoryPICCFound(pTDR);
				}
			}
			// The running count grows by each batch; pbRecv is flushed before the next request, so
			// record offsets restart at zero.
			hasTransferNum = (char)(hasTransferNum + (char)numTransfer.getValue());
			this.AddPID();
		}
		this.m_syncLock.unlock();
		return iret;
	}
	
	//冰箱盘点，读取首批标签
	public int InventroyFreezerTag(byte mode, List<ISO14443ATag> tagList) {
		// Reads only the first batch of a fridge inventory into tagList, which is cleared first.
		// Records use the same antenna-plus-UID layout as FridgeInventory, but the UID is stored
		// unreversed and no report callback is made. The total is read only to step past it, so
		// the caller must use InventoryFreezerRestTag to collect the remaining batches.
		int iret = 0;
		int count = 0;
		UINT16 numTotal = new UINT16((char)0);
		UINT8  numTransfer = new UINT8((byte)0);
		UINT8  dLen = new UINT8((byte)0);
		tagList.clear();
		this.m_syncLock.lock();

		//盘点
		this.pbSnd.flush();
		this.pbRecv.flush();
		this.pbSnd.WriteData((char)0x20AA);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(mode);
		iret = this.transceive((char)0x20AA,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		if(this.pbRecv.readable_length() < 4) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		
		this.pbRecv.ReadData(numTotal);
		this.pbRecv.ReadData(numTransfer);
		this.pbRecv.ReadData(dLen);
		
		for(count = 0;count < numTransfer.getValue ();count++) {
			int offset = count*dLen.getValue();
			if(offset < 0 || offset + 9 > this.pbRecv.readable_length()) {
				iret = -12;
				this.m_syncLock.unlock();
				return iret;
			}
			ISO14443ATag tagData = new ISO14443ATag();
			tagData.uid = new byte[8];
			
			tagData.aip_id = 0;
			tagData.tag_id = 0;
			tagData.ant_id = this.pbRecv.GetReadtableBuffer()[count*dLen.getValue()];
			// Unlike FridgeInventory, the UID bytes are copied in the order received.
			System.arraycopy(this.pbRecv.GetReadtableBuffer(), count*dLen.getValue()+1, tagData.uid, 0, 8);
			tagList.add(tagData);
		}
		this.AddPID();
		this.m_syncLock.unlock();
		return iret;
	}
	
	//冰箱盘点，读取后续标签
		public int InventoryFreezerRestTag(byte opt, List<ISO14443ATag> tagList) {
			// Fetches one more batch with 0x21AA and the given option byte. Tags are appended
			// without clearing tagList, so repeated calls accumulate after InventroyFreezerTag.
			// Each successful call advances the PID.
			int iret = 0;
			UINT8  numTransfer = new UINT8((byte)0);
			UINT8  dLen = new UINT8((byte)0);
			this.m_syncLock.lock();
				
			//读取卡数
			this.pbSnd.flush();
			this.pbRecv.flush();
			this.pbSnd.WriteData((char)0x21AA);
			this.pbSnd.WriteData(this.GetPID());
			this.pbSnd.WriteData(opt);
			iret = this.transceive((char)0x21AA,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
			if(iret != 0) {
				this.m_syncLock.unlock();
				return iret;
			}
			if(this.pbRecv.readable_length() < 2) {
				iret = -12;
				this.m_syncLock.unlock();
				return iret;
			}
			this.pbRecv.ReadData(numTransfer);
			this.pbRecv.ReadData(dLen);
			
			for(int count = 0;count < numTransfer.getValue();count++) {
				int offset = count*dLen.getValue();
				if(offset < 0 || offset + 9 > this.pbRecv.readable_length()) {
					iret = -12;
					this.m_syncLock.unlock();
					return iret;
				}
				ISO14443ATag tagData = new ISO14443ATag();
				tagData.uid = new byte[8];
				
				tagData.aip_id = 0;
				tagData.tag_id = 0;
				tagData.ant_id = this.pbRecv.GetReadtableBuffer()[count*dLen.getValue()];
				System.arraycopy(this.pbRecv.GetReadtableBuffer(), count*dLen.getValue()+1, tagData.uid, 0, 8);
				tagList.add(tagData);
			}
			this.AddPID();
			this.m_syncLock.unlock();
			return iret;
		}
	
	/**
	 * Holds the antenna list last passed to PICC_Inventory; it is stored before each air-protocol
	 * inventory call.
	 */
	public byte[] Ant = null;
	
	/**
	 * Requests device information with selector 0x3F and formats it as colon-separated bracket
	 * groups. Bits 0..5 of the first flag byte mark which groups are present, in this order: basic
	 * (3+3+3+5 bytes), antenna count, input and output counts, multiplexer list, comm (2 bytes)
	 * and AIP info (2 bytes). Missing groups print as zeros.
	 */
	@Override
	public int GetReaderInfor(StringBuffer buffer) {
		this.m_syncLock.lock();
		int iret = 0;
		byte[] FLA = new byte[2];
		byte[] BASIC_PRODT 		= new byte[3];
		byte[] BASIC_FIRMV 		= new byte[3];
		byte[] BASIC_HARDV 		= new byte[3];
		byte[] BASIC_SERN 		= new byte[5];
		UINT8  ANT				= new UINT8((byte)0);
		UINT8  IO_IP			= new UINT8((byte)0);
		UINT8  IO_OP			= new UINT8((byte)0);
		UINT8  MUX_CNT			= new UINT8((byte)0);
		byte[] COMM				= new byte[2];
		byte[] AIP_INF			= new byte[2];
		char INFO_S				= 0x3F;
		
		this.pbSnd.flush();
		this.pbRecv.flush();
		this.pbSnd.WriteData((char)0x0AAA);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(INFO_S);
		iret = this.transceive((char)0x0AAA,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		if(this.pbRecv.readable_length() < 2) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		this.pbRecv.ReadData(FLA,2);
		
		if((FLA[0]&0x01) > 0) {
			this.pbRecv.ReadData(BASIC_PRODT,BASIC_PRODT.length);
			this.pbRecv.ReadData(BASIC_FIRMV,BASIC_FIRMV.length);
			this.pbRecv.ReadData(BASIC_HARDV,BASIC_HARDV.length);
			this.pbRecv.ReadData(BASIC_SERN,BASIC_SERN.length);
		}
		if((FLA[0]&0x02)>0) {
			this.pbRecv.ReadData(ANT);
		}
		if((FLA[0]&0x04)>0)
		{
			this.pbRecv.ReadData(IO_IP);
			this.pbRecv.ReadData(IO_OP);
		}
		// Stays as 200 zero bytes when the multiplexer group is absent. MUX_CNT then stays 0, so
		// the formatting loop prints no entries.
		byte[] MUXN = new byte[200];
		if((FLA[0]&0x08)>0) {
			this.pbRecv.ReadData(MUX_CNT);
			// Each multiplexer entry is five bytes: address, ports, two firmware version bytes and
			// status.
			MUXN = new byte[5*MUX_CNT.getValue()];
			for(int i2 = 0; i2 < MUX_CNT.getValue(); i2++){
				byte[] data = new byte[5];
				this.pbRecv.ReadData(data, data.length);
				System.arraycopy(data, 0, MUXN, i2*5, data.length);
			}
		}
		if((FLA[0]&0x10)>0) {
			this.pbRecv.ReadData(COMM,2);
		}
		if((FLA[0]&0x20)>0) {
			this.pbRecv.ReadData(AIP_INF,2);
		}
		
		// Java's %02x prints a negative byte as its unsigned two-digit value, for example
		// (byte)0xFF prints "ff".
		String strFla = String.format("[FLA=%02x%02x]", FLA[0],FLA[1]);
		String strBasic = String.format("[PRODT=%02x%02x%02x;FIRMV=%02X.%02X.%02X;HARDV=%02X.%02X.%02X;"
				+ "BASIC_SERN=%02X%02X%02X%02X%02X]"
				,BASIC_PRODT[0],BASIC_PRODT[1],BASIC_PRODT[2]
				,BASIC_FIRMV[0],BASIC_FIRMV[1],BASIC_FIRMV[2]
				,BASIC_HARDV[0],BASIC_HARDV[1],BASIC_HARDV[2]
				,BASIC_SERN[0],BASIC_SERN[1],BASIC_SERN[2],BASIC_SERN[3],BASIC_SERN[4]);
		
		String strANT = String.format("[ANT=%02x]",ANT.getValue());
		String strIO = String.format("[IO_IP=%02x;IO_OP=%02x]",IO_IP.getValue(),IO_OP.getValue());
		StringBuffer sbMux = new StringBuffer();
		sbMux.append(String.format("[MUX_CNT=%02x;",MUX_CNT.getValue()));
		for(int i1 = 0; i1 < MUX_CNT.getValue(); i1++){
			sbMux.append(String.format("MUX%02x_ADR=%02x;",i1,MUXN[i1*5+0]));
			sbMux.append(String.format("MUX%02x_PORTS=%02x;",i1,MUXN[i1*5+1]));
			sbMux.append(String.format("MUX%02x_FWVER=%02x.%02x;",i1,MUXN[i1*5+2],MUXN[i1*5+3]));
			sbMux.append(String.format("MUX%02x_STATUS=%02x;",i1,MUXN[i1*5+4]));
		}
		sbMux.append(String.format("]"));
		String strComm = String.format("[Comm=%02x%02x]",COMM[0],COMM[1]);
		String strAIPINF = String.format("[AIP_INF=%02x%02x]",AIP_INF[0],AIP_INF[1]);
		buffer.append(String.format("%s:%s:%s:%s:%s:%s:%s",strFla,strBasic,strANT,strIO,sbMux.toString(), strComm,strAIPINF));
		
		this.AddPID();
		this.m_syncLock.unlock();

		return iret;
	}
	
	/**
	 * Asks for selector 2, which is the antenna group bit used in GetReaderInfor. The reply holds
	 * two flag bytes and then the count byte. Errors come back as negative codes through the same
	 * return value as the count.
	 */
	@Override
	public int GetAntennaInterfaceCount() {
		this.m_syncLock.lock();
		UINT16 FLA = new UINT16((char)0);
		byte count = 1;
		this.pbSnd.flush();
		this.pbRecv.flush();
		this.pbSnd.WriteData((char)0x0AAA);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(2);
		int iret = this.transceive((char)0x0AAA,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		if(this.pbRecv.readable_length() < 3) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		this.pbRecv.ReadData(FLA);
		count = this.pbRecv.ReadData();
		
		this.AddPID();
		this.m_syncLock.unlock();

		return count;
	}
	
	
	@Override
	int LowLevelInit() {
		// Adds the default inventory parameters used when PICC_Inventory gets no parameter set:
		// air protocol type 1, antenna 0, AFI off and slot type 0. Returns 0 even if creating the
		// parameters fails.
		SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();
		if(iso15693param != null) {
			iso15693param.m_aipType 		= 1L;
			iso15693param.m_antID 			= 0;
			iso15693param.m_enableAFI 		= false;
			iso15693param.m_AFI 			= 0;
			iso15693param.m_slotType 		= 0;
			this.m_DefInvenParams.AddAirProtocol(iso15693param);
		}
		return 0;
	}
	
	@Override 
	int AirProtocolLayerInit() {		
		// Each tag handler is linked to this reader and to the layer, then registered with the
		// layer. A handler whose create() returns null is skipped, and the layer is registered
		// with m_L0RFID last.
		AN_RD5200_APL_ISO15693 aplIso15693 = AN_RD5200_APL_ISO15693.create();
		if(aplIso15693 != null) {
			aplIso15693.m_reader = this;
			AN_RD5200_PICC_ICODESLI icodesli = AN_RD5200_PICC_ICODESLI.create();
			if(icodesli != null ) {
				icodesli.m_apl = aplIso15693;
				icodesli.m_reader = this;
				aplIso15693.RegisterPicc(icodesli);
			}		
			
			
			AN_RD5200_PICC_ICODESLIX icodeslix = AN_RD5200_PICC_ICODESLIX.create();
			if(icodeslix != null ) {
				icodeslix.m_apl = aplIso15693;
				icodeslix.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix);
			}
			
			AN_RD5200_PICC_ICODESLIX2 icodeslix2 = AN_RD5200_PICC_ICODESLIX2.create();
			if(icodeslix2 != null ) {
				icodeslix2.m_apl = aplIso15693;
				icodeslix2.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix2);
			}
			
			AN_RD5200_PICC_ST25DV04K_JF st25dv04k = AN_RD5200_PICC_ST25DV04K_JF.create();
			if(st25dv04k != null ) {
				st25dv04k.m_apl = aplIso15693;
				st25dv04k.m_reader = this;
				aplIso15693.RegisterPicc(st25dv04k);
			}
			
			
			AN_RD5200_PICC_FM13HF fm13hf = AN_RD5200_PICC_FM13HF.create();
			if(fm13hf != null ) {
				fm13hf.m_apl = aplIso15693;
				fm13hf.m_reader = this;
				aplIso15693.RegisterPicc(fm13hf);
			}

			this.m_L0RFID.RegisterAPL(aplIso15693);
		}
		return 0;
	}
	
	/**
	 * Runs an inventory for each air-protocol entry in the parameter list, falling back to
	 * m_DefInvenParams when none is given. Entries with no registered layer are skipped silently,
	 * the first non-zero result stops the loop and is returned, and an empty list returns 0.
	 */
	@Override
	public int PICC_Inventory(byte AIType,byte[] AntennaIDs,int mTimeout,SpecInvenParamSet InvenParams) {
		int iret = 0;
		SpecInvenParamSet pInvenParams = InvenParams;
		if(pInvenParams == null)  {
			pInvenParams = this.m_DefInvenParams;
		}
		
		SpecAirProtocInvenParam p = pInvenParams.m_AirProtocolParams;
		while(p != null) {
			L0_APL apl = this.m_L0RFID.GetAPL(p.m_aipType);
			if(apl != null) {
				// Set before each layer's inventory call, so the layer reads the antenna list of
				// the current request.
				this.Ant = AntennaIDs;
				iret = apl.Inventory(AIType,mTimeout,p,pInvenParams);
				if(iret != 0){
					return iret;
				}
			}
			p = (SpecAirProtocInvenParam)p.m_next;
		}
		return iret;
	}
	

	
	//写配置寄存器
	public int WriteCfgBlock(byte opt,int cfgNo,byte[] cfgdata,long mask) {
		// Flag bit 0 is always set and opt goes into bits 6..7. For example opt 0 gives 0x01 and
		// opt 2 gives (byte)(1 | 128) = 0x81. For opt 2 only the block number is sent, so cfgdata
		// may be null. Otherwise a 16-bit mask and a 14-byte block follow. The PID is left
		// unchanged here.
		this.m_syncLock.lock();
		this.pbSnd.flush();
		this.pbRecv.flush();
		//组织写配置寄存器
		byte flag = (byte)((1<<0)|(opt<<6));
		
		this.pbSnd.WriteData(this.CMD_CFG_WRITE);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(flag);
		this.pbSnd.WriteData((byte)(cfgNo&0xFF));
		if(opt != 2) {
			byte[] datawrite = new byte[14]; //配置块长度为14
			// Shorter data is zero-padded and longer data is cut to 14 bytes, for example 4 bytes
			// of data are followed by 10 zeros.
			System.arraycopy(cfgdata, 0, datawrite, 0, (cfgdata.length > datawrite.length) ? datawrite.length : cfgdata.length); 
			this.pbSnd.WriteData((char)mask);
			this.pbSnd.WriteData(datawrite,0,14);
		}
		int iret = -1;
		iret = this.transceive(this.CMD_CFG_WRITE,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0 ) {
			this.m_syncLock.unlock();	
			return iret;
		}
		this.m_syncLock.unlock();
		return 0;
	}
	
	@Override
	public int WriteConfigBlock(int cfgno,byte[] cfgdata,int nSize,int mask) {
		byte[] cfgblock = new byte[14];
		int nCopy = 14;
		if(nSize < nCopy) {
			nCopy = nSize;
		}
		// nSize above 14 is capped at 14, and the int mask reaches the frame as its low 16 bits.
		System.arraycopy(cfgdata, 0, cfgblock, 0, nCopy);
		return WriteCfgBlock((byte)0x00,cfgno,cfgblock,mask);
	}
	
	//读配置号
	@Override
	public int ReadCfgBlock(int cfgNo,byte[] cfgdata)
	{
		// Reads one block with flag 1. The reply holds a block count and a block size, then the
		// block number and the data. The data is copied into cfgdata, cut to its length. The PID
		// is left unchanged here.
		this.m_syncLock.lock();
		this.pbSnd.flush();
		this.pbRecv.flush();
		//组织读配置寄存器
		this.pbSnd.WriteData(this.CMD_CFG_READ);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData((byte)1);
		this.pbSnd.WriteData((byte)(cfgNo&0xFF));
		int iret = this.transceive(this.CMD_CFG_READ,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0 ) {
			this.m_syncLock.unlock();	
			return iret;
		}
		if(this.pbRecv.readable_length() < 2) {		
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		byte mReaded = this.pbRecv.ReadData();
		byte mSize = this.pbRecv.ReadData();
		
		if(mReaded == 0x00 || mSize == 0x00) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		
		// The bound allows one number byte per block. For example one block of size 14 needs 15
		// bytes; a zero count or size gives -12 before this check.
		if(this.pbRecv.readable_length() < (mReaded*(mSize+1))) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		
		// A reply for a different block number gives -27, and nothing is copied.
		if((cfgNo & 0xFF) != (this.pbRecv.ReadData() & 0xFF)) {
			iret = -27;
			this.m_syncLock.unlock();
			return iret;
		}
		
		int nCopy = mReaded*mSize;
		byte[] data = new byte[nCopy];
		this.pbRecv.ReadData(data, nCopy);
		if(nCopy > cfgdata.length) {
			nCopy = cfgdata.length;
		}
		System.arraycopy(data, 0, cfgdata, 0, nCopy);
		this.m_syncLock.unlock();
		iret = 0;
		return iret;
	}
	
	@Override
	public int SaveConfigBlock(int cfgno) {
		// Option 2 sends only the block number; cfgdata null and mask 0 are never used on that
		// path.
		return WriteCfgBlock((byte)0x02,cfgno,null,0);
	}
	
	@Override 
	public int LoadFactoryDefault(){
		int iret = 0;
		this.m_syncLock.lock();
		this.pbSnd.flush();
		this.pbRecv.flush();
		
		byte cfgAddr = 0;
		// The reset frame carries this single address byte after the PID; the PID advances only if
		// the reset succeeds.
		cfgAddr = (byte)0xC0;
		
		this.pbSnd.WriteData(this.CMD_CFG_RESET);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(cfgAddr);
			
		iret = this.transceive(this.CMD_CFG_RESET,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		
		iret = 0;
		
		this.AddPID();
		this.m_syncLock.unlock();
		return iret;
	}
	
	public Vector<Byte> mCurrentAntennas = new Vector<Byte>();
		
	@Override	
	public int SetAcessAntenna(int AntennaID) {
		// Only records the antenna locally as a one-entry list, truncated to a byte; no frame is
		// sent to the reader.
		this.mCurrentAntennas.clear();
		this.mCurrentAntennas.add((byte)AntennaID);
		return 0;
	}
	
	
	/**
	 * Sends output settings as a record count followed by each record: output number, mode byte
	 * and, depending on the mode, 16-bit timings. A null set returns -3 before the lock is taken.
	 */
	@Override
	public int SetOutput(SpecOutputSet outRecords) {
		
		if(outRecords == null) {
			return -3;
		}
		
		this.m_syncLock.lock();

		this.pbSnd.flush();
		this.pbRecv.flush();
		
		SpecOutputRecord p = outRecords.m_outputSet;
		byte cnt = 0;
		
		// The first pass only counts records, because the count byte must precede them in the
		// frame.
		while(p != null){
			p = (SpecOutputRecord)p.m_next;
			cnt = (byte)(cnt + 1);
		}	
		
		this.pbSnd.WriteData(this.CMD_SETOUTPUT);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData(cnt);
		
		for(p = outRecords.m_outputSet;p != null;p = (SpecOutputRecord)p.m_next) {
			byte mode = p.outputMode;
			// Frequencies above 63 are rejected for any mode, since only six bits are free above
			// the two mode bits. The partial frame is discarded and -3 is returned.
			if(p.outputFrequency>63) {
				this.m_syncLock.unlock();
				return -3;
			}
			// Mode 3 packs the frequency into bits 2..7. For example frequency 10 gives 0x03 | 40
			// = 0x2B. Mode 1 adds the active time; mode 3 adds both the active and inactive times.
			if(p.outputMode == 0x03)
				mode |= p.outputFrequency<<2;
			this.pbSnd.WriteData(p.outputNum);
			this.pbSnd.WriteData(mode);
			if(p.outputMode==0x01 || p.outputMode==0x03)
				this.pbSnd.WriteData((char)p.outputActive);
			if(p.outputMode==0x03)
				this.pbSnd.WriteData((char)p.outputInactive);
		}
		
		int iret = this.transceive(this.CMD_SETOUTPUT,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		} 
		
		iret = 0;
		
		this.AddPID();
		this.m_syncLock.unlock();

		return iret;
	}
	
	/**
	 * Values 0..3, after truncation to a byte, map to themselves and anything else becomes
	 * addressed mode 1. For example 7 gives 1, and 256 truncates to 0 and gives 0.
	 */
	static byte ToHardAddrMode(long appAddrMode) {
		byte hardAddrMode = CONN_MODE_ADDRRESS;
		switch((byte)appAddrMode) {
			case 0:{
				hardAddrMode = 0;
				break;
			}
			case 1:{
				hardAddrMode = 1;
				break;
			}
			case 2:{
				hardAddrMode = 2;
				break;
			}
			case 3:{
				hardAddrMode = 3;
				break;
			}
		}
		return hardAddrMode;
	}
	
	/**
	 * Builds one single-tag access frame: a flag byte, an optional 16-bit antenna delay, the
	 * antenna spec, the tag hardware ID, the addressing mode, the UID if addressed, and each
	 * command encoded by the tag handler. The reply lists per-command results, which are decoded
	 * back into the matching SpecTagAccess. On success the PID advances.
	 */
	int CmdSingleTagAccess(SpecMultipleAccessTagSet pSet) {
		SpecTagAccess pCommand = null;
		L0_APL apl = null;
		L0_PICC picc = null;	
		this.m_syncLock.lock();
		int iret = 0;
		BufferPack pbSnd = this.pbSnd;
		BufferPack pbRecv = this.pbRecv;
		pbSnd.flush();
		pbRecv.flush();
		int mAntennaNum = 0;//经用天线数量
		
		if(pSet == null) {
			iret = -3;
			this.m_syncLock.unlock();
			return iret;
		}
		
		SpecMultipleAccessTag pTag = pSet.GetAccessTag(0);
		if(pTag == null) {
			iret = -3;
			this.m_syncLock.unlock();
			return iret;
		}

		pbSnd.WriteData(this.CMD_SINGLE_TAGACCESS);
		pbSnd.WriteData(this.GetPID());
		
		// The command count fills bits 0..2 and is masked to three bits, for example 9 commands
		// encode as 1. Bit 5 selects default antennas, bit 6 all antennas and bit 7 an antenna
		// delay.
		byte FLAG = (byte)(pTag.GetCommandCount ()&7);
		if(pSet.bDefaultAnt) {
			FLAG	|= (0x01<<5);
			mAntennaNum = 32;//默认为32个天线
		}
		
		if(pSet.bAllAnt) {
			FLAG |= (0x01<<6);
		}
		
		// When no delay is used, the caller's mAntDelayTime is reset to 0 in pSet.
		if(pSet.bAntDelay && pSet.mAntDelayTime > 0) {
			FLAG |= (0x01<<7);
		}else {
			pSet.mAntDelayTime = 0;
		}
		
		pbSnd.WriteData(FLAG);
		if((FLAG & (1<<7)) != 0) {
			pbSnd.WriteData((char)pSet.mAntDelayTime);
		}
		// Antenna spec encodings: a single antenna is sent as 0xC0|id, for example antenna 5 gives
		// 0xC5. An unsorted list is sent as 0x80|count followed by the IDs. A sorted list is sent
		// as a bitmap when the bitmap is shorter than the list. A count of 0 writes nothing.
		if((FLAG & (1<<5)) == 0x00) {
			mAntennaNum = pTag.mAntennaCout;
			if(pTag.mAntennaCout == 1) {
				pbSnd.WriteData((byte)(0xC0 | pTag.mAntennas[0]));
			}
			else if(pTag.mAntennaCout > 1) {
				boolean bSort = true;
				for(int i=0;i<pTag.mAntennaCout-1;i++) {
					if(pTag.mAntennas[i] > pTag.mAntennas[i+1]) {
						bSort = false; break;
					}
				}
				if(!bSort) 
				{
					pbSnd.WriteData((byte)(0x80|pTag.mAntennaCout));
					pbSnd.WriteData(pTag.mAntennas,0,pTag.mAntennaCout);
				}
				else
				{
					// The bitmap spans ceil(maxId/8) bytes and is preceded by the highest ID. For
					// example IDs 1,2,3,9 give size 2 < 4, so the bytes are 9, 0x07, 0x01. IDs
					// 2,20 give size 3 >= 2, so the list form 0x82, 2, 20 is used.
					byte []AntennaCfg = new byte[16];
					byte AntennaCfgSize = (byte)((pTag.mAntennas[pTag.mAntennaCout-1] + 7)/8);
					if(AntennaCfgSize < pTag.mAntennaCout)
					{
						for(int i=0;i<pTag.mAntennaCout;i++)
						{
							int idx = ((pTag.mAntennas[i] + 7) / 8) - 1;
							AntennaCfg[idx] |= 1 << ((pTag.mAntennas[i]-1)%8);
						}
						pbSnd.WriteData(pTag.mAntennas[pTag.mAntennaCout-1]);
						pbSnd.WriteData(AntennaCfg,0,AntennaCfgSize);
					}
					else
					{
						pbSnd.WriteData((byte)(0x80|pTag.mAntennaCout));
						pbSnd.WriteData(pTag.mAntennas,0,pTag.mAntennaCout);
					}
				}
			}				
		}		
		//TagType
		byte mHardId = 0;
		// An unknown tag type falls back to the handler for type 1. With no layer registered,
		// hardware ID 0 is sent and no commands are encoded.
		apl = this.m_L0RFID.GetAPL(pTag.aip_type);
		if(apl != null) {
			picc = apl.GetPicc(pTag.mTagType);
			if(picc == null) {
				picc = apl.GetPicc(1L);
			}
		}	
		if(picc != null) {
			mHardId =  (byte)picc.GetHardId();
		}
		pbSnd.WriteData(mHardId);
		//AddrMode
		pbSnd.WriteData(ToHardAddrMode(pTag.connect_mode));
			
		// Addressed and to-select modes carry the UID in reversed byte order, matching the
		// reversal applied to UIDs read during inventory.
		if(pTag.connect_mode == CONN_MODE_ADDRRESS || pTag.connect_mode == CONN_MODE_TO_SELECT) {
			byte []u = new byte[8];
			System.arraycopy(pTag.m_uid, 0, u, 0, 8);
			GFunction.BytesReverse(u, 8);
			pbSnd.WriteData(u,0,8);
		}
		
		//Command 
		pTag.MoveFirstCommand();
			
		// Each command is encoded by the tag handler into its own buffer and appended; an encoding
		// failure returns -3 before anything is sent.
		for(pCommand = pTag.GetCurrentCommand();pCommand != null;pCommand = pTag.GetCurrentCommand()) {
			if(picc != null)
			{
				BufferPack commandParameters = new BufferPack();
				if(picc.EncodeTagAccessSpec(pCommand,commandParameters) == false)
				{
					iret = -3;
					this.m_syncLock.unlock();
					return iret;
				}
				pbSnd.WriteData(commandParameters);
			}
			if(pTag.MoveNextCommand() == false)//调用该函数，指向下一个命令
				break;
		}
		
		// Frames with more than 250 readable bytes are refused with -9 without being sent.
		if(pbSnd.readable_length() > 250)
		{
			iret = -9;
			this.m_syncLock.unlock();
			return iret;
		}
		
		//基础超时 + 每个命令100ms + 天线延迟
		long m_transcTimeout = 3000;
		// Timeout = 3000 ms + 100 ms per command + the antenna count when a delay is set. For
		// example 2 commands with default antennas and delay give 3000 + 200 + 32 = 3232 ms.
		m_transcTimeout += (pTag.GetCommandCount()*100) + ((pSet.bAntDelay ? 1:0) * mAntennaNum);
		
		//发送命令
		long curTime = System.currentTimeMillis();
		iret = this.transceive(this.CMD_SINGLE_TAGACCESS,pbSnd,pbRecv,curTime,m_transcTimeout,false);
		// A -36 result is let through to decoding; at the end any result other than -36 becomes 0.
		if(iret != 0 && iret != -36) {
			this.m_syncLock.unlock();
			return iret;
		}
		
		if(pbRecv.readable_length() < 1) {
			iret = -27;
			this.m_syncLock.unlock();
			return iret;
		}
		
		byte OR_CNT = pbRecv.ReadData();
		for(int k=0;k<OR_CNT;k++)
		{
			if(pbRecv.readable_length() < 2) {
				iret = -27;
				this.m_syncLock.unlock(); 
				return iret;
			}
			byte OP_IDX = pbRecv.ReadData();
			byte STA = pbRecv.ReadData();
			// The status byte carries the error flag in bit 0 and the data length in bits 1..7.
			// For example 0x09 means error with 4 data bytes.
			byte dataLen = (byte)((STA&0xFF)>>1);
			if(pbRecv.readable_length() < dataLen) {
				iret = -27;
				this.m_syncLock.unlock(); 
				return iret;
			}
			// Results are matched to commands by the index the reader reports, not by their order
			// in the reply.
			SpecTagAccess pCmd = pTag.FindCommandByIndex(OP_IDX);
			if(pCmd != null) {
				if((STA&0x01) == 0) {
					pCmd.m_ErrorCode = 0;
				}else {
					pCmd.m_ErrorCode = -17;
				}
				BufferPack pda = new BufferPack(dataLen);
				if(dataLen > 0) {
					byte[] byt = new byte[dataLen];
					pbRecv.ReadData(byt,dataLen);
					pda.WriteData(byt, 0, dataLen);
				}
				
				if(pCmd.m_ErrorCode == 0 || -17 == pCmd.m_ErrorCode){
					// A decode result of 0 marks the command successful. Otherwise, for an error
					// status, up to four data bytes form a little-endian reader error code; for
					// example 0x0F 0x01 gives 0x010F.
					iret = picc.DecodeTagAccessSpec(pda,(char)0,STA&0x01,pCmd);
					if(iret == 0)
						pCmd.m_ErrorCode = 0;
					else if(pCmd.m_ErrorCode == -17) {
						int lastError = 0;
						for(int i = 0;i < 4 && i < dataLen;i++) {
							byte by = pda.ReadData();
							lastError |= ((by & 0xFF) << 8*i);
						}
						this.m_LastReaderErrCode = lastError;
					}
				}
			}
		}
		if(iret != -36) {
			iret = 0;
		}		
		this.AddPID();
		
		this.m_syncLock.unlock();
		return iret;
	}

	/**
	 * Builds a frame for 2..15 tags. Each tag has its addressing mode, UID if addressed, an
	 * inherit flag byte, a hardware ID, an antenna spec and commands, and each of the last three
	 * is omitted when inherited. The reply must list the same number of tags, each with its own
	 * per-command results decoded as in CmdSingleTagAccess.
	 */
	int CmdMutipleTagAccess(SpecMultipleAccessTagSet pSet) {
		SpecTagAccess pCommand = null;
		this.m_syncLock.lock(); 
		int iret = 0;
		BufferPack pbSnd = this.pbSnd;
		BufferPack pbRecv = this.pbRecv;
		pbSnd.flush();
		pbRecv.flush();
		int mAntennaNum = 0; //经用天线数量
		int mCommandNum = 0;
		
		if(pSet == null)  {
			iret = -3;
			this.m_syncLock.unlock();
			return iret;
		}
		
		// More than 15 tags is refused with -3 before anything is written.
		if(pSet.GetTagCount() > 15) {
			iret = -3;
			this.m_syncLock.unlock();
			return iret;
		}
		
		pbSnd.WriteData(this.CMD_MULTIPLE_TAGACCESS);
		pbSnd.WriteData(this.GetPID());
		
		// The tag count sits in the low bits; bits 5..7 have the same default-antenna, all-antenna
		// and delay meanings as in the single-tag flag.
		byte TAG_C = (byte)(pSet.GetTagCount()&0xFF);
		
		if(pSet.bDefaultAnt) {
			TAG_C |= (0x01<<5);
			mAntennaNum = 32;
		}
		
		if(pSet.bAllAnt) {
			TAG_C |= (0x01<<6);
		}
		
		if(pSet.bAntDelay && pSet.mAntDelayTime > 0) {
			TAG_C |= (0x01<<7);
		}else {
			pSet.mAntDelayTime = 0;
		}
		
		pbSnd.WriteData(TAG_C);
		if((TAG_C & (0x01<<7)) != 0) {
			pbSnd.WriteData((char)pSet.mAntDelayTime);
		}

		for(int k=0;k<pSet.GetTagCount();k++){
			SpecMultipleAccessTag  pTag = pSet.GetAccessTag(k);
			//AddrMode
			pbSnd.WriteData(ToHardAddrMode(pTag.connect_mode));
			//TagType
			L0_APL apl = null;
			L0_PICC picc = null;
			apl = this.m_L0RFID.GetAPL(pTag.aip_type);
			if(apl != null)
			{
				picc = apl.GetPicc(pTag.mTagType);
				if(picc == null)
					picc = apl.GetPicc(1L);
			}
			// Unlike the single-tag frame, the addressing mode and UID precede the tag type here.
			if(pTag.connect_mode == CONN_MODE_ADDRRESS || pTag.connect_mode == CONN_MODE_TO_SELECT) {
				byte []u = new byte[8];
				System.arraycopy(pTag.m_uid, 0, u, 0, 8);
				GFunction.BytesReverse(u, 8);
				pbSnd.WriteData(u,0,8);
			}
			//FLG_INH - CMD_Count - (Tag_Type)- (EN_Antenna)- (AN_N - 8bit)/(AN_U)]*
			byte FLAG_INH = (byte)(pTag.GetCommandCount() & 7);
			// Bits 5, 6 and 7 tell the reader to reuse the tag type, antennas and command set from
			// the previous tag; the low three bits hold the command count.
			if(pTag.inheritTagType) {
				FLAG_INH |= (0x01<<5);
			}
			if(pTag.inheritAnt) {
				FLAG_INH |= (0x01<<6);
			}
			if(pTag.inhertCmdSet) {
				FLAG_INH  |= (0x01<<7);
			}
			pbSnd.WriteData(FLAG_INH);
			
			if((FLAG_INH & (0x01<<5)) == 0) {
				byte mHardId = 0;
				if(picc != null) {
					mHardId =  (byte)picc.GetHardId();
				}
				pbSnd.WriteData(mHardId);
			}
				
			//EN_Antenna
			if((FLAG_INH & (0x01<<6)) == 0 && (TAG_C & (0x01<<5)) == 0){
				// The largest antenna count among tags tracks the antenna count used in the delay
				// term of the timeout.
				if(pTag.mAntennaCout > mAntennaNum) {
					mAntennaNum = pTag.mAntennaCout ;
				}
				
				if(pTag.mAntennaCout == 1) {
					pbSnd.WriteData((byte)(0xC0 | pTag.mAntennas[0]));
				}
				else if(pTag.mAntennaCout > 1){
					boolean bSort = true;
					for(int i=0;i<pTag.mAntennaCout-1;i++)
					{
						if(pTag.mAntennas[i] > pTag.mAntennas[i+1])
						{
							bSort = false;
							break;
						}
					}
					if(!bSort) {
						pbSnd.WriteData((byte)(0x80|pTag.mAntennaCout));
						pbSnd.WriteData(pTag.mAntennas,0,pTag.mAntennaCout);
					}else{
						byte []AntennaCfg = new byte[16];
						byte AntennaCfgSize = (byte)((pTag.mAntennas[pTag.mAntennaCout-1] + 7) / 8);
						if(AntennaCfgSize<pTag.mAntennaCout) {
							for(int i=0;i<pTag.mAntennaCout;i++) {
								int idx = ((pTag.mAntennas[i] + 7) / 8) - 1;
								AntennaCfg[idx] |= 1 << ((pTag.mAntennas[i]-1)%8);
							}
							pbSnd.WriteData(pTag.mAntennas[pTag.mAntennaCout-1]);
							pbSnd.WriteData(AntennaCfg,0,AntennaCfgSize);
						}else{
							pbSnd.WriteData((byte)(0x80|pTag.mAntennaCout));
							pbSnd.WriteData(pTag.mAntennas,0,pTag.mAntennaCout);
						}
					}
				}	
			}
			// Commands are counted for the timeout even when the command set is inherited.
			mCommandNum += pTag.GetCommandCount();
			
			if((FLAG_INH & (0x01<<7)) == 0){
			//Command 
				pTag.MoveFirstCommand();		
				for(pCommand = pTag.GetCurrentCommand();pCommand != null;pCommand = pTag.GetCurrentCommand()) {
					if(picc != null) {
						BufferPack commandParameters = new BufferPack();
						if(picc.EncodeTagAccessSpec(pCommand,commandParameters) == false)	{
							iret = -3;
							this.m_syncLock.unlock();
							return iret;
						}
						pbSnd.WriteData(commandParameters);
					}
						
					if(pTag.MoveNextCommand()== false)//调用该函数，指向下一个命令
					{
						break;
					}
				}
			}
		}
	
		if(pbSnd.readable_length()>250 ){
			iret = -9;
			this.m_syncLock.unlock();
			return iret;
		}

		//基础超时 + 每个命令100ms + 天线延迟
		long m_transcTimeout = 1000;
		// Timeout = 1000 ms + 100 ms per command + tags times the largest antenna count when a
		// delay is set. For example 3 tags, 2 commands each and 4 antennas give 1000 + 600 + 12 =
		// 1612 ms.
		m_transcTimeout += mCommandNum*100 + (pSet.GetTagCount() * (pSet.bAntDelay? 1:0)) * mAntennaNum;
		//发送命令
		long curTime = System.currentTimeMillis();
		iret = this.transceive(this.CMD_MULTIPLE_TAGACCESS,pbSnd,pbRecv,curTime,m_transcTimeout,false);
		if(iret != 0 && iret != -36) {
			this.m_syncLock.unlock();
			return iret;
		}
		if(pbRecv.readable_length() < 1) {
			iret = -27;
			this.m_syncLock.unlock();
			return iret;
		}
		byte tag_cnt = pbRecv.ReadData();
		// A reply covering a different number of tags gives -27 before any result is applied.
		if(pSet.GetTagCount() != tag_cnt) {
			iret = -27;
			this.m_syncLock.unlock();
			return iret;
		}
		
		for(int j=0;j<tag_cnt;j++)
		{
			SpecMultipleAccessTag pTag = pSet.GetAccessTag(j);
			if(pTag == null) {
				iret = -27;
				this.m_syncLock.unlock();
				return iret;
			}
			//TagType
			L0_APL apl = null;
			L0_PICC picc = null;
			apl = this.m_L0RFID.GetAPL(pTag.aip_type);
			if(apl != null)
			{
				picc = apl.GetPicc(pTag.mTagType);
				if(picc == null)
					picc = apl.GetPicc(1L);
			}

			if(pbRecv.readable_length() < 1) {
				iret = -27;
				this.m_syncLock.unlock();
				return iret;
			}
			// The per-tag block has the same index, status and data layout as the single-tag
			// reply.
			byte OR_CNT = pbRecv.ReadData();
			for(int k=0;k<OR_CNT;k++) {
				if(pbRecv.readable_length() < 2) {
					iret = -27;
					this.m_syncLock.unlock();
					return iret;
				}
				byte OP_IDX = pbRecv.ReadData();
				byte STA = pbRecv.ReadData();
				byte dataLen = (byte)((STA&0xFF)>>1);
				if(pbRecv.readable_length() < dataLen) {
					iret = -27;
					this.m_syncLock.unlock();
					return iret;
				}
				SpecTagAccess pCmd = pTag.FindCommandByIndex(OP_IDX);
				if(pCmd != null) {
					if((STA&0x01) == 0)
						pCmd.m_ErrorCode = 0;
					else
						pCmd.m_ErrorCode = -17;
					BufferPack pda = new BufferPack();
					if(dataLen > 0) {
						byte[] pdaBuffer = new byte[dataLen];
						pbRecv.ReadData(pdaBuffer, dataLen);
						pda.WriteData(pdaBuffer, 0, dataLen);
					}
					if(pCmd.m_ErrorCode == 0 || -17 == pCmd.m_ErrorCode) {
						iret = picc.DecodeTagAccessSpec(pda,(char)0,STA&0x01,pCmd);
						if(iret == 0)
							pCmd.m_ErrorCode = 0;
						else if(pCmd.m_ErrorCode == -17) {
							int lastError = 0;
							for(int i = 0;i < 4 && i < dataLen;i++) {
								byte by = pda.ReadData();
								lastError |= ((by & 0xFF) << 8*i);
							}
							this.m_LastReaderErrCode = lastError;
						}
					}
				}
			}
		}	
		// The PID advances only when the result is not -36.
		if(iret != -36) {
			iret = 0;
			this.AddPID();
		}
		
		this.m_syncLock.unlock();
		
		return iret;
	}
	
	@Override
	public int PICC_MutipleTagAccess(SpecMultipleAccessTagSet pSet) {
		//检查参数
		int iret = 0;
		// Dispatches on the number of tags: zero or fewer gives -3, one uses the single-tag frame
		// and more use the multiple-tag frame.
		int tag_cnt = pSet.GetTagCount ();
		if(tag_cnt <= 0){
			iret = -3;
		}else if(tag_cnt == 1){
			iret = this.CmdSingleTagAccess(pSet);
		}else{
			iret = this.CmdMutipleTagAccess(pSet);
		}
		return iret;
	}

	/**
	 * Sends the antenna list, a UID length of 8 and the UIDs. The reply pairs each found tag's
	 * index in uidlist with an antenna byte. result is cleared only after the reply header is
	 * read, then filled with new reports holding the UID and antenna. Null arguments return -3.
	 */
	@Override
	public int Reloadcation(byte[] ant,List<byte[]> uidlist,List<ISO15693TagDataReport> result)
	{
		int iret = 0;
		this.m_syncLock.lock();
		
		this.pbSnd.flush();
		this.pbRecv.flush();
		
		if(ant == null || uidlist == null || result == null){
			iret = -3;
			this.m_syncLock.unlock();
			return iret;
		}
		
		this.pbSnd.WriteData(this.CMD_RELOACTION);
		this.pbSnd.WriteData(this.GetPID());
		//EN_Antenna
		this.pbSnd.WriteData((byte)ant.length);
		this.pbSnd.WriteData(ant,0,ant.length);
		this.pbSnd.WriteData((byte)8);
		//标签数量及卡号
		this.pbSnd.WriteData((byte)uidlist.size());
		for(int i=0;i<uidlist.size();i++)
		{
			// Each UID must hold at least eight bytes; exactly eight are sent.
			this.pbSnd.WriteData(uidlist.get(i),0,8);
		}
		
		iret = this.transceive(this.CMD_RELOACTION,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		
		if(this.pbRecv.readable_length() < 1) {
			iret = -12;
			this.m_syncLock.unlock();
			return iret;
		}
		byte tag_cnt = this.pbRecv.ReadData();
		result.clear();
		
		for(int i=0;i<tag_cnt;i++)
		{
			if(this.pbRecv.readable_length() < 2) {
				iret = -12;
				this.m_syncLock.unlock();
				return iret;
			}
			// Indices at or beyond uidlist.size() end the call with -12; reports added so far stay
			// in result.
			int uid_index = this.pbRecv.ReadData() & 0xFF;
			byte ant_result = this.pbRecv.ReadData();
			if(uid_index >= uidlist.size()) {
				iret = -12;
				this.m_syncLock.unlock();
				return iret;
			}
			
			ISO15693TagDataReport report = new ISO15693TagDataReport();
			System.arraycopy(uidlist.get(uid_index), 0,report.m_uid,0,uidlist.get(uid_index).length);
			report.m_AntID = ant_result;
			result.add(report);
		}
		
		iret = 0;
		this.AddPID();
		this.m_syncLock.unlock();
		return iret;
	}
	

	/**
	 * Sends groups of antennas with their tag UIDs, each UID at its own length. Each reply record
	 * writes an antenna and an RSSI back into the matching reloadcationTagInfor in place. groupSet
	 * must be a reloadcationGroupSet; null gives -3. Short or out-of-range reply data returns 27.
	 */
	@Override
	public int RelocateTags(Object groupSet) {
		int iret = 0;
		reloadcationGroupSet pSet = null;
		
		this.m_syncLock.lock();
		this.pbSnd.flush();
		this.pbRecv.flush();
		if(groupSet == null) {
			iret = -3;
			this.m_syncLock.unlock();
			return iret;
		}
		
		//批量验证
		pSet = (reloadcationGroupSet)groupSet;
		this.pbSnd.WriteData(this.CMD_RELOACTION_V2);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData((byte)pSet.getGroupSize());
		for(int i = 0;i < pSet.getGroupSize();i++) {
			int tag_cnt = 0;
			reloadcationGroup group = pSet.getReloadcationGroup(i);
			byte[] ant = group.antennas;
			this.pbSnd.WriteData((byte)ant.length);
			this.pbSnd.WriteData(ant,0,ant.length);
			
			tag_cnt = group.tags.size();
			pbSnd.WriteData((byte)tag_cnt);
			
		
			for(int j = 0;j < group.tags.size();j++) {
				reloadcationTagInfor tagInfor = group.tags.get(j);
				this.pbSnd.WriteData(tagInfor.uid,0,tagInfor.uid.length);
			}
		}
		
		iret = this.transceive(this.CMD_RELOACTION_V2,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
	
		if(this.pbRecv.readable_length() < 1) {
			this.m_syncLock.unlock();
			return 27;
		}
		
		byte tag_cnt = this.pbRecv.ReadData();
		for(int i = 0;i < tag_cnt;i++) {
			reloadcationGroup group = null;
			reloadcationTagInfor tagInfor = null;
			UINT16 m_rssi = new UINT16((char)0);
			byte grp_idx  = 0;
			byte uid_idx = 0;
			// Each record is five bytes: group index, UID index, antenna byte and a 16-bit RSSI.
			if(this.pbRecv.readable_length() < 5) {
				this.m_syncLock.unlock();
				return 27;
			}
			grp_idx = this.pbRecv.ReadData();
			uid_idx = this.pbRecv.ReadData();
			// Both indices are signed bytes, so values of 128 or more read as negative and fail
			// these checks.
			if(grp_idx < 0 || grp_idx >= pSet.getGroupSize()){
				this.m_syncLock.unlock();
				return 27;
			}
			group = pSet.getReloadcationGroup(grp_idx);
			if(uid_idx < 0 || uid_idx >=  group.tags.size()) {
				this.m_syncLock.unlock();
				return 27;
			}
			
			tagInfor = group.tags.get(uid_idx);
			tagInfor.ant = this.pbRecv.ReadData();
			this.pbRecv.ReadData(m_rssi);
			tagInfor.m_rssi = m_rssi.getValue();
		}
		
		iret = 0;
		
		this.AddPID();
		this.m_syncLock.unlock();
		return iret;
	}
	
	@Override
	public int CloseRFTransmitter() {
		this.m_syncLock.lock();
		int iret = 0;
		this.pbSnd.flush();
		this.pbRecv.flush();
		this.pbSnd.WriteData(this.CMD_CTRL_RF);
		this.pbSnd.WriteData(this.GetPID());
		// The command carries two zero arguments after the PID; the PID advances only if the
		// reader accepts it.
		this.pbSnd.WriteData(0);
		this.pbSnd.WriteData(0);
		iret = this.transceive(this.CMD_CTRL_RF,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		
		this.AddPID();
		this.m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * Asks whether each listed tag is present. Each entry carries an antenna spec and a reversed
	 * UID, and the reply sets m_found by entry index. Short replies give -11. The PID is left
	 * unchanged here.
	 */
	@Override 
	public int PICC_CheckTagExist(SpecList hSet) {
		this.m_syncLock.lock();
		int iret = 0;
		this.pbSnd.flush();
		this.pbRecv.flush();
		this.pbSnd.WriteData(this.CMD_CHECKTAG_EXIST);
		this.pbSnd.WriteData(this.GetPID());
		this.pbSnd.WriteData((byte)hSet.m_count);
		for(int i = 0;i < hSet.m_count;i++) {
			SpecCheckExistTag p = (SpecCheckExistTag)hSet.Get(i);
			// An empty antenna list sends 0x40 alone; otherwise 0x80|count is followed by the
			// antenna bytes.
			if(p.m_antlist.readable_length() == 0) {
				byte ACount = 0;
				ACount = 0x40;
				this.pbSnd.WriteData(ACount);
			}else {
				byte ACount = 0;
				ACount = (byte)(0x80|p.m_antlist.readable_length());
				this.pbSnd.WriteData(ACount);
				this.pbSnd.WriteData(p.m_antlist);
			}
			this.pbSnd.WriteData((byte)p.m_uid.readable_length());
			
			byte[] revUID = new byte[p.m_uid.readable_length()];
			// The UID is copied without consuming the tag's buffer.
			System.arraycopy(p.m_uid.GetReadtableBuffer(), 0, revUID, 0, revUID.length);
			// Reversed to the reader's byte order, as done for UIDs in the tag-access frames.
			GFunction.BytesReverse(revUID, revUID.length);
			
			this.pbSnd.WriteData(revUID,0,revUID.length);
		
		}
		
		iret = this.transceive(this.CMD_CHECKTAG_EXIST,this.pbSnd,this.pbRecv,System.currentTimeMillis(),20000,false);
		if(iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		
		if(this.pbRecv.readable_length() < 1) {
			iret = -11;
			this.m_syncLock.unlock();
			return iret;
		}
		
		byte tagcnt_r = this.pbRecv.ReadData();
		for(int i = 0;i < tagcnt_r;i++) {
			if(this.pbRecv.readable_length() < 2) {
				iret = -11;
				this.m_syncLock.unlock();
				return iret;
			}
			
			byte tagIdx = this.pbRecv.ReadData();
			byte foundSta = this.pbRecv.ReadData();
			SpecCheckExistTag p = (SpecCheckExistTag)hSet.Get(tagIdx);
			if(p != null) {
				// The status byte is signed, so only 0x01..0x7F count as found; an index whose
				// entry is null is skipped.
				p.m_found = foundSta>0;
			}
			
		}
		iret = 0;
		this.m_syncLock.unlock();
		return iret;
	}
}
