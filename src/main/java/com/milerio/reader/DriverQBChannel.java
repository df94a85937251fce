/*
 * Drives a channel reader through framed request and reply commands sent over a network, serial or
 * HID transport chosen by the Open methods. Each command method takes m_syncLock, flushes the
 * shared pbSnd and pbRecv buffers, writes a fresh sync code, a command code and a payload, calls
 * the inherited transceive, then parses pbRecv and releases the lock on every return path. Record
 * fetches decode each stored event into a DriverLS405.LSGWarningReport and pass it to
 * OnInventoryPICCFound. QB_CHANNEL_GetBufRecordCount, QB_CHANNEL_ReadBufRecord and the
 * QB_CHANNEL_ParseGettedData overloads then walk and unpack those buffered reports. Several tag
 * operations return -7 without touching the device.
 */
package com.milerio.reader;

import com.milerio.api.LSGHistoryReport;
import com.milerio.api.LSGTodayReport;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.LSGControlCenterTransport;
import com.milerio.utility.TagOperateHandle;

/**
 * QB 通道机驱动：以帧命令方式执行初始化、开始/停止读取、获取缓冲数据及配置块读写。
 */
public class DriverQBChannel extends DriverLSGControlCenter {

	// 通道机命令码
	public static final char QBCHANNEL_INIT = 0x01ac;
	/**
	 * In this class, QBCHANNEL_INIT, QBCHANNEL_READ_BEGIN and QBCHANNEL_READ_END are used by
	 * QB_CHANNEL_Init, QB_CHANNEL_ReadBegin and QB_CHANNEL_ReadEnd, and QBCHANNEL_DIAGNOSIS by
	 * DiagnosisReader. Each code is written into the frame and also passed to transceive for the
	 * same request.
	 */
	public static final char QBCHANNEL_READ_BEGIN = 0x02ac;
	public static final char QBCHANNEL_READ_END = 0x03ac;
	public static final char QBCHANNEL_DIAGNOSIS = 0x0caa;

	// 驱动相关参数
	private BufferPack pbSnd = new BufferPack(512);
	/**
	 * pbSnd and pbRecv are reused by every command. Each method here flushes them first and
	 * touches them only while holding m_syncLock, so one request's bytes are not mixed into
	 * another's.
	 */
	private BufferPack pbRecv = new BufferPack();
	/**
	 * Set by whichever Open method ran last and mapped to a CommTransport constant by
	 * RDR_GetCommType. It stays 0 (network) until an Open call.
	 */
	private int commType = 0; // 0-网络; 1-USB; 2-串口

	// 构造函数
	public DriverQBChannel() {
		super();
		// Replaces the transport after super(), so the Open and Close methods below talk through
		// an LSGControlCenterTransport.
		m_transport = new LSGControlCenterTransport();
	}

	@Override
	public int OpenNet(String remoteIp, int remotePort) {
		// The type is recorded before connecting, so it reflects the last attempt even when the
		// connect call fails.
		commType = 0;
		return m_transport.connectNetClent(remoteIp, remotePort);
	}

	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		commType = 2;
		return m_transport.connectCom(sPath, m_baud, sFrame, addr);
	}

	@Override
	public int OpenHid(String usbDes) {
		commType = 1;
		return m_transport.connectUsb(usbDes);
	}

	@Override
	public int RDR_GetCommType() {
		// Any value other than 0 or 1 falls through to the serial type, matching the 2 set by
		// OpenCom.
		if (commType == 0) {
			return CommTransport.COMMTYPE_TCP;
		} else if (commType == 1) {
			return CommTransport.COMMTYPE_HID;
		} else
			return CommTransport.COMMTYPE_COM;
	}

	@Override
	public String GetDeviceName() {
		return "DriverQBChannel";
	}

	@Override
	public int Close() {
		return m_transport.disConnect();
	}

	@Override
	public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
		// Inventory, factory reset, tag connect and tag access are not handled by this driver.
		// Each returns -7 without sending anything.
		return -7;
	}

	@Override
	int AirProtocolLayerInit() {
		return 0;
	}

	@Override
	int LowLevelInit() {
		return 0;
	}

	@Override
	public int LoadFactoryDefault() {
		return -7;
	}

	@Override
	public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
		return -7;
	}

	@Override
	public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess) {
		return -7;
	}

	@Override
	public int GetReaderInfor(StringBuffer buffer) {
		int iret = -1;
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];
		byte[] byHardWare = new byte[2];

		iret = CmdGetDeviceInfor(byVersion, byProductType, byHardWare, bySerialnum);
		if (iret != 0) {
			return iret;
		}

		// Output is version:productType:serial. For example, version bytes 0x01,0x0A, product
		// 0x12,0x34,0x56 and serial 00 00 00 00 2A give "01.0a:123456:000000002A"; the version
		// uses lower-case hex. If the reply lacked flag bit 0x01, the arrays stay zeroed and the
		// text is all zeros.
		String strFirmwareVersion = String.format("%02x.%02x", byVersion[0], byVersion[1]);
		String strProductType = String.format("%02X%02X%02X", byProductType[0], byProductType[1], byProductType[2]);
		String strSerial = String.format("%02X%02X%02X%02X%02X", bySerialnum[0], bySerialnum[1], bySerialnum[2],
				bySerialnum[3], bySerialnum[4]);

		String strInfo = String.format("%s:%s:%s", strFirmwareVersion, strProductType, strSerial);
		buffer.append(strInfo);
		return 0;
	}

	/**
	 * Hands out the current sync code and advances the counter, so each request carries a
	 * different code from the one before.
	 */
	@Override
	protected byte GetNextSyncCode() {
		// 无效的 syncode
		if (m_syncCode == 0) {
			m_syncCode = 0x01;
		}
		byte sc = m_syncCode;
		// Zero is skipped. Codes run 0x01..0xFF, the counter wraps to 0 after 0xFF, and the next
		// call turns that 0 back into 1, so the returned code is never 0.
		m_syncCode = (byte) ((m_syncCode + 1) & 0xFF);
		return sc;
	}

	/**
	 * Sends the sync code, LSG428_CTRL_GETINFOR and action byte 1, with a 5000 timeout. The reply
	 * starts with a flag byte; bit 0x01 means 12 more bytes follow: product type (3), version (2),
	 * hardware (2), serial (5). With the bit clear it still returns 0 and leaves the caller's
	 * arrays untouched.
	 */
	private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType, byte[] byHardWare, byte[] bySerialnum) {
		int iret = 0;
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		// sn
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_CTRL_GETINFOR);
		pbSnd.WriteData((byte) (1 & 0xFF));

		iret = transceive(LSG428_CTRL_GETINFOR, pbSnd, pbRecv, 5000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		// At least 2 bytes are required even though only the flag is read when bit 0x01 is clear.
		// A shorter reply gives -12.
		if (pbRecv.readable_length() < 2) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// 读出flag
		byte flag = 0;
		flag = pbRecv.ReadData();

		// 标志位0x01表示附带设备信息
		if ((flag & 0x01) != 0) {
			// 12 is 3 + 2 + 2 + 5, the four fields read below in that order.
			if (pbRecv.readable_length() < 12) {
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}

			pbRecv.ReadData(byProductType, 3);

			pbRecv.ReadData(byVersion, 2);

			pbRecv.ReadData(byHardWare, 2);

			pbRecv.ReadData(bySerialnum, 5);
		}

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Reads two 32-bit counters with LSG428_GET_RECORD and action byte 0x01. The reply must carry
	 * a flag byte plus 4 in-flow and 4 out-flow bytes, hence the 9-byte check.
	 */
	@Override
	public int GetPassingCounter(long[] inFlow, long[] outFlow) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		// 出入值定义
		byte[] dwInFlow = new byte[4];
		byte[] dwOutFlow = new byte[4];

		// sn
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_GET_RECORD);
		pbSnd.WriteData((byte) (0x01 & 0xFF));

		int iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 9) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// 读出flag
		byte flag = 0;
		flag = pbRecv.ReadData();

		pbRecv.ReadData(dwInFlow, 4);
		pbRecv.ReadData(dwOutFlow, 4);

		// 小端字节序组合为计数值
		int bytes[] = new int[4];
		// Each byte is lifted to 0..255 before shifting, so byte 0xFF (-1) becomes 255 instead of
		// spreading sign bits. For example, in-flow bytes 0x10,0x27,0x00,0x00 give 0x2710 = 10000.
		for (int i = 0; i < 4; i++) {
			bytes[i] = (int) dwInFlow[i];
			if (bytes[i] < 0)
				bytes[i] += 256;
		}
		inFlow[0] = bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24;

		for (int i = 0; i < 4; i++) {
			bytes[i] = (int) dwOutFlow[i];
			if (bytes[i] < 0)
				bytes[i] += 256;
		}
		outFlow[0] = bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24;

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Reply layout: a flag byte, a record count, then per record a sid byte, 7 BCD time bytes and
	 * a data-flag byte. These may be followed by a length-prefixed UID and a length-prefixed
	 * barcode. A shortfall returns -12; records parsed so far have already reached
	 * OnInventoryPICCFound, and OnInventoryFinish is not called.
	 */
	@Override
	public int BuffMode_FetchRecords(byte flags) {
		int iret = 0;
		m_syncLock.lock();

		// 先清理再填充
		ClearTDRManager();

		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		// sn
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_GET_RECORD);
		// Flags 0x01 selects action 0x12 and anything else selects 0x02. The extra 0x10 bit is the
		// same one QB_CHANNEL_GetData adds when deletion is asked for.
		if (flags == 0x01) // 具备删除功能
		{
			pbSnd.WriteData((byte) (0x12 & 0xFF));
		} else {
			pbSnd.WriteData((byte) (0x02 & 0xFF));
		}

		iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 5000);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 2) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// 读出flag
		byte flag = 0;
		flag = pbRecv.ReadData();

		// ReadData yields a signed byte, so a count of 200 arrives as -56 and the +256 restores
		// it.
		int count = pbRecv.ReadData();
		if (count < 0) {
			count += 256;
		}

		for (int i = 0; i < count; i++) {
			byte m_recNum = 0, m_sid = 0, m_dataFlg = 0;
			byte[] m_time = new byte[7];
			int m_uidlen = 0, m_barcodelen = 0;
			byte m_direction = 0, m_type = 0;
			byte[] uidData = null;
			byte[] barcodeData = null;

			if (pbRecv.readable_length() < 9) {
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}
			m_sid = pbRecv.ReadData();
			pbRecv.ReadData(m_time, 7);
			// Data-flag bits: the high nibble is the event type, bits 3-2 the direction, bit 0
			// means a UID follows and bit 1 means a barcode follows. For 0x37 the type is 3, the
			// direction is (0x37 >> 2) & 3 = 1, and both UID and barcode are present.
			m_dataFlg = pbRecv.ReadData();

			// 从标志位解析事件类型和方向
			m_type = (byte) ((m_dataFlg >> 4) & 0x0F);
			m_direction = (byte) ((m_dataFlg >> 2) & 0x03);

			if ((m_dataFlg & 0x01) != 0) {
				if (pbRecv.readable_length() < 1) {
					iret = -12;
					m_syncLock.unlock();
					return iret;
				}

				m_uidlen = pbRecv.ReadData();
				if (m_uidlen < 0) {
					m_uidlen += 256;
				}

				// A length of 0 passes this check and leaves uidData null, which is why the read
				// below is guarded by m_uidlen > 0.
				if (pbRecv.readable_length() < m_uidlen) {
					iret = -12;
					m_syncLock.unlock();
					return iret;
				}

				if (m_uidlen > 0) {
					uidData = new byte[m_uidlen];
					pbRecv.ReadData(uidData, m_uidlen);
				}
			}

			if ((m_dataFlg & 0x02) != 0) {
				if (pbRecv.readable_length() < 1) {
					iret = -12;
					m_syncLock.unlock();
					return iret;
				}

				m_barcodelen = pbRecv.ReadData();
				if (m_barcodelen < 0) {
					m_barcodelen += 256;
				}

				if (pbRecv.readable_length() < m_barcodelen) {
					iret = -12;
					m_syncLock.unlock();
					return iret;
				}

				if (m_barcodelen > 0) {
					barcodeData = new byte[m_barcodelen];
					pbRecv.ReadData(barcodeData, m_barcodelen);
				}
			}

			// Unlike QB_CHANNEL_GetData, this path assigns only the event type, direction, time
			// and raw data, not m_sid, m_uid or m_userBank.
			DriverLS405.LSGWarningReport pNewRecord = new DriverLS405.LSGWarningReport();
			if (pNewRecord != null) {
				pNewRecord.m_eventType = m_type;
				pNewRecord.m_direction = m_direction;
				// Each of the 7 time bytes is decoded from BCD. Then bytes 1..6 are copied into
				// the report, leaving the first decoded byte out.
				m_time[0] = BCDByteToInt(m_time[0]);
				m_time[1] = BCDByteToInt(m_time[1]);
				m_time[2] = BCDByteToInt(m_time[2]);
				m_time[3] = BCDByteToInt(m_time[3]);
				m_time[4] = BCDByteToInt(m_time[4]);
				m_time[5] = BCDByteToInt(m_time[5]);
				m_time[6] = BCDByteToInt(m_time[6]);
				System.arraycopy(m_time, 1, pNewRecord.m_time, 0, 6);

				// 所有读到的数据写入原始数据缓冲以备解析
				pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
				pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
				pNewRecord.m_rawData.WriteData(pNewRecord.m_time, 0, 6);

				// Raw record layout: type, direction, 6 time bytes, UID length, UID bytes, barcode
				// length, barcode bytes. With a zero length the matching array is null and zero
				// bytes are requested.
				pNewRecord.m_rawData.WriteData((byte) m_uidlen);
				pNewRecord.m_rawData.WriteData(uidData, 0, m_uidlen);

				pNewRecord.m_rawData.WriteData((byte) m_barcodelen);
				pNewRecord.m_rawData.WriteData(barcodeData, 0, m_barcodelen);

				// 添加记录并记录位置标尺
				OnInventoryPICCFound(pNewRecord);
			}
		}

		// Reached only after every announced record parsed; each early return above skips it.
		OnInventoryFinish();
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Sends LSG428_INIT_FLOW with two zero values, the same command InitPC type 0 sends with
	 * caller counts. Only transceive's status is returned; the reply body is not read.
	 */
	@Override
	public int ResetPassingCounter(int flag) {
		int iRet = 0;
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		// sn
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_INIT_FLOW);
		pbSnd.WriteData(0);
		pbSnd.WriteData(0);

		iRet = transceive(LSG428_INIT_FLOW, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iRet;
	}

	/**
	 * 将BCD码表示的单字节值转换为普通数值
	 */
	static byte BCDByteToInt(byte val) {
		byte result = 0;
		// The low nibble is the units digit and the high nibble the tens, so 0x59 gives 9 + 5*10 =
		// 59. The & 0x0f after the shift drops sign bits for bytes above 0x7F.
		result = (byte) (val & 0x0F);
		result += ((val >> 4) & 0x0f) * 10;
		return result;
	}

	/**
	 * Inverse of BCDByteToInt for 0..99: 45 gives 5 | (4 << 4) = 0x45.
	 */
	static byte IntToBCDByte(byte val) {
		byte result = 0;
		result = (byte) ((val % 10 & 0xF) | ((val / 10) << 4) & 0xF0);
		return result;
	}

	@Override
	public int SetSysTime(int year, int month, int day, int hour, int min, int sec) {
		byte bcdYear1, bcdYear2, bcdMonth, bcdDay, bcdHour, bcdMinute, bcdSecond;
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();
		// The year is split into a century byte and a two-digit byte, both BCD; for example, 2345
		// becomes 0x23 and 0x45. The frame then carries these 7 BCD bytes in order after the
		// command code.
		bcdYear1 = IntToBCDByte((byte) (year / 100));
		bcdYear2 = IntToBCDByte((byte) (year % 100));
		bcdMonth = IntToBCDByte((byte) month);
		bcdDay = IntToBCDByte((byte) day);
		bcdHour = IntToBCDByte((byte) hour);
		bcdMinute = IntToBCDByte((byte) min);
		bcdSecond = IntToBCDByte((byte) sec);

		// sn
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_MODIFY_CURRENT_DATE_TIME);
		pbSnd.WriteData(bcdYear1);
		pbSnd.WriteData(bcdYear2);
		pbSnd.WriteData(bcdMonth);
		pbSnd.WriteData(bcdDay);
		pbSnd.WriteData(bcdHour);
		pbSnd.WriteData(bcdMinute);
		pbSnd.WriteData(bcdSecond);
		int iret = 0;
		iret = transceive(LSG428_MODIFY_CURRENT_DATE_TIME, pbSnd, pbRecv, 500);
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * The reply is a flag byte then six BCD bytes (two-digit year, month, day, hour, minute,
	 * second), hence the 7-byte minimum. The century itself is not returned.
	 */
	@Override
	public int GetSysTime(StringBuffer strTime) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		// sn
		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		// cmd
		pbSnd.WriteData(LSG428_GET_CURRENT_DATE_TIME);

		byte byYear2 = 0, byMonth = 0, byDay = 0, byHour = 0, byMinute = 0, bySecond = 0;

		int iret = transceive(LSG428_GET_CURRENT_DATE_TIME, pbSnd, pbRecv, 500);
		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 7) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// 读出flag
		byte flag = 0;
		flag = pbRecv.ReadData();

		// 当前时间值
		byYear2 = pbRecv.ReadData();
		byMonth = pbRecv.ReadData();
		byDay = pbRecv.ReadData();

		byHour = pbRecv.ReadData();
		byMinute = pbRecv.ReadData();
		bySecond = pbRecv.ReadData();

		// %02X prints a BCD byte's two nibbles as its decimal digits, so 0x31 prints "31" and no
		// conversion is needed. The leading "20" is fixed text.
		String str = String.format("20%02X-%02X-%02X %02X:%02X:%02X", byYear2, byMonth, byDay, byHour, byMinute,
				bySecond);
		strTime.append(str);
		m_syncLock.unlock();
		return 0;
	}

	/**
	 * Returns -3 unless the handle is an LSGHistoryReport. Exactly date.length bytes are copied
	 * from m_time, so date must not be longer than the report's time array or arraycopy throws.
	 */
	@Override
	public int ParseDayPCRecord(Object hTagReport, byte[] date, long[] inPC, long[] outPC) {
		if (!(hTagReport instanceof LSGHistoryReport))
			return -3;

		LSGHistoryReport p = (LSGHistoryReport) hTagReport;
		inPC[0] = (int) p.m_inFlowCounter;
		outPC[0] = (int) p.m_outFlowCounter;
		System.arraycopy(p.m_time, 0, date, 0, date.length);
		return 0;
	}

	/**
	 * Same pattern for an LSGTodayReport: direction into dir[0], flow value into PC[0], and
	 * date.length time bytes into date.
	 */
	@Override
	public int ParseRealtimePCRecord(Object hTagReport, byte[] date, byte[] dir, long[] PC) {
		if (!(hTagReport instanceof LSGTodayReport))
			return -3;

		LSGTodayReport p = (LSGTodayReport) hTagReport;
		if (p == null)
			return -3;
		dir[0] = p.m_direction;
		PC[0] = p.m_flowValue;
		System.arraycopy(p.m_time, 0, date, 0, date.length);
		return 0;
	}

	/**
	 * Type 0 sends LSG428_INIT_FLOW and type 1 sends LSG428_INITPC, each with the in and out
	 * counts narrowed to int. Types above 1 return -3 before locking. A negative type passes the
	 * guard but matches neither branch, so nothing is sent and 0 is returned.
	 */
	@Override
	public int InitPC(byte type, long pcIn, long pcOut) {
		if (type > 1)
			return -3;

		int iret = 0;

		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		if (type == 0) {
			// sn
			pbSnd.WriteData(m_curSyncCode);

			// cmd
			pbSnd.WriteData(LSG428_INIT_FLOW);

			pbSnd.WriteData((int) pcIn);
			pbSnd.WriteData((int) pcOut);

			iret = transceive(LSG428_INIT_FLOW, pbSnd, pbRecv, 1000);
		} else if (type == 1) {
			pbSnd.WriteData(m_curSyncCode);

			pbSnd.WriteData(LSG428_INITPC);

			pbSnd.WriteData((int) pcIn);
			pbSnd.WriteData((int) pcOut);

			iret = transceive(LSG428_INITPC, pbSnd, pbRecv, 1000);
		}
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Delegates to the inherited FetchStoredDataAndAlaramFromGate with flag 0x10 and null counter
	 * outputs. This is the same flag FetchPCFromGate uses for option 0x02.
	 */
	@Override
	public int Alaram() {
		long[] addtion = new long[1];
		addtion[0] = 0x10;
		return FetchStoredDataAndAlaramFromGate(false, addtion, (byte) 0, null, null, null, null);
	}

	/**
	 * Maps option 0x01 to flag 0x01, 0x02 to 0x10 and any other value to 0x11 (both bits). The
	 * caller's four counter arrays are passed through unchanged.
	 */
	@Override
	public int FetchPCFromGate(byte option, long[] pcInTotal, long[] pcOutTotal, long[] pcInDay, long[] pcOutDay) {
		int iret = 0;
		long[] flag = new long[1];
		if (option == 0x01)
		{
			flag[0] = 0x01;
			iret = FetchStoredDataAndAlaramFromGate(false, flag, (byte) 0, pcInTotal, pcOutTotal, pcInDay, pcOutDay);
		} else if (option == 0x02)
		{
			flag[0] = 0x10;
			iret = FetchStoredDataAndAlaramFromGate(false, flag, (byte) 0, pcInTotal, pcOutTotal, pcInDay, pcOutDay);
		} else
		{
			flag[0] = 0x11;
			iret = FetchStoredDataAndAlaramFromGate(false, flag, (byte) 0, pcInTotal, pcOutTotal, pcInDay, pcOutDay);
		}
		return iret;
	}

	/**
	 * Request: sync code, LSG428_CFG_READ, action 1 and the low byte of cfgNo. Reply: block count,
	 * block size, the echoed block number, then count times size data bytes. A zero count or size
	 * gives -12.
	 */
	@Override
	public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_CFG_READ);

		// 读取配置块
		pbSnd.WriteData((byte) ((1) & 0xFF));

		pbSnd.WriteData((byte) (cfgNo & 0xFF));

		int iret = -1;
		iret = transceive(LSG428_CFG_READ, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}
		// 解析返回数据
		if (pbRecv.readable_length() < 2) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		byte mReaded = pbRecv.ReadData();
		byte mSize = pbRecv.ReadData();
		if ((mReaded == 0) || (mSize == 0)) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// The masks read both bytes as 0..255. For example, count 1 and size 14 give 14 data
		// bytes, and 15 must be readable to cover the echoed number as well.
		int cfgLen = (mReaded & 0xFF) * (mSize & 0xFF);
		if (pbRecv.readable_length() < cfgLen + 1) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		byte t_readCfg = pbRecv.ReadData();
		// A different echoed number gives -1. A cfgNo outside 0..255 is sent as its low byte but
		// compared in full, so it always ends here.
		if (cfgNo != (t_readCfg & 0xFF)) {
			iret = -1;
			m_syncLock.unlock();
			return iret;
		}

		byte[] t_cfgdata = new byte[cfgLen];
		pbRecv.ReadData(t_cfgdata, cfgLen);
		// Copies the shorter of the two lengths. Extra device bytes are dropped, and the tail of a
		// larger cfgdata keeps its old contents.
		System.arraycopy(t_cfgdata, 0, cfgdata, 0,
				t_cfgdata.length > cfgdata.length ? cfgdata.length : t_cfgdata.length);
		m_syncLock.unlock();
		return 0;
	}

	/**
	 * Fits the caller's data into a 14-byte block: nSize 5 copies 5 bytes and leaves 9 zeros,
	 * while nSize 20 copies only 14. nSize must not exceed cfgdata.length, and a negative nSize
	 * makes arraycopy throw.
	 */
	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		byte[] cfgblock = new byte[14];

		// 拷贝数据到固定长度的配置块
		int nCopy = 14;
		if (nSize < nCopy)
			nCopy = nSize;
		System.arraycopy(cfgdata, 0, cfgblock, 0, nCopy);

		return WriteCfgBlock(cfgno, cfgblock, (char) mask);
	}

	/**
	 * Frame: sync code, LSG428_CFG_WRITE, option 0x01, the low byte of cfgNo, the mask, then
	 * exactly 14 bytes of cfgdata. WriteConfigBlock meets that length with its fixed block. Only
	 * transceive's status is checked.
	 */
	@Override
	public int WriteCfgBlock(int cfgNo, byte[] cfgdata, char mask) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_CFG_WRITE);

		byte opt = 0x01;
		pbSnd.WriteData(opt);

		pbSnd.WriteData((byte) (cfgNo & 0xFF));
		pbSnd.WriteData(mask);
		pbSnd.WriteData(cfgdata, 0, 14);

		// 收发数据
		int iret = -1;
		iret = transceive(LSG428_CFG_WRITE, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	/**
	 * Uses the same LSG428_CFG_WRITE command as WriteCfgBlock but with option 0x81 and only the
	 * block number, no mask or data. The option byte is what tells the two requests apart.
	 */
	@Override
	public int SaveConfigBlock(int cfgno) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_CFG_WRITE);

		byte opt = (byte) (0xFF & 0x81);
		pbSnd.WriteData(opt);

		// 写入要保存的配置块
		pbSnd.WriteData((byte) (cfgno & 0xFF));

		// 收发数据
		int iret = -1;
		iret = transceive(LSG428_CFG_WRITE, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	/**
	 * Sends only the low byte of num, so 256 goes out as 0.
	 */
	@Override
	public int StartDetect(int num) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_STARTDETECT);

		pbSnd.WriteData((byte) (num & 0xFF));

		// 收发数据
		int iret = -1;
		iret = transceive(LSG428_STARTDETECT, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	/**
	 * Queries with LSG428_GET_RECORD and action bytes 0x80 and 0x01. The status byte is read only
	 * when reply flag bit 0x20 is set; otherwise -27 is returned and Sta is untouched. The 2-byte
	 * minimum ensures the status byte exists when the bit is set.
	 */
	@Override
	public int GetDetectStatus(byte[] Sta) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		byte action = 0, action_ex = 0;
		action |= 0x80;
		action_ex |= 0x01;

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_GET_RECORD);

		pbSnd.WriteData(action);
		pbSnd.WriteData(action_ex);

		// 收发数据
		int iret = -1;
		iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		if (pbRecv.readable_length() < 2) {
			m_syncLock.unlock();
			return -12;
		}
		// 读出FLAG
		byte recvflag = 0;
		recvflag = pbRecv.ReadData();
		if ((recvflag & 0x20) != 0) {
			Sta[0] = pbRecv.ReadData();
			m_syncLock.unlock();
			return 0;
		}

		m_syncLock.unlock();
		return -27;
	}

	/**
	 * The frame holds only the sync code and LSG428_STOPANTITHEFT. ResumRF below sends
	 * LSG428_RESUMETHEFT the same way.
	 */
	@Override
	public int StopRF() {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		byte action = 0, action_ex = 0;
		action |= 0x80;
		action_ex |= 0x01;

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_STOPANTITHEFT);

		// 收发数据
		int iret = -1;
		iret = transceive(LSG428_STOPANTITHEFT, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	@Override
	public int ResumRF() {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_RESUMETHEFT);

		// 收发数据
		int iret = -1;
		iret = transceive(LSG428_RESUMETHEFT, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	/**
	 * Mode 0 expects 4 bytes and mode 1 at least 8, both checked against the readable length.
	 * Other modes and a null val return -3 before the lock is taken.
	 */
	@Override
	public int DiagnosisReader(byte mode, long[] val) {
		int ResultLen = 0;
		if (mode == 0)
			ResultLen = 4;
		else if (mode == 1)
			ResultLen = 8;
		else
			return -3;

		if (val == null) {
			return -3;
		}

		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(QBCHANNEL_DIAGNOSIS);
		pbSnd.WriteData(mode);

		int iret = -1;
		iret = transceive(QBCHANNEL_DIAGNOSIS, pbSnd, pbRecv, 1000);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		}

		// 解析返回数据
		int rtn_len = pbRecv.readable_length();
		if (rtn_len < ResultLen) {
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}

		// Mode 0 assembles the bytes little-endian: 0x78,0x56,0x34,0x12 give 0x12345678. The long
		// cast on the top byte keeps results above 0x7FFFFFFF positive.
		if (mode == 0) {
			byte data1 = pbRecv.ReadData();
			byte data2 = pbRecv.ReadData();
			byte data3 = pbRecv.ReadData();
			byte data4 = pbRecv.ReadData();
			// 小端字节序组合为32位值
			val[0] = ((long) (data4 & 0xFF) << 24) | ((data3 & 0xFF) << 16) | ((data2 & 0xFF) << 8) | (data1 & 0xFF);
		} else if (mode == 1) {
			int num;
			// Mode 1 reads a count byte followed by count groups of 8 bytes, stored at
			// val[1..count*8] with val[0] = count. For example, count 2 needs val.length of at
			// least 17. Bytes are stored as read, so values above 0x7F appear negative.
			num = pbRecv.ReadData();
			if (val.length < (num * 8 + 1)) {
				m_syncLock.unlock();
				return -3;
			}
			if (pbRecv.readable_length() < num * 8) {
				m_syncLock.unlock();
				return -12;
			}
			val[0] = (long) num;
			for (int i = 0; i < num; i++) {
				val[i * 8 + 1] = pbRecv.ReadData();
				val[i * 8 + 2] = pbRecv.ReadData();
				val[i * 8 + 3] = pbRecv.ReadData();
				val[i * 8 + 4] = pbRecv.ReadData();
				val[i * 8 + 5] = pbRecv.ReadData();
				val[i * 8 + 6] = pbRecv.ReadData();
				val[i * 8 + 7] = pbRecv.ReadData();
				val[i * 8 + 8] = pbRecv.ReadData();
			}
		}

		iret = 0;
		m_syncLock.unlock();
		return iret;
	}

	/**
	 * Frame: sync code, QBCHANNEL_INIT, flag 1, an item count, then item 0x01 (length, option
	 * byte, optional fields). Item 0x02 (length 2, power, frequency level) follows only when
	 * rf_multiple_quarter_watt is non-zero read as unsigned, which also makes the item count 2.
	 */
	@Override
	public int QB_CHANNEL_Init(byte exit_start_flag, char db_off, byte db_num, boolean b_eas, boolean b_afi,
			byte afi_return, byte afi_borrow, byte rf_multiple_quarter_watt, byte rf_freq_level) {

		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(QBCHANNEL_INIT);
		byte cmd_flag = 1;
		pbSnd.WriteData(cmd_flag);

		byte item_num = ((rf_multiple_quarter_watt & 0xFF) > 0) ? (byte) 2 : 1;
		pbSnd.WriteData(item_num);

		byte item_id = 0x01;
		pbSnd.WriteData(item_id);
		byte item_len = 1;

		// Option byte bits: bit 0 from exit_start_flag, 0x02 when db_num > 0, 0x04 for b_eas and
		// 0x08 for b_afi. For example, exit_start_flag 1, db_num 4, b_eas true and b_afi false
		// give 0x07 and item_len 1 + 3 = 4.
		exit_start_flag &= 0x01;

		// db_num is compared as a signed byte, so values 0x80..0xFF count as absent and their db
		// fields are not sent.
		if ((db_num > 0) || b_eas || b_afi) {
			if (db_num > 0) {
				exit_start_flag |= 0x02;
				item_len += 3;
			}

			if (b_eas) {
				exit_start_flag |= 0x04;
			}

			if (b_afi) {
				exit_start_flag |= 0x08;
				item_len += 2;
			}

			pbSnd.WriteData(item_len);
			pbSnd.WriteData(exit_start_flag);
			if (db_num > 0) {
				pbSnd.WriteData(db_off);
				pbSnd.WriteData(db_num);
			}
			// Borrow is written first, then return, the reverse of the parameter order.
			if (b_afi) {
				pbSnd.WriteData(afi_borrow);
				pbSnd.WriteData(afi_return);
			}
		} else {
			pbSnd.WriteData(item_len);
			pbSnd.WriteData(exit_start_flag);
		}

		if ((rf_multiple_quarter_watt & 0xFF) > 0) {
			item_id = 0x02;
			pbSnd.WriteData(item_id);
			item_len = 2;
			pbSnd.WriteData(item_len);
			pbSnd.WriteData(rf_multiple_quarter_watt);
			pbSnd.WriteData(rf_freq_level);
		}

		int iret = -1;
		iret = transceive(QBCHANNEL_INIT, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	/**
	 * dir is the single payload byte after QBCHANNEL_READ_BEGIN. QB_CHANNEL_ReadEnd sends no
	 * payload at all.
	 */
	@Override
	public int QB_CHANNEL_ReadBegin(byte dir) {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(QBCHANNEL_READ_BEGIN);
		pbSnd.WriteData(dir);

		int iret = -1;
		iret = transceive(QBCHANNEL_READ_BEGIN, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	@Override
	public int QB_CHANNEL_ReadEnd() {
		m_syncLock.lock();
		// 数据发送
		pbSnd.flush();
		pbRecv.flush();

		m_curSyncCode = GetNextSyncCode();
		pbSnd.WriteData(m_curSyncCode);
		pbSnd.WriteData(QBCHANNEL_READ_END);

		int iret = -1;
		iret = transceive(QBCHANNEL_READ_END, pbSnd, pbRecv, 500);

		if (iret != 0) {
			m_syncLock.unlock();
			return iret;
		} else {
			m_syncLock.unlock();
			return 0;
		}
	}

	/**
	 * Requests stored records with action 0x02, plus 0x10 when del is true, using a 10000 timeout,
	 * the longest in this class. The per-record layout matches BuffMode_FetchRecords, but short
	 * data returns -27. Records are parsed only when reply flag bit 0x02 is set; with it clear, 0
	 * is returned without calling OnInventoryFinish.
	 */
	@Override
	public int QB_CHANNEL_GetData(boolean del) {
		m_syncLock.lock();
		int iret = 0;
		m_curSyncCode = GetNextSyncCode();
		byte action = 0x02;

		// 标尺定位
		m_TDRMgr.TRCInit();

		// 删除标志
		if (del)
			action |= 0x10;

		pbSnd.flush();
		pbRecv.flush();

		// sn
		pbSnd.WriteData(m_curSyncCode);

		// cmd
		pbSnd.WriteData(LSG428_GET_RECORD);
		pbSnd.WriteData(action);

		iret = transceive(LSG428_GET_RECORD, pbSnd, pbRecv, 10000);
		if (iret == 0) {
			// 解析数据键入缓存
			if (pbRecv.readable_length() < 1) {
				iret = -27;
				m_syncLock.unlock();
				return iret;
			}

			// 读出flag
			byte recvflag = 0;
			recvflag = pbRecv.ReadData();
			if ((recvflag & 0x02) != 0) {
				if (pbRecv.readable_length() < 1) {
					iret = -27;
					m_syncLock.unlock();
					return iret;
				}
				// 解析记录条数
				int count = pbRecv.ReadData() & 0xFF;

				int i = 0;
				for (i = 0; i < count; i++) {
					byte m_recNum = 0, m_sid = 0, m_dataFlg = 0;
					byte[] m_time = new byte[7];
					int m_uidlen = 0, m_barcodelen = 0;
					byte m_direction = 0, m_type = 0;
					byte[] uidData = null;
					byte[] barcodeData = null;

					if (pbRecv.readable_length() < 9) {
						iret = -27;
						m_syncLock.unlock();
						return iret;
					}
					m_sid = pbRecv.ReadData();
					pbRecv.ReadData(m_time, 7);
					m_dataFlg = pbRecv.ReadData();

					// 从标志位解析事件类型和方向
					m_type = (byte) ((m_dataFlg >> 4) & 0x0F);
					m_direction = (byte) ((m_dataFlg >> 2) & 0x03);

					if ((m_dataFlg & 0x01) > 0) {
						if (pbRecv.readable_length() < 1) {
							iret = -27;
							m_syncLock.unlock();
							return iret;
						}

						m_uidlen = pbRecv.ReadData() & 0xFF;

						if (m_uidlen > 0) {
							uidData = new byte[m_uidlen];
						}

						if (pbRecv.readable_length() < m_uidlen) {
							iret = -27;
							m_syncLock.unlock();
							return iret;
						}

						if (m_uidlen > 0) {
							pbRecv.ReadData(uidData, m_uidlen);
						}
					}

					if ((m_dataFlg & 0x02) > 0) {
						if (pbRecv.readable_length() < 1) {
							iret = -27;
							m_syncLock.unlock();
							return iret;
						}

						m_barcodelen = pbRecv.ReadData() & 0xFF;
						if (m_barcodelen > 0) {
							barcodeData = new byte[m_barcodelen];
						}

						if (pbRecv.readable_length() < m_barcodelen) {
							iret = -27;
							m_syncLock.unlock();
							return iret;
						}

						if (m_barcodelen > 0) {
							pbRecv.ReadData(barcodeData, m_barcodelen);
						}
					}

					DriverLS405.LSGWarningReport pNewRecord = new DriverLS405.LSGWarningReport();
					if (pNewRecord != null) {
						pNewRecord.m_direction = m_direction;
						pNewRecord.m_sid = m_sid;
						pNewRecord.m_eventType = m_type;
						m_time[0] = BCDByteToInt(m_time[0]);
						m_time[1] = BCDByteToInt(m_time[1]);
						m_time[2] = BCDByteToInt(m_time[2]);
						m_time[3] = BCDByteToInt(m_time[3]);
						m_time[4] = BCDByteToInt(m_time[4]);
						m_time[5] = BCDByteToInt(m_time[5]);
						m_time[6] = BCDByteToInt(m_time[6]);
						// All 7 decoded time bytes are kept here and written to the raw buffer.
						// Raw records from this path are therefore one byte longer than those from
						// BuffMode_FetchRecords.
						System.arraycopy(m_time, 0, pNewRecord.m_time, 0, 7);

						// 所有读到的数据写入原始数据缓冲以备解析
						pNewRecord.m_rawData.WriteData(pNewRecord.m_eventType);
						pNewRecord.m_rawData.WriteData(pNewRecord.m_direction);
						pNewRecord.m_rawData.WriteData(pNewRecord.m_time, 0, 7);

						pNewRecord.m_rawData.WriteData((byte) m_uidlen);
						if (m_uidlen > 0) {
							pNewRecord.m_rawData.WriteData(uidData, 0, m_uidlen);
							// m_uid and m_userBank get their own copies for the ParseGettedData
							// overloads to return. Neither is assigned when its length is 0.
							pNewRecord.m_uid = new byte[m_uidlen];
							System.arraycopy(uidData, 0, pNewRecord.m_uid, 0, m_uidlen);
						}

						pNewRecord.m_rawData.WriteData((byte) m_barcodelen);
						if (m_barcodelen > 0) {
							pNewRecord.m_rawData.WriteData(barcodeData, 0, m_barcodelen);
							pNewRecord.m_userBank = new byte[m_barcodelen];
							System.arraycopy(barcodeData, 0, pNewRecord.m_userBank, 0, m_barcodelen);
						}
						// 添加记录并记录位置标尺
						OnInventoryPICCFound(pNewRecord);
					}
				}
				OnInventoryFinish();
			}
		}
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int QB_CHANNEL_GetBufRecordCount() {
		return m_TDRMgr.GetTagReportCount();
	}

	/**
	 * seek 0x01 moves to the first report, 0x02 to the next and 0x03 to the last, then returns the
	 * report there. Any other value returns null without moving.
	 */
	@Override
	public Object QB_CHANNEL_ReadBufRecord(byte seek) {
		Object h = null;
		if (seek == 0x01) {
			m_TDRMgr.TRCMoveFirst();
			h = m_TDRMgr.TRCGetReport();
		} else if (seek == 0x02) {
			m_TDRMgr.TRCMoveNext();
			h = m_TDRMgr.TRCGetReport();
		} else if (seek == 0x03) {
			m_TDRMgr.TRCMoveLast();
			h = m_TDRMgr.TRCGetReport();
		}
		return h;
	}

	/**
	 * Returns -3 for anything that is not an LSGWarningReport, including null. dFla[0] starts as
	 * the 0..3 direction and gains 0x04 when a UID is copied and 0x08 when user data is copied;
	 * direction 1 with both gives 0x0D. Copies are truncated to the caller's arrays.
	 */
	@Override
	public int QB_CHANNEL_ParseGettedData(Object hTagReport, byte[] sid, byte[] date, byte[] eventType, long[] dFla,
			byte[] uid, long[] uSize, byte[] user, long[] userSize) {
		if (!(hTagReport instanceof DriverLS405.LSGWarningReport)) {
			return -3;
		}

		DriverLS405.LSGWarningReport obj = (DriverLS405.LSGWarningReport) hTagReport;
		// sid[0] is written before the date length check, so it is set even when -3 is returned
		// for a short date array.
		sid[0] = obj.m_sid;
		// date must hold at least m_time.length bytes. Exactly m_time.length bytes are copied.
		if (date.length < obj.m_time.length) {
			return -3;
		}
		System.arraycopy(obj.m_time, 0, date, 0, obj.m_time.length);
		eventType[0] = obj.m_eventType;
		dFla[0] = obj.m_direction;
		// uSize and userSize are written only when the matching data exists, so callers see their
		// own earlier values otherwise.
		if (obj.m_uid != null) {
			int len = obj.m_uid.length > uid.length ? uid.length : obj.m_uid.length;

			byte f = (byte) dFla[0];
			// 置位 UID 标志
			f |= 0x04;
			dFla[0] = f;

			System.arraycopy(obj.m_uid, 0, uid, 0, len);

			uSize[0] = len;
		}

		// 复制 UserBank 数据
		if (obj.m_userBank != null) {
			byte f = (byte) dFla[0];
			f |= 0x08;

			int len = obj.m_userBank.length > user.length ? user.length : obj.m_userBank.length;
			dFla[0] = f;
			System.arraycopy(obj.m_userBank, 0, user, 0, len);

			userSize[0] = len;
		}

		return 0;
	}

	/**
	 * Same UID and user-data copying and truncation as the longer overload, without the sid, time,
	 * type or direction outputs. Missing data leaves uSize and userSize unchanged.
	 */
	@Override
	public int QB_CHANNEL_ParseGettedData(Object hTagReport, byte[] uid, long[] uSize, byte[] user, long[] userSize) {
		if (!(hTagReport instanceof DriverLS405.LSGWarningReport)) {
			return -3;
		}

		DriverLS405.LSGWarningReport obj = (DriverLS405.LSGWarningReport) hTagReport;
		byte flag = 0;
		if (obj.m_uid != null) {
			int len = obj.m_uid.length > uid.length ? uid.length : obj.m_uid.length;
			flag |= 0x04;

			System.arraycopy(obj.m_uid, 0, uid, 0, len);

			uSize[0] = len;
		}

		// 复制 UserBank 数据
		if (obj.m_userBank != null) {
			flag |= 0x08;

			int len = obj.m_userBank.length > user.length ? user.length : obj.m_userBank.length;

			System.arraycopy(obj.m_userBank, 0, user, 0, len);

			userSize[0] = len;
		}
		return 0;

	}
}
