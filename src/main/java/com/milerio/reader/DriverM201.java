package com.milerio.reader;

import android.annotation.SuppressLint;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.l0.L0_APL;
import com.milerio.l0.L0_IdentifyDataIso15693;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.m201.AN_M201_APL_ISO15693;
import com.milerio.spec.m201.AN_M201_PICC_CIT83128;
import com.milerio.spec.m201.AN_M201_PICC_CIT83512;
import com.milerio.spec.m201.AN_M201_PICC_ICODESLI;
import com.milerio.spec.m201.AN_M201_PICC_ICODESLIX;
import com.milerio.spec.m201.AN_M201_PICC_ICODESLIX2;
import com.milerio.spec.m201.AN_M201_PICC_ST25DV04K_JF;
import com.milerio.transport.BufferPack;
import com.milerio.transport.CommTransport;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

import java.util.Arrays;

public class DriverM201 extends ADReader{
	
	public CommTransport m_transport = null;
	
	public BufferPack pbSnd = new BufferPack(512);
	public BufferPack pbRecv= new BufferPack(51200);
	
	public DriverM201(){
		// 默认盘存超时时间为1500毫秒
		defaultInventoryTimeout = 1500;
		
		m_transport = new CommTransport();
	}
	
	/**
	 * 识读器通信类型
	 * @return
	 */
	@Override
	public int RDR_GetCommType(){
		return m_transport.getCommType();
	}
	
	@Override
	public int OpenBlueTooth(String addr) {
		return m_transport.connectBluetoolth(addr);
	}
	
	@Override
	public int OpenCom(String sPath,int m_baud,String sFrame,byte addr){
		return m_transport.connectCom(sPath, m_baud, sFrame, addr);
	}
	
	@Override
	public int OpenNet(String remoteIp,int remotePort){
		return m_transport.connectNetClent(remoteIp, remotePort);
	}
	
	@Override
	public int OpenHid(String usbDes){
		return m_transport.connectUsb(usbDes);
	}
	
	@Override
	public int OpenZTEK(int port, int baud, String frame, byte addr) {
		return m_transport.connectZTEK(port, baud, frame, addr);
	}
	
	@Override
	public int Close(){
		return m_transport.disConnect();
	}
	
	/**
	 * m201目前只有一个天线，如果天线号为1,则允许，否则返回参数错误
	 */
	@Override
	public int SetAcessAntenna(int AntennaID){
		if(AntennaID==1){
			return 0;
		}
		
		return -3;
	}
	
	/**
	 * read the information of the reader, has been override from super class.
	 * @param buffer the string buffer which to filled with the reader information
	 * @return the error code, 0 indicates success, other indicates failed.
	 */
	@Override
	public int GetReaderInfor(StringBuffer buffer)
	{
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];
		
		int iret = CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
		if(iret!=0)
			return iret;
		
		String strFirmwareVersion = String.format("%02x.%02x", byVersion[0],byVersion[1]);
		String strProductType=String.format("%02X%02X%02X", byProductType[0],byProductType[1],byProductType[2]);
		String strSerial=String.format("%02X%02X%02X%02X%02X", bySerialnum[0],bySerialnum[1],bySerialnum[2],bySerialnum[3],bySerialnum[4]);
		
		String strInfo = String.format("%s:%s:%s", strFirmwareVersion,strProductType,strSerial);
		buffer.append(strInfo);
		
		return 0;
	}
	
	private int CmdGetDeviceInfor(byte[] byVersion,byte[] byProductType, byte[] bySerialnum){
		int iret = 0;
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u0001');
		iret = transceive('\u0001',pbSnd, pbRecv, 2000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		if(pbRecv.readable_length()<10){
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		
		pbRecv.ReadData(byVersion,2);
		pbRecv.ReadData(byProductType,3);
		pbRecv.ReadData(bySerialnum,5);
		
		iret=0;
		m_syncLock.unlock();
		
		return iret;
	}
	
	private byte[] mTranBuffer = new byte[51200];
	private BufferPack mTranRecvBuf = new BufferPack(51200);
	
	/**
	 * 执行一次数据传输
	 * @param reqCmd 请求的命令
	 * @param snd 待传输的数据
	 * @param recv 接收到的数据
	 * @param timeout 超时时间
	 * @param waitEndPacket 定义为false
	 * @return 执行结果，成功执行返回 0，失败返回对应的错误代码
	 */
	public int transceive(char reqCmd,BufferPack snd,BufferPack recv,long timeout,boolean waitEndPacket ){
		UINT16 resp_cmd = new UINT16((char)0);
		UINT8 resp_sta = new UINT8((byte)0) ;
		
		mTranRecvBuf.flush();
		Arrays.fill(mTranBuffer, (byte)0x00);//清0
		int iret = 0;
		int[] plen = new int[1];
		
		m_LastReaderErrCode= 0;
		
		m_transport.ioctrol(1);
		
		iret = m_transport.send(snd.GetBuffer(), snd.getBufferLen(), 0);
		if(iret!=0)
			return iret;
			
		long curTime = System.currentTimeMillis();
		
		
		while(System.currentTimeMillis()-curTime<= timeout){
			mTranRecvBuf.flush();
			
			while(true){
				plen[0] = mTranBuffer.length;
				iret = m_transport.recv(mTranBuffer, plen, 0);
				if ((iret > 0) || (iret == -12))
				{
					if (iret == -12){
						mTranRecvBuf.WriteData(mTranBuffer, 0, plen[0]);
						continue;
					}
					else{
						mTranRecvBuf.WriteData(mTranBuffer, 0, iret);
					}
				}
				else if (iret < 0)
					return iret;
				break;
			}
				
			if (mTranRecvBuf.readable_length() < 3)
				continue;
			
			mTranRecvBuf.ReadData(resp_cmd);
			mTranRecvBuf.ReadData(resp_sta);

			if (resp_cmd.getValue() != reqCmd)
				continue;
			
			recv.WriteData(mTranRecvBuf.GetBuffer(), 3, mTranRecvBuf.getBufferLen() - 3);
			
			if (waitEndPacket && mTranRecvBuf.readable_length() > 0)
				continue;
			
			if (resp_sta.getValue()!= 0x00)
			{
				SetLastReaderErrCode(resp_sta.getValue());
				return -17;
			}
			else
				return 0;
		}
		return -5;
	}
	
	@Override
	void SetLastReaderErrCode(int error)
	{
		m_LastReaderErrCode = error;
	}
	
	@Override
	int LowLevelInit(){
		SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();
		if(iso15693param!=null)
		{
			iso15693param.m_aipType = 1L;
			iso15693param.m_antID = 0L;
			iso15693param.m_enableAFI = false;
			iso15693param.m_AFI = 0;
			iso15693param.m_slotType = 0;
			m_DefInvenParams.AddAirProtocol(iso15693param);
		}
		
		return 0;
	}
	
	@Override
	public int PICC_Inventory(byte AIType,byte[] AntennaIDs,int mTimeout,SpecInvenParamSet InvenParams){
		int iret =0;
		
		SpecInvenParamSet pInvenParams = ((InvenParams!=null)?InvenParams:m_DefInvenParams);
		
		for(SpecAirProtocInvenParam p = pInvenParams.m_AirProtocolParams;
				p!=null;
				p = (SpecAirProtocInvenParam) p.m_next){
			
			L0_APL apl = m_L0RFID.GetAPL(p.m_aipType);
			
			if(apl != null)
			{
				iret = apl.Inventory(AIType, mTimeout, p, pInvenParams);
				
				if(iret != 0)
					return iret;
			}
		}
		return iret;
	}
	
	@Override
	public int PICC_Connect(SpecConnectParams Params,TagOperateHandle retPICCHandle){
		int iret = -1;
		
		if(Params==null){
			iret = -3;
			return iret;
		}
		
		L0_APL apl = m_L0RFID.GetAPL(Params.m_AIPId);
		if(apl==null){
			iret=-7;
			return iret;
		}
		
		L0_PICC picc = apl.GetPicc(Params.m_TagId);
		if(picc==null){
			iret=-7;
			return iret;
		}
		
		iret = picc.Connect(Params,retPICCHandle);
		if(iret!=0){
			return iret;
		}
		
		m_lastConnectTagTypeStore = Params.m_TagId;
		
		if(retPICCHandle.getTagHandle()==null){
			iret = -6;
			return iret;
		}
		
		m_ConnPICCs.Register(retPICCHandle.getTagHandle());
		
		retPICCHandle.getTagHandle().m_reader = this;
		
		iret = 0;
		return iret;
	}
	
	private BufferPack pbInventoryRecv = new BufferPack(51200);
	private byte[] mInventoryRecvBuffer = new byte[1024];
	public static final char MEM_OPT = '\u35aa';
	/**
	 * 执行盘存请求，该命令限ISO15693标签盘存使用。
	 * @param pbSnd 传输的数据
	 * @param mTimeout   超时时间
	 * @return  执行结果，0 执行成功，操作失败 对应的错误代码 <0
	 */
	@SuppressLint("UseValueOf") 
	public int InventoryTransceive(BufferPack pbSnd, int mTimeout){
		int iret=-1;
		
		pbInventoryRecv.flush();
		Arrays.fill(mInventoryRecvBuffer, (byte)0x00);//清0
		UINT16 resp_cmd = new UINT16((char)0);
		UINT8 resp_sta = new UINT8((byte)0);
		
		int invenTimeout = mTimeout ;
		
		if(invenTimeout<=0){
			invenTimeout = defaultInventoryTimeout;
		}
		
		m_LastReaderErrCode=0;
		m_transport.ioctrol(1);
		pbInventoryRecv.flush();
		
		long curTime = System.currentTimeMillis();
		
		iret = m_transport.send(pbSnd.GetBuffer(), pbSnd.getBufferLen(),0);
		if(iret!=0)
			return iret;
		
		while((System.currentTimeMillis()-curTime)< invenTimeout){
			if(m_trancQuickExit){
				m_trancQuickExit = false;
				iret=-35;
				return iret;
			}
			while(true)
			{
				int[] mReadLen = new int[1];
				mReadLen[0] = mInventoryRecvBuffer.length;
				iret = m_transport.recv(mInventoryRecvBuffer, mReadLen, 0);
				if((iret > 0) || (iret==-12)){
					if (iret == -12){
						pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0, mReadLen[0]);
						continue;
					}else{
						pbInventoryRecv.WriteData(mInventoryRecvBuffer, 0,iret);
					}
				}else if(iret<0)
					return iret;
				break;
			}
			
			if(pbInventoryRecv.readable_length()<3)
				continue;
			
			pbInventoryRecv.ReadData(resp_cmd);
			pbInventoryRecv.ReadData(resp_sta);
			
			if(resp_cmd.getValue() != '\u01f0')
			{
				continue;
			}	
			else{
				if(pbInventoryRecv.readable_length()>0)
				{
					if (pbInventoryRecv.readable_length() >= 9){
						byte dsfid=0,antid=1 ;
						byte[] uid = new byte[8];
						long aip_type = 1L;
						long picc_type = 0L;
						
						dsfid = pbInventoryRecv.ReadData();
						pbInventoryRecv.ReadData(uid, 8);
						
						GFunction.BytesReverse(uid,8);
						if(pbInventoryRecv.readable_length()>0)
							antid = pbInventoryRecv.ReadData();
							
						L0_IdentifyDataIso15693 idf_data = new L0_IdentifyDataIso15693();
						System.arraycopy(uid, 0, idf_data.m_uid, 0, uid.length); 
						
						L0_APL paplISO15693 = m_L0RFID.GetAPL(1L);
						if(paplISO15693!=null){
							picc_type = paplISO15693.IdentifyTag(idf_data);
						}
						
						String strUID=GFunction.encodeHexStr(uid);
						ISO15693TagDataReport pTDR = ISO15693TagDataReport.create();
						
						if(pTDR!=null){
							pTDR.m_AIPType = aip_type;
							pTDR.m_PICCType = picc_type;
							pTDR.m_AntID = antid;
							pTDR.m_Identifier = strUID;
							
							pTDR.m_dsfid = dsfid;
							System.arraycopy(uid, 0, pTDR.m_uid, 0,uid.length);
							OnInventoryPICCFound(pTDR);
						}
						
					}
					
					continue;
				}
				
				
				if(resp_sta.getValue()!=0){
					if(resp_sta.getValue()== -32){
						iret=-21;
						return iret;
					}
					
					SetLastReaderErrCode(resp_sta.getValue());

					iret = -17;
					return iret;
				}
				
				iret = 0;
				return iret;
			}
		}
		
		return -5;
	}
	
	@Override
	int AirProtocolLayerInit() {
		
		AN_M201_APL_ISO15693 aplIso15693 = AN_M201_APL_ISO15693.create();
		
		if(aplIso15693!=null){
			aplIso15693.m_reader = this;
		
			//--- Register PICC ---
			//--- [Access Layer] ICODE SLI ---
			AN_M201_PICC_ICODESLI icodesli = AN_M201_PICC_ICODESLI.create();
			if(icodesli!=null){
				icodesli.m_apl = aplIso15693;
				icodesli.m_reader = this;
				aplIso15693.RegisterPicc(icodesli);
			}

			//--- [Access Layer] ICODE SLIX ---
			AN_M201_PICC_ICODESLIX icodeslix = AN_M201_PICC_ICODESLIX.create();
			if(icodeslix!=null){
				icodeslix.m_apl = aplIso15693;
				icodeslix.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix);
			}
			
			//--- [Access Layer] ICODE SLIX2 ---
			AN_M201_PICC_ICODESLIX2 icodeslix2 = AN_M201_PICC_ICODESLIX2.create();
			if(icodeslix2!=null){
				icodeslix2.m_apl = aplIso15693;
				icodeslix2.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix2);
			}
			
			//--- [Access Layer] ST25DV04K-JF ---
			AN_M201_PICC_ST25DV04K_JF st25dv04k = AN_M201_PICC_ST25DV04K_JF.create();
			if(st25dv04k!=null){
				st25dv04k.m_apl = aplIso15693;
				st25dv04k.m_reader = this;
				aplIso15693.RegisterPicc(st25dv04k);
			}
			
			
			//--- [Access Layer] CIT 83128 ---
			AN_M201_PICC_CIT83128 cit83128 = AN_M201_PICC_CIT83128.create();
			if(cit83128!=null){
				cit83128.m_apl = aplIso15693;
				cit83128.m_reader = this;
				aplIso15693.RegisterPicc(cit83128);
			}
			
			//--- [Access Layer] CIT 83512 ---
			AN_M201_PICC_CIT83512 cit83512 = AN_M201_PICC_CIT83512.create();
			if(cit83512!=null){
				cit83512.m_apl = aplIso15693;
				cit83512.m_reader = this;
				aplIso15693.RegisterPicc(cit83512);
			}
			
			//--- Register APL ---
			m_L0RFID.RegisterAPL(aplIso15693);
		}
		
		
		return 0;
	}
	
	@Override
	public int OpenRFTransmitter(byte mAntId) {
		
		if(mAntId==1)
			return OpenRFTransmitter();
		
		return 0;
	}
	
	/**
	 * Turn on the RF module.
	 * @return 0, success; <0, failed with the detailed error code.
	 */
	@Override
	public int OpenRFTransmitter()
	{
		return SetSta_RF((byte)0x01);
	}
	/**
	 * Turn off the RF module.
	 * @return 0, success; <0, failed with the detailed error code.
	 */
	@Override
	public int CloseRFTransmitter()
	{
		return SetSta_RF((byte)0x00);
	}
	
	private int SetSta_RF(byte OnOff){
		int iret = 0;
		
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u0100');
		pbSnd.WriteData(OnOff);
		
		iret = transceive('\u0100',pbSnd, pbRecv, 500L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		iret=0;
		m_syncLock.unlock();
		return iret;
	}
	
	@Override
	public String GetDeviceName(){
		return "M201";
	}
	
	/**
	 * 写配置块
	 * @param cfgNo 待写入的配置块编号
	 * @param cfgdata 8个字节的配置数据
	 * @return 执行结果，0 执行成功；执行失败 <0
	 */
	public int WriteCfgBlock(int cfgNo,byte[] cfgdata){
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u01f1');
		pbSnd.WriteData((byte)(cfgNo&0xFF));
		pbSnd.WriteData(cfgdata, 0, 8);
		
		int iret = -1;
		iret = transceive('\u01f1',pbSnd, pbRecv, 2000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		m_syncLock.unlock();
		return 0;
	}
	
	/**
	 * write the configuration block.
	 * @param cfgno the 0-based id of the configuration block.
	 * @param cfgdata the buffer which contains the data to be written.
	 * @param nSize indicate the size of data to be written, which should be in byte.
	 * @param mask not used.
	 * @return 0 : success; others : error code.
	 */
	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata,int nSize,int mask){
		byte[] cfgblock = new byte[8];
		
		int nCopy = 8;
		nCopy = (nSize<nCopy)?nSize:nCopy;
		System.arraycopy(cfgdata,0,cfgblock,0, nCopy);
		
		return WriteCfgBlock(cfgno,cfgblock);
	}
	
	/**
	 * save the configuration block data into non-volatilie memory.
	 * @param cfgno the 0-based id of the configuration block.
	 * @return 0 : success; others : error code.
	 */
	@Override
	public int SaveConfigBlock(int cfgno){
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u02f1');
		pbSnd.WriteData(cfgno);
		
		int iret = -1;
		iret = transceive('\u02f1',pbSnd, pbRecv, 2000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		m_syncLock.unlock();
		return 0;
	}
	
	/**
	 * read the configuration block.
	 * @param cfgNo the 0-based id of the configuration block.
	 * @param cfgdata the buffer to store the read data
	 * @return 0 : success; others : error code.
	 */
	@Override
	public int ReadCfgBlock(int cfgNo,byte[] cfgdata){
		int iret = 0;
		if(cfgdata.length<8)
			return -12;
		
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u00f1');
		pbSnd.WriteData((byte)(cfgNo&0xFF));
		
		iret = transceive('\u00f1',pbSnd, pbRecv, 2000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		if(pbRecv.readable_length()<8){
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		
		pbRecv.ReadData(cfgdata,8);
		
		iret=0;
		m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * 获取RF输出功率的等级。
	 * @param index 功率等级，用Byte表示，取值范围是[1,6]
	 * @return 0 执行成功；其它 错误代码
	 */
	@Override
	public int GetRFPower(Byte index){
		
		byte[] cfgdata = new byte[8];
		int iret = ReadCfgBlock(1,cfgdata);
		if(iret!=0)
			return (byte)(iret&0xFF);
		
		if((cfgdata[0]<0x01)||(cfgdata[0]>0x06))
			return 1;
		
		NdkSupport.SetByteValue(index,cfgdata[0]);
		return 0;
	}
	
	/**
	 * 获取RF输出功率的等级。
	 * @param index 功率等级，取值范围是[1,6]
	 * @return 0 执行成功；其它 错误代码
	 */

	@Override
	public int GetRFPower(byte[] index){
		byte[] cfgdata = new byte[8];
		int iret = ReadCfgBlock(1,cfgdata);
		if(iret!=0)
			return (byte)(iret&0xFF);
		
		if((cfgdata[0]<0x01)||(cfgdata[0]>0x06))
			return 1;
		
		index[0]=cfgdata[0];
		return 0;
	}
	
	/**
	 * 设置RF输出功率。
	 * @param index 功率等级
	 * @return 0 执行成功；其它 错误代码
	 */
	@Override
	public int SetRFPower(byte index){
		
		byte[] buffer = new byte[8];
		int iret = ReadCfgBlock(1,buffer);
		if(iret!=0){
			return iret;
		}
		
		buffer[0]= index;
		iret = WriteCfgBlock(1,buffer);
		if(iret!=0){
			return iret;
		}
		
		iret = SaveConfigBlock(1);
		if(iret!=0){
			return iret;
		}
		
		return 0;
	}
	
	/**
	 * 读写器恢复出厂设置。
	 * @return 0 执行成功；其它 错误代码
	 */
	@Override
	public int LoadFactoryDefault(){
		int iret = 0;

		m_syncLock.lock();

		pbSnd.flush();
		pbRecv.flush();

		pbSnd.WriteData('\u0401');
		
		iret = transceive('\u0401',pbSnd, pbRecv, 2000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}

		iret=0;
		m_syncLock.unlock();

		return iret;
	}
	
	/**
	 * 对已连接的PICC进行读写任务
	 * @param hPICC 已连接的PICC的句柄
	 * @param tagAccess 将要操作的内容
	 * @return 0 执行成功；其它 错误代码
	 */
	@Override
	public int PICC_Access(L0_PICC_HANDLE hPICC,SpecTagAccess tagAccess){
		int iret =0;
		
		if(hPICC==null){
			iret = -3;
			return iret;
		}
		
		if(m_ConnPICCs.Find(hPICC)==false){
			iret = -7;
			return iret;
		}
		
		if(hPICC.m_picc==null){
			iret = -1;
			return iret;
		}
		
		iret = ((L0_PICC)hPICC.m_picc).Access(hPICC, tagAccess);
		
		return iret;
	}
	
	@Override
	public int OnlineCheck(){
		
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];
		
		int iret = CmdGetDeviceInfor(byVersion,byProductType,bySerialnum);
		
		m_firmVer = ((byVersion[0]<<8)&0x0000FF00)|(byVersion[1]&0x000000FF);
		m_productType = ((byProductType[0]<<16)&0x00FF0000)|((byProductType[1]<<8)&0x0000FF00)|(byProductType[2]&0x000000FF);

		return iret;
	}
	
	/**
	 * 读取设置的超时时间
	 * @return
	 */
	@Override
	public int GetOverflowTime(Integer mTime){
		byte[] cfgdata = new byte[8];
		int iret = ReadCfgBlock(3,cfgdata);
		if(iret!=0)
			return iret;

		int val =  cfgdata[2];
		if(val<0)
			val += 256;
		
		NdkSupport.SetIntegerValue(mTime, val);
		return 0;
	}
	
	/**
	 * 读取设置的超时时间
	 * @return
	 */
	@Override
	public int GetOverflowTime(int[] mTime){
		byte[] cfgdata = new byte[8];
		int iret = ReadCfgBlock(3,cfgdata);
		if(iret!=0)
			return iret;

		int val =  cfgdata[2];
		if(val<0)
			val += 256;
		
		mTime[0] = val;
		return 0;
	}
	
	/**
	 * 读取设置的超时时间
	 * @return
	 */
	@Override
	public int GetOverflowTime(long[] mTime){
		int[] val = new int[1];
		int iret = GetOverflowTime(val);
		if(iret!=0)
			return iret;
		
		mTime[0] = val[0];
		return 0;
	}
	
	/**
	 * 设置超时时间
	 * @return
	 */
	@Override
	public int SetOverflowTime(int mTime){
	
		byte[] buffer = new byte[8];
		int iret = ReadCfgBlock(3,buffer);
		if(iret!=0){
			return iret;
		}
		
		buffer[2] = (byte) (mTime&0xFF);
		iret = WriteCfgBlock(3,buffer);
		if(iret!=0){
			return iret;
		}
		
		iret = SaveConfigBlock(3);
		if(iret!=0){
			return iret;
		}
		
		return 0;
	}
	
	/**
	 * 密码登录。
	 * @param pwd 存储登录密码的缓存（固定为8字节）
	 * @return
	 */
	@Override
	public int Login(byte[] pwd){
		if(pwd.length!=8)
			return -3;
		
		int iret = 0;
		
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u0701');
		pbSnd.WriteData(pwd,0,8);
		
		iret = transceive('\u0701',pbSnd, pbRecv, 1000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		iret=0;
		m_syncLock.unlock();
		
		return iret;
	}
	
	/**
	 * 打开/关闭密码登录
	 * @param pwd 存储登录密码的缓存（固定为8字节）
	 * @param enable 使能位，enable=TRUE,表示使能密码登录，enable=FALSE, 表示禁止密码登录
	 * @return
	 */
	@Override
	public int EnablePasswordLogin(byte[] pwd,boolean enable){
		if(pwd.length!=8)
			return -3;
		
		int iret = 0;
		
		byte en = (byte) ((enable)?1:0);
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u0801');
		pbSnd.WriteData(pwd,0,8);
		pbSnd.WriteData(en);
		
		iret = transceive('\u0801',pbSnd, pbRecv, 1000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		iret=0;
		m_syncLock.unlock();
		
		return iret;
	}
	
	/**
	 * 修改密码
	 * @param pwd 存储登录密码的缓存（固定为8字节）
	 * @param newPwd 存储登录新密码的缓存（固定为8字节）
	 * @return
	 */
	@Override
	public int UpdateLoginPassword(byte[] pwd,byte[] newPwd){
		if((pwd.length!=8)||(newPwd.length!=8))
			return -3;
		
		int iret = 0;
		
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData('\u0601');
		pbSnd.WriteData(pwd,0,8);
		pbSnd.WriteData(newPwd,0,8);
		pbSnd.WriteData(null,0,8);
		
		iret = transceive('\u0601',pbSnd, pbRecv, 1000L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		iret=0;
		m_syncLock.unlock();
		
		return iret;
	}
	
	public int checkTags(int[] ANT,byte[][] SN_DATA, boolean[] ret)
	{
		int i;
		
		if(ANT.length<=0)
			return -3;
		
		if(ret.length!=ANT.length)
			return -3;
		
		
		for(i=0;i<ret.length;i++){
			ret[i] = false;
		}
		
		int iret = 0;
		m_syncLock.lock();
	  
		pbSnd.flush();
		pbRecv.flush();
		
		pbSnd.WriteData(MEM_OPT);
		byte TAG_C = (byte)ANT.length;
		pbSnd.WriteData(TAG_C);
		for(i = 0; i<ANT.length; i++){
			
			byte FLAG = 0x01;
			pbSnd.WriteData(FLAG);
			
			// 取天线掩码中最高置位的位置
			byte ACNT = 0;
			for (int j = 31; j >= 0 ; --j) {
				if(((ANT[i] >>j )&  0x01 ) == 1){
					ACNT = (byte) j;
		            break;
		        }
		    }
			pbSnd.WriteData(ACNT);
			
			byte[] ASEL = new byte[2];
			ASEL[0] = (byte) (ANT[i]&0xFF);
			ASEL[1] = (byte) ((ANT[i] >>8)&0xFF);
			pbSnd.WriteData(ASEL,0,2);
			
			pbSnd.WriteData((byte)8);
			pbSnd.WriteData(SN_DATA[i],0,SN_DATA[i].length);
		}
		iret = transceive(MEM_OPT, pbSnd, pbRecv, 3000L, false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		
		byte[] buf = pbRecv.GetBuffer();
		int recvLen = Math.min(pbRecv.getBufferLen(), buf.length);
		int TAG_RC = (recvLen > 0) ? buf[0] : 0;
		
		if(TAG_RC>0){
			int offt = 1;
			for(i=0;i<TAG_RC && offt+1<recvLen;i++){
				int tagIdx = buf[offt];
				if(tagIdx<0 || tagIdx>=ret.length){
					offt += 2;
					continue;
				}
				if(buf[offt+1]==(byte)0x00){
					ret[tagIdx] = false;
		         }
				else if(buf[offt+1]==(byte)0x01){
					ret[tagIdx] = true;
		        }
				offt += 2;
		        
		      }
		}
		
		iret = 0;
		m_syncLock.unlock();
		return iret;
	}
	
	/**
	 * 标签检测 
	 * @param ant Antenna id
	 * @param uid Tag id
	 * @param ret  Tag check Result 
	 * @return 0 : success; others : error code.
	 */
	@Override
	public int DetectTags(int[] ant,byte[][] uid,boolean[] ret){
		int offt = 0;
		int iret = 0;
		for(offt=0;offt<ant.length;offt+=16){
			int size;
			size = ant.length - offt;
			if(size>=16)
				size = 16;
			
			byte[][] _SN_DATA = new byte[size][uid[0].length]; 
			int[] _ANT = new int[size];
			boolean[] _ret = new boolean[size];
			
			for(int i=0; i<size;i++){
				_ANT[i] = ant[i+offt];
			    for(int n=0;n<uid[0].length;n++){
			    	_SN_DATA[i][n] = uid[i+offt][uid[0].length-1-n];
			    }
			    _ANT[i] = ant[i+offt];
			}
			
			iret = checkTags(_ANT,_SN_DATA,_ret);
			if(iret != 0){
				return iret;
			}
			int i=0;
			for(i=0;i<size;i++){
				ret[i+offt] = _ret[i];
			}
			if(iret!=0){
				break;
			}
		  }
		return (iret);
	}
	
	/**
	 * 噪声检测命令
	 * @param noisebuf 存放噪声数据的缓存
	 * @param bufSize 缓存大小，返回实际读取的字节数
	 * @return
	 */
	
	 public int CmdNoiseDetection(byte[] noisebuf,int[] bufSize) {
	    int iret = 0;
	    m_syncLock.lock();

		byte option = 0;
		int idx = 0;
		int nSize = 0;
		int datalen = 0;

		nSize = bufSize[0];
		iret = 0;

		while (true) {
			pbSnd.flush();
			pbRecv.flush();
			pbSnd.WriteData('\u06f5');
			pbSnd.WriteData(option);

			iret = transceive('\u06f5', pbSnd, pbRecv, 3000L,false);
			if (iret != 0) {
				m_syncLock.unlock();
				return iret;
			}

			if(pbRecv.readable_length() < 2){
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}
			
			option = pbRecv.ReadData();
			datalen = pbRecv.ReadData();
			
			if(datalen<0)
				datalen+=256;

			if(pbRecv.readable_length() < datalen){
				iret = -12;
				m_syncLock.unlock();
				return iret;
			}

			int bytesToRead = (nSize < datalen)?nSize:datalen;
			byte[] noiseBuffer = new byte[bytesToRead];
			pbRecv.ReadData(noiseBuffer, bytesToRead);
			System.arraycopy(noiseBuffer, 0, noisebuf, idx, bytesToRead);

			idx += bytesToRead;

			nSize -= bytesToRead;

			if ((option == 0) || nSize <= 0)
				break;
		}
		
		bufSize[0] = idx;
		iret = 0;
		m_syncLock.unlock();

		return iret;
	} 
    
	/**
	 * 噪声检测。
	 * @param voltage 噪声电压值
	 * @param dataSize 待检测的噪声次数，返回实际检测的次数
	 * @return
	 */

	@Override
	public int DetectNoise(int[] voltage, int[] dataSize) {
			
		int iret = 0;
		int[] bufferSize = {dataSize[0]*2};
		byte[] bufferData = new byte[bufferSize[0]];

		iret = CmdNoiseDetection(bufferData, bufferSize);
		if (iret != 0)
			return iret;
		
 
		if(dataSize[0]%2!=0){
			return -27;
			
		}
			
		dataSize[0] = bufferSize[0]/2;
		for(iret=0;iret<dataSize[0];iret++){
			int b0 = bufferData[2*iret];
			int b1 = bufferData[2*iret+1];
			
			b0 = (b0<0) ? b0 + 256 : b0;
			b1 = (b1<0) ? b1 + 256 : b1;
			
			voltage[iret] = b0 + (b1*256);
			voltage[iret] = (int) (voltage[iret] * 3.22265625);
		}


		return 0;
	}

	 
	/**
	 * 噪声检测
	 * @param AntennaID 天线序号
	 * @param min 噪声最小值
	 * @param avg 噪声平均值
	 * @param max 噪声最大值
	 * @return 检测完成返回 0；其它 错误代码
	 */
	@Override
	public int GetNoiseLevel(byte AntennaID, int[] min, int[] avg, int[] max){
		int voltageBufferSize = 2048;
		int[] voltage = null;
		int iret = 0;
		
		int[] dataSize = new int[1];
		int m_total=0;
		int i=0;
		
		if(GetAntennaInterfaceCount()>0)
		{
			iret = SetAcessAntenna(AntennaID);
			
			if(iret!=0)
				return iret;
			
		}
			
		voltage = new int[voltageBufferSize];
		dataSize[0]=voltage.length;
			
		iret = DetectNoise(voltage, dataSize);
			
		if(iret!=0)
			return iret;
		
		min[0] = voltage[0];
		max[0] = 0;
		m_total = 0;

		for(i=0;i<dataSize[0];i++)
		{
			m_total += voltage[i];
			if(max[0]<voltage[i])
				max[0] = voltage[i];
			if(min[0]>voltage[i])
				min[0] = voltage[i];
		}
		avg[0] = dataSize[0]>0 ? m_total/dataSize[0] : 0;
		
		return 0;
	}
	/**
	 * 是否支持噪声检测
	 * @return
	 */
	@Override
	public boolean IsSupportNoiseDetect(){
		return true;

	}


	/**
	 * 设置空闲后是否自动关闭天线
	 * @param enable 是否使能空闲时自动关闭天线
	 * @return 0 : success; others : error code.
	 */
	@Override
	public int IdleTimeCloseRF(boolean enable){
		
		int iret;
		
		byte[] byt = new byte[8];
		iret = ReadCfgBlock(3, byt);
		if(iret!=0)
			return iret;
		
		if (enable)
			byt[0] |= 4;
		else
			byt[0] &= ~4;
		
		iret = WriteCfgBlock(3, byt);
		if(iret!=0)
			return iret;
		
		iret = SaveConfigBlock(3);
		return iret;
	}
	
	private byte PID = 1;

	protected void AddPID(){
		if((int) PID + 1 >= 256)
			PID=1;

		else
			PID++;
	}
	/**
	 * 自检参数
	 * @param mode 自检模式，取值0~3
	 * @param val 返回的自检结果
	 * @return 
	 */
	@Override
	public int  DiagnosisReader(byte mode,long[] val){
		int ResultLen = 0;
		
		if(mode == 0x00){
			ResultLen = 4;
		}else if((mode == 0x01)||(mode == 0x02)||(mode == 0x03)){
			ResultLen = 2;
		}else{
		  return -3; 
		}
		
		if(val==null)
			return -3;
		
		int iret = 0;
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();

		AddPID();
		pbSnd.WriteData('\u0eaa');
		pbSnd.WriteData(PID);
		pbSnd.WriteData(mode);
		iret = transceive('\u0eaa',pbSnd, pbRecv, 500L,false);
		if(iret!=0){
			m_syncLock.unlock();
			return iret;
		}
		if(pbRecv.readable_length() < ResultLen+1){
			iret = -12;
			m_syncLock.unlock();
			return iret;
		}
		
		byte pidrecv = pbRecv.ReadData();
		if(pidrecv != PID){
			iret = -1;
			m_syncLock.unlock();
			return iret;
		}
		byte data1,data2,data3,data4;
		
		if(ResultLen == 2){
			data1 = pbRecv.ReadData();
			data2 = pbRecv.ReadData();
			val[0] = ((data2<<8)&0xff00)|(data1&0xff);
		}
		if(ResultLen == 4){
			data1 = pbRecv.ReadData();
			data2 = pbRecv.ReadData();
			data3 = pbRecv.ReadData();
			data4 = pbRecv.ReadData();
			
			val[0] = ((long)(data4&0xff)<<24)|((data3&0xff)<<16)|((data2&0xff)<<8)|(data1&0xff);
		}
		
		iret=0;
		m_syncLock.unlock();	
		return iret;
	}
	
	public int TransparentWrite(byte flag,BufferPack snd,BufferPack recv,long delay){
		
		long m_transcTimeout = 500L;
		
		if (m_transcTimeout < delay)
			m_transcTimeout = delay + 200L;
		
		int iret = 0;
		BufferPack snd_packet = new BufferPack();
		
		snd_packet.WriteData('\u01fc');
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte)snd.readable_length());
		snd_packet.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());
		
		snd_packet.WriteData((byte)(delay/302L));
		iret = transceive('\u01fc',snd_packet, recv, m_transcTimeout, false);
		
		return iret;
	}
	
	/**
	 
	 *  函数名:    	TransparentRead
	 *  功  能:			透传读
	 *  参  数：		flag : 标志字节
	 				snd  : 发送缓冲区
	 				recv : 接收BufferPack
	 				timeout : 读取超时时间（未使用，固定为3300毫秒）
	 *  返回值: 成功 返回0 ，失败返回其他值
	 */
	public int TransparentRead(byte flag,BufferPack snd,BufferPack recv,long timeout){
		long m_transcTimeout = 3300L;
		
		int iret = 0;
		BufferPack snd_packet = new BufferPack();
		
		snd_packet.WriteData('\u02fc');
		snd_packet.WriteData(flag);
		snd_packet.WriteData((byte)snd.readable_length());
		snd_packet.WriteData(snd.GetReadtableBuffer(),0,snd.readable_length());

		
		iret = transceive('\u02fc',snd_packet, recv, m_transcTimeout, false);
		if(iret!=0){
			return iret;
		}
		
		return iret;
	}
	
	/**
	 * ISO15693标准的透传传输
	 * @param mode 透传模式：0--读取模式，1--写模式
	 * @param isTxCRC 发送是否使用CRC校验
	 * @param isRxCRC 接收返回模式
	 * @param reqdata 待发送数据
	 * @param reqlen 待发送数据长度
	 * @param nBytestTagWillRet 标签将返回的数据长度
	 * @param pRxBuff 接收数据的缓存
	 * @param nSize 返回接收到的数据长度
	 * @param time 写模式下的延时时间
	 * @return
	 */
	@Override
	public int ISO15693TransparentTransceive(byte mode,byte isTxCRC,byte isRxCRC,byte[] reqdata,long reqlen,long nBytestTagWillRet,byte[] pRxBuff,long[] nSize,long time){

		byte flg = 0;
		int len = 0;
		
		if(mode>2)
			return -3;
		
		int iret = 0;
		m_syncLock.lock();
		
		pbSnd.flush();
		pbRecv.flush();
		
		if(mode==0)
		{
			pbSnd.WriteData(reqdata,0,(int)reqlen);
			iret = TransparentRead((byte)0,pbSnd,pbRecv,time);
			if(iret!=0){
				m_syncLock.unlock();
				return iret;
				
			}
			
			len = pbRecv.readable_length();
			if(len>pRxBuff.length)
				len=pRxBuff.length;
			
			nSize[0] = pbRecv.ReadData(pRxBuff, len);
			iret=0;
		}
		else
		{
			if(mode==1)
				flg = 0;
			else
				flg = 1;
			
			pbSnd.WriteData(reqdata,0,(int)reqlen);
			iret = TransparentWrite(flg,pbSnd,pbRecv,time);
			
			if(iret!=0){
				m_syncLock.unlock();
				return iret;
			}
			
			len = pbRecv.readable_length();
			if(len>pRxBuff.length)
				len=pRxBuff.length;
			
			nSize[0] = pbRecv.ReadData(pRxBuff, len);
			
			iret = 0;
		}
		
		iret=0;
		m_syncLock.unlock();

		return iret;
	}
}
