/*
 * Drives an M201 reader through a shared transport by sending command frames and matching replies
 * by their 16-bit command code. transceive and InventoryTransceive hold m_syncLock from send until
 * they return, and every return path releases it. A reply starts with a 3-byte header (command,
 * status) followed by payload. Config setters read an 8-byte block, patch one byte, then write and
 * save it. AirProtocolLayerInit and LowLevelInit fill the protocol registry and default inventory
 * parameters that PICC_Inventory, InventoryTransceive and PICC_Connect look up later.
 */
package com.milerio.reader;

import com.milerio.api.GFunction;
import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT8;
import com.milerio.spec.AN_M201_APL_ISO15693;
import com.milerio.spec.AN_M201_PICC_ICODESLI;
import com.milerio.spec.AN_M201_PICC_ICODESLIX;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.L0_APL;
import com.milerio.spec.L0_IdentifyDataIso15693;
import com.milerio.spec.L0_PICC;
import com.milerio.spec.L0_PICC_HANDLE;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.TagOperateHandle;
import com.milerio.transport.BufferPack;
import com.milerio.transport.NdkSupport;

public class DriveM201 extends ADReader {

	public DriveM201() {
        // InventoryTransceive uses this value, in milliseconds, whenever a caller passes a timeout
        // of zero or less.
        defaultInventoryTimeout = 1500;
	}

	@Override
	public int OpenBlueTooth(String addr) {
		return m_transport.connectBluetoolth(addr);
	}

	@Override
	public int OpenCom(String sPath, int m_baud, String sFrame, byte addr) {
		return m_transport.connectCom(sPath, m_baud, sFrame, addr);
	}

	@Override
	public int OpenTcpNet(String remoteIp, int remotePort) {
		return m_transport.connectTcpClent(remoteIp, remotePort);
	}

	@Override
	public int GetReaderInfor(StringBuffer buffer) {
		// The sizes 2, 3 and 5 add up to the 10 payload bytes that CmdGetDeviceInfor requires.
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];

		int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
		if (iret != 0)
			return iret;
		// --firmware version--
		String strFirmwareVersion = String.format("%02x.%02x", byVersion[0],
				byVersion[1]);
		// --product type--
		String strProductType = String.format("%02X%02X%02X", byProductType[0],
				byProductType[1], byProductType[2]);
		// --serial --
		String strSerial = String.format("%02X%02X%02X%02X%02X",
				bySerialnum[0], bySerialnum[1], bySerialnum[2], bySerialnum[3],
				bySerialnum[4]);
		// For example, version {0x01,0x0A} gives "01.0a", because only the version uses lowercase
		// %x. Java formats a negative byte as its unsigned two-digit value, so -1 prints as ff.
		String strInfo = String.format("%s:%s:%s", strFirmwareVersion,
				strProductType, strSerial);
		buffer.append(strInfo);

		return iret;
	}

	/**
	 * Sends command 0x0001 with no parameters and fills the three caller arrays in order from the
	 * reply payload. A payload shorter than 10 bytes gives -12, and the arrays are then left
	 * unchanged.
	 */
	private int CmdGetDeviceInfor(byte[] byVersion, byte[] byProductType,
			byte[] bySerialnum) {
		int iret = -1;

		BufferPack pbSnd = new BufferPack(1024);
		BufferPack pbRecv = new BufferPack(1024);

		// --command--
		pbSnd.WriteData((char) 0x01);

		iret = transceive((char) 0x01, pbSnd, pbRecv, 500, false);
		if (iret != 0) {
			return iret;
		}

		if (pbRecv.readable_length() < 10) {
			iret = -12;
			return iret;
		}

		pbRecv.ReadData(byVersion, 2);
		pbRecv.ReadData(byProductType, 3);
		pbRecv.ReadData(bySerialnum, 5);

		iret = 0;
		return iret;
	}
	
	/**
	 * Sends snd and then polls the transport until a frame arrives whose command equals reqCmd.
	 * That frame's payload is appended to recv. A nonzero device status is stored via
	 * SetLastReaderErrCode and gives -17. The timeout is checked only at the top of the outer
	 * loop, so a pass already in progress can run past it. With waitEndPacket set, frames that
	 * carry payload are collected and the call ends only at a header-only frame.
	 */
	public int transceive(char reqCmd, BufferPack snd, BufferPack recv, long timeout, boolean waitEndPacket) {
		UINT16 resp_cmd = new UINT16((char) 0);
        UINT8 resp_sta = new UINT8((byte)0);
        byte[] buffer = new byte[1024];
        BufferPack recvBuf = new BufferPack(1024);

        long curTime;
		int iret;		
		
		// Cleared so that a status left over from an earlier command is not reported for this one.
		m_LastReaderErrCode = 0;
		this.m_syncLock.lock();
        this.m_transport.ioctrol(1);
		iret = this.m_transport.ll_send(snd.GetBuffer(), 0, snd.getBufferLen());
		if (iret != 0) {
			this.m_syncLock.unlock();
			return iret;
		}
		curTime = System.currentTimeMillis();
		for ( ; ; ) {
			if ((System.currentTimeMillis() - curTime) > timeout) {
				iret = -5;
				this.m_syncLock.unlock();
				return iret;
			}
			// Each outer pass parses a fresh frame. Fewer than three buffered bytes end the pass,
			// and the outer loop then checks the timeout and flushes those bytes.
			recvBuf.flush();
			for ( ; ; ) {
				iret = this.m_transport.recv(buffer, buffer.length, 0);
				// receive buffer was filled completely, read again
				if (iret == -12) {
					recvBuf.WriteData(buffer, 0, buffer.length);
					continue;
				} else if (iret > 0) {
					recvBuf.WriteData(buffer, 0, iret);
				} else if (iret < 0) {
					this.m_syncLock.unlock();
					return iret;
				}
				
				if (recvBuf.readable_length() < 3) {
					break;
				}
				
				recvBuf.ReadData(resp_cmd);				
				recvBuf.ReadData(resp_sta);
				
				// A reply to some other command is discarded, and the wait goes on for the
				// matching one.
				if (resp_cmd.getValue() != reqCmd) {
					break;
				}
				// Copies everything after the 3-byte header, because reading the header does not
				// consume the payload bytes in recvBuf.
				recv.WriteData(recvBuf.GetBuffer(), 3, (recvBuf.getBufferLen() - 3));
				if (!waitEndPacket || recvBuf.readable_length() <= 0) {
					if (resp_sta.getValue() != 0) {
						SetLastReaderErrCode(resp_sta.getValue());
						iret = -17;
						this.m_syncLock.unlock();
						return iret;
					}
					iret = 0;
					this.m_syncLock.unlock();
					return iret;
				}
				break;
			}
		}
	}
	
	void SetLastReaderErrCode(int error) {
		this.m_LastReaderErrCode = error;
	}

	@Override
	int LowLevelInit() {
		// Sets the default inventory to air protocol type 1, the same id that InventoryTransceive
		// passes to GetAPL for ISO15693, on antenna 0 with AFI filtering off and slot type 0.
		SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();
		if (null != iso15693param)
		{
			iso15693param.m_aipType				= 1L;
			iso15693param.m_antID				= 0;
			iso15693param.m_enableAFI			= false;
			iso15693param.m_AFI					= 0;
			iso15693param.m_slotType			= 0;
            this.m_DefInvenParams.AddAirProtocol(iso15693param);
		}
		return 0;
	}	

	@Override
	public int PICC_Inventory(byte AIType, byte[] AntennaIDs, int mTimeout, SpecInvenParamSet InvenParams) {
		int iret = 0;

		SpecInvenParamSet pInvenParams;
		
		// A null parameter set falls back to the defaults that LowLevelInit added.
		pInvenParams = InvenParams;
        if (pInvenParams == null)
        {
            pInvenParams = this.m_DefInvenParams;
        }
		
		// Walks the linked list of per-protocol parameters and stops at the first one that fails.
		// An unregistered protocol type gives -7, and an empty list returns 0.
		for (SpecAirProtocInvenParam p = pInvenParams.m_AirProtocolParams; p != null; p = (SpecAirProtocInvenParam) p.m_next) {
			L0_APL apl = this.m_L0RFID.GetAPL(p.m_aipType);
			if (null == apl) {
				iret = -7;
				return iret;
			}
			iret = apl.Inventory(AIType, mTimeout, p, pInvenParams);
			if (iret != 0) {
				return iret;
			}
		}

		return iret;
	}

	@Override
	public int PICC_Connect(SpecConnectParams Params, TagOperateHandle retPICCHandle) {
		int iret = -1;
		
		// Null parameters give -3. An unregistered protocol or tag type gives -7.
		if (null == Params) {
			iret = -3;
			return iret;
		}
		
		L0_APL apl = this.m_L0RFID.GetAPL(Params.m_AIPId);
		if (null == apl) {
			iret = -7;
			return iret;
		}
		
		L0_PICC picc = apl.GetPicc(Params.m_TagId);
		if (null == picc) {
			iret = -7;
			return iret;
		}

		iret = picc.Connect(Params, retPICCHandle);
		if (iret != 0) {
			return iret;
		}
		// The tag type is recorded as soon as the tag's Connect succeeds, even if the check below
		// then returns -6.
		this.m_lastConnectTagTypeStore = Params.m_TagId;
		if (null == retPICCHandle.getTagHandle()) {
			iret = -6;
			return iret;
		}
		// PICC_Access accepts only handles registered here. The back-reference lets the handle
		// reach this reader.
		this.m_ConnPICCs.Register(retPICCHandle.getTagHandle());
		retPICCHandle.getTagHandle().m_reader = this;
		iret = 0;
		
		return iret;
	}

	/**
	 * Sends an inventory request and reports each tag frame through OnInventoryPICCFound until a
	 * header-only frame with command 0x01f0 ends the run. Status 0 returns 0, status -32 returns
	 * -21, and any other status is stored and returns -17. A set m_trancQuickExit flag is cleared
	 * and gives -35 at the start of the next pass.
	 */
	public int InventoryTransceive(BufferPack pbSnd, int mTimeout) {
		int iret = -1;

		BufferPack pbRecv = new BufferPack(1024);
		byte[] buffer = new byte[1024];
		UINT16 resp_cmd = new UINT16((char) 0);
		UINT8 resp_sta = new UINT8((byte)0);
		
		long curTime;

		int invenTimeout = mTimeout;

		if (invenTimeout <= 0) {
			invenTimeout = this.defaultInventoryTimeout;
		}
		m_LastReaderErrCode = 0;
		this.m_syncLock.lock();
		this.m_transport.ioctrol(1);
		iret = this.m_transport.send(pbSnd.GetBuffer(), pbSnd.getBufferLen(), 0);
		if (iret != 0) {		
			m_syncLock.unlock();
			return iret;
		}
		curTime = System.currentTimeMillis();
		for ( ; ; ) {
			// Unlike transceive, this uses >=, so a 1500 ms timeout expires at exactly 1500
			// elapsed milliseconds.
			if ((System.currentTimeMillis() - curTime) >= invenTimeout) {
				iret = -5;
				m_syncLock.unlock();
				return iret;
			}
			
			if (this.m_trancQuickExit)
            {
                this.m_trancQuickExit = false;
                iret = -35;
                m_syncLock.unlock();
                return iret;
            }
			
			pbRecv.flush();
			for ( ; ; ) {
				iret = this.m_transport.recv(buffer, buffer.length, 0);
				// receive buffer was filled completely, read again
				if (iret == -12) {
					pbRecv.WriteData(buffer, 0, buffer.length);
					continue;
				} else if (iret > 0) {
					pbRecv.WriteData(buffer, 0, iret);
				} else if (iret < 0) {
					m_syncLock.unlock();
					return iret;
				}
				
				
				if (pbRecv.readable_length() < 3) {
					break;
				}
				pbRecv.ReadData(resp_cmd);
		        pbRecv.ReadData(resp_sta);
				
				if (resp_cmd.getValue() != (char) 0x01f0) {
					break;
				}
				// A header with no payload is the end marker, so its status decides the return
				// value.
				if (pbRecv.readable_length() <= 0) {
					if (resp_sta.getValue() != 0) {
						if (resp_sta.getValue() != -32) {
							SetLastReaderErrCode(resp_sta.getValue());
							iret = -17;
							m_syncLock.unlock();
							return iret;							
						} else {
							iret = -21;
							m_syncLock.unlock();
							return iret;
						}
					}
					iret = 0;
					m_syncLock.unlock();
					return iret;
				}
				
				// A tag frame needs at least the DSFID plus 8 UID bytes. Frames with 1 to 8
				// payload bytes are skipped.
				if (pbRecv.readable_length() >= 9) {
					byte	dsfid = (byte)0;
		        	byte[]	uid = new byte[8];
		        	byte	antid = 1;
		        	long	aip_type = 1L;
		        	long	picc_type = 0;
		        	
					dsfid = pbRecv.ReadData();
					pbRecv.ReadData(uid, 8);
					// The UID is reversed before the hex identifier is built, so received bytes
					// 01..08 become 08..01.
					GFunction.BytesReverse(uid, 8);
					// The antenna byte is optional, and antenna 1 is assumed when it is absent.
					if (pbRecv.readable_length() > 0) {
						antid = pbRecv.ReadData();
					}					
					L0_IdentifyDataIso15693 idf_data = new L0_IdentifyDataIso15693();
		            System.arraycopy(uid, 0, idf_data.m_uid, 0, 8);
		            L0_APL paplISO15693 = this.m_L0RFID.GetAPL(1L);
		            if (null != paplISO15693) {
		                // The tag type stays 0 if no ISO15693 protocol is registered.
		                picc_type = paplISO15693.IdentifyTag(idf_data);
		            }
					String strUID = GFunction.encodeHexStr(uid);
					
					ISO15693TagDataReport pTDR = new ISO15693TagDataReport();
					pTDR = ISO15693TagDataReport.create_2();
		            if (pTDR != null)
		            {
		                pTDR.m_AIPType = aip_type;
		                pTDR.m_PICCType = picc_type;
		                pTDR.m_AntID = antid;
		                pTDR.m_Identifier = strUID;
		                pTDR.m_dsfid = dsfid;
		                System.arraycopy(uid, 0, pTDR.m_uid, 0, 8);
		                this.OnInventoryPICCFound(pTDR);
		            }
				}
				break;
			}
			
		}		

	}

	@Override
	int AirProtocolLayerInit() {
		// Registers one ISO15693 protocol layer holding the SLI and SLIX tag types. Each tag type
		// points back to the layer and to this reader. The layer is registered only if create
		// returned it.
		AN_M201_APL_ISO15693 aplIso15693 = AN_M201_APL_ISO15693.create();
		if (null != aplIso15693) {
			aplIso15693.m_reader = this;
			AN_M201_PICC_ICODESLI icodesli = AN_M201_PICC_ICODESLI.create();
			if (null != icodesli) {
				icodesli.m_apl = aplIso15693;
				icodesli.m_reader = this;
				aplIso15693.RegisterPicc(icodesli);
			}
			AN_M201_PICC_ICODESLIX icodeslix = AN_M201_PICC_ICODESLIX.create();
			if (null != icodeslix) {
				icodeslix.m_apl = aplIso15693;
				icodeslix.m_reader = this;
				aplIso15693.RegisterPicc(icodeslix);
			}
			this.m_L0RFID.RegisterAPL(aplIso15693);
		}
		return 0;
	}	
	
	@Override
	public int OpenRFTransmitter() {
		return this.SetSta_RF((byte) 1);
	}

	@Override
	public int CloseRFTransmitter() {
		return this.SetSta_RF((byte) 0);
	}
	
	/**
	 * Sends command 0x0100 with 1 for on and 0 for off. Any reply payload is ignored.
	 */
	private int SetSta_RF(byte OnOff) {
		BufferPack pbSnd = new BufferPack(1024);
        BufferPack pbRecv = new BufferPack(1024);
        pbSnd.WriteData((char) 0x0100);
        pbSnd.WriteData(OnOff);
        int iret = this.transceive((char) 0x0100, pbSnd, pbRecv, 500, false);
        if (iret != 0)
        {
            return iret;
        }
        
        iret = 0;
        return iret;		
	}

	@Override
	public String GetDeviceName() {
		return "M201";
	}
	
	/**
	 * Sends command 0x01f1 with the low 8 bits of cfgNo, so 0x105 goes out as 0x05, followed by
	 * exactly 8 bytes of cfgdata. cfgdata must therefore hold at least 8 bytes.
	 */
	private int WriteCfgBlock(int cfgNo, byte[] cfgdata) {
		BufferPack pbSnd = new BufferPack(1024);
        BufferPack pbRecv = new BufferPack(1024);
        
        pbSnd.WriteData((char) 0x01f1);
        pbSnd.WriteData((byte)(cfgNo & 0xFF));
        pbSnd.WriteData(cfgdata, 0, 8);
        
        int iret = -1;
        
        iret = this.transceive((char) 0x01f1, pbSnd, pbRecv, 500, false);
        if (iret != 0)
        {
            return iret;
        }
        
        return 0;
	}
	
	@Override
	public int WriteConfigBlock(int cfgno, byte[] cfgdata, int nSize, int mask) {
		byte[] cfgblock = new byte[8];
		// Copies at most 8 bytes into a zeroed block. For example, nSize 3 sends three data bytes
		// followed by five zeros.
		int nCopy = 8;
		
		if (nSize < nCopy)
        {
			nCopy = nSize;
        }
		
		System.arraycopy(cfgdata, 0, cfgblock, 0, nCopy);
		return this.WriteCfgBlock(cfgno, cfgblock);
	}

	@Override
	public int SaveConfigBlock(int cfgno) {
		BufferPack pbSnd = new BufferPack(1024);
        BufferPack pbRecv = new BufferPack(1024);
        pbSnd.WriteData((char) 0x02f1);
        // cfgno is passed to WriteData as an int, not masked to a byte as the read and write
        // commands do.
        pbSnd.WriteData(cfgno);
        int iret = this.transceive((char) 0x02f1, pbSnd, pbRecv, 500, false);
        if (iret != 0)
        {
            return iret;
        }

        return 0;
	}
	
	@Override
	public int ReadCfgBlock(int cfgNo, byte[] cfgdata) {
		// Rejected with -12 before any I/O, because 8 bytes are always read into cfgdata.
		if (cfgdata.length < 8)
        {
            int iret = -12;
            return iret;
        }
		BufferPack pbSnd = new BufferPack(1024);
        BufferPack pbRecv = new BufferPack(1024);
        
        pbSnd.WriteData((char) 0x00f1);
        pbSnd.WriteData((byte)(cfgNo & 0xFF));
        
        int iret = this.transceive((char) 0x00f1, pbSnd, pbRecv, 500, false);
        if (iret != 0)
        {
            return iret;
        }
        
        if (pbRecv.readable_length() < 8)
        {
            iret = -12;
            return iret;
        }
        
        pbRecv.ReadData(cfgdata, 8);

        iret = 0;
        return iret;
		
	}
	
	@Override
	public int GetRFPower(Byte index) {
		byte[] cfgdata = new byte[8];
		int iret = this.ReadCfgBlock(1, cfgdata);
		if (iret != 0) {
			// The byte cast keeps error codes from -128 to -1 unchanged. For example, -5 & 0xFF is
			// 251, which casts back to -5.
			return (byte)(iret & 0xFF);
		}
		// Only power indexes 1 to 6 from byte 0 of block 1 are accepted. Any other stored value
		// returns 1.
		if ((cfgdata[0] >= 1) && (cfgdata[0] <= 6)) {
            NdkSupport.SetByteValue(index, cfgdata[0]);
            return 0;
		}
		return 1;
	}
	
	@Override
	public int SetRFPower(byte index) {
		byte buffer[] = new byte[8];
		// Reading the block first keeps the other seven bytes of block 1 as they are, and only
		// byte 0 is replaced. No range check is made here.
		int iret = this.ReadCfgBlock(1, buffer);
		if (iret != 0) {
			return iret;
		}
		buffer[0] = index;
		iret = this.WriteCfgBlock(1, buffer);
		if (iret != 0) {
			return iret;
		}
		iret = this.SaveConfigBlock(1);
		if (iret != 0) {
			return iret;
		}
		return 0;
	}
	
	@Override
	public int LoadFactoryDefault() {
		BufferPack pbSnd = new BufferPack(1024);
		BufferPack pbRecv = new BufferPack(1024);
		// Command 0x0401 carries no parameters.
		pbSnd.WriteData((char) 0x0401);
		int iret = this.transceive((char) 0x0401, pbSnd, pbRecv, 500, false);
        if (iret != 0)
        {
            return iret;
        }
        
        iret = 0;
        return iret;		
	}
	
	@Override
	public int PICC_Access(L0_PICC_HANDLE hPICC, SpecTagAccess tagAccess)
    {
        int iret = 0;
        // Returns -3 for a null handle, -7 for a handle that PICC_Connect did not register, and -1
        // for a handle with no tag type.
        if (null == hPICC)
        {
            iret = -3;
            return iret;
        }

        if (!this.m_ConnPICCs.Find(hPICC))
        {
            iret = -7;
            return iret;
        }
        if (hPICC.m_picc == null)
        {
            iret = -1;
            return iret;
        }

        iret = ((L0_PICC)hPICC.m_picc).Access(hPICC, tagAccess);
        return iret;
    }

	@Override
	public int OnlineCheck() {
		byte[] byVersion = new byte[2];
		byte[] byProductType = new byte[3];
		byte[] bySerialnum = new byte[5];

		int iret = CmdGetDeviceInfor(byVersion, byProductType, bySerialnum);
		// The masks stop sign extension. For example, version {0x02,0x15} gives 0x0215, and
		// without the mask a byte 0x80 shifted left would give 0xFFFF8000. If the command fails,
		// the arrays are still all zero, so both fields become 0.
		m_firmVer = ((byVersion[0] << 8) & 0xFF00) | (byVersion[1] & 0xFF);
		m_productType = ((byProductType[0] << 16) & 0xFF0000) | ((byProductType[1] << 8) & 0xFF00) | (byProductType[2] & 0xFF);
		
		return iret;
	}
	
	@Override
	public int GetOverflowTime(Integer mTime) {
		byte[] cfgdata = new byte[8];
		int iret = this.ReadCfgBlock(3, cfgdata);
		if (iret != 0) {
			return iret;
		}
		// Byte 2 of block 3 is read as unsigned, so the stored byte -56 gives 200.
		int val = cfgdata[2];
        if(val < 0)
        {
        	val += 256;
        }
		NdkSupport.SetIntegerValue(mTime, val);
		return 0; 
	}
	
	@Override
	public int SetOverflowTime(int mTime) {
		byte buffer[] = new byte[8];
		int iret = this.ReadCfgBlock(3, buffer);
		if (iret != 0) {
			return iret;
		}
		// Only the low 8 bits are kept, so 300 is stored as 44. The rest of block 3 is kept, as in
		// SetRFPower.
		buffer[2] = (byte)(mTime & 0xFF);
		iret = this.WriteCfgBlock(3, buffer);
		if (iret != 0) {
			return iret;
		}
		iret = this.SaveConfigBlock(3);
		if (iret != 0) {
			return iret;
		}
		return 0;
	}
}
