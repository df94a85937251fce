/*
 * Drives a reader that is accepted only when the field after the first ':' of its info string
 * equals "690100". It uses the same one-letter command set as DrvierHDT01, but each frame carries
 * no packet id. The Com, Bluetooth, ZTEK and network opens run the base open, GetReaderInfor and
 * the model check, and close on failure; the HID open builds its own CommTransport and checks only
 * that the info read succeeds. A background ScanRunnable, started by StartActiveScan and stopped
 * by StopActiveScan, polls the scan key under the same m_syncLock as the command methods and hands
 * each state to a NotifyRecordScanEvent.
 */
package com.milerio.reader;

import com.milerio.api.PDARecord;
import com.milerio.transport.CommTransport;
import com.milerio.transport.IF_Transport;

import java.util.concurrent.locks.ReentrantLock;

public class DrvierHDT01UHF extends DriverM60 {

	@Override
	public int OpenBlueTooth(String addr) {
		// The model must equal "690100" exactly rather than merely contain it, and infos[1] needs
		// at least one ':' in the info string.
		int iret = super.OpenBlueTooth(addr);
		if(iret == 0)
		{
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0) {
				Close();
				return iret;
			}

			String[] infos = buffer.toString().split(":");
			//检测阅读器型号
			if (!infos[1].equals("690100")) {
				Close();
				return -17;
			}
		}
		return iret;
	}
	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		// Same sequence as OpenBlueTooth: if the model differs, the link is closed and -17 is
		// returned.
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
			if (!infos[1].equals("690100")) {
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
		int iret = super.OpenZTEK(port, baud, frame, addr);
		if(iret == 0)
		{
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0) {
				Close();
				return iret;
			}

			String[] infos = buffer.toString().split(":");
			//检测阅读器型号
			if (!infos[1].equals("690100")) {
				Close();
				return -17;
			}
		}
		return iret;
	}


	@Override
	public int OpenHid(String usbDes) {
		// A fresh CommTransport replaces m_transport before connecting, and 64 is passed to
		// connectUsb as a short. The base OpenHid is not called, and the info string is read but
		// never compared to a model.
		m_transport = new CommTransport(); 
		
		int iret = m_transport.connectUsb(usbDes, (short)64);
		if(iret == 0)
		{
			StringBuffer buffer=new StringBuffer();
			iret=GetReaderInfor(buffer);
			if (iret!=0)
				Close();
		}
		return iret;
	}
	
	@Override
	public int OpenNet(String remoteIp, int remotePort) {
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
			if (!infos[1].equals("690100")) {
				Close();
				return -17;
			}
		}else {
			return iret;
		}
		return iret;
	}
	
	/**
	 * These command letters match DrvierHDT01's, but here a frame is only the letter plus any
	 * argument, with no PID byte.
	 */
	static final char HDT01_UHT_GET_SCAN_KEY='A';//获取实体按钮信息命令
	static final char HDT01_UHF_FETCH_RECORD='B';//读取标签信息
	static final char HDT01_UHF_CLEAR_RAM='C';//清空RAM标签信息


	static final char HDT01_UHF_CLEAR_FLASH='D';//清空内置标签
	
	static final char HDT01_UHF_LOWCOMSUMPTION_SETTING='E';//低功耗设置
	static final char HDT01_UHF_CHECK='F';//检测设备类型
	
	//标签记录携带数据标记
	public static final byte RECORD_FLAG_EPC=(byte)0x04;//EPC
	public static final byte RECORD_FLAG_TID=(byte)0x08;//TID
	public static final byte RECORD_FLAG_USER=(byte)0x10;//USER
	public static final byte RECORD_FLAG_QRCODE=(byte)0x20;//二维码(如有)
	public static final byte RECORD_FLAG_UID=(byte)0x40;//TcCardUID(如有)
	public static final byte RECORD_FLAG_BARCODE=(byte)0x80;//条码(如有)
	
	@Override
	public int BuffMode_FetchRecords(byte flags) {
		int iret=0;
		// Same parse as the HDT01 fetch, except that the request carries no PID, the reply starts
		// directly with the record count, and transceive gets 5000 instead of 500.
		m_syncLock.lock();
		// 清空TDR管理器
		ClearTDRManager();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData(HDT01_UHF_FETCH_RECORD);
		pbSnd.WriteData(flags);
		
		//收发数据
		iret=transceive(HDT01_UHF_FETCH_RECORD, pbSnd, pbRecv,5000,false);
		if (iret!=0) {
			m_syncLock.unlock();
			return iret;
		}

		//检测数据长度
		if (pbRecv.readable_length()<1) {
			m_syncLock.unlock();
			return -12;
		}

		//读取记录个数
		int cnt=pbRecv.ReadData();
		// This is a signed-byte correction: a count byte of 0xFF reads as -1 and becomes 255.
		if (cnt<0) {
			cnt+=256;
		}
		if (cnt>0) {
			for(int i=0;i<cnt;i++)
			{
				//添加新的记录
				//检测数据长度
				if (pbRecv.readable_length()<1) {
					m_syncLock.unlock();
					return -12;
				}
				byte flag=pbRecv.ReadData();
				// Each set flag bit adds one length byte and that many data bytes, in the order
				// EPC, TID, USER, QRCODE, UID, BARCODE; for example, flag 0x14 reads an EPC field
				// and then a USER field.
				if (flag!=0) {
					PDARecord record=PDARecord.create();
					record.flag=flag;
					
					//EPC
					if ((flag&RECORD_FLAG_EPC)!=0) {
						int epclen=pbRecv.ReadData()&0xFF;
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
		// Sends the bare letter and treats a zero transceive result as success without reading a
		// reply body, as BuffMode_FlashEmpty does.
		pbSnd.WriteData(HDT01_UHF_CLEAR_RAM);
		//发送数据
		iret=transceive(HDT01_UHF_CLEAR_RAM, pbSnd, pbRecv,500,false);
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
		pbSnd.WriteData(HDT01_UHF_CLEAR_FLASH);
		//发送数据
		iret=transceive(HDT01_UHF_CLEAR_FLASH, pbSnd, pbRecv,500,false);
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
		// Null is rejected before the lock is taken, and flag[0] receives the first reply byte.
		if (flag==null) {
			return -3;
		}
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData(HDT01_UHT_GET_SCAN_KEY);
		//发送数据
		iret=transceive(HDT01_UHT_GET_SCAN_KEY, pbSnd, pbRecv,500,false);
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
		if (flag==null) {
			return -3;
		}
		int iret=0;
		m_syncLock.lock();
		pbSnd.flush();
		pbRecv.flush();

		// flag[0] goes out as the single argument and, on success, is overwritten with the
		// reader's reply byte.
		pbSnd.WriteData(HDT01_UHF_LOWCOMSUMPTION_SETTING);
		//写入状态
		pbSnd.WriteData(flag[0]);
		//发送数据
		iret=transceive(HDT01_UHF_LOWCOMSUMPTION_SETTING, pbSnd, pbRecv,500,false);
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

		pbSnd.WriteData(HDT01_UHF_CHECK);
		//发送数据
		iret=transceive(HDT01_UHF_CHECK, pbSnd, pbRecv,500,false);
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
			// tagType is written only when the mode byte is 0x04; otherwise its old value stays.
			tagType[0]=pbRecv.ReadData();
		}
		iret=0;
		m_syncLock.unlock();
		return iret;
	}
	
	@Override
	public int SetHostMode() {
		// Writes 0 to byte 4 of config block 6 by read-modify-write, so the rest of the block
		// keeps what the reader returned.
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
		// Writes 1 to the same byte that SetHostMode clears. Unlike the HDT01 driver, it leaves
		// block 10 untouched.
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
		return iret;
	}

	@Override
	public int GetScanMode(byte[] scanMode) 
	{
		// Reports byte 4 of config block 6, the byte that SetHostMode sets to 0 and SetActiveMode
		// sets to 1. scanMode is left untouched when the read fails or when it is null.
		byte[] buff=new byte[14];
		int iret=ReadCfgBlock(6, buff);
		
		if (iret==0) {
			if (scanMode!=null) {
				scanMode[0]=buff[4];
			}
		}
		return iret;
	}
	
	public ReentrantLock m_syncScanLock=new ReentrantLock();
	/**
	 * volatile so that the poll loop's next check sees the false written by StopActiveScan on
	 * another thread.
	 */
	public volatile boolean bRunScanIdleTask=false;
	/**
	 * Non-null while a poll thread exists, and StartActiveScan starts nothing while it is set.
	 */
	public Thread bScanThrd=null;
	
	public class ScanRunnable implements Runnable{
		@Override
		public void run() {
			while(bRunScanIdleTask)
			{
				// The poll takes m_syncLock like every command method, so a key query never
				// interleaves with another exchange on pbSnd and pbRecv. The 50 ms sleeps sit
				// outside the lock, which lets those methods in between polls.
				m_syncLock.lock();
				pbSnd.flush();
				pbRecv.flush();
				pbSnd.WriteData(HDT01_UHT_GET_SCAN_KEY);
				int iret=0;
				// Picks TCP or serial transceive from the transport's comm type, passing 50 where
				// the command methods pass 500.
				if (m_transport.getCommType()==IF_Transport.COMMTYPE_TCP) {
					iret=TcpTransceive(HDT01_UHT_GET_SCAN_KEY,pbSnd,pbRecv,50,false);
				}else {
					iret=SerialTransceive(HDT01_UHT_GET_SCAN_KEY,pbSnd,pbRecv,50,false);
				}
				
				// A failed poll releases the lock, waits 50 ms and retries without raising any
				// event.
				if (iret!=0) {
					m_syncLock.unlock();
					// An interrupt is only printed, and the loop keeps running until
					// bRunScanIdleTask is false.
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				byte keySta=pbRecv.ReadData();
				// Every successful poll notifies, even when the key state is unchanged since the
				// previous one.
				if (event!=null) {
					event.NotifyKeyStaChange(keySta);
				   }
					m_syncLock.unlock();
					try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Listener set by StartActiveScan; when it is null, polls still run but nothing is notified.
	 */
	public NotifyRecordScanEvent event=null;
	
	@Override
	public int StartActiveScan(NotifyRecordScanEvent event)
	{
		// A call made while a poll thread exists returns 0 and keeps the earlier event.
		if (bScanThrd==null) {
			this.event=event;
			bRunScanIdleTask=true;
			bScanThrd=new Thread(new ScanRunnable());
			bScanThrd.start();
		}
		return 0;
	}

	
	/**
	 * Called on the poll thread while m_syncLock is still held, with the raw key-state byte.
	 */
	public interface NotifyRecordScanEvent{
		public void NotifyKeyStaChange(byte keyState);
	}
	
	@Override
	public int StopActiveScan()
	{
		// Clears the loop flag and waits for the poll thread to finish its current iteration, up
		// to one poll plus a 50 ms sleep; then the scan can be started again.
		if (bScanThrd!=null) {
			bRunScanIdleTask=false;
			try {
				bScanThrd.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			bScanThrd=null;
		}
		return 0;
	}
}
