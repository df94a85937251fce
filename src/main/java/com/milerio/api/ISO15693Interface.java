/*
 * Runs ISO 15693 tag operations through an ADReader: static builders fill request objects for
 * inventory parameters, connections and tag commands, and static parsers copy fields from finished
 * objects and from inventory reports into caller-supplied outputs. An instance keeps a reader and
 * a tag handle, and ISO15693_Connect has to succeed before the instance methods do anything
 * useful. Each instance method builds one access object, sends it through PICC_Access with the
 * stored handle, and parses the reply only when that call returned 0. Most builders that take a
 * SpecTagAccessSet also add the new object to it when it is non-null, so a command can be queued
 * with others instead of being sent alone. Outputs come in two forms, boxed values updated through
 * NdkSupport setters and one-element arrays, with otherwise matching steps. Codes such as -1, -3
 * and -6 come from local checks, and the other codes are whatever the reader returns.
 */
package com.milerio.api;

import android.annotation.SuppressLint;

import com.milerio.iso15693.tagaccess.SpecDestroy;
import com.milerio.iso15693.tagaccess.SpecDisableEAS;
import com.milerio.iso15693.tagaccess.SpecEASCheck;
import com.milerio.iso15693.tagaccess.SpecEnable64BitsPwd;
import com.milerio.iso15693.tagaccess.SpecEnableEAS;
import com.milerio.iso15693.tagaccess.SpecEnablePrivacy;
import com.milerio.iso15693.tagaccess.SpecGetNxpSysInfo;
import com.milerio.iso15693.tagaccess.SpecGetRandom;
import com.milerio.iso15693.tagaccess.SpecGetRandomAndSetPwd;
import com.milerio.iso15693.tagaccess.SpecGetSysInfor;
import com.milerio.iso15693.tagaccess.SpecIncrementCounter;
import com.milerio.iso15693.tagaccess.SpecLockAFI;
import com.milerio.iso15693.tagaccess.SpecLockDSFID;
import com.milerio.iso15693.tagaccess.SpecLockEAS;
import com.milerio.iso15693.tagaccess.SpecLockMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecLockPageProtection;
import com.milerio.iso15693.tagaccess.SpecLockPassword;
import com.milerio.iso15693.tagaccess.SpecPasswordProtect;
import com.milerio.iso15693.tagaccess.SpecPresetCounter;
import com.milerio.iso15693.tagaccess.SpecProtectPage;
import com.milerio.iso15693.tagaccess.SpecReadMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecReadSignature;
import com.milerio.iso15693.tagaccess.SpecReset;
import com.milerio.iso15693.tagaccess.SpecSetPassword;
import com.milerio.iso15693.tagaccess.SpecWriteAFI;
import com.milerio.iso15693.tagaccess.SpecWriteDSFID;
import com.milerio.iso15693.tagaccess.SpecWriteEASID;
import com.milerio.iso15693.tagaccess.SpecWriteMultipleBlocks;
import com.milerio.iso15693.tagaccess.SpecWritePassword;
import com.milerio.reader.ADReader;
import com.milerio.spec.ISO15693TagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO15693;
import com.milerio.spec.SpecConnPrmsISO15693;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecManageGPO;
import com.milerio.spec.SpecMultipleAccessTag;
import com.milerio.spec.SpecMultipleAccessTagSet;
import com.milerio.spec.SpecPresentPassword;
import com.milerio.spec.SpecReadConfiguration;
import com.milerio.spec.SpecReadDynamicConfiguration;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.SpecTagAccessSet;
import com.milerio.spec.SpecWriteConfiguration;
import com.milerio.spec.SpecWriteDynamicConfiguration;
import com.milerio.spec.tagaccess.CIT83128_TA_SpecActAu;
import com.milerio.spec.tagaccess.CIT83128_TA_SpecGetPara;
import com.milerio.spec.tagaccess.CIT83512_TA_SpecActAu;
import com.milerio.spec.tagaccess.CIT83512_TA_SpecGetPara;
import com.milerio.spec.tagaccess.FM13HF_SpecCustomPadIOOff;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

public class ISO15693Interface
{
	/**
	 * Holds the connected tag's handle: it is handed to PICC_Connect, every access passes
	 * hTag.getTagHandle(), and a successful disconnect sets it back to null.
	 */
	private TagOperateHandle hTag = new TagOperateHandle();

	/**
	 * Reader taken from the ADReaderInterface at connect time; it stays null until a connect
	 * succeeds, and most instance methods return -1 while it is null.
	 */
	private ADReader m_reader = null;

	/**
	 * Adds ISO 15693 as an air protocol to the given inventory parameter set and returns the new
	 * entry, which is the handle the two inventory-read setters below expect. It returns null when
	 * the set is null or the entry cannot be created, and the set is changed only after both
	 * checks pass.
	 */
	public static SpecAIPInvenParamISO15693 ISO15693_CreateInvenParam(
			Object hInvenParamSpecList,
			byte AntennaID,	//天线ID
			Boolean en_afi,	//是否启用AFI过滤
			byte afi,	//AFI值
			byte slot_type	//时隙类型
			)
	{
		SpecInvenParamSet pInvenParam = (SpecInvenParamSet)hInvenParamSpecList;

		if(pInvenParam==null)
		{
			return null;
		}

		SpecAIPInvenParamISO15693 iso15693param = SpecAIPInvenParamISO15693.create();

		if(iso15693param==null)
		{
			return null;
		}

		// Type 1 is also the value every report parser below requires in m_AIPType, and the value
		// ISO15693_AddNewAccessTag stores as aip_type.
		iso15693param.m_aipType = 1L;
		iso15693param.m_antID = AntennaID;
		iso15693param.m_enableAFI = en_afi;
		iso15693param.m_AFI = afi;
		iso15693param.m_slotType = slot_type;

		pInvenParam.AddAirProtocol(iso15693param);

		return iso15693param;	//返回当前创建的协议
	}

	/**
	 * Turns on reading during inventory for an entry made by ISO15693_CreateInvenParam and stores
	 * mode and mask in its read parameters. It returns 0, or -3 for a null handle; block ranges
	 * are added separately through ISO15693_AddInventoryReadBlockArea.
	 */
	public static int ISO15693_SetInventoryReadParam(
					Object hISO15693InvenParam,
					byte mode,
					byte mask
					)
	{
		int iret = 0;
		SpecAIPInvenParamISO15693 iso15693param = (SpecAIPInvenParamISO15693)hISO15693InvenParam;

		if(iso15693param==null)
			return -3;

		iso15693param.m_enInventoryRead = true;
		iso15693param.m_readParam.m_mask = mask;
		iso15693param.m_readParam.m_inventoryReadMode = mode;

		return iret;
	}

	/**
	 * Adds a block range of nRead blocks starting at offset to the entry's read parameters; a null
	 * handle gives -3.
	 */
	public static int ISO15693_AddInventoryReadBlockArea(
					Object hISO15693InvenParam,
					long offset,
					long nRead
					)
	{
		int iret = 0;
		SpecAIPInvenParamISO15693 iso15693param = (SpecAIPInvenParamISO15693)hISO15693InvenParam;

		if(iso15693param==null)
			return -3;

		// AddAreaPara returns false when the area is not taken, which is reported as -3.
		if(!iso15693param.m_readParam.AddAreaPara(offset, nRead))
		{
			return -3;
		}
	

		return iret;
	}

		/**
		 * Short report parser that returns only the antenna and the UID. The report must be an
		 * ISO15693TagDataReport (anything else, including null, gives -3) whose m_AIPType is 1
		 * (else -4). At most 8 UID bytes are copied, fewer when uid is shorter: a 4-byte array
		 * gets only the first 4.
		 */
		public static int ISO15693_FridgeParseTagDataReport( Object hTagReport, Long ant_id, byte[] uid)
		{
			ISO15693TagDataReport ptdr = null;

			if(hTagReport instanceof ISO15693TagDataReport)
			{
				ptdr = (ISO15693TagDataReport) hTagReport;
			}

			if(ptdr==null)
			{
				return -3;
			}
			else if(ptdr.m_AIPType!=1L)
			{
				return -4;
			}

			// ant_id is a boxed Long, so assigning to the parameter would not reach the caller;
			// the value goes through NdkSupport.SetLongValue instead.
			NdkSupport.SetLongValue(ant_id, ptdr.m_AntID);

			int copyBytes = 8;
			if(uid.length<8)
				copyBytes = uid.length;

			System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);

			return 0;
		}

		/**
		 * Same checks and UID copy as the overload above, but the antenna id is stored in
		 * ant_id[0], so ant_id needs at least one element.
		 */
		public static int ISO15693_FridgeParseTagDataReport( Object hTagReport, long[] ant_id, byte[] uid)
		{
			ISO15693TagDataReport ptdr = null;

			if(hTagReport instanceof ISO15693TagDataReport)
				{
				ptdr = (ISO15693TagDataReport) hTagReport;
				}

			if(ptdr==null)
			{
				return -3;
			}
			else if(ptdr.m_AIPType!=1L)
			{
				return -4;
			}

			ant_id[0] = ptdr.m_AntID;

			int copyBytes = 8;

			if(uid.length<8)
				copyBytes = uid.length;

			System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);

			return 0;
		}

		/**
		 * Extended parser that also returns the report's rssi and read count on top of the basic
		 * fields. uidLen receives the number of UID bytes actually copied, which is the smaller of
		 * 8 and uid.length.
		 */
		public static int  ISO15693_ParseTagDataReportEx(Object hTagReport,
			Long aip_id, Long tag_id,
			Long ant_id,
			Byte dsfid,
			Long rssi,
			Long ReadCnt,
			byte[] uid,
			Integer uidLen)
	{
			ISO15693TagDataReport ptdr = null;

			if(hTagReport instanceof ISO15693TagDataReport)
			{
				ptdr = (ISO15693TagDataReport) hTagReport;
			}

			if(ptdr==null)
			{
				return -3;
			}
			else if(ptdr.m_AIPType!=1L)
			{
				return -4;
			}

			NdkSupport.SetLongValue(aip_id, ptdr.m_AIPType);
			NdkSupport.SetLongValue(tag_id, ptdr.m_PICCType);
			NdkSupport.SetLongValue(ant_id, ptdr.m_AntID);
			NdkSupport.SetByteValue(dsfid, ptdr.m_dsfid);
			NdkSupport.SetLongValue(rssi, ptdr.rssi);
			NdkSupport.SetLongValue(ReadCnt,ptdr.readCnt);

			// Example: a 10-byte uid gets 8 bytes and uidLen reports 8, while a 6-byte uid gets 6
			// bytes and reports 6.
			int copyBytes = 8;
			if(uid.length<8)
				copyBytes = uid.length;

			System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);

			NdkSupport.SetIntegerValue(uidLen, copyBytes);

			return 0;
	}

	/**
	 * Array form of the extended parser. Each output array is written at index 0 and needs at
	 * least one element, and uidLen[0] holds the copy count as a long.
	 */
	public static int  ISO15693_ParseTagDataReportEx(Object hTagReport,
			long[] aip_id, long[] tag_id,
			long[] ant_id,
			byte[] dsfid,
			long[] rssi,
			long[] ReadCnt,
			byte[] uid,
			long[] uidLen)
	{
		ISO15693TagDataReport ptdr = null;

		if(hTagReport instanceof ISO15693TagDataReport)
		{
			ptdr = (ISO15693TagDataReport) hTagReport;
		}

		if(ptdr==null)
		{
			return -3;
		}
		else if(ptdr.m_AIPType!=1L)
		{
			return -4;
		}

		aip_id[0] = ptdr.m_AIPType;
		tag_id[0] = ptdr.m_PICCType;
		ant_id[0] = ptdr.m_AntID;
		dsfid[0] = ptdr.m_dsfid;
		rssi[0] = ptdr.rssi;
		ReadCnt[0] = ptdr.readCnt;

		int copyBytes = 8;
		if(uid.length<8)
			copyBytes = uid.length;

		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);

		uidLen[0] = copyBytes;

		return 0;
	}

	//////////////////////////////////////////////////
	//标签清点相关操作
	//////////////////////////////////////////////////

	static public int ISO15693_ParseTagDataReport(	Object hTagReport,
			Long aip_id, Long tag_id,
			Long ant_id,
			Byte dsfid,
			byte[] uid,
			Integer uidLen)
	{
		// Base parser for one inventory report. It copies the protocol type, tag type id, antenna,
		// DSFID and up to 8 UID bytes, then sets uidLen to the number of bytes copied. The tag
		// type id can be turned into a display string with GetTagNameById.
		ISO15693TagDataReport ptdr = null;

		if(hTagReport instanceof ISO15693TagDataReport)
		{
			ptdr = (ISO15693TagDataReport) hTagReport;
		}

		if(ptdr==null)
		{
			return -3;
		}
		else if(ptdr.m_AIPType!=1L)
		{
			return -4;
		}

		NdkSupport.SetLongValue(aip_id, ptdr.m_AIPType);
		NdkSupport.SetLongValue(tag_id, ptdr.m_PICCType);
		NdkSupport.SetLongValue(ant_id, ptdr.m_AntID);
		NdkSupport.SetByteValue(dsfid, ptdr.m_dsfid);

		int copyBytes = 8;
		if(uid.length<8)
			copyBytes = uid.length;

		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);

		NdkSupport.SetIntegerValue(uidLen, copyBytes);

		return 0;
	}

	/**
	 * Array counterpart of the parser above; each scalar output is written to element 0.
	 */
	public static int ISO15693_ParseTagDataReport(	Object hTagReport,
													long[] aip_id,
													long[] tag_id,
													long[] ant_id,
													byte[] dsfid,
													byte[] uid,
													long[] uidLen
					)
	{
		ISO15693TagDataReport ptdr = null;

		if(hTagReport instanceof ISO15693TagDataReport)
		{
			ptdr = (ISO15693TagDataReport) hTagReport;
		}

		if(ptdr==null)
		{
			return -3;
		}
		else if(ptdr.m_AIPType!=1L)
		{
			return -4;
		}

		aip_id[0] = ptdr.m_AIPType;
		tag_id[0] = ptdr.m_PICCType;
		ant_id[0] = ptdr.m_AntID;
		dsfid[0] = ptdr.m_dsfid;

		int copyBytes = 8;
		if(uid.length<8)
			copyBytes = uid.length;

		System.arraycopy(ptdr.m_uid, 0, uid, 0, copyBytes);

		uidLen[0] = copyBytes;

		return 0;
	}

	/**
	 * Fills an ISO15693Tag object instead of separate outputs, and includes rssi. A null tagData
	 * gives -26, checked only after the report checks pass. The loop copies exactly 8 bytes into
	 * tagData.uid, so both the report UID and tagData.uid must hold at least 8 bytes.
	 */
	public static int ISO15693_ParseTagDataReport( Object hTagReport,
			ISO15693Tag tagData)
	{
		ISO15693TagDataReport ptdr = null;

		if(hTagReport instanceof ISO15693TagDataReport)
		{
			ptdr = (ISO15693TagDataReport) hTagReport;
		}

		if(ptdr==null)
		{
			return -3;
		}
		else if(ptdr.m_AIPType!=1L)
		{
			return -4;
		}

		if(tagData==null)
		{
			return -26;
		}

		tagData.aip_id = ptdr.m_AIPType;
		tagData.tag_id = ptdr.m_PICCType;
		tagData.ant_id = ptdr.m_AntID;
		tagData.dsfid = ptdr.m_dsfid;
		tagData.rssi = ptdr.rssi;

		for(int j=0;j<8;j++)
		{
			tagData.uid[j] = ptdr.m_uid[j];
		}

		return 0;
	}

	/**
	 * Maps the tag type id carried in reports (m_PICCType) to a display string. Each test is a
	 * plain equality check, so their order does not matter, and any id not listed, such as 0 or
	 * 12, gives "Unknown Tag".
	 */
	static public String GetTagNameById(long picc_tid)
	{
		String tagtype = null;

		if(picc_tid==1L)
			tagtype = "NXP ICODE SLI";
		else if(picc_tid==2L)
			tagtype = "Ti HF-I Plus";
		else if(picc_tid==3L)
			tagtype = "ST M24LRxx";
		else if(picc_tid==4L)
			tagtype = "Fujitsu MB89R118C";
		else if(picc_tid==5L)
			tagtype = "ST M24LR64";
		else if(picc_tid==6L)
			tagtype = "ST M24LR16E";
		else if(picc_tid==7L)
			tagtype = "NXP ICODE SLIX";
		else if(picc_tid==10L)
			tagtype = "NXP ICODE SLIX2";
		else if(picc_tid==8L)
			tagtype = "Ti HF-I Standard";
		else if(picc_tid==9L)
			tagtype = "Ti HF-I Pro";
		else if(picc_tid==20L)
			tagtype = "ST 25DV04K";
		else if(picc_tid==11L)
			tagtype = "CIT83128";
		else if(picc_tid==21L)
			tagtype = "CIT83512";
		else
			tagtype = "Unknown Tag";

		return tagtype;
	}

	//////////////////////////////////////////////////
	//连接卡参数相关操作
	//////////////////////////////////////////////////
	public int ISO15693_Connect(	ADReaderInterface hr,
			long tagType,
			byte address_mode,
			byte[] uid
			)
	{
		// Connects to one tag through the reader held by hr and records both the reader and the
		// tag handle for later calls. A null hr returns 4, and a connection parameter that cannot
		// be created returns -6 before any state is stored.
		if(hr==null)
		{
			return 4;
		}

		int iret;

		SpecConnPrmsISO15693 conn_params = null;

		// Address mode 0 leaves the UID out of the connection parameters; any other mode copies 8
		// bytes from uid when uid is non-null.
		conn_params = ISO15693_CreateConnectParam(tagType, address_mode, uid);

		if(conn_params==null)
		{
			return -6;
		}


		//2.连接标签
		m_reader = hr.GetReader();
		// hTag is passed to PICC_Connect, and every later access sends hTag.getTagHandle() to the
		// reader.
		iret = m_reader.PICC_Connect(conn_params, hTag);
		// On failure m_reader is reset to null, so the instance methods that check it return -1
		// instead of using a reader with no connected tag.
		if(iret!=0)
		{
			m_reader = null;
		}
		return iret;
	}

	/**
	 * Returns 0 without contacting the reader when no connection has been made. A successful
	 * disconnect clears only the tag handle, and m_reader keeps its value.
	 */
	public int ISO15693_Disconnect()
	{
		int iret;
		if(m_reader==null)
		{
			return 0;
		}

		iret = m_reader.PICC_DisConnect(hTag.getTagHandle());

		if(iret==0)
		{
			hTag.setTagHandle(null);
		}

		return iret;
	}


	/**
	 * Reads the tag's system information in three steps: build a SpecGetSysInfor, send it with the
	 * current tag handle, then copy the response into the arrays. A non-zero reader code is
	 * returned as is and leaves the outputs untouched, and -1 means there is no reader from a
	 * successful ISO15693_Connect.
	 */
	@SuppressLint("UseValueOf")
	public int ISO15693_GetSystemInfo(	byte[] uid,
			byte[] dsfid,
			byte[] afi,
			long[] blkSize,
			long[] numOfBloks,
			byte[] icRef
					)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecGetSysInfor tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = ISO15693_CreateTAGetTagInfor(null);

		if(tagAccess==null)
		{
			return -6;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		//3. 分析访问的结果
		iret = ISO15693_ParseGetSystemInfoResult(tagAccess, uid, dsfid, afi, blkSize, numOfBloks, icRef);

		return iret;
	}


	/**
	 * Boxed-output version of the call above, with the same steps and return codes.
	 */
	public int ISO15693_GetSystemInfo(byte[] uid,
			Byte dsfid,
			Byte afi,
			Long blkSize,
			Long numOfBloks,
			Byte icRef
	)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecGetSysInfor tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = ISO15693_CreateTAGetTagInfor(null);

		if(tagAccess==null)
		{
			return -6;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		//3. 分析访问的结果
		iret = ISO15693_ParseGetSystemInfoResult(tagAccess, uid, dsfid, afi, blkSize, numOfBloks, icRef);

		return iret;
	}

	/**
	 * Reads numOfBlksToRead blocks starting at blkAddr, optionally with their security status,
	 * into bufBlocks. numOfBlksRead receives the block count from the response and bytesBlkDatRead
	 * the number of bytes placed in bufBlocks; either of them may be null.
	 */
	public int ISO15693_ReadMultiBlocks(
			boolean readSecSta,
			int blkAddr,
			int numOfBlksToRead,
			Integer numOfBlksRead,
			byte[] bufBlocks,
			Long bytesBlkDatRead
	)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecReadMultipleBlocks tagAccess;

		tagAccess = ISO15693_CreateTAReadMultipleBlocks(null, readSecSta, blkAddr, numOfBlksToRead);

		if(tagAccess==null)
		{
			return -6;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		// nCopy starts at the buffer's capacity and is the limit the parser passes to ReadData.
		// The parser then stores ReadData's return value back into it, and that value is what
		// bytesBlkDatRead receives. For example, with a 64-byte buffer and a ReadData result of
		// 16, bytesBlkDatRead ends at 16.
		Long nCopy = new Long(bufBlocks.length);
		iret = ISO15693_ParseReadMultiBlocksResult(tagAccess, numOfBlksRead, bufBlocks, nCopy);
		if(bytesBlkDatRead!=null)
		{
			NdkSupport.SetLongValue(bytesBlkDatRead,nCopy);
		}

		return iret;

	}

	/**
	 * Array form. nCopy is a one-element array so the parser can replace the capacity with the
	 * count it read.
	 */
	public int ISO15693_ReadMultiBlocks(
						boolean readSecSta,
						int blkAddr,
						int numOfBlksToRead,
						long[] numOfBlksRead,
						byte[] bufBlocks,
						long[] bytesBlkDatRead
						)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecReadMultipleBlocks tagAccess;

		tagAccess = ISO15693_CreateTAReadMultipleBlocks(null, readSecSta, blkAddr, numOfBlksToRead);

		if(tagAccess==null)
		{
			return -6;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		long nCopy[] = new long[1];
		nCopy[0] = bufBlocks.length;
		iret = ISO15693_ParseReadMultiBlocksResult(tagAccess, numOfBlksRead, bufBlocks, nCopy);
				if(bytesBlkDatRead!=null)
		{
			bytesBlkDatRead[0] = nCopy[0];
		}

		return iret;
	}

	/**
	 * Writes numOfBlks blocks starting at blkAddr, using all of newBlksData as the payload. No
	 * response fields are parsed, so the result is either the PICC_Access code or one of the local
	 * codes -1 and -6.
	 */
	public int ISO15693_WriteMultipleBlocks(
			int blkAddr,
			int numOfBlks,
			byte[] newBlksData
	)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecWriteMultipleBlocks tagAccess = null;

		tagAccess = ISO15693_CreateTAWriteMultipleBlocks(
				null,
				blkAddr,
				numOfBlks,
				newBlksData,
				newBlksData.length);

		if(tagAccess==null)
		{
			return -6;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		iret = 0;

		return iret;

	}




	//////////////////////////////////////////////////
	//标签操作相关命令
	//////////////////////////////////////////////////

	public static  SpecWriteMultipleBlocks ISO15693_CreateTAWriteMultipleBlocks(
			SpecTagAccessSet hTagAccessSet,
			int	blkAddr,
			int	numOfBlks,
			byte[] newBlksData,
			int bytesToWrite
			)
	{

		// Builder shared by the instance write and by callers that fill a SpecTagAccessSet. The
		// request holds the start block, the block count and the first bytesToWrite bytes of
		// newBlksData. The object is returned whether or not a set was given, so its outcome can
		// later be read with ISO15693_ParseWriteMultipleBlocksResult.
		SpecWriteMultipleBlocks p = null;

		p = SpecWriteMultipleBlocks.Create();

		if(p!=null)
		{
			p.m_reqStartBlock = blkAddr;
			p.m_reqNumOfBlockToWrite = numOfBlks;
			p.m_reqBlocksData.WriteData(newBlksData, 0, bytesToWrite);

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Reads back the outcome of an executed write object by returning its m_ErrorCode, or -3 when
	 * the argument is null or a different access type.
	 */
	public static int ISO15693_ParseWriteMultipleBlocksResult(
			Object tagAccess
			)
	{
		if(tagAccess==null)
		{
			return -3;
		}
		else if(tagAccess instanceof SpecWriteMultipleBlocks == false)
		{
			return -3;
		}

		SpecWriteMultipleBlocks p = (SpecWriteMultipleBlocks)tagAccess;

		return p.m_ErrorCode;

	}

	/**
	 * Copies the response of an executed read object. The block count goes to numOfBlksRead when
	 * it is non-null, and at most nSize bytes of block data go to bufBlocks. nSize works both
	 * ways: it must be non-null and hold the capacity on entry, and it holds ReadData's byte count
	 * on exit.
	 */
	public static int ISO15693_ParseReadMultiBlocksResult(
		SpecReadMultipleBlocks  tagAccess,
		Integer numOfBlksRead,
		byte[] bufBlocks,
		Long nSize
		)
	{
		SpecReadMultipleBlocks p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		if(numOfBlksRead!=null)
		{
			NdkSupport.SetIntegerValue(numOfBlksRead, p.m_respNumRead);
		}

		int byReaded = p.m_respBlocksData.ReadData(bufBlocks, nSize.intValue());

		NdkSupport.SetLongValue(nSize,(long)byReaded);

		return 0;
	}

	/**
	 * Array variant. nSize[0] carries the capacity in and the byte count out, and numOfBlksRead
	 * may be null.
	 */
	public static int ISO15693_ParseReadMultiBlocksResult(
								SpecReadMultipleBlocks  tagAccess,
								long numOfBlksRead[],
								byte[] bufBlocks,
								long nSize[]
								)
	{
		SpecReadMultipleBlocks p = tagAccess;
	
		if(p==null)
		{
			return -3;
		}
	
		if(numOfBlksRead!=null)
		{
			numOfBlksRead[0] = p.m_respNumRead;
		}
	
		int byReaded = p.m_respBlocksData.ReadData(bufBlocks, (int)nSize[0]);
	
		nSize[0] = (byReaded);
	
		return 0;
	}

	/**
	 * Builds a read-multiple-blocks request, where readSecSta asks for security status along with
	 * the data; it is added to hTagAccessSet when that is non-null.
	 */
	static public SpecReadMultipleBlocks ISO15693_CreateTAReadMultipleBlocks(
			SpecTagAccessSet hTagAccessSet,
			boolean readSecSta,
			int blkAddr,
			int numOfBlksToRead
			)
	{
		SpecReadMultipleBlocks p = SpecReadMultipleBlocks.Create();

		if(p!=null)
		{
			p.m_reqReadSecSta = readSecSta;
			p.m_reqStartAddr = blkAddr;
			p.m_reqNumBlkToRead = numOfBlksToRead;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Copies a finished system-information response into the boxed outputs. Any output passed as
	 * null is skipped, so a caller can ask for only the fields it needs.
	 */
	static private int ISO15693_ParseGetSystemInfoResult(
			SpecGetSysInfor tagAccess,
			byte[] uid,
			Byte dsfid,
			Byte afi,
			Long blkSize,
			Long numOfBloks,
			Byte icRef
			)
	{
		SpecGetSysInfor p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		// Any exception from the copies, for example from arraycopy when the response UID is
		// shorter than the copy length, ends the method with -34. Outputs written before that
		// point keep their new values.
		try
		{
			if(uid!=null)
			{
			int byCpy = 8;
			if(uid.length<byCpy)
				byCpy = uid.length;

			System.arraycopy(p.m_respUID, 0, uid, 0, byCpy);
			}

			if(dsfid!=null)
			{
				NdkSupport.SetByteValue(dsfid, p.m_respDSFID);
			}

			if(afi!=null)
			{
				NdkSupport.SetByteValue(afi, p.m_respAFI);
			}

			// The block size is widened to long, and a value below zero gets 0x100 added to give
			// the unsigned byte value: -1 becomes 255, -32 becomes 224, and 32 stays 32.
			if(blkSize!=null)
			{
				long blkSizeTmp = p.m_respSizeOfBlock;
				if(blkSizeTmp<0)
				{
					blkSizeTmp+=0x100;
				}

				NdkSupport.SetLongValue(blkSize, blkSizeTmp);
			}

			if(numOfBloks!=null)
			{
				NdkSupport.SetLongValue(numOfBloks, p.m_respTotalBlockNum);
			}

			if(icRef!=null)
			{
				NdkSupport.SetByteValue(icRef, p.m_respICRef);
			}

			return 0;
		}
		catch (Exception e)
		{
			return -34;
		}
	}

	/**
	 * Array version of the parser above, with the same skipping of null outputs, the same sign
	 * correction and the same -34 on an exception.
	 */
	static private int ISO15693_ParseGetSystemInfoResult(
										SpecGetSysInfor tagAccess,
										byte[] uid,
										byte[] dsfid,
										byte[] afi,
										long[] blkSize,
										long[] numOfBloks,
										byte[] icRef
										)
	{

		SpecGetSysInfor p = tagAccess;

		if(p==null)
		{
			return -3;
		}


		try
		{
			if(uid!=null)
			{
				int byCpy = 8;
				if(uid.length<byCpy)
					byCpy = uid.length;

				System.arraycopy(p.m_respUID, 0, uid, 0, byCpy);
			}

			if(dsfid!=null)
			{
				dsfid[0] = p.m_respDSFID;
			}

			if(afi!=null)
			{
				afi[0] = p.m_respAFI;
			}

			if(blkSize!=null)
			{
				long blkSizeTmp = p.m_respSizeOfBlock;
				if(blkSizeTmp<0)
				{
					blkSizeTmp+=0x100;
				}

				blkSize[0] = blkSizeTmp;
			}

			if(numOfBloks!=null)
			{
				numOfBloks[0] = p.m_respTotalBlockNum;
			}

			if(icRef!=null)
			{
				icRef[0] = p.m_respICRef;
			}

			return 0;
		}
		catch (Exception e)
		{
			return -34;
		}
	}

	/**
	 * Builds the connection parameters used by ISO15693_Connect. It returns null if the object
	 * cannot be created, which the caller reports as -6.
	 */
	static private SpecConnPrmsISO15693 ISO15693_CreateConnectParam(
			long tagtype,
			byte address_mode,
			byte[] uid)
	{
		SpecConnPrmsISO15693 pConnParam = SpecConnPrmsISO15693.Create();

		if(pConnParam==null)
		{
			return null;
		}

		pConnParam.m_TagId = tagtype;
		pConnParam.m_AddrMode = address_mode;

		// With a non-zero address mode and a non-null uid, exactly 8 bytes are copied, so uid must
		// then hold at least 8. With mode 0 the UID field is left as it was created.
		if(address_mode!=0 && uid!=null)
		{
			System.arraycopy(uid, 0, pConnParam.m_UID, 0, 8);
		}

		return pConnParam;
	}


	/**
	 * Builds a system-information request, which has no request fields, and adds it to
	 * hTagAccessSet when one is given.
	 */
	public static SpecGetSysInfor ISO15693_CreateTAGetTagInfor(
			SpecTagAccessSet hTagAccessSet)
	{
		SpecGetSysInfor p = null;

		p = SpecGetSysInfor.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}


	/**
	 * Sends a lock request for numOfBlks blocks starting at blkAddr. It returns the reader's code,
	 * -1 without a reader, or -6 when the request cannot be built.
	 */
	public int ISO15693_LockMultipleBlocks(int blkAddr, int numOfBlks)
	{
		int iret = 0;
		if(m_reader==null)
			return -1;

		SpecLockMultipleBlocks tagAccess = null;

		tagAccess = ISO15693_CreateTALockMultipleBlocks(null, blkAddr, numOfBlks);

		if(tagAccess==null)
		{
			return -6;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		return iret;

	}

	/**
	 * Same builder pattern as the others: it fills the start block and the count, then queues the
	 * object when a set is given.
	 */
	static private SpecLockMultipleBlocks ISO15693_CreateTALockMultipleBlocks(
			SpecTagAccessSet hTagAccessSet, int blkAddr, int numOfBlks
			)
	{
		SpecLockMultipleBlocks p = SpecLockMultipleBlocks.Create();

		if(p!=null)
		{
			p.m_reqStartBlock = blkAddr;
			p.m_reqNumOfBlock = numOfBlks;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Builder for a DSFID write; the byte is stored unchanged in m_DSFID.
	 */
	static private SpecWriteDSFID ISO15693_CreateTAWriteDSFID(
			SpecTagAccessSet hTagAccessSet, byte dsfid)
	{
		SpecWriteDSFID p = SpecWriteDSFID.Create();

		if(p!=null)
		{
			p.m_DSFID = dsfid;
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Writes a new DSFID to the connected tag. It returns -1 without a reader, -6 if the request
	 * cannot be built, and otherwise the PICC_Access code.
	 */
	public int ISO15693_WriteDSFID(byte dsfid)
	{
		int iret = -1;
		if(m_reader==null)
			return -1;

		SpecWriteDSFID tagAccess = ISO15693_CreateTAWriteDSFID(null, dsfid);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	static private SpecLockDSFID ISO15693_CreateTALockDSFID(
			SpecTagAccessSet hTagAccessSet)
	{
		SpecLockDSFID p = SpecLockDSFID.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Locks the DSFID. The request carries no parameters, only the tag handle supplied when it is
	 * sent.
	 */
	public int ISO15693_LockDSFID()
	{
		int iret = -1;


		if(m_reader==null)
			return -1;

		SpecLockDSFID tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = ISO15693_CreateTALockDSFID(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Public builder for the AFI write, so a caller can queue it in a set and check it later with
	 * ISO15693_ParseWriteAFIResult.
	 */
	public static SpecWriteAFI ISO15693_CreateTAWriteAFI(
			SpecTagAccessSet hTagAccessSet, byte afi)
	{
		SpecWriteAFI p = SpecWriteAFI.Create();

		if(p!=null)
		{
			p.m_AFI = afi;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Writes the AFI byte using the same build, send and return steps as ISO15693_WriteDSFID.
	 */
	public int ISO15693_WriteAFI(byte afi)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecWriteAFI tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = ISO15693_CreateTAWriteAFI(null, afi);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	static private SpecLockAFI ISO15693_CreateTALockAFI(
			SpecTagAccessSet hTagAccessSet)
	{
		SpecLockAFI p = SpecLockAFI.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Locks the AFI. No response fields are read, so the result is just the PICC_Access code.
	 */
	public int ISO15693_LockAFI()
	{
		int iret = 0;

		if(m_reader==null)
			return -1;

		SpecLockAFI tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = ISO15693_CreateTALockAFI(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}


	/**
	 * Public builder for enabling EAS; when it runs inside a set, its outcome is read with
	 * NXPICODESLI_ParseEableEASResult.
	 */
	public static SpecEnableEAS NXPICODESLI_CreateTAEableEAS(
			SpecTagAccessSet hTagAccessSet
			)
	{
		SpecEnableEAS p = SpecEnableEAS.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sends one enable-EAS request to the connected tag and returns the access code.
	 */
	public int NXPICODESLI_EableEAS()
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecEnableEAS tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = NXPICODESLI_CreateTAEableEAS(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Public builder for disabling EAS, read back with NXPICODESLI_ParseDisableEASResult.
	 */
	public static SpecDisableEAS NXPICODESLI_CreateTADisableEAS(
			SpecTagAccessSet hTagAccessSet
			)
	{
		SpecDisableEAS p = SpecDisableEAS.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	public int NXPICODESLI_DisableEAS()
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecDisableEAS tagAccess;
		tagAccess = NXPICODESLI_CreateTADisableEAS(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	static private SpecLockEAS NXPICODESLI_CreateTALockEAS(
			SpecTagAccessSet hTagAccessSet
			)
	{
		SpecLockEAS p = SpecLockEAS.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Locks the EAS setting; like the other lock calls it returns -1 when no reader is held.
	 */
	public int NXPICODESLI_LockEAS()
	{
		int iret;

		if(m_reader==null)
		{
			return -1;
		}

		SpecLockEAS tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = NXPICODESLI_CreateTALockEAS(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	static private SpecEASCheck NXPICODESLI_CreateTAEASCheck(
			SpecTagAccessSet hTagAccessSet
			)
	{
		SpecEASCheck p = SpecEASCheck.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Writes the response flag into the boxed EASFlag when EASFlag is non-null; -3 is returned
	 * only for a missing access object.
	 */
	static private int NXPICODESLI_ParseEASCheckResult(SpecEASCheck tagAccess, Byte EASFlag)
	{

		SpecEASCheck p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		if(EASFlag!=null)
		{
			NdkSupport.SetByteValue(EASFlag, p.m_respFlag);
		}

		return 0;
	}

	/**
	 * Array form; EASFlag may be null, and otherwise it needs one element.
	 */
	static private int NXPICODESLI_ParseEASCheckResult(SpecEASCheck tagAccess,byte[] EASFlag)
	{

		SpecEASCheck p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		if(EASFlag!=null)
		{
			EASFlag[0] = p.m_respFlag;
		}

		return 0;
	}


	/**
	 * Runs the EAS check and copies the response flag to EASFlag only when the access returned 0.
	 */
	public int NXPICODESLI_EASCheck(Byte EASFlag)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecEASCheck tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = NXPICODESLI_CreateTAEASCheck(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		iret = NXPICODESLI_ParseEASCheckResult(tagAccess, EASFlag);

		return iret;
	}

	/**
	 * Array overload with the same order of steps.
	 */
	public int NXPICODESLI_EASCheck(byte[] EASFlag)
	{
		int iret;

		if(m_reader==null)
			return -1;

		SpecEASCheck tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = NXPICODESLI_CreateTAEASCheck(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		iret = NXPICODESLI_ParseEASCheckResult(tagAccess, EASFlag);

		return iret;
	}

	static private SpecGetRandom NXPICODESLI_CreateTAGetRandaom(
			SpecTagAccessSet hTagAccessSet
					)
	{
		SpecGetRandom p = SpecGetRandom.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Takes the random value from a completed get-random request.
	 */
	static private int NXPICODESLI_ParseGetRandomResult(SpecGetRandom tagAccess, int random[])
	{
		SpecGetRandom p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		// random needs at least one element, or the call returns -34; only element 0 is written.
		if(random==null || random.length<1)
		{
			return -34;
		}

		random[0] = p.m_respRandom;

		return 0;
	}

	/**
	 * Asks the tag for a random number and returns it in random[0]. The value is copied only when
	 * PICC_Access returns 0.
	 */
	public int NXPICODESLI_GetRandomNum(int random[])
	{
		int iret = -1;

		SpecGetRandom tagAccess;

		//1. 创建一个需要在标签上执行的访问命令
		tagAccess = NXPICODESLI_CreateTAGetRandaom(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		//2. 发起标签访问
		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		iret = NXPICODESLI_ParseGetRandomResult(tagAccess, random);

		return iret;
	}

	/**
	 * Builder that carries the password number, the random value and the password for a
	 * set-password request.
	 */
	static private SpecSetPassword NXPICODESLI_CreateTASetPassword(
			SpecTagAccessSet hTagAccessSet,
			byte pwdNo,
			int random,
			long pwd
					)
	{
		SpecSetPassword p = SpecSetPassword.Create();

		if(p!=null)
		{
			p.m_reqPwd = pwd;
			p.m_reqPwdNo = pwdNo;
			p.m_reqRandom = random;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Only password number 16 is accepted; any other value returns -3 before a request is built.
	 * The random argument is stored in the request as given.
	 */
	public int NXPICODESLI_SetPassword(
			byte pwdNo,
			int random, long pwd)
	{
		int iret = -1;

		if(pwdNo!=16)
		{
			return -3;
		}

		SpecSetPassword tagAccess;
		tagAccess = NXPICODESLI_CreateTASetPassword(null, pwdNo, random, pwd);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		return iret;
	}

	static private SpecWritePassword NXPICODESLI_CreateTAWritePassword(
			SpecTagAccessSet hTagAccessSet,
			byte pwdNo,
			long pwd
			)
	{
		SpecWritePassword p = SpecWritePassword.Create();

		if(p!=null)
		{
			p.m_reqPwd = pwd;
			p.m_reqPwdNo = pwdNo;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Writes a new password value for pwdNo; pwdNo is stored in the request as given.
	 */
	public int NXPICODESLI_WritePassword(byte pwdNo, long pwd)
	{
		int iret = -1;

		SpecWritePassword tagAccess;
		tagAccess = NXPICODESLI_CreateTAWritePassword(null, pwdNo, pwd);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		return iret;
	}

	static private SpecLockPassword NXPICODESLI_CreateTALockPassword(
			SpecTagAccessSet hTagAccessSet,
			byte pwdNo
					)
	{
		SpecLockPassword p = SpecLockPassword.Create();

		if(p!=null)
		{
			p.m_reqPwdNo = pwdNo;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Locks the password with the given number and returns the access code, or -6 if the request
	 * cannot be built.
	 */
	public int NXPICODESLI_LockPassword(byte pwdNo)
	{
		int iret = -1;

		SpecLockPassword tagAccess;
		tagAccess = NXPICODESLI_CreateTALockPassword(null, pwdNo);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		return iret;
	}

	static private SpecPasswordProtect NXPICODESLI_CreateTAPasswordProtect(
			SpecTagAccessSet hTagAccessSet,
			byte bandType
			)
	{
		SpecPasswordProtect p = SpecPasswordProtect.Create();

		if(p!=null)
		{
			p.m_reqBandType = bandType;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * bandType must be 0 or 1; any other value returns -3 without contacting the tag.
	 */
	public int NXPICODESLI_PasswordProtect(
			byte bandType
			)
	{
		int iret = -1;

		if(bandType!=0 && bandType!=1)
		{
			return -3;
		}

		SpecPasswordProtect tagAccess;
		tagAccess = NXPICODESLI_CreateTAPasswordProtect(null, bandType);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		return iret;
	}

	static private SpecGetRandomAndSetPwd NXPICODESLI_CreateTAGetRandomAndSetPassword(
			SpecTagAccessSet hTagAccessSet,
			byte pwdNo, long pwd
			)
	{
		SpecGetRandomAndSetPwd p = SpecGetRandomAndSetPwd.Create();
		if(p!=null)
		{
			p.m_reqPwd = pwd;
			p.m_reqPwdNo = pwdNo;
			SpecTagAccessSet pSet = hTagAccessSet;
			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sends a combined request carrying only pwdNo and pwd, so unlike NXPICODESLI_SetPassword the
	 * caller supplies no random value.
	 */
	public int NXPICODESLI_GetRandomAndSetPassword(byte pwdNo, long pwd)
	{
		int iret = -1;

		SpecGetRandomAndSetPwd tagAccess;
		tagAccess = NXPICODESLI_CreateTAGetRandomAndSetPassword(null,pwdNo, pwd);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		return iret;
	}

	private static SpecWriteEASID NXPICODESLI_CreateTAWriteEASID(
			SpecTagAccessSet hTagAccessSet, int EASID)
	{

		SpecWriteEASID p = SpecWriteEASID.Create();

		if(p!=null)
		{
			p.m_reqEASID = EASID;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Stores the int EASID in the request and returns the access code.
	 */
	public int NXPICODESLI_WriteEASID(int EASID)
	{
		int iret = -1;

		SpecWriteEASID tagAccess;
		tagAccess = NXPICODESLI_CreateTAWriteEASID(null, EASID);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	private static SpecGetNxpSysInfo NXPICODESLI_CreateTAGetNxpSysInfo(
			SpecTagAccessSet hTagAccessSet)
	{
		SpecGetNxpSysInfo p = SpecGetNxpSysInfo.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Each byte output is written only when it is non-null and has at least one element.
	 * featureFlags is written whenever it is non-null, so a non-null featureFlags must have an
	 * element.
	 */
	static private int NXPICODESLI_ParseGetNxpSysInfoResult(
								SpecGetNxpSysInfo tagAccess,
								byte[] PPPointer,
								byte[] PPConditions,
								byte[] lockBits,
								long[] featureFlags)
	{
		SpecGetNxpSysInfo p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		if(PPPointer!=null && PPPointer.length>=1)
		{
			PPPointer[0] = p.m_respPPPointer;
		}
		if(PPConditions!=null && PPConditions.length>=1)
		{
			PPConditions[0] = p.m_respPPConditions;
		}
		if(lockBits!=null && lockBits.length>=1)
		{
			lockBits[0] = p.m_respLockBits;
		}

		if(featureFlags!=null)
		{
			featureFlags[0] = p.m_respFeatureFlags;
		}

		return 0;
	}

	/**
	 * Reads the extended system information and fills the four outputs only after a zero access
	 * result.
	 */
	public int NXPICODESLI_GetNxpSysInfo(
							byte[] PPPointer,
							byte[] PPConditions,
							byte[] lockBits,
							long[] featureFlags)
	{

		int iret = -1;
		SpecGetNxpSysInfo tagAccess = NXPICODESLI_CreateTAGetNxpSysInfo(null);
		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		iret = NXPICODESLI_ParseGetNxpSysInfoResult(
				tagAccess,
				PPPointer,
				PPConditions,
				lockBits,
				featureFlags);

		return iret;
	}

	private static SpecReadSignature NXPICODESLI_CreateTAReadSignature(
			SpecTagAccessSet hTagAccessSet)
	{
		SpecReadSignature p = SpecReadSignature.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * When the buffer is non-null and at least 32 bytes long, exactly 32 signature bytes are
	 * copied, and any bytes past index 31 are left alone. A null or shorter buffer gives -12 and
	 * nothing is copied.
	 */
	static private int NXPICODESLI_ParseReadSignatureResult(
							SpecReadSignature tagAccess,
							byte[] signature)
	{
		SpecReadSignature p = tagAccess;

		if(p==null)
		{
			return -3;
		}

		if(signature!=null && signature.length>=32)
		{
			System.arraycopy(p.m_respSignature, 0, signature, 0, 32);
		}
		else
		{
			return -12;
		}

		return 0;
	}

	/**
	 * Fetches the tag signature. If signature holds fewer than 32 bytes, the parse step returns
	 * -12 after the tag has already been accessed.
	 */
	public int NXPICODESLI_ReadSignature(byte[] signature)
	{
		int iret = -1;

		SpecReadSignature tagAccess = NXPICODESLI_CreateTAReadSignature(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret!=0)
		{
			return iret;
		}

		iret = NXPICODESLI_ParseReadSignatureResult(tagAccess,signature);

		return iret;
	}

	static private SpecEnable64BitsPwd NXPICODESLI_CreateTAEnable64BitPwd(
			SpecTagAccessSet hTagAccessSet)
	{
		SpecEnable64BitsPwd p = SpecEnable64BitsPwd.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sends the enable-64-bit-password request, which has no parameters and no parsed response.
	 */
	public int NXPICODESLI_Enable64BitPwd()
	{
		int iret = -1;

		SpecEnable64BitsPwd tagAccess = NXPICODESLI_CreateTAEnable64BitPwd(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Builder for page protection: PPPointer goes to m_reqPPPointer and protSta to
	 * m_reqPPCondition.
	 */
	private static SpecProtectPage NXPICODESLI_CreateTAProtectPage(
			SpecTagAccessSet hTagAccessSet,
			byte PPPointer,
			byte protSta
			)
	{
		SpecProtectPage p = SpecProtectPage.Create();

		if(p!=null)
		{
			p.m_reqPPPointer = PPPointer;
			p.m_reqPPCondition = protSta;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sets page protection using the given pointer and condition byte, both passed on unchanged.
	 */
	public int NXPICODESLI_ProtectPage(byte PPPointer, byte protSta)
	{
		int iret = -1;

		SpecProtectPage tagAccess = NXPICODESLI_CreateTAProtectPage(null, PPPointer, protSta);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	private static SpecLockPageProtection NXPICODESLI_CreateTALockPageProtection(
			SpecTagAccessSet hTagAccessSet,
			byte pageAddr
			)
	{
		SpecLockPageProtection p = SpecLockPageProtection.Create();

		if(p!=null)
		{
			p.m_reqPageAddr = pageAddr;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Locks the protection of the page at pageAddr and returns the access code.
	 */
	public int NXPICODESLI_LockPageProtection(byte pageAddr)
	{
		int iret = -1;

		SpecLockPageProtection tagAccess = NXPICODESLI_CreateTALockPageProtection(null, pageAddr);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	private static SpecDestroy NXPICODESLI_CreateTADestroy(
			SpecTagAccessSet hTagAccessSet,
			long pwd
			)
	{
		SpecDestroy p = SpecDestroy.Create();

		if(p!=null)
		{
			p.m_reqPwd = pwd;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sends a destroy request carrying pwd and returns the access code.
	 */
	public int NXPICODESLI_Destroy(long pwd)
	{
		int iret;

		SpecDestroy tagAccess = NXPICODESLI_CreateTADestroy(null,pwd);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	private static SpecEnablePrivacy NXPICODESLI_CreateTAEnblePrivacy(
			SpecTagAccessSet hTagAccessSet,
			long pwd
			)
	{
		SpecEnablePrivacy p = SpecEnablePrivacy.Create();

		if(p!=null)
		{
			p.m_reqPwd = pwd;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}


	/**
	 * Sends the privacy request with pwd. iret starts at 0, but it is always replaced by -6 or by
	 * the access code.
	 */
	public int NXPICODESLI_EnblePrivacy(long pwd)
	{
		int iret = 0;

		SpecEnablePrivacy tagAccess = NXPICODESLI_CreateTAEnblePrivacy(null,pwd);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Counter preset builder. Unlike most builders it is an instance method, although it reads no
	 * instance state.
	 */
	private SpecPresetCounter NXPICODESLI_CreateTAPresetCounter(
			SpecTagAccessSet hTagAccessSet,
			int initCnt,
			boolean enReadPwdProtect
			)
	{
		SpecPresetCounter p = SpecPresetCounter.Create();

		if(p!=null)
		{
			p.m_reqInitCnt = initCnt;
			p.m_reqReadPwdProtect = enReadPwdProtect;

			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Presets the counter to initCnt and records whether reading it should be password protected.
	 */
	public int NXPICODESLI_PresetCounter(int initCnt, boolean enReadPwdProtect)
	{
		int iret = 0;

		SpecPresetCounter tagAccess = NXPICODESLI_CreateTAPresetCounter(null, initCnt, enReadPwdProtect);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	private static SpecIncrementCounter NXPICODESLI_CreateTAIncrementCounter(
			SpecTagAccessSet hTagAccessSet
			)
	{
		SpecIncrementCounter p = SpecIncrementCounter.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sends an increment request; the new counter value is not read back.
	 */
	public int NXPICODESLI_IncrementCounter()
	{
		int iret = 0;

		SpecIncrementCounter tagAccess = NXPICODESLI_CreateTAIncrementCounter(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	private static SpecReset ISO15693_CreateTAReset(
			SpecTagAccessSet hTagAccessSet
			)
	{
		SpecReset p = SpecReset.Create();

		if(p!=null)
		{
			SpecTagAccessSet pSet = hTagAccessSet;

			if (pSet != null)
			{
				pSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Resets the tag. The request is built before m_reader is checked, so -6 comes before -1 when
	 * both conditions apply.
	 */
	public int ISO15693_Reset()
	{
		int iret = -1;

		SpecReset tagAccess = ISO15693_CreateTAReset(null);

		if(tagAccess==null)
		{
			iret = -6;
			return iret;
		}

		if(m_reader==null)
		{
			return -1;
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Reads the configuration register selected by Pointer. RegisterValue must be non-null (else
	 * -3), and it is written only when the access returns 0.
	 */
	public int  ST25DV04K_ReadConfiguration(byte Pointer, Byte RegisterValue)
	{
		int iret = -1;

		if(RegisterValue==null)
		{
			return -3;
		}

		SpecReadConfiguration tagAccess = SpecReadConfiguration.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.Pointer = Pointer;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret==0)
		{
			NdkSupport.SetByteValue(RegisterValue, tagAccess.RegisterValue);
		}

		return iret;
	}

	/**
	 * Array form; RegisterValue[0] receives the register value.
	 */
	public int  ST25DV04K_ReadConfiguration(byte Pointer, byte[] RegisterValue)
	{
		int iret = -1;

		if(RegisterValue==null)
		{
			return -3;
		}

		SpecReadConfiguration tagAccess = SpecReadConfiguration.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.Pointer = Pointer;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret==0)
		{
			RegisterValue[0] = tagAccess.RegisterValue;
		}

		return iret;
	}


	/**
	 * Writes RegisterValue to the configuration register at Pointer and returns the access code.
	 */
	public int ST25DV04K_WriteConfiguration(byte Pointer, byte RegisterValue)
	{
		int iret = -1;


		SpecWriteConfiguration tagAccess = SpecWriteConfiguration.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.Pointer = Pointer;
		tagAccess.RegisterValue = RegisterValue;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Reads a dynamic register into RegisterValue on success; the value comes from the request's
	 * Data field, not from a RegisterValue field.
	 */
	public int ST25DV04K_ReadDynamicConfiguration(byte Pointer, Byte RegisterValue)
	{
		int iret = -1;

		SpecReadDynamicConfiguration tagAccess = SpecReadDynamicConfiguration.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.Pointer = Pointer;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret==0)
		{
			NdkSupport.SetByteValue(RegisterValue, tagAccess.Data);
		}

		return iret;
	}

	public int ST25DV04K_ReadDynamicConfiguration(byte Pointer, byte[] RegisterValue)
	{
		int iret = -1;

		SpecReadDynamicConfiguration tagAccess = SpecReadDynamicConfiguration.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.Pointer = Pointer;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		if(iret==0)
		{
			RegisterValue[0] = tagAccess.Data;
		}

		return iret;
	}

	/**
	 * Writes one dynamic register, putting the value in the request's Data field.
	 */
	public int ST25DV04K_WriteDynamicConfiguration(byte Pointer, byte RegisterValue)
	{
		int iret = -1;

		SpecWriteDynamicConfiguration tagAccess = SpecWriteDynamicConfiguration.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.Pointer = Pointer;

		tagAccess.Data = RegisterValue;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Sends the gpo byte in a GPO request and returns the access code.
	 */
	public int ST25DV04K_ManageGPO(byte gpo)
	{
		int iret = -1;

		SpecManageGPO tagAccess = SpecManageGPO.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.gpo = gpo;

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);

		return iret;
	}

	/**
	 * Presents a password to the tag. password needs at least 8 bytes (else -3), and exactly the
	 * first 8 are copied, so a 16-byte array sends only its first half.
	 */
	public int ST25DV04K_PresentPassword(byte passwordNum, byte[] password)
	{
		if(password==null)
		{
			return -3;
		}
		else if(password.length<8)
		{
			return -3;
		}

		int iret = -1;
		SpecPresentPassword tagAccess = SpecPresentPassword.Create();

		if(tagAccess==null)
		{
			return -6;
		}

		tagAccess.mPasswordIdx = passwordNum;

		for(int i=0;i<8;i++)
		{
			tagAccess.pwb[i] = password[i];
		}

		iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		return iret;
	}

	/**
	 * Adds one tag entry to a SpecMultipleAccessTagSet and returns the result of the set's
	 * AddAccessTag. An addrMode above 3 returns -3. Modes 1 and 3 copy 8 UID bytes, so uid must
	 * then hold at least 8, while other modes ignore uid. The three inherit flags are stored on
	 * the entry as given.
	 */
	public static int ISO15693_AddNewAccessTag(
								Object hTagSet, 	//SpecMultipleAccessTagSet实例
								byte addrMode,
								byte[] uid,
								boolean inheritTagType, //继承类型
								boolean inheritAnt, //继承天线
								boolean inheritCmdSet	//继承命令集
								)
	{
		if(hTagSet==null)
		{
			return -3;
		}

		SpecMultipleAccessTagSet pSet = (SpecMultipleAccessTagSet)hTagSet;
		if(addrMode>3)
			return -3;

		SpecMultipleAccessTag newTag = SpecMultipleAccessTag.create();
		newTag.connect_mode = addrMode;
		if(addrMode==1 || addrMode==3)
			System.arraycopy(uid, 0, newTag.m_uid, 0, 8);

		// aip_type 1 matches the protocol type that ISO15693_CreateInvenParam uses.
		newTag.aip_type = 1;
		newTag.inheritTagType = inheritTagType;
		newTag.inheritAnt = inheritAnt;
		newTag.inhertCmdSet = inheritCmdSet;

		return pSet.AddAccessTag(newTag);
	}


	/**
	 * Returns the m_ErrorCode of an executed disable-EAS object, or -3 for null or another type.
	 */
	public static int NXPICODESLI_ParseDisableEASResult(
			Object tagAccess
			)
	{
		if(tagAccess==null)
		{
			return -3;
		}
		else if(tagAccess instanceof SpecDisableEAS == false)
		{
			return -3;
		}

		SpecDisableEAS p = (SpecDisableEAS)tagAccess;

		return p.m_ErrorCode;
	}

	/**
	 * Same check and result as the disable-EAS parser, but for an enable-EAS object.
	 */
	public static int NXPICODESLI_ParseEableEASResult(
			Object tagAccess
			)
	{
		if(tagAccess==null)
		{
			return -3;
		}
		else if(tagAccess instanceof SpecEnableEAS == false)
		{
			return -3;
		}

		SpecEnableEAS p = (SpecEnableEAS)tagAccess;

		return p.m_ErrorCode;
	}

	/**
	 * Same check and result for a write-AFI object.
	 */
	public static int ISO15693_ParseWriteAFIResult(
			Object tagAccess
			)
	{
		if(tagAccess==null)
		{
			return -3;
		}
		else if(tagAccess instanceof SpecWriteAFI == false)
		{
			return -3;
		}

		SpecWriteAFI p = (SpecWriteAFI)tagAccess;

		return p.m_ErrorCode;
	}

	/**
	 * Builder for the pad IO request that stores both LED configuration bytes and adds the object
	 * to the set when one is given.
	 */
	public static FM13HF_SpecCustomPadIOOff FM13HF_CreateTAPadIOOnOff(
			SpecTagAccessSet hTagAccessSet,
			byte ledcfg1,
			byte ledcfg2)
	{
		FM13HF_SpecCustomPadIOOff p = FM13HF_SpecCustomPadIOOff.Create();
		if(p!=null)
		{
			p.m_ledCfg1 = ledcfg1;
			p.m_ledCfg2 = ledcfg2;

			if(hTagAccessSet!=null)
			{
				hTagAccessSet.AddTagAccess(p);
			}
		}

		return p;
	}

	/**
	 * Sends the pad IO request built above and returns the access code.
	 */
	public int FM13HF_PadIOOnOff(byte ledcfg1,byte ledcfg2)
	{
		int iret;
		FM13HF_SpecCustomPadIOOff p = FM13HF_CreateTAPadIOOnOff(null,ledcfg1, ledcfg2);
		if(p==null)
		{
			return -6;
		}
		iret = m_reader.PICC_Access(hTag.getTagHandle(), p);

		return iret;
	}

	/**
	 * Builder for the security-parameter read; readSecByte selects, as the inline note says,
	 * whether the first 4 or the first 5 bytes are read.
	 */
	public static CIT83128_TA_SpecGetPara CID83128_CreateTAGetSecPara(SpecTagAccessSet hTagAccessSet,
																	  boolean readSecByte)
	{
		CIT83128_TA_SpecGetPara pCIT83128_TA_SpecGetPara = CIT83128_TA_SpecGetPara.Create();
		if(pCIT83128_TA_SpecGetPara!=null)
		{
			pCIT83128_TA_SpecGetPara.m_reqReadSpecByte = readSecByte;	// 0:读取前 4 字节;1: 读取前 5 字节
			if(hTagAccessSet!=null)
			{
				hTagAccessSet.AddTagAccess(pCIT83128_TA_SpecGetPara);
			}
		}
		return pCIT83128_TA_SpecGetPara;
	}
	/**
	 * secData must be non-null and at least 5 bytes long even when only 4 are requested, because
	 * the parse step always copies 5. A null secData gives -6, the same code as a failed build,
	 * and a short one gives -3.
	 */
	public int CID83128_GetSecPara(boolean readSecByte,byte[] secData)
	{
		CIT83128_TA_SpecGetPara pCIT83128_TA_SpecGetPara = CID83128_CreateTAGetSecPara(null,readSecByte);
		if((pCIT83128_TA_SpecGetPara != null) && (secData != null))
		{
			if(secData.length < 5){
				return -3;
			}
			int iret = m_reader.PICC_Access(hTag.getTagHandle(), pCIT83128_TA_SpecGetPara);
			if(iret != 0){
				return iret;
			}
			iret = CID83128_ParseGetSecParaResult(pCIT83128_TA_SpecGetPara,secData);
			return iret;
		}
		else
		{
			return -6;
		}
	}
	//分析 - 获取加密参数参数
	public int CID83128_ParseGetSecParaResult(
			SpecTagAccess hTagAccess,
			byte[] secData
	)
	{
		// Copies exactly 5 response bytes whatever m_reqReadSpecByte is; CID83128_GetSecPara has
		// already made sure secData holds 5.
		int iret = 0;
		CIT83128_TA_SpecGetPara pCIT83128_TA_SpecGetPara = (CIT83128_TA_SpecGetPara)hTagAccess;
		System.arraycopy(pCIT83128_TA_SpecGetPara.m_respSecData,0,secData,0,5);
		return iret;
	}
	//激活认证
	public static CIT83128_TA_SpecActAu CID83128_CreateTAActAu(
			SpecTagAccessSet hTagAccessSet,
			long rr
	)
	{
		// Builder for activation authentication; rr is stored as m_reqRR.
		CIT83128_TA_SpecActAu pCIT83128_TA_SpecActAu = CIT83128_TA_SpecActAu.Create();
		if(pCIT83128_TA_SpecActAu!=null)
		{
			pCIT83128_TA_SpecActAu.m_reqRR = rr;
		}
		return pCIT83128_TA_SpecActAu;
	}

	/**
	 * Copies the 8-byte token from the response. token must hold at least 8 bytes, which
	 * CID83128_ActAu checks before this is called.
	 */
	public int CID83128_ParseActAu(
			SpecTagAccess hTagAccess,
			byte[] token
	)
	{
		int iret = 0;
		CIT83128_TA_SpecActAu pCIT83128_TA_SpecActAu = (CIT83128_TA_SpecActAu)hTagAccess;
		System.arraycopy(pCIT83128_TA_SpecActAu.m_respToken,0,token,0,8);//返回加密结果Token
		return iret;
	}
	/**
	 * Authentication round trip: build with rr, check token (null gives -6, fewer than 8 bytes
	 * gives -3), send, then copy the token only after a zero access result.
	 */
	public int CID83128_ActAu(
			long rr,
			byte[] token
	)
	{
		//创建对象
		CIT83128_TA_SpecActAu pCIT83128_TA_SpecActAu = CID83128_CreateTAActAu(null,rr);
		if((pCIT83128_TA_SpecActAu != null) && (token != null))
		{
			//判断参数
			if(token.length < 8){
				return -3;
			}
			//发送命令
			int iret = m_reader.PICC_Access(hTag.getTagHandle(), pCIT83128_TA_SpecActAu);
			if(iret != 0){
				return iret;
			}
			iret = CID83128_ParseActAu(pCIT83128_TA_SpecActAu,token);
			return iret;
		}
		return -6;
	}

	/**
	 * Second builder for the security-parameter read; it sets only m_reqReadSpecByte.
	 */
	public static CIT83128_TA_SpecGetPara CID83128_CreateGetSecPara(SpecTagAccessSet hTagAccessSet,
																	  boolean bReadSecByte)
	{
		CIT83128_TA_SpecGetPara pCIT83128_SpecActAu = CIT83128_TA_SpecGetPara.Create();
		if (pCIT83128_SpecActAu != null)
		{
			pCIT83128_SpecActAu.m_reqReadSpecByte = bReadSecByte;
		}
		return pCIT83128_SpecActAu;
	}

	public int CID83128_ParseGetPara(SpecTagAccess hTagAccess, byte[] specdata)
	{
		CIT83128_TA_SpecGetPara pCIT83128_getpara = (CIT83128_TA_SpecGetPara)hTagAccess;

		// When the flag is set 5 bytes are copied, otherwise 4; specdata must be large enough for
		// the chosen count because no length check is made here.
		if (pCIT83128_getpara.m_reqReadSpecByte)
		{
			System.arraycopy(pCIT83128_getpara.m_respSecData, 0, specdata, 0, 5);
		}
		else
		{
			System.arraycopy(pCIT83128_getpara.m_respSecData, 0, specdata, 0, 4);
		}
		return 0;
	}

	/**
	 * Reads the security parameters through CID83128_ParseGetPara, which copies 5 bytes when
	 * bReadSecByte is true and 4 otherwise. A null specdata gives -6; for example, with
	 * bReadSecByte false a 4-byte specdata is enough.
	 */
	public int CID83128_GetSecPara(SpecTagAccessSet hTagAccessSet, boolean bReadSecByte, byte[] specdata)
	{
		CIT83128_TA_SpecGetPara pCIT83128_TA_SpecGetPara = CID83128_CreateGetSecPara(hTagAccessSet, bReadSecByte);

		if ((pCIT83128_TA_SpecGetPara != null) && (specdata != null))
		{
			int iret = m_reader.PICC_Access(hTag.getTagHandle(), pCIT83128_TA_SpecGetPara);

			if (iret != 0)
			{
				return iret;
			}

			iret = CID83128_ParseGetPara(pCIT83128_TA_SpecGetPara, specdata);
			return iret;
		}
		return -6;
	}
	/**
	 * @param m_reader			读写器
	 * @param mode			透传标签模式
	 * @param isTxCRC		传输crc
	 * @param isRxCRC		返回数据包crc
	 * @param reqdata    	要传输的数据包
	 * @param reqlen		要传输包的长度
	 * @param nBytestTagWillRet 要返回数据的长度
	 * @param pRxBuff	    返回数据存放地址
	 * @param nSize      返回数据实际长度
	 * @param time       等待响应时间
	 * @return 读写器返回的结果码
	 */public static int ISO15693_TransparentTransceive(ADReader m_reader,
														 byte mode,
														 byte isTxCRC,
														 byte isRxCRC,
														 byte[] reqdata,
														 long reqlen,
														 long nBytestTagWillRet,
														 byte[] pRxBuff,
														 long[] nSize,
														 long time){
		// Static pass-through that uses only the reader argument, so it needs no ISO15693_Connect
		// and no tag handle from an instance.
		return m_reader.ISO15693TransparentTransceive( mode,  isTxCRC,  isRxCRC,  reqdata,  reqlen, nBytestTagWillRet,  pRxBuff,  nSize,  time);
	}





	/**
	 * Builder for the CIT83512 security-parameter read request; it stores only bReadSecByte.
	 */
	public static CIT83512_TA_SpecGetPara CID83512_CreateGetSecPara(SpecTagAccessSet hTagAccessSet,
																	boolean bReadSecByte)
	{

		CIT83512_TA_SpecGetPara pCIT83128_SpecActAu = CIT83512_TA_SpecGetPara.Create();
		if(pCIT83128_SpecActAu!=null)
		{
			pCIT83128_SpecActAu.m_reqReadSpecByte = bReadSecByte;
		}
		return pCIT83128_SpecActAu;
	}

	/**
	 * Same flow as CID83128_GetSecPara with a set argument. The parse step caps the copy at
	 * specdata's length, so a short array is partly filled rather than rejected.
	 */
	public int CID83512_GetSecPara(SpecTagAccessSet hTagAccessSet,boolean bReadSecByte,
								   byte[] specdata)
	{

		CIT83512_TA_SpecGetPara pCIT83512_TA_SpecGetPara = CID83512_CreateGetSecPara(hTagAccessSet,bReadSecByte);

		if(pCIT83512_TA_SpecGetPara != null && specdata!=null){

			int iret = m_reader.PICC_Access(hTag.getTagHandle(),pCIT83512_TA_SpecGetPara);
			if(iret != 0)
			{
				return iret;
			}

			iret = CID83512_ParseGetSecParaResult(pCIT83512_TA_SpecGetPara, specdata);
			return iret;


		}
		return -6;

	}
	public static CIT83512_TA_SpecActAu CID83512_CreateTAActAu(SpecTagAccessSet hTagAccessSet,
															   long rr){
		CIT83512_TA_SpecActAu pCIT83128_TA_SpecActAu = CIT83512_TA_SpecActAu.Create();

		if(pCIT83128_TA_SpecActAu!=null){
			pCIT83128_TA_SpecActAu.m_reqRR = rr;
		}
		return pCIT83128_TA_SpecActAu;
	}

	/**
	 * Copies up to 8 token bytes, fewer if token is shorter: a 6-byte token receives the first 6.
	 */
	public int CID83512_ParseActAu(SpecTagAccess hTagAccess,byte[]token)
	{
		CIT83512_TA_SpecActAu pCIT83512_TA_SpecActAu = (CIT83512_TA_SpecActAu)hTagAccess;
		System.arraycopy(pCIT83512_TA_SpecActAu.m_respToken,0,token,0,token.length>8 ? 8 : token.length );//返回加密结果Token

		return 0;
	}

	/**
	 * Copies 5 bytes when the request asked for the extra byte and 4 otherwise, each capped at
	 * secData's length. For example, a true flag with a 3-byte secData copies 3 bytes.
	 */
	public int CID83512_ParseGetSecParaResult(SpecTagAccess hTagAccess, byte[] secData)
	{
		CIT83512_TA_SpecGetPara pCIT83512_TA_SpecGetPara = (CIT83512_TA_SpecGetPara)hTagAccess;
		if(pCIT83512_TA_SpecGetPara.m_reqReadSpecByte)
		{
			System.arraycopy(pCIT83512_TA_SpecGetPara.m_respSecData,0,
					secData,0,secData.length>5 ? 5 : secData.length);
		}
		else{
			System.arraycopy(pCIT83512_TA_SpecGetPara.m_respSecData,0,
					secData,0,secData.length>4 ? 4 : secData.length);
		}

		return 0;
	}
	/**
	 * Rejects a token shorter than 8 with -3 before sending, so ParseActAu always copies the full
	 * 8 here; a null token gives -6.
	 */
	public int CID83512_ActAu(long rr, byte[] token){
		CIT83512_TA_SpecActAu pCIT83512_TA_SpecActAu = CID83512_CreateTAActAu(null, rr);
		if(pCIT83512_TA_SpecActAu!=null && token!=null){
			if(token.length<8){
				return -3;
			}
			int iret = m_reader.PICC_Access(hTag.getTagHandle(),pCIT83512_TA_SpecActAu);
			if(iret!=0)
			{
				return iret;
			}
			iret = CID83512_ParseActAu(pCIT83512_TA_SpecActAu,token);

			return iret;
		}
		return -6;

	}

}
