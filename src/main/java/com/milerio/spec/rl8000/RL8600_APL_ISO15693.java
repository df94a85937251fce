/*
 * Implements the ISO 15693 access layer for an RL8000-family reader. Connect turns connect
 * parameters into a handle that carries an address mode and UID, and in mode 2 it selects the tag
 * first. CmdReset, CmdSelect and any other command all go through Transceive, which adds the
 * connection data and calls the driver's access_transceive while holding the driver's lock.
 * EncodeInvenParam builds the inventory request bytes, and DecodeInvenTagReport turns each
 * reported record into an ISO15693TagDataReport.
 */
package com.milerio.spec.rl8000;

import com.milerio.api.GFunction;
import com.milerio.l0.L0_APL_ISO15693;
import com.milerio.l0.L0_ISO15693_PICC_HANDLE;
import com.milerio.l0.L0_PICC;
import com.milerio.l0.L0_PICC_HANDLE;
import com.milerio.reader.DriverRL8000;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecAirProtocInvenParam;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagDataReport;
import com.milerio.utility.TagOperateHandle;

public class RL8600_APL_ISO15693 extends L0_APL_ISO15693{
	/**
	 * Access codes passed to Transceive as accessCode: 1 for reset and 2 for select.
	 */
	private byte ISO15693_ACC_RESET	=	1;
	private byte ISO15693_ACC_SELECT=	2;
	
	
	/**
	 * Tag type identifiers. The ICODE SLI, SLIX and SLIX2 values (1, 7 and 10) match what those
	 * tag classes return from GetId.
	 */
	public static int RFID_ISO15693_PICC_ICODE_SLI_ID = 1;
	public static int RFID_ISO15693_PICC_TI_HFI_PLUS_ID = 2;
	public static int RFID_ISO15693_PICC_ST_M24LRXX_ID = 3;
	public static int RFID_ISO15693_PICC_FUJ_MB89R118C_ID = 4;
	public static int RFID_ISO15693_PICC_ST_M24LR64_ID = 5;
	public static int RFID_ISO15693_PICC_ST_M24LR16E_ID = 6;
	public static int RFID_ISO15693_PICC_ICODE_SLIX_ID = 7;
	public static int RFID_ISO15693_PICC_TIHFI_STANDARD_ID = 8;
	public static int RFID_ISO15693_PICC_TIHFI_PRO_ID = 9;
	public static int RFID_ISO15693_PICC_ICODE_SLIX2_ID = 10;
	public static int RFID_ISO15693_PICC_CIT83128_ID = 11;
	public static int RFID_ISO15693_PICC_ICODE_SLIX_S_ID = 12;
	public static int RFID_ISO15693_PICC_ICODE_SLI_L_ID = 13;
	public static int RFID_ISO15693_PICC_ST_M24LR04E_ID = 14;
	public static int RFID_ISO15693_PICC_RF430FRL15x_ID = 15;
	public static int RFID_ISO15693_PICC_ST_25DV04K_JF_ID = 16;
	public static int RFID_ISO15693_PICC_FM13HF_ID = 17;
	
	@Override
	public int Inventory(byte AIType, int mTimeout,
			SpecAirProtocInvenParam AIPInvnParm, SpecInvenParamSet otherParams) {
		return -1;
	}

	
	public static RL8600_APL_ISO15693 create()
	{
		return new RL8600_APL_ISO15693();
	}
	
	/**
	 * The parameters are empty and the reply in result is discarded. Only the driver's return code
	 * comes back, and the handle's address mode decides whether the UID is sent.
	 */
	public int CmdReset(L0_PICC_HANDLE h){
		int iret = 0;
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		iret = this.Transceive(h, ISO15693_ACC_RESET, params, result);
		if(iret != 0)
			return iret;
		
		return 0;
	}
	
	public int CmdSelect(L0_PICC picc, byte[] uid){
		int iret = 0;
		
		BufferPack params = new BufferPack(256);
		BufferPack result = new BufferPack(256);
		
		// This temporary handle uses address mode 1 so that the select carries the UID. uid must
		// hold at least 8 bytes.
		L0_ISO15693_PICC_HANDLE iso15693HPICC = new L0_ISO15693_PICC_HANDLE();
		iso15693HPICC.m_picc = picc;
		iso15693HPICC.m_AddressMode = 1;
		System.arraycopy(uid, 0, iso15693HPICC.m_uid, 0, 8);
		
		
		iret = this.Transceive(iso15693HPICC, ISO15693_ACC_SELECT, params, result);
		
		if(iret != 0){
			return iret;
		}
		
		return 0;
	}
	
	public int Connect(L0_PICC picc, SpecConnectParams Params, TagOperateHandle hOut) {
		
		L0_ISO15693_PICC_HANDLE h;
		byte[] uid = new byte[8];
		
		SpecConnPrmsISO15693 iso15693prm = (SpecConnPrmsISO15693) Params;
		// A null Params returns -3, while a non-null Params of another type has already thrown
		// ClassCastException at the cast.
		if(iso15693prm == null)
			return -3;
		byte addr_mode = iso15693prm.m_AddrMode;
		
		// The reversal undoes the in-place reversal in DecodeInvenTagReport, so a UID taken from a
		// report goes out in the reader's byte order. In mode 0 the UID stays all zero.
		if(addr_mode != 0)
		{
			System.arraycopy(iso15693prm.m_UID, 0, uid, 0, 8);
			GFunction.BytesReverse(uid,8);
		}
		
		// select mode: the tag has to be selected before it is addressed
		if(addr_mode == 2){
			
			int iret = this.CmdSelect(picc, uid);
			if(iret != 0)
				return iret;
			
		}
		
		h = L0_ISO15693_PICC_HANDLE.Create();
		if(h != null)
		{
			h.m_picc = picc;
			h.m_AddressMode = addr_mode;
			System.arraycopy(uid, 0, h.m_uid, 0, 8);
		}
		hOut.setTagHandle(h);
		
		return 0;
	}

	@Override
	public int Transceive(L0_PICC_HANDLE h, long accessCode,
			BufferPack parameters, BufferPack result) {
		int iret=0;
		BufferPack connParam = new BufferPack(256);
		
		L0_ISO15693_PICC_HANDLE hPICCISO15693 = (L0_ISO15693_PICC_HANDLE)h;
		DriverRL8000 driver = (DriverRL8000) m_reader;
		
		// m_reader must be a DriverRL8000. Its m_syncLock serialises exchanges through that driver
		// until the unlock below.
		driver.m_syncLock.lock();
		// addressed mode sends the UID along with the address mode
		if(hPICCISO15693.m_AddressMode == 1)
		{
			connParam.WriteData(hPICCISO15693.m_AddressMode);
			connParam.WriteData(hPICCISO15693.m_uid,0,8);
		}else
		{
			connParam.WriteData(hPICCISO15693.m_AddressMode);
		}
		
		// The connection data is 9 bytes in mode 1 and a single mode byte in every other mode. 500
		// is passed as the timeout argument.
		iret = driver.access_transceive(h,(byte) 0,connParam,accessCode,parameters,result,500);
		
		driver.m_syncLock.unlock();
		
		return iret;
	}

	@Override
	public int EncodeInvenParam(SpecAirProtocInvenParam spec,
			BufferPack binayData) {
		if(spec == null)
			return -3;
		SpecAIPInvenParamISO15693 iso15693Spec = (SpecAIPInvenParamISO15693)spec;
		
		
		// AFI is written first, or 0 when m_enableAFI is false, so a disabled AFI and an AFI of 0
		// encode the same. The slot type follows.
		if(iso15693Spec.m_enableAFI)
			binayData.WriteData(iso15693Spec.m_AFI);
		else
			binayData.WriteData((byte)0);
		
		
		binayData.WriteData(iso15693Spec.m_slotType);
		
		return 0;
	}

	@Override
	public TagDataReport DecodeInvenTagReport(long antID, long tagId,
			byte[] reportData, long dLen) {
		
		// A record needs 8 UID bytes plus a DSFID byte, so anything shorter returns null.
		if( dLen<9) 
			return null;
		
		// The caller's reportData is reversed in place, and both the hex identifier and m_uid use
		// the reversed order.
		GFunction.BytesReverse(reportData, 8);
		
		
		String strUID = GFunction.encodeHexStr(reportData, 8);
		
		ISO15693TagDataReport tagReport = ISO15693TagDataReport.create();
		if(tagReport != null)
		{
			tagReport.m_PICCType = tagId;
			tagReport.m_AIPType = 1L;
			tagReport.m_AntID = antID;
			tagReport.m_Identifier = strUID;
			tagReport.m_dsfid = reportData[8];
			System.arraycopy(reportData, 0, tagReport.m_uid, 0, 8);
		}
		return tagReport;
	}


	@Override
	public long GetHardId() {
		return 0x01;
	}

}
