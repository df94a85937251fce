/*
 * Drives a UHF RFID reader by building command frames, sending them over a transport chosen by one
 * of the Open methods, and parsing the replies. Public entry points take m_syncLock, fill the
 * shared pbSnd buffer and call transceive, which picks raw serial framing or a TCP framing with
 * packet id, length and CRC-16 according to the transport's comm type. Tag inventory flows from
 * PICC_Inventory through CmdInventory and InventoryTransceive, which decodes tag reports through
 * registered air-protocol objects and may pull more tags with CmdGetTagBuffer. Antenna power lives
 * in 14-byte configuration blocks and is changed by read, modify, write and save.
 */
package com.milerio.reader;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecOutputRecord;
import com.milerio.spec.SpecOutputSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.m60.M60_AIP_ISO180006C;
import com.milerio.spec.m60.M60_PICC_ISO18000_6C;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.IF_Transport;
import com.milerio.transport.ModbusTcp_Transport;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;
import com.milerio.utility.TypeEBV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class DriverM60 extends ADReader {
	
	/**
	 * Stays null until an Open method runs, so an Open must come before Close, RDR_GetCommType or
	 * any command, since all of them call through it.
	 */
	public IF_Transport m_transport;
	public DriverM60() {
		this.m_transport = null;
		// Used by CmdInventory whenever the caller passes a timeout of zero or less.
		defaultInventoryTimeout = 15000;
		
		m_antennas=new SeprAntenna[MAX_SUPPORTED_ANTENNA];
		// Antenna id n maps to m_antennas[n-1], whose tx and rx ports are both n; for example id 3
		// is sent as tx 3, rx 3.
		for(int i=0; i<m_antennas.length; ++i) {
			m_antennas[i] = new SeprAntenna();
			m_antennas[i].m_tx = (byte)(i + 1);
			m_antennas[i].m_rx = (byte)(i + 1);
		}
	}
	
	
	public int RDR_GetCommType(){
		return m_transport.getCommType();
	}
	
	@Override public String GetDeviceName() { return "M60"; }
	
	/**
	 * Each Open method replaces m_transport with a new transport object and returns that object's
	 * connect status.
	 */
	public int OpenBlueTooth(String addr) {
		this.m_transport = new CommTransport();
		return this.m_transport.connectBluetoolth(addr);
	}

	public int OpenCom(String sPath, int m_baud, String sStopBit, byte addr) {
		this.m_transport = new CommTransport();
		return this.m_transport.connectCom(sPath, m_baud, sStopBit, addr);

	}

	@Override
	public int OpenZTEK(int port, int baud, String szDatabit, byte addr) {
		this.m_transport = new CommTransport();
		return this.m_transport.connectZTEK(port, baud, szDatabit, addr);
	}

	public int OpenHid(String usbDes) {
		this.m_transport = new CommTransport();
		return this.m_transport.connectUsb(usbDes, 49);
	}

	/**
	 * Only this method builds a ModbusTcp_Transport; transceive and InventoryTransceive switch to
	 * TCP framing when the transport reports COMMTYPE_TCP.
	 */
	public int OpenNet(String remoteIp, int remotePort) {
		this.m_transport = new ModbusTcp_Transport();
		return this.m_transport.connectNetClent(remoteIp, remotePort);
	}

	public int Close() {
		return this.m_transport.disConnect();
	}
	final int MAX_SUPPORTED_ANTENNA = 64;
	/**
	 * Shared request and response buffers: every command flushes both before use, so only one
	 * command can be in flight, and public methods hold m_syncLock around them.
	 */
	public BufferPack pbSnd = new BufferPack(512);
	public BufferPack pbRecv = new BufferPack(50 * 1024);
	final int CFGBLK_SIZE = 14;
	final char USB_VENDOR_ID = 0xFFFE;
	final char USB_PRODUCT_ID =0x0091;
	final char M60_CMD_GETDEVINFO = 0x01;
	final char M60_CMD_READCFG = 0x02;
	final char M60_CMD_WRITECFG = 0x03;
	final char M60_CMD_OUTPUT = 0x04;
	final char M60_CMD_BOOTLOAD = 0x05;
	final char M60_CMD_LOADDEFAULT = 0x06;
	final char M60_CMD_INVENTORY = 0x21;
	final char M60_CMD_GETTAGBUFFER = 0x22;
	final char M60_CMD_MODULESTARTBOOTLOAD = 0x1FF;
	final char M60_CMD_MODULESTOPBOOTLOAD = 0x3FF;
	final char M60_CMD_MODULETRANSFERDATA = 0x2FF;

	
	final byte M60_PROT_ID_ISO18000_6C = 0x01;
	final byte M60_PROT_ID_ISO18000_6B = 0x02;
	
	
	/**
	 * Incremented before each TCP request and matched against the id echoed in the reply; as a
	 * char it wraps from 0xFFFF to 0.
	 */
	protected char m_packid = 0x00;
	/**
	 * One antenna's transmit and receive port pair, written as two bytes per selected antenna in
	 * an inventory request.
	 */
	public class SeprAntenna{
		public byte m_tx;
		public byte m_rx;
		public SeprAntenna(){ m_tx = 0; m_rx = 0; }
	}	

	public SeprAntenna m_antennas[];

	/**
	 * Filled by SetMultiAccessAntennas and SetAcessAntenna, each of which clears it first.
	 */
	public Vector<Byte> mAccessAntennas = new Vector<Byte>();
	/**
	 * mTranBuffer receives raw chunks from the transport; mTranSndBuf and mTranRecvBuf hold the
	 * framed request and the reply being parsed by the transceive methods.
	 */
	public byte mTranBuffer[] = new byte[50 * 1024];
	public BufferPack mTranRecvBuf = new BufferPack(50 * 1024);
	public BufferPack mTranSndBuf = new BufferPack(50 * 1024);
	
	
	/**
	 * Sends a prepared inventory frame as-is and parses one reply packet per pass of the outer
	 * loop, filling report until the reader signals completion, an error occurs or the overall
	 * timeout expires.
	 */
	protected int SerialInventoryTransceive(BufferPack snd, int timeout, Vector<TagDataReport> report) {
		int iret = 0;
		UINT16 mTotal = new UINT16((char) 0);
		pbRecv.flush();
		UINT16 resp_cmd = new UINT16((char) 0);
		byte resp_sta = 0;
		byte [] buffer = new byte[255];

		byte StopType = 0;
		int ReportNum = 0;
		char packNo = 0;
		char tagCount = 0;
		byte mode = 0;

		// A timeout of zero means 30000 ms.
		int invenTimeout = (timeout == 0) ? 30000 : timeout;

		m_LastReaderErrCode = 0;
		this.m_transport.ioctrol(1);
		iret = this.m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
		// Emptying report before the send result is checked means a failed send also leaves the
		// caller's vector empty.
		if(!report.isEmpty()) {
			report.clear();
		}
		if (iret != 0) {
			return iret;
		}

		long curTime =  System.currentTimeMillis();
		m_trancQuickExit = false;
		while (true) {
			pbRecv.flush();
			while (true) {
				int[] mReadLen=new int[1];

				// The deadline counts from the send, not from the last packet, so a long
				// multi-packet inventory is capped by invenTimeout in total.
				long curTime2 = System.currentTimeMillis();
				if (curTime2 - curTime > invenTimeout) {
					iret = -5;
					return iret;
				}
				// When m_trancQuickExit becomes true while waiting, the flag is reset and the
				// method returns -35.
				if (m_trancQuickExit) {
					m_trancQuickExit = false;
					iret = -35;
					return iret;
				}

				mReadLen[0] = buffer.length;
				iret = this.m_transport.recv(buffer, mReadLen, 0);
				// A positive result is the length of a complete chunk; -12 chunks are appended and
				// reading goes on; other negatives are returned; zero loops again and rechecks the
				// deadline.
				if ((iret > 0) || (iret == -12)) {
					if (iret != -12) {
						break;
					}
					else {
						// -12: partial data, keep collecting
						pbRecv.WriteData(buffer,0,mReadLen[0]);
						continue;
					}
				}
				else if (iret < 0){
					return iret;
				}
			}

			// Each outer pass flushed pbRecv, so a packet is parsed on its own; bytes left over
			// from an earlier packet are not carried forward.
			pbRecv.WriteData(buffer,0,iret);

			if (pbRecv.readable_length() < 2) {
				continue;
			}
			// The reply opens with a 16-bit command; packets for any other command are skipped.
			pbRecv.ReadData(resp_cmd);
			if (resp_cmd.getValue() != M60_CMD_INVENTORY) {
				continue;
			}
			if (pbRecv.readable_length() < 1) {
				continue;
			}
			resp_sta = pbRecv.ReadData();
			// A non-zero status ends the call with -17, and the status byte is recorded as the
			// last reader error code.
			if (resp_sta != 0) {
				iret = -17;
				SetLastReaderErrCode(resp_sta);
				return iret;
			}
			if (pbRecv.readable_length() < (1 + 2)) {
				iret = -27;
				return iret;
			}
			// For example mTotal 0x2005 gives tagCount 5 and mode 2.
			StopType = pbRecv.ReadData();
			pbRecv.ReadData(mTotal);
			// low 12 bits: tag count, bits 12-13: report mode
			tagCount = (char) (mTotal.getValue() & 0xFFF);
			ReportNum = 0;
			mode = (byte) ((mTotal.getValue() >> 12) & 3);
			// Mode 3 packets carry no report-count byte, so ReportNum stays 0 and no reports are
			// read.
			if (mode != 3) {
				if (pbRecv.readable_length() < 1) {
					iret = -27;
					return iret;
				}
				ReportNum = pbRecv.ReadData();
				// The count is read as a signed byte; adding 256 makes it unsigned, so 0xC8 read
				// as -56 becomes 200.
				if(ReportNum<0)ReportNum += 256;
			}
			TagDataReport pTagReport = null;
			// Each report is an EBV length, then a protocol id byte, then reportLen-1 bytes; a
			// short or unparsable length stops the loop and keeps the reports already taken.
			for (int i = 0; i < ReportNum; ++i) {
				TypeEBV ebv = new TypeEBV();
				if (!TypeEBV.ParseDWordEBV(pbRecv, ebv)) {
					break;
				}
				long reportLen = ebv.ToDWord();
				if (pbRecv.readable_length() < reportLen) {
					break;
				}
				pTagReport = null;
				byte protID = pbRecv.ReadData();
				// Snapshot used to measure how many bytes the decoder consumed, so the rest of the
				// report can be skipped even when the protocol is not 6C or no decoder is
				// registered.
				int backReadLen = pbRecv.readable_length();
				if (protID == M60_PROT_ID_ISO18000_6C) {
					L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
					if (apl != null) {
						pTagReport = apl.DecodeInvenTagReport(pbRecv,(reportLen - 1));
					}
				}
				// If the decoder read past the report's declared length the stream is out of step,
				// and -27 is returned.
				if (backReadLen - pbRecv.readable_length() > (reportLen - 1)) {
					iret = -27;
					return iret;
				}
				// skip whatever is left of this report
				pbRecv.ReadData(null, (int)(reportLen - 1 - (backReadLen - pbRecv.readable_length())));
				// Mode 0 keeps every decoded report; mode 2 keeps one only when the packet's
				// tagCount is one past the packets already accepted.
				if(pTagReport != null) {
					if (mode == 0) {
						report.add(pTagReport);
					}
					else if (mode == 2) {
						if (packNo + 1 == tagCount) {
							report.add(pTagReport);
						}
					}
				}
			}
			// Mode 0 is a single-packet reply; when the reader counted more tags than it sent, the
			// remainder is fetched from its tag buffer.
			if (mode == 0) {
				if (mode == 0 && tagCount > 0 && tagCount > ReportNum) {
					do {
						long dwLeftCnt[] = new long[1];
						// CmdGetTagBuffer flushes and reuses pbSnd and pbRecv, so it must only run
						// after this packet is fully parsed; it appends to the same report vector
						// and loops until the reader reports zero tags left.
						iret = CmdGetTagBuffer((byte)1, dwLeftCnt, report);
						if (iret != 0) {
							return iret;
						}		
						if(0 == dwLeftCnt[0]) {
							break;
						}			
					} while (true);
				}
				iret = 0;
				// StopType 1 yields -21 while leaving the collected reports in report.
				if (StopType == 1) {
					iret = -21;
				}
				return iret;
			}
			else if (mode == 2) {
				// In mode 2 each packet's tagCount must be one more than the packets accepted so
				// far; packNo then advances modulo 4096, so after 4095 it returns to 0.
				if (packNo + 1 == tagCount) {
					packNo++;
					packNo &= 0xfff;
					continue;
				}
				else {
					// A mismatch sets -27 but keeps receiving; the next pass overwrites iret, so
					// only a later error or timeout ends the call.
					iret = -27;
					continue;
				}
			}
			else if (mode == 3) {
				// The mode 3 packet closes the stream: its tagCount must equal the number of mode
				// 2 packets accepted; for example after three packets with counts 1, 2 and 3,
				// packNo is 3 and a closing count of 3 returns 0, or -21 when StopType is 1.
				if (packNo == tagCount) {
					if (StopType == 1) {
						iret = -21;
					}
					else iret = 0;
					return iret;
				}
				else {
					iret = -27;
					continue;
				}
			}
			else {
				// Mode 1 is not handled and ends the call with -27.
				iret = -27;
				return iret;
			}
		}
	}
	/**
	 * Wraps the inventory command held in pbSnd, which is the buffer CmdInventory fills, in the
	 * TCP frame, then parses replies with the same report and mode rules as
	 * SerialInventoryTransceive.
	 */
	protected int TcpInventoryTransceive(BufferPack snd, int timeout, Vector<TagDataReport> report) {
		int iret = 0;
		UINT16 mTotal = new UINT16((char) 0);
		pbRecv.flush();
		byte resp_sta = 0;

		byte StopType = 0;
		int ReportNum = 0;
		char packNo = 0;
		char tagCount = 0;
		byte mode = 0;
		char resp_pid = 0;
		char resp_len = 0;
		byte [] bb=new byte[2];
		int [] iValue=new int[2];
		int invenTimeout = timeout==0?30000:timeout;

		m_LastReaderErrCode = 0;
		this.m_transport.ioctrol(1);
		// Frame layout: two-byte packet id, two zero bytes, two-byte length, 0xFF, one command
		// byte, payload, CRC. The length is the pbSnd length plus 2; with a 6-byte pbSnd it is 8,
		// matching the 0xFF and command bytes, 4 payload bytes and 2 CRC bytes that follow it.
		Arrays.fill(mTranBuffer, (byte)0);
		m_packid++;
		mTranRecvBuf.flush();
		mTranSndBuf.flush();
		int sndLen = pbSnd.getBufferLen() + 2;
		mTranSndBuf.WriteData((byte)(m_packid >> 8));
		mTranSndBuf.WriteData((byte)(m_packid & 0xFF));
		mTranSndBuf.WriteData((char)0x00);
		mTranSndBuf.WriteData((byte)(sndLen >> 8));
		mTranSndBuf.WriteData((byte)(sndLen & 0xFF));
		mTranSndBuf.WriteData((byte)0xFF);
		mTranSndBuf.WriteData((byte)M60_CMD_INVENTORY);
		// The first two bytes of pbSnd hold the 16-bit command, which the frame has already
		// carried as a single byte, so they are skipped.
		mTranSndBuf.WriteData(pbSnd.GetBuffer(), 2, pbSnd.getBufferLen() - 2);
		// The CRC covers every byte written so far and is appended high byte first.
		char crc16 = cal_crc16(mTranSndBuf.GetBuffer(), 0, mTranSndBuf.readable_length());
		mTranSndBuf.WriteData((byte)((crc16 & 0xff00) >> 8));
		mTranSndBuf.WriteData((byte)(crc16 & 0xff));

		if(!report.isEmpty()) {
			report.clear();
		}
		TagDataReport pTagReport = null;
		m_LastReaderErrCode = 0;
		// drain any stale data before sending
		do {
			int[] mReadLen = new int[1];
			mReadLen[0] = mTranBuffer.length;
			iret = this.m_transport.recv(mTranBuffer, mReadLen, 0);
		} while (iret > 0);

		iret = this.m_transport.send(mTranSndBuf.GetBuffer(), mTranSndBuf.getBufferLen(), 0);
		if (iret != 0) {
			return iret;
		}
		long curTime2 = System.currentTimeMillis();
		long curTime = curTime2;
		m_trancQuickExit = false;
		while (true) {
			pbRecv.flush();
			while (true) {
				int[] mReadLen=new int[1];
				mReadLen[0] = mTranBuffer.length;
				if (System.currentTimeMillis() - curTime > invenTimeout) {
					iret = -5;
					return iret;
				}

				if (m_trancQuickExit) {
					m_trancQuickExit = false;
					iret = -35;
					return iret;
				}


				iret = this.m_transport.recv(mTranBuffer, mReadLen, 0);
				if ((iret > 0) || (iret == -12)) {
					if (iret != -12) {
						break;
					}
					else {
						pbRecv.WriteData(mTranBuffer, 0, mReadLen[0]);
						continue;
					}
				}
				else if (iret < 0){
					return iret;
				}
			}

			pbRecv.WriteData(mTranBuffer, 0, iret);

			// Nine bytes is the smallest useful reply: packet id 2, zero field 2, length 2, unit
			// byte, command and status.
			if (pbRecv.readable_length() < 9) {
				continue;
			}
			resp_len = 0;
			pbRecv.ReadData(bb, 2);
			iValue[0] = bb[0]; if(iValue[0]<0) iValue[0]+=256;
			iValue[1] = bb[1]; if(iValue[1]<0) iValue[1]+=256;
			// Big-endian id; bytes 0x01 and 0x2C give 300.
			resp_pid = (char) (iValue[0] * 256 + iValue[1]);
			if (resp_pid != m_packid) {
				continue;
			}
			pbRecv.ReadData(bb, 2);
			if ((bb[0] != 0x00) || (bb[1] != 0x00)) {
				continue;
			}
			pbRecv.ReadData(bb, 2);
			iValue[0] = bb[0]; if(iValue[0]<0) iValue[0]+=256;
			iValue[1] = bb[1]; if(iValue[1]<0) iValue[1]+=256;
			resp_len = (char) (iValue[0] * 256 + iValue[1]);
			// The length must at least cover the unit, command and status bytes.
			if (resp_len < 3)
			{
				continue;
			}
			// The unit byte is read and ignored.
			pbRecv.ReadData();
			byte cmdField;
			cmdField = pbRecv.ReadData();
			if(cmdField != M60_CMD_INVENTORY)
			{
				continue;
			}
			resp_sta = pbRecv.ReadData();
			if (resp_sta != 0) {
				iret = -17;
				SetLastReaderErrCode(resp_sta);
				return iret;
			}
			// From here on the payload is parsed exactly as in the serial path; resp_len is not
			// used to bound it.
			if (pbRecv.readable_length() < (1 + 2)) {
				iret = -27;
				return iret;
			}
			StopType = pbRecv.ReadData();
			pbRecv.ReadData(mTotal);
			tagCount = (char) (mTotal.getValue() & 0xFFF);
			ReportNum = 0;
			mode = (byte) ((mTotal.getValue() >> 12) & 3);
			if (mode != 3) {
				if (pbRecv.readable_length() < 1) {
					iret = -27;
					return iret;
				}
				ReportNum = pbRecv.ReadData();
				if(ReportNum<0) ReportNum+=256;
			}
			pTagReport = null;
			for (int i = 0; i < ReportNum; ++i) {
				TypeEBV ebv = new TypeEBV();
				if (!TypeEBV.ParseDWordEBV(pbRecv, ebv)) {
					break;
				}
				long reportLen = ebv.ToDWord();
				if (pbRecv.readable_length() < reportLen) {
					break;
				}
				pTagReport = null;
				byte protID = pbRecv.ReadData();
				int backReadLen = pbRecv.readable_length();
				if (protID == M60_PROT_ID_ISO18000_6C) {
					L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
					if (apl != null) {
						pTagReport = apl.DecodeInvenTagReport(pbRecv,(reportLen - 1));
					}
				}
				if (backReadLen - pbRecv.readable_length() > (reportLen - 1)) {
					iret = -27;
					return iret;
				}
				pbRecv.ReadData(null, (int)(reportLen - 1 - (backReadLen - pbRecv.readable_length())));
				if(pTagReport != null)
				{
					if (mode == 0) {
						report.add(pTagReport);
					}
					else if (mode == 2) {
						if (packNo + 1 == tagCount) {
							report.add(pTagReport);
						}
					}
				}
			}
			// Completion handling matches the serial path: mode 0 drains the tag buffer and
			// returns, mode 2 counts packets, and mode 3 checks the count and returns.
			if (mode == 0) {
				if (mode == 0 && tagCount > 0 && tagCount > ReportNum) {
					do {
						long dwLeftCnt[] = new long[1];
						iret = CmdGetTagBuffer((byte)1, dwLeftCnt, report);
						if (iret != 0) {
							return iret;
						}		
						if(0 == dwLeftCnt[0]) {
							break;	
						}
					} while (true);
				}
				iret = 0;
				if (StopType == 1) {
					iret = -21;
				}
				return iret;
			}
			else if (mode == 2) {
				if (packNo + 1 == tagCount) {
					packNo++;
					packNo &= 0xfff;
					continue;
				}
				else {
					iret = -27;
					continue;
				}
			}
			else if (mode == 3) {
				if (packNo == tagCount) {
					if (StopType == 1) {
						iret = -21;
					}
					else iret = 0;
					return iret;
				}
				else {
					iret = -27;
					continue;
				}
			}
			else {
				iret = -27;
				return iret;
			}
		}
	}
	
	/**
	 * Chooses the TCP or serial inventory exchange from the live transport's comm type.
	 */
	public  int InventoryTransceive(BufferPack snd, int timeout, Vector<TagDataReport> report) {
		if(m_transport.getCommType() == IF_Transport.COMMTYPE_TCP) {
			return TcpInventoryTransceive(snd, timeout, report);
		}
		else {
			return SerialInventoryTransceive(snd, timeout, report);
		}
	}
	
	/**
	 * Flag bits OR'ed into the inventory request, one for each optional section that CmdInventory
	 * appends.
	 */
	private char M60_INV_FLAG_BIT_MASK_ANTENNA =0x01;
	private char M60_INV_FLAG_BIT_MASK_PROTOCOL = 0x02;
	private char M60_INV_FLAG_BIT_MASK_STOP_TRIGGER = 0x04;
	private char M60_INV_FLAG_BIT_MASK_CONTINUE = 0x08;
	/**
	 * Runs one inventory under m_syncLock; only on success is each non-null report passed to
	 * OnInventoryPICCFound. OnInventoryFinish runs on every outcome, after ClearTDRManager had
	 * emptied the found-tag store beforehand.
	 */
	@Override
	public int PICC_Inventory(byte AIType, byte [] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
		Vector<TagDataReport> m_report = new Vector<TagDataReport>();
		m_syncLock.lock();
		ClearTDRManager();
		int iret = CmdInventory(mTimeout, AIType, AntennaIDs, InvenParams, m_report);
		if(iret == 0)
		{
			for(int i=0;i<m_report.size();++i)
			{
				TagDataReport p = m_report.get(i);
				if(p != null) {
					OnInventoryPICCFound(p);
				}
			}
		}
		OnInventoryFinish();
		 m_syncLock.unlock();
		return iret;
	}

	/**
	 * Asks the reader for buffered tag reports and returns in LeftCnt[0] how many the reader says
	 * remain, so callers can repeat until it reaches 0. Types above 2 give -3.
	 */
	public int CmdGetTagBuffer(byte type, long [] LeftCnt, Vector<TagDataReport> report) {
		pbSnd.flush();
		pbRecv.flush();
	
		BufferPack sndpck = pbSnd;
		BufferPack recv_packet = pbRecv;

		if (type > 2) return -3;
		sndpck.WriteData(M60_CMD_GETTAGBUFFER);
		sndpck.WriteData(type);
	
		// Uses the shared buffers, so any caller must have finished with pbRecv first.
		int iret = transceive(M60_CMD_GETTAGBUFFER, sndpck, recv_packet, 1000, false);
		if (iret != 0) {
			return iret;
		}
	
		// Reply payload: 16-bit remaining count, then for types 1 and 2 an unsigned count byte and
		// that many EBV-length-prefixed reports; type 0 returns only the remaining count.
		if (recv_packet.readable_length() < 2) return -26;
	
		UINT16 wNLeft =new UINT16((char) 0);
		recv_packet.ReadData(wNLeft);
	
		int bSetCnt ;
		TagDataReport pTagReport = null;
		if (type == 1 || type == 2) {
			if (recv_packet.readable_length() < 1) return -26;
			bSetCnt = recv_packet.ReadData();
			if(bSetCnt<0) bSetCnt+=256;
	
			for (int i = 0; i < bSetCnt; ++i) {
				TypeEBV ebv =new TypeEBV();
				if (TypeEBV.ParseDWordEBV(recv_packet, ebv) == false)
				break;
	
				long reportLen = ebv.ToDWord();
				if (recv_packet.readable_length() < reportLen)
				break;
	
				pTagReport = null;
	
				byte protID = recv_packet.ReadData();
				int backReadLen = recv_packet.readable_length();
				if ( protID == M60_PROT_ID_ISO18000_6C) {
					L0_APL apl = m_L0RFID.GetAPLByHardID(protID);
					if (apl != null) {
						pTagReport = apl.DecodeInvenTagReport(recv_packet,(reportLen - 1));
					}
				}
				// Same overrun guard as in the inventory parsers: a decoder reading past the
				// declared length returns -27.
				if (backReadLen - recv_packet.readable_length() > (reportLen - 1)) {
					return -27;
				}
			
				recv_packet.ReadData(null, (int)(reportLen - 1 - (backReadLen - recv_packet.readable_length())));
			
				if(pTagReport != null) {
					report.add(pTagReport);
				}
		
			}
	
	
		}
		LeftCnt[0] = wNLeft.getValue();
		return 0;
	}

	/**
	 * Creates the ISO 18000-6C air-protocol object and its tag object, links both back to this
	 * reader and registers them; the protocol is registered even if the tag object could not be
	 * created. Returns 0 in all cases.
	 */
	@Override
	int AirProtocolLayerInit() {
		M60_AIP_ISO180006C aplISO180006c = M60_AIP_ISO180006C.create();
		if (aplISO180006c != null) {
			aplISO180006c.m_reader = this;
			M60_PICC_ISO18000_6C picc_iso18000c = M60_PICC_ISO18000_6C.create();
			if(picc_iso18000c != null) {
				picc_iso18000c.m_apl = aplISO180006c;
				picc_iso18000c.m_reader = this;
				aplISO180006c.RegisterPicc(picc_iso18000c);	
			}	
			m_L0RFID.RegisterAPL(aplISO180006c);	
		}
		return 0;
	}


	/**
	 * Sets the defaults CmdInventory uses when called with null parameters: a stop trigger of type
	 * 3 with a 10000 ms timeout and value 0, and one 6C parameter entry with selection,
	 * inventory-read and metadata off.
	 */
	@Override
	int LowLevelInit() {
		SpecAIPInvenParamISO180006C iso180006cParam = SpecAIPInvenParamISO180006C
		.create();
		m_DefInvenParams.m_StopTrigger.m_enable=true;
		m_DefInvenParams.m_StopTrigger.m_triggerType=3;
		m_DefInvenParams.m_StopTrigger.m_timeout=(long)10*1000;
		m_DefInvenParams.m_StopTrigger.m_triggerValue  = 0;
		if (iso180006cParam != null) {
			iso180006cParam.m_metaDataOption = (long) 1;
			iso180006cParam.m_enSelectParam = false;
			iso180006cParam.m_enInventoryRead = false;
			iso180006cParam.m_enMetaData=false;
		
			iso180006cParam.m_protoParam.m_selType = 0;
			iso180006cParam.m_protoParam.m_session = 0;
			iso180006cParam.m_protoParam.m_Target = 0;
			// -1 cast to byte is stored as 0xFF.
			iso180006cParam.m_protoParam.m_Q=(byte)(-1);
			m_DefInvenParams.AddAirProtocol(iso180006cParam);
		}
		return 0;
	}

	/**
	 * Sends the load-default command with a fixed address byte and returns the transceive status.
	 */
	@Override
	public int LoadFactoryDefault() {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData(M60_CMD_LOADDEFAULT);
		byte cfgAddr = (byte) 0xC0;
		pbSnd.WriteData(cfgAddr);
		int iret = transceive(M60_CMD_LOADDEFAULT, pbSnd, pbRecv, 1000, false);
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Encodes each output record in the linked list, then sends them in one command. A mode 3
	 * record whose frequency exceeds 63 aborts with -3 before anything is sent, and the lock is
	 * released.
	 */
	@Override
	public int SetOutput(SpecOutputSet outRecords) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(M60_CMD_OUTPUT);

		SpecOutputRecord p = outRecords.m_outputSet;
		while(p != null)
		{
			pbSnd.WriteData(p.outputNum);
			byte mode = p.outputMode;
			if (p.outputMode == 3 && p.outputFrequency > 63) {
				m_syncLock.unlock();
				return -3;
			}
			// mode 3: frequency output, frequency goes into the upper bits
			if (p.outputMode == 3) {
				// The frequency occupies bits 2 to 7 of the mode byte; frequency 10 gives 10<<2 =
				// 0x28, so mode becomes 0x2B. The limit of 63 keeps 63<<2 = 252 within a byte.
				mode |= (p.outputFrequency << 2);
			}
			pbSnd.WriteData(p.outputNum);
			pbSnd.WriteData(mode);
		
			pbSnd.WriteData((char) p.outputActive);
			pbSnd.WriteData((char) p.outputInactive);
			p = (SpecOutputRecord) p.m_next;
		}
		int iret = transceive(M60_CMD_OUTPUT, pbSnd, pbRecv, 1000, false);
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Finds the air-protocol object by m_AIPId and the tag type by m_TagId, lets that tag object
	 * connect, then registers the returned handle. Null params give -3, an unknown protocol or tag
	 * type gives -7, and a connect that yields no handle gives -6. The lock is released on every
	 * path.
	 */
	@Override
	public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
		int iret = 0;
		m_syncLock.lock();
		if (Params == null) {
			iret = -3;
			m_syncLock.unlock();
			return iret;
		}

		L0_APL apl = m_L0RFID.GetAPL(Params.m_AIPId);
		if (apl == null) {
			iret = -7;
			m_syncLock.unlock();
			return iret;
		}
		L0_PICC picc = apl.GetPicc(Params.m_TagId);
		if (picc == null) {
			iret = -7;
			m_syncLock.unlock();
			return iret;
		}
		iret = picc.Connect(Params, retPICCHandle);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		// Recorded only after a successful Connect.
		m_lastConnectTagTypeStore = Params.m_TagId;

		if (retPICCHandle.getTagHandle() == null) {
			m_syncLock.unlock();
			return -6;
		}
		// Registration is what lets PICC_Access accept this handle later.
		m_ConnPICCs.Register(retPICCHandle.getTagHandle());
		retPICCHandle.getTagHandle().m_reader = this;

		m_syncLock.unlock();
		return 0;
	}

	/**
	 * Forwards the access to the handle's tag object only if the handle was registered by
	 * PICC_Connect and has a tag object; otherwise it returns -7, or -3 for null.
	 */
	@Override
	public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
		int iret = 0;
		m_syncLock.lock();
		if (hPICC == null) {
			iret = -3;
			m_syncLock.unlock();
			return iret;
		}
		if (!m_ConnPICCs.Find(hPICC)) {
			iret = -7;
			m_syncLock.unlock();
			return iret;
		}
		if (hPICC.m_picc == null) {
			iret = -7;
			m_syncLock.unlock();
			return iret;
		}
		iret = ((L0_PICC) hPICC.m_picc).Access(hPICC, tagAccess);
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * A fixed count, independent of the 64 entries in m_antennas.
	 */
	@Override
	public int GetAntennaInterfaceCount() {
		return 30;
	}
	
	/**
	 * Queries device info and caches the firmware version and product type. The arrays start
	 * zeroed, so a failed query stores 0 in both fields while still returning the error.
	 */
	public int OnlineCheck() {
		byte [] byVersion = new byte[2];
		byte [] byProductType = new byte[3];
		byte [] bySerialnum = new byte[5];
		
		int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
		// Big-endian: version bytes 0x01 and 0x23 give 0x0123.
		m_firmVer= (byVersion[1] & 0xFF) | ((byVersion[0] << 8) & 0xFF00);
		m_productType = ((byProductType[0] << 16) & 0xFF0000)
						 | ((byProductType[1] << 8) & 0xFF00)
						 |(byProductType[2] & 0xFF);
		return iret;
	}	
	
	/**
	 * Appends "version:product:serial" to buffer without clearing it, and returns early with the
	 * error on failure.
	 */
	public int GetReaderInfor(StringBuffer buffer){
		byte [] byVersion = new byte[2];
		byte [] byProductType = new byte[3];
		byte [] bySerialnum = new byte[5];
		
		int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
		if (iret != 0) return iret;
		
		// Formatter prints bytes as unsigned, so 0x1A and 0x05 give "1a.05"; product and serial
		// use uppercase hex.
		String strFirmwareVersion = String.format("%02x.%02x", byVersion[0], byVersion[1]);

		String strProductType = String.format("%02X%02X%02X", byProductType[0],byProductType[1],byProductType[2]);

		String strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0],bySerialnum[1],bySerialnum[2],bySerialnum[3],bySerialnum[4]);

		String strInfo = String.format("%s:%s:%s", strFirmwareVersion, strProductType, strSerial);
		buffer.append(strInfo);
	
		return 0;
	}
	
	/**
	 * The reply must hold at least 10 bytes: 2 version, 3 product type, 5 serial. A shorter reply
	 * gives -12.
	 */
	private int CmdGetDeviceInfor(byte [] byVersion, byte [] byProductType, byte [] bySerialnum){
		m_syncLock.lock();	
		pbSnd.flush();
		pbRecv.flush();
		pbSnd.WriteData(M60_CMD_GETDEVINFO);
		int iret = transceive(M60_CMD_GETDEVINFO, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		if (pbRecv.readable_length() < 10) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		pbRecv.ReadData(byVersion, 2);
		pbRecv.ReadData(byProductType,3);
		pbRecv.ReadData(bySerialnum,5);
		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
	
	
	/**
	 * Sends one configuration block for the reader to apply; mask selects which of the 14 bytes it
	 * takes, one bit per byte offset.
	 */
	@Override
	public int WriteConfigBlock(int cfgno, byte [] cfgdata, int nSize, int mask) {
		byte [] cfgblock = new byte[CFGBLK_SIZE];
		// Data longer than a block is cut to 14 bytes; shorter data is zero-padded.
		if (nSize > CFGBLK_SIZE) nSize = CFGBLK_SIZE;
		for (int i = 0; i < nSize; i++) cfgblock[i] = cfgdata[i];
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		// Only the low six bits address the block, so cfgno 67 addresses block 3.
		byte cfgAddr = (byte) (cfgno & 0x3f);

		pbSnd.WriteData(M60_CMD_WRITECFG);
		pbSnd.WriteData(cfgAddr);
		pbSnd.WriteData((char) (mask));
		pbSnd.WriteData(cfgblock, 0, CFGBLK_SIZE);
		int iret = transceive(M60_CMD_WRITECFG, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Sends the write command with the block number, mask 0 and an all-zero block, so only the
	 * flag in the address byte has effect on the block contents.
	 */
	@Override
	public int SaveConfigBlock(int cfgno) {
		byte [] cfgblock = new byte[CFGBLK_SIZE];
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		byte cfgAddr = (byte) (cfgno & 0x3f);
		// bit 7 set: persist the block
		cfgAddr |= 0x80;
		pbSnd.WriteData(M60_CMD_WRITECFG);
		pbSnd.WriteData(cfgAddr);
		pbSnd.WriteData((char) 0);
		pbSnd.WriteData(cfgblock, 0, CFGBLK_SIZE);
		int iret = transceive(M60_CMD_WRITECFG, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Requests one block; the reply is a count byte followed by count × 14 bytes. At most
	 * cfgdata.length bytes are copied, and a short reply gives -12.
	 */
	@Override
	public int ReadCfgBlock(int cfgNo, byte [] cfgdata) {
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();
		byte cfgAddr = (byte) (cfgNo & 0x3f);
		pbSnd.WriteData(M60_CMD_READCFG);
		pbSnd.WriteData(cfgAddr);
		pbSnd.WriteData((byte)1);
		int iret = transceive(M60_CMD_READCFG, pbSnd, pbRecv, 1000, false);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		if (pbRecv.readable_length() < 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		byte numCfgRead = pbRecv.ReadData();
		if (pbRecv.readable_length() < numCfgRead * CFGBLK_SIZE) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		int nCopy = numCfgRead * CFGBLK_SIZE;
		if (nCopy > cfgdata.length) nCopy = cfgdata.length;
		pbRecv.ReadData(cfgdata, nCopy);

		m_syncLock.unlock();
		iret = 0;
		return iret;
	}
	
	/**
	 * Frames a request the same way as TcpInventoryTransceive and waits for the reply whose packet
	 * id and command match, copying its payload into recv.
	 */
	protected int TcpTransceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout, boolean waitEndPacket)
	{
		int iret = 0;
		char sndLen = 0;
		char resp_cmd = 0;
		byte resp_sta = 0;
		char resp_len = 0;
		char resp_pid = 0;

		m_packid++;
		mTranRecvBuf.flush();
		mTranSndBuf.flush();
		Arrays.fill(mTranBuffer, (byte)0);
		m_LastReaderErrCode = 0;
		sndLen = (char) (snd.getBufferLen() + 2);
		// header: packet id, protocol id, length, unit id, command
		mTranSndBuf.WriteData((byte)(m_packid >> 8));
		mTranSndBuf.WriteData((byte)(m_packid & 0xFF));
		mTranSndBuf.WriteData((char)0x00);
		mTranSndBuf.WriteData((byte)(sndLen >> 8));
		mTranSndBuf.WriteData((byte)(sndLen & 0xFF));
		mTranSndBuf.WriteData((byte)(0xFF));
		mTranSndBuf.WriteData((byte)(reqCmd));
		mTranSndBuf.WriteData(snd.GetBuffer(), 2, snd.getBufferLen() - 2);
		char crc16 = cal_crc16(mTranSndBuf.GetBuffer(), 0, mTranSndBuf.readable_length());
		mTranSndBuf.WriteData((byte)((crc16 & 0xff00) >> 8));
		mTranSndBuf.WriteData((byte)(crc16 & 0xff));
		iret = this.m_transport.send(mTranSndBuf.GetBuffer(), mTranSndBuf.getBufferLen(), 0);
		if (iret != 0) {
			return iret;
		}
		m_LastReaderErrCode = 0;
		long curTime = System.currentTimeMillis();
		while (true) {
			long curTime2 = System.currentTimeMillis();
			// The deadline is checked once per outer pass, after each received chunk has been
			// examined.
			if (curTime2 - curTime > timeout) {
				iret = -5;
				return iret;
			}
			// Each pass parses only the chunk just read; a reply split across passes is not
			// joined.
			mTranRecvBuf.flush();
			while (true) {
				int [] mReadLen= new int[1];
				mReadLen[0] = mTranBuffer.length;
				iret = this.m_transport.recv(mTranBuffer, mReadLen, 0);
				if ((iret > 0) || (iret == -12)) {
					if (iret != -12)
					{
						mTranRecvBuf.WriteData(mTranBuffer, 0, iret);
						break;
					}
					else
					{
						mTranRecvBuf.WriteData(mTranBuffer, 0, mReadLen[0]);
						continue;
					}
				}
				else if (iret < 0){
					return iret;
				}else{
					break;
				}
			}

			if (mTranRecvBuf.readable_length() < 9) {
				continue;
			}
			resp_len = 0;
			byte [] bb = new byte[2];
			int iValue[] =new int[2];
			mTranRecvBuf.ReadData(bb,2);
			iValue[0] = bb[0]; if(iValue[0]<0) iValue[0]+=256;
			iValue[1] = bb[1]; if(iValue[1]<0) iValue[1]+=256;
			resp_pid = (char) (iValue[0] * 256 + iValue[1]);

			if (resp_pid != m_packid) {
				continue;
			}

			mTranRecvBuf.ReadData(bb,2);
			if ((bb[0] != 0x00) || (bb[1] != 0x00))
			{
				continue;
			}
			mTranRecvBuf.ReadData(bb,2);
			iValue[0] = bb[0]; if(iValue[0]<0) iValue[0]+=256;
			iValue[1] = bb[1]; if(iValue[1]<0) iValue[1]+=256;
			resp_len = (char) (iValue[0] * 256 + iValue[1]);
			if (resp_len < 3)
			{
				continue;
			}
			mTranRecvBuf.ReadData();
			// Adding 256 and taking the remainder turns the signed byte into 0 to 255 before
			// comparing with reqCmd.
			resp_cmd = (char) ((mTranRecvBuf.ReadData()+256)%256);

			if (resp_cmd != reqCmd) {
				continue;
			}

			resp_sta = mTranRecvBuf.ReadData();

			// The length field counts unit, command and status bytes; subtracting 3 leaves the
			// payload size, so a field of 13 means 10 payload bytes, as CmdGetDeviceInfor expects.
			resp_len -= 3;
			if (mTranRecvBuf.readable_length() < resp_len) {
				continue;
			}
			if (resp_len > 0) {
				// The payload reaches recv even when the status is non-zero, before -17 is
				// returned.
				recv.WriteData(mTranRecvBuf.GetReadtableBuffer(), 0, resp_len);
			}
			if (resp_sta != 0) {
				SetLastReaderErrCode(resp_sta);
				iret = -17;
				return iret;
			}

			iret = 0;
			return iret;
		}
	}

	/**
	 * Sends snd unframed and waits for a reply that starts with a 16-bit command equal to reqCmd
	 * and a status byte.
	 */
	protected int SerialTransceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout, boolean waitEndPacket){
		int iret = 0;
		
		UINT16 resp_cmd = new UINT16((char) 0);
		UINT8 resp_sta = new UINT8((byte) 0);

		mTranRecvBuf.flush();
		Arrays.fill(mTranBuffer, (byte)0);
		m_LastReaderErrCode = 0;

		this.m_transport.ioctrol(1);
		iret = this.m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
		if (iret != 0) {
			return iret;
		}
		
		long curTime = System.currentTimeMillis();
		while (true) {
			long curTime2 = System.currentTimeMillis();
			if (curTime2 - curTime > timeout) {
				iret = -5;
				return iret;
			}
			mTranRecvBuf.flush();
			while (true) {
				int [] mReadLen=new int[1];
				mReadLen[0] = mTranBuffer.length;
				iret = this.m_transport.recv(mTranBuffer,mReadLen, 0);
				if ((iret > 0) || (iret == -12)) {
					if (iret != -12)
					{
						mTranRecvBuf.WriteData(mTranBuffer, 0, iret);
						break;
					}
					else
					{
						mTranRecvBuf.WriteData(mTranBuffer, 0, mReadLen[0]);
						continue;
					}
				}
				else if (iret < 0){
					return iret;
				} else {
					break;
				}
			}

			// Three bytes is the smallest reply: command and status.
			if (mTranRecvBuf.readable_length() < 3) {
				continue;
			}
			mTranRecvBuf.ReadData(resp_cmd);
			mTranRecvBuf.ReadData(resp_sta);
			if (resp_cmd.getValue() != reqCmd) {
				continue;
			}
			// Everything after the three header bytes is appended to recv.
			recv.WriteData(mTranRecvBuf.GetBuffer(),3,mTranRecvBuf.getBufferLen()-3);
			// With waitEndPacket set, a reply carrying payload does not end the exchange;
			// receiving goes on, each further matching reply's payload is appended, and only a
			// reply with no payload returns.
			if (waitEndPacket && mTranRecvBuf.readable_length() > 0) {
				continue;
			}
			if (resp_sta.getValue() != 0) {
				SetLastReaderErrCode(resp_sta.getValue());
				iret = -17;
				return iret;
			}
			iret = 0;
			return iret;
		}
	}
	/**
	 * Picks TCP or serial framing from the live transport; both return 0, -5 on timeout, -17 on a
	 * non-zero reader status, or the transport's error.
	 */
	public int transceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout, boolean waitEndPacket)
	{
		if(m_transport.getCommType() == IF_Transport.COMMTYPE_TCP) {
			return TcpTransceive(reqCmd, snd, recv, timeout, waitEndPacket);
		}
		else {
			return SerialTransceive(reqCmd, snd, recv, timeout, waitEndPacket);
		}
	}


	/**
	 * Builds the inventory request in pbSnd: command, flags, then optional antenna, air-protocol
	 * and stop-trigger sections in that order, each announced by its flag bit, and hands it to
	 * InventoryTransceive.
	 */
	public int CmdInventory(int mTimeout, byte AIType, byte [] AntennaIDs, SpecInvenParamSet InvenParams, Vector<TagDataReport> report) {
		BufferPack snd_packet = pbSnd;
		pbSnd.flush();
		pbRecv.flush();
	
		SpecInvenParamSet pInvenParams = InvenParams;
		// Null parameters fall back to the defaults set in LowLevelInit.
		if (pInvenParams == null) pInvenParams = m_DefInvenParams;
	
		if (mTimeout <= 0) mTimeout = defaultInventoryTimeout;
		char invnFlags = 0;
		if (AntennaIDs != null && AntennaIDs.length > 0) {
	
			invnFlags |= M60_INV_FLAG_BIT_MASK_ANTENNA;
		}
		if (pInvenParams.m_AirProtocolParams != null) {
			invnFlags |= M60_INV_FLAG_BIT_MASK_PROTOCOL;
		}
	
		if (pInvenParams.m_StopTrigger.m_enable) {
			invnFlags |= M60_INV_FLAG_BIT_MASK_STOP_TRIGGER;
		}
		
		// AIType 2 adds the continue flag; other values leave it clear.
		if(AIType == 2) invnFlags |= M60_INV_FLAG_BIT_MASK_CONTINUE;
		snd_packet.WriteData(M60_CMD_INVENTORY);
		snd_packet.WriteData(invnFlags);
	
		// The antenna section is a count byte followed by a tx and rx byte per id.
		if (AntennaIDs != null && AntennaIDs.length > 0) {
			snd_packet.WriteData((byte) AntennaIDs.length);
	
			for(int i=0; i<AntennaIDs.length; i++) {
				// Id n uses m_antennas[n-1]; for id 3 that is tx 3, rx 3.
				if(AntennaIDs[i] <= m_antennas.length) {
					snd_packet.WriteData(m_antennas[AntennaIDs[i] - 1].m_tx);
					snd_packet.WriteData(m_antennas[AntennaIDs[i] - 1].m_rx);
				}
			}
		}
	
		// Entries are gathered in a separate buffer because their count must precede them and is
		// only known after the loop; parameters whose protocol has no registered object are left
		// out.
		if (pInvenParams.m_AirProtocolParams != null) {
			BufferPack AIPs = new BufferPack(256);
			L0_APL apl;
			byte airInterfaceCnt = 0;
			SpecAirProtocInvenParam p = pInvenParams.m_AirProtocolParams;
			while(p != null)
			{
				apl = m_L0RFID.GetAPL(p.m_aipType);
				if (apl != null) {
					BufferPack invnprm = new BufferPack(128);
					apl.EncodeInvenParam(p, invnprm);
	
					AIPs.WriteData((byte)apl.GetHardId());
	
					AIPs.WriteData((byte)p.m_antID);
	
					// Each entry is hardware id, antenna id, EBV-encoded length of the encoded
					// parameters, then the parameters.
					TypeEBV ebv = new TypeEBV();
					ebv.FromDWord(invnprm.getBufferLen());
					AIPs.WriteData(ebv.m_value,0,(int)ebv.m_len);
					AIPs.WriteData(invnprm);
	
					++airInterfaceCnt;
	
				}
				p = (SpecAirProtocInvenParam) p.m_next;
			}
			
			snd_packet.WriteData(airInterfaceCnt);
			snd_packet.WriteData(AIPs);

		}
	
		// Section order is trigger type, timeout, then value.
		if (pInvenParams.m_StopTrigger.m_enable) {
	
			snd_packet.WriteData(pInvenParams.m_StopTrigger.m_triggerType);
	
			snd_packet.WriteData((int) pInvenParams.m_StopTrigger.m_timeout);
	
			snd_packet.WriteData((char) pInvenParams.m_StopTrigger.m_triggerValue);
	
			// The host waits 800 ms longer than the reader's own stop timeout, overriding the
			// caller's value; the default 10000 ms gives 10800.
			mTimeout = (int) (pInvenParams.m_StopTrigger.m_timeout + 800);
		}
	
		int iret = InventoryTransceive(snd_packet, mTimeout, report);
		return iret;
	}


	/**
	 * Replaces the list; null or a non-positive size leaves it empty, otherwise the first
	 * min(nSize, antennas.length) entries are kept.
	 */
	@Override
    public int SetMultiAccessAntennas(byte[] antennas, int nSize){
		mAccessAntennas.clear();
		if(antennas == null || nSize <= 0){
			return 0;
		}
		for(int i=0; i<nSize && i<antennas.length; ++i){
			mAccessAntennas.add(antennas[i]);
		}
		return  0;
	}

	/**
	 * Replaces the list with the single id, truncated to a byte.
	 */
	@Override
	public int SetAcessAntenna(int AntennaID){
		mAccessAntennas.clear();
		mAccessAntennas.add((byte)AntennaID);
		return  0;
	}

	/**
	 * Antenna 1 uses block 3 offset 0; antennas 2 to 4 use block 5 offsets 0, 4 and 8; any other
	 * antenna gives -3. Other bytes of the block are kept by reading it first, changing two bytes,
	 * writing with a mask that covers only those two, then saving.
	 */
	@Override
	public int SetReadPower(int ant, int power) {
		int block;
		int pos;
		if (ant == 1) {
			block = 3;
			pos = 0;
		}else if (ant == 2) {
			block = 5;
			pos = 0;
		}else if (ant == 3) {
			block = 5;
			pos = 4;
		}else if (ant == 4) {
			block = 5;
			pos = 8;
		}else return -3;
		byte [] byt = new byte[CFGBLK_SIZE];
		int iret = ReadCfgBlock(block, byt);
		int mask = 0;
		if (iret == 0) {
			// Little-endian; for antenna 3 and power 300 (0x012C), byte 4 becomes 0x2C, byte 5
			// becomes 0x01, and mask is 0x30.
			byt[pos] = (byte)(power & 0xFF);
			byt[pos + 1] = (byte) (power >>> 8 & 0xFF);
			mask |= 1 << pos;
			mask |= 1 << (pos + 1);
			iret = WriteConfigBlock(block, byt, byt.length, mask);
			if (iret != 0) {
				return iret;
			}
			// The write is followed by a save so the new value is persisted; a write failure
			// returns before saving.
			iret = SaveConfigBlock(block);
			return iret;
		}
		return iret;
	}

	/**
	 * Reads the same block and offset that SetReadPower writes and combines the two little-endian
	 * bytes.
	 */
	@Override
	public int GetReadPower(int ant, Integer Power) {
		int block;
		int pos;
		if (ant == 1) {
			block = 3;
			pos = 0;
		}
		else if (ant == 2) {
			block = 5;
			pos = 0;
		}
		else if(ant == 3){
			block = 5;
			pos = 4;
		}
		else if(ant == 4){
			block = 5;
			pos = 8;
		}
		else return -3;
		byte [] byt = new byte[CFGBLK_SIZE];
		int iret = ReadCfgBlock(block, byt);
		if (iret == 0) {
			long power = ((byt[pos]) & 0xFF);
			power |= (long) (byt[pos + 1]<<8);
			// The power reaches the caller through NdkSupport.SetIntegerValue on the passed
			// Integer; the return value carries only the status.
			NdkSupport.SetIntegerValue(Power,(int)power);
		}
		return  iret;
	}

	/**
	 * Same scheme as SetReadPower, two bytes further on: block 3 offset 2, block 5 offsets 2, 6
	 * and 10, so each block-5 antenna holds read power then write power in four bytes.
	 */
	@Override
	public int SetWritePower(int ant, int power) {
		int block;
		int pos;
		if (ant == 1) {
			block = 3;
			pos = 2;
		}else if(ant == 2){
			block = 5;
			pos = 2;
		}else if (ant == 3) {
			block = 5;
			pos = 6;
		}else if(ant == 4){
			block = 5;
			pos = 10;
		}else return -3;
		byte [] byt = new byte[CFGBLK_SIZE];
		int iret = ReadCfgBlock(block, byt);
		int mask = 0;
		if (iret == 0) {
			byt[pos] = (byte) (power & 0xFF);
			byt[pos + 1] = (byte) (power >>> 8 & 0xFF);
			mask |= 1 << pos;
			mask |= 1 << (pos + 1);
			iret = WriteConfigBlock(block, byt, byt.length, mask);
			if (iret != 0) {
				return iret;
			}
			iret = SaveConfigBlock(block);
			return iret;
		}
		return iret;
	}

	/**
	 * Reads the write-power bytes at the offsets SetWritePower uses and passes them out the same
	 * way as GetReadPower.
	 */
	@Override
	public int GetWritePower(int ant, Integer Power) {
		int block;
		int pos;
		if (ant == 1) {
			block = 3;
			pos = 2;
		}else if (ant == 2) {
			block = 5;
			pos = 2;
		}else if (ant == 3) {
			block = 5;
			pos = 6;
		}else if (ant == 4) {
			block = 5;
			pos = 10;
		}else return -3;
		byte [] byt = new byte[CFGBLK_SIZE];
		int iret = ReadCfgBlock(block, byt);
		if (iret == 0) {
			long power = ((byt[pos]) & 0xFF);
			power |= (long) (byt[pos + 1]<<8);
			NdkSupport.SetIntegerValue(Power,(int)power);
		}
		return  iret;
	}




	// CRC-16, reflected polynomial 0x8408, initial value 0xFFFF
	protected char cal_crc16(byte [] pCrcData, int offset, int pLen) {
		int CRC = 0xFFFF;
		int POLYNOMIAL = 0x8408;
		// An empty range returns 0 rather than the initial value.
		if (pLen == 0) return 0;
		for (int i = 0; i < pLen; i++) {
			// Each byte is XOR'ed into the low eight bits, then shifted out one bit at a time,
			// applying the polynomial whenever the bit shifted out is 1.
			CRC ^= (pCrcData[i + offset] & 0xFF);
			for (int j = 0; j < 8; j++) {
				if ((CRC & 1) != 0) {
					CRC = (CRC >> 1);
					CRC ^= POLYNOMIAL;
				} else {
					CRC = (CRC >> 1);
				}
			}
		}
		return (char) CRC;
	}

	/**
	 * Replaces any existing antenna list for caseNo with the given bytes boxed as Integers; a
	 * negative caseNo gives -3.
	 */
	public int BindCaseWithAntenna(int caseNo, byte[] ant){
		if(caseNo < 0){
			return -3;
		}
		if(caseBindAnts.containsKey(caseNo)){
			caseBindAnts.remove(caseNo);
		}
		List<Integer> ants = new ArrayList<Integer>();
		for(int i=0; i<ant.length; ++i){
			ants.add(new Integer(ant[i]));
		}
		caseBindAnts.put(caseNo, ants);
		return 0;
	}

}
