/*
 * Drives a reader that is accepted only when its info string reports "200008", using one-letter
 * commands 'A' to 'F' that are each framed with a packet id. Each open path except Bluetooth runs
 * the base open and then GetReaderInfor. It closes the link again when either step fails or the
 * model differs. Every command method holds m_syncLock while it flushes pbSnd and pbRecv, writes
 * the command, PID and arguments, calls transceive and parses pbRecv, so calls from several
 * threads run one at a time. BuffMode_FetchRecords turns the reply into PDARecord entries in
 * m_TDRMgr, and the mode setters rewrite bytes of the reader's config blocks.
 */
package com.milerio.reader;

import com.milerio.api.PDARecord;

public class DrvierHDT01 extends DriverRD5200 {

	static final char HDT01_HT_GET_SCAN_KEY='A';//获取实体按钮信息命令
	static final char HDT01_HF_FETCH_RECORD='B';//读取标签信息
	static final char HDT01_HF_CLEAR_RAM='C';//清空RAM标签信息
	static final char HDT01_HF_CLEAR_FLASH='D';//清空内置标签
	static final char HDT01_HF_LOWCOMSUMPTION_SETTING='E';//低功耗设置
	static final char HDT01_HF_CHECK='F';//检测设备类型

	//标签记录携带数据标记
	public static final byte RECORD_FLAG_EPC=(byte)0x04;//EPC
	public static final byte RECORD_FLAG_TID=(byte)0x08;//TID
	public static final byte RECORD_FLAG_USER=(byte)0x10;//USER
	public static final byte RECORD_FLAG_QRCODE=(byte)0x20;//二维码(如有)
	public static final byte RECORD_FLAG_UID=(byte)0x40;//TcCardUID(如有)
	public static final byte RECORD_FLAG_BARCODE=(byte)0x80;//条码(如有)

	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		// Once the base open succeeds, the reader's info string is read. The field after the first
		// ':' ("[PRODT=...;FIRMV=...]") must hold "200008"; otherwise the link is closed again and
		// -17 returned. The string needs at least one ':' for infos[1] to exist.
		int iret=super.OpenCom(sPath, m_baud, sFrame, addr);
		if (iret==0) {
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0) {
				Close();
				return iret;
			}
			String[] infos = buffer.toString().split(":");
			//检测阅读器型号
			if (!infos[1].contains("200008")) {
				Close();
				return -17;
			}
		}else {
			return iret;
		}
		return iret;
	}

	@Override
	public int OpenNet(String remoteIp, int remotePort) {
		// Follows the same open, read-info and model-check sequence as OpenCom, so a reachable
		// reader of another model still ends closed, with -17 returned.
		int iret=super.OpenNet(remoteIp, remotePort);
		if (iret==0) {
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0) {
				Close();
				return iret;
			}
			String[] infos = buffer.toString().split(":");
			//检测阅读器型号
			if (!infos[1].contains("200008")) {
				Close();
				return -17;
			}
		}else {
			return iret;
		}
		return iret;
	}

	@Override
	public int OpenHid(String usbDes) {
		int iret=super.OpenHid(usbDes);
		if (iret==0) {
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0) {
				Close();
				return iret;
			}
			String[] infos = buffer.toString().split(":");
			//检测阅读器型号
			if (!infos[1].contains("200008")) {
				Close();
				return -17;
			}
		}else {
			return iret;
		}
		return iret;
	}

	@Override
	public int OpenZTEK(int port, int baud, String frame, byte addr) {
		int iret=super.OpenZTEK(port, baud, frame, addr);
		if (iret==0) {
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0) {
				Close();
				return iret;
			}
			String[] infos = buffer.toString().split(":");
			//检测阅读器型号
			if (!infos[1].contains("200008")) {
				Close();
				return -17;
			}
		}else {
			return iret;
		}
		return iret;
	}

	@Override
	public int OpenBlueTooth(String addr) {
		// Connects the transport directly, so both the base open and the GetReaderInfor model
		// check that the other open paths run are skipped.
		return m_transport.connectBluetoolth(addr);
	}

	@Override
	public int BuffMode_FetchRecords(byte flags) {
		int iret=0;
		// m_syncLock guards pbSnd, pbRecv and the transport for the whole exchange. Each return
		// path below unlocks it first, so any added early return has to do the same.
		m_syncLock.lock();
		// 清空TDR管理器
		ClearTDRManager();

		// Both buffers are flushed so that no bytes left from an earlier exchange are sent or
		// parsed.
		pbSnd.flush();
		pbRecv.flush();
		
		//添加PID
		AddPID();
		//写CMD
		pbSnd.WriteData(HDT01_HF_FETCH_RECORD);
		//写PID
		pbSnd.WriteData(GetPID());
		// flags is the single argument byte and follows the command and the PID.
		pbSnd.WriteData(flags);
		
		//收发数据
		iret=transceive(HDT01_HF_FETCH_RECORD, pbSnd, pbRecv,500,false);
		// A transceive failure returns its code unchanged and leaves m_TDRMgr cleared and empty.
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}

		//检测数据长度
		if (pbRecv.readable_length()<1) {
			m_syncLock.unlock();
			return -12;
		}
		//读取PID
		pbRecv.ReadData();
		//读取记录个数
		int cnt=pbRecv.ReadData();
		// ReadData yields a signed byte, so counts from 128 to 255 arrive negative; adding 256
		// maps, for example, -56 back to 200.
		if (cnt<0) {
			cnt+=256;
		}
		if (cnt>0) {
			for(int i=0;i<cnt;i++)
			{
				//添加新的记录
				//检测数据长度
				if (pbRecv.readable_length()<1) {
					// Only the presence of each record's flag byte is checked. A reply holding
					// fewer records than cnt ends with -12, keeps the records added so far in
					// m_TDRMgr and skips OnInventoryFinish.
					m_syncLock.unlock();
					return -12;
				}
				byte flag=pbRecv.ReadData();
				// A zero flag marks an empty slot: only its one byte is consumed and no record is
				// created.
				if (flag!=0) {
					PDARecord record=PDARecord.create();
					// Each set bit from 0x04 to 0x80 means a field follows as one unsigned length
					// byte and then that many data bytes, read in the order below. For flag 0x0C
					// followed by 03 a b c 02 d e, epc gets three bytes and tid gets two; a length
					// of 0 leaves the field null.
					record.flag=flag;
					
					//EPC
					if ((flag&RECORD_FLAG_EPC)!=0) {
						int epclen=pbRecv.ReadData()&0xFF;
						// Field lengths are unsigned bytes; the array is allocated and filled only
						// when the length is positive.
						if (epclen>0) {
							record.epc=new byte[epclen];
							pbRecv.ReadData(record.epc,epclen);
						}
					}
					//TID
					if ((flag&RECORD_FLAG_TID)!=0) {
						int tidlen=pbRecv.ReadData()&0xFF;
						if (tidlen>0) {
							record.tid=new byte[tidlen];
							pbRecv.ReadData(record.tid,tidlen);
						}
					}
					//USER
					if ((flag&RECORD_FLAG_USER)!=0) {
						int userlen=pbRecv.ReadData()&0xFF;
						if (userlen>0) {
							record.user=new byte[userlen];
							pbRecv.ReadData(record.user,userlen);
						}
					}
					//QRCODE
					if ((flag&RECORD_FLAG_QRCODE)!=0) {
						int qrcodelen=pbRecv.ReadData()&0xFF;
						if (qrcodelen>0) {
							record.qrcode=new byte[qrcodelen];
							pbRecv.ReadData(record.qrcode,qrcodelen);
						}
					}
					//UID
					if ((flag&RECORD_FLAG_UID)!=0) {
						int uidlen=pbRecv.ReadData()&0xFF;
						if (uidlen>0) {
							record.uid=new byte[uidlen];
							pbRecv.ReadData(record.uid,uidlen);
						}
					}
					//BARCODE
					if ((flag&RECORD_FLAG_BARCODE)!=0) {
						int barcodelen=pbRecv.ReadData()&0xFF;
						if (barcodelen>0) {
							record.barcode=new byte[barcodelen];
							pbRecv.ReadData(record.barcode,barcodelen);
						}
					}
					
					if (record!=null) {//添加新记录
						m_TDRMgr.AddNewReport(record,false);
					}
				}
			}
		} 
		//盘存结束
		OnInventoryFinish();
		// This point is reached only when all cnt records were read; the -12 paths above return
		// before OnInventoryFinish.
		iret=0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int EmptyRAMRecord() {
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		//添加PID
		AddPID();
		//写CMD
		pbSnd.WriteData(HDT01_HF_CLEAR_RAM);
		//写PID
		pbSnd.WriteData(GetPID());
		//发送数据
		iret=transceive(HDT01_HF_CLEAR_RAM, pbSnd, pbRecv,System.currentTimeMillis(),500,false);
		// The reply body is not read; success means only that transceive returned 0.
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int BuffMode_FlashEmpty() {
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		//添加PID
		AddPID();
		//写CMD
		pbSnd.WriteData(HDT01_HF_CLEAR_FLASH);
		//写PID
		pbSnd.WriteData(GetPID());
		//发送数据
		iret=transceive(HDT01_HF_CLEAR_FLASH, pbSnd, pbRecv,System.currentTimeMillis(),500,false);
		// As with the RAM clear, a zero transceive result alone counts as success.
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int GetScanKeyState(byte[] flag) {
		// A null array is rejected before the lock is taken. flag needs at least one element, and
		// flag[0] receives the raw key-state byte from the reply.
		if (flag==null) {
			return -3;
		}
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		//添加PID
		AddPID();
		//写CMD
		pbSnd.WriteData(HDT01_HT_GET_SCAN_KEY);
		//写PID
		pbSnd.WriteData(GetPID());
		//发送数据
		iret=transceive(HDT01_HT_GET_SCAN_KEY, pbSnd, pbRecv,System.currentTimeMillis(),500,false);
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}
		//获取按键状态
		if (flag!=null) {
			flag[0]=pbRecv.ReadData();
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}

	@Override
	public int LowPowerConsumption(byte[] flag) {
		// flag[0] is both the setting sent and, on success, the value the reader returns in its
		// place.
		if (flag==null) {
			return -3;
		}
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		//添加PID
		AddPID();
		//写CMD
		pbSnd.WriteData(HDT01_HF_LOWCOMSUMPTION_SETTING);
		//写PID
		pbSnd.WriteData(GetPID());
		//写入状态
		pbSnd.WriteData(flag[0]);
		//发送数据
		iret=transceive(HDT01_HF_LOWCOMSUMPTION_SETTING, pbSnd, pbRecv,System.currentTimeMillis(),500,false);
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}
		//获取状态
		if (flag!=null) {
			flag[0]=pbRecv.ReadData();
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}
	@Override
	public int GetDeviceStatus(byte[] deviceMode,byte[] tagType)
	{
		if (deviceMode==null||tagType==null) {
			return -3;
		}
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		//添加PID
		AddPID();
		//写CMD
		pbSnd.WriteData(HDT01_HF_CHECK);
		//写PID
		pbSnd.WriteData(GetPID());
		//发送数据
		iret=transceive(HDT01_HF_CHECK, pbSnd, pbRecv,System.currentTimeMillis(),500,false);
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}
		//获取设备模式
		if (deviceMode!=null) {
			deviceMode[0]=pbRecv.ReadData();
		}
		//获取标签类型
		if (deviceMode[0]==0x04) {
			// tagType is filled only when the mode byte is 0x04; for other modes it keeps whatever
			// the caller put in it.
			tagType[0]=pbRecv.ReadData();
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}
	
	@Override
	public int SetHostMode() {
		// This is a read-modify-write of config block 6: the 14 bytes are read, only byte 4
		// changes (to 0 here), and the block is written back with its other bytes intact. A read
		// failure returns before anything is written.
		byte[] buff=new byte[14];
		//读取配置块
		int iret=ReadCfgBlock(6, buff);
		if (iret!=0) {
			return iret;
		}
		
		//修改标签上报方式
		buff[4]=0x00;
		//写入配置块
		iret=WriteConfigBlock(6, buff, 14, 16);
		if (iret!=0) {
			return iret;
		}
		return iret;
	}

	@Override
	public int SetActiveMode() {
		// Sets byte 4 of block 6 to 1, where SetHostMode sets it to 0, and then sets byte 6 of
		// block 10 to 1. buff is reused, so reading block 10 overwrites block 6's data before the
		// second edit. If any step after the first write fails, block 6 stays changed.
		byte[] buff=new byte[14];
		//读取配置块
		int iret=ReadCfgBlock(6, buff);
		if (iret!=0) {
			return iret;
		}
		
		//修改标签上报方式
		buff[4]=0x01;
		//写入配置块
		iret=WriteConfigBlock(6, buff, 14, 16);
		if (iret!=0) {
			return iret;
		}
		
		//读取配置块
		iret=ReadCfgBlock(10, buff);
		if (iret!=0) {
			return iret;
		}
		
		//修改标签上报间隔
		buff[6]=(byte)1;
		//写入配置块
		iret=WriteConfigBlock(10, buff, 14, 64);
		if (iret!=0) {
			return iret;
		}
		return iret;
	}
}
