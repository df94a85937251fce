/*
 * Builds ISO 18000-6C inventory parameters and tag access commands (read, write, lock, kill), and
 * unpacks tag reports. Most methods are static and take untyped handles that they cast to the spec
 * classes. A created protocol parameter is added to an inventory set, the Set methods switch on
 * its optional parts, and the CreateTA methods queue access specs on it. Parsers fill
 * caller-supplied one-element arrays and return -3 for a null handle and -4 for an AIP type other
 * than 4. The instance methods share one reader and tag handle: Connect must succeed before Read,
 * Write, Lock or Kill, which otherwise return -1.
 */
package com.milerio.api;

import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecKill;
import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecLock;
import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecRead;
import com.milerio.iso18000p6c.tagaccess.ISO180006C_TA_SpecWrite;
import com.milerio.reader.ADReader;
import com.milerio.spec.ISO18000p6CTagDataReport;
import com.milerio.spec.SpecAIPInvenParamISO180006C;
import com.milerio.spec.SpecConnPrmsISO180006C;
import com.milerio.spec.SpecInvenParamSet;
import com.milerio.spec.SpecTagAccess;
import com.milerio.transport.BufferPack;
import com.milerio.utility.TagOperateHandle;

public class ISO18000p6CInterface {

	// 全局句柄
	private TagOperateHandle hTag = new TagOperateHandle();
	/**
	 * Reader kept by the last successful ISO18000p6C_Connect; it stays null after a failed
	 * connect, so every access method returns -1 until a connect succeeds.
	 */
	private ADReader m_reader=null;
	/*---------------盘点参数-------------*/
	 public  static Object ISO18000p6C_CreateInvenParam( Object hInvenParamSpecList, byte AntennaID, byte Sel, byte Session, byte Target, byte Q)	
	 {
		 // A null set handle returns null, but an object of another type throws ClassCastException
		 // from this cast.
		 SpecInvenParamSet pInvenParam =(SpecInvenParamSet) hInvenParamSpecList;
		if(pInvenParam == null)
			return null;			
		SpecAIPInvenParamISO180006C iso180006cparam = SpecAIPInvenParamISO180006C.create();
		if(iso180006cparam == null)
			return null;
	
		// Select, inventory-read and metadata all start disabled, and only the matching Set
		// methods below enable them.
		iso180006cparam.m_enSelectParam = false;
		iso180006cparam.m_enInventoryRead = false;
		iso180006cparam.m_enMetaData = false;
		iso180006cparam.m_protoParam.m_selType = Sel;
		iso180006cparam.m_protoParam.m_session = Session;
		iso180006cparam.m_protoParam.m_Target = Target;
		iso180006cparam.m_protoParam.m_Q = Q;

		// The same object is stored in the set and returned, so later Set calls through the
		// returned handle change the stored parameter.
		pInvenParam.AddAirProtocol(iso180006cparam);	 

		return iso180006cparam;
	 }
	 
	 
	 //设置Invent Select	参数
	 public  static int ISO18000p6C_SetInvenSelectParam(  Object hIso18000p6CInvenParam, byte target, byte action, byte memBank,
	                                                        long dwPointer, byte[] maskBits, int maskBitLen, byte truncate)	 	 	
	 {
		SpecAIPInvenParamISO180006C iso18000p6cPrm = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
		if(iso18000p6cPrm == null)
			return -3;

		// The select block is used only once this flag is on. Calling again overwrites the earlier
		// select settings.
		iso18000p6cPrm.m_enSelectParam = true;
		iso18000p6cPrm.m_selectParam.m_target		= target;
		iso18000p6cPrm.m_selectParam.m_action 		= action;
		iso18000p6cPrm.m_selectParam.m_memBank 	= memBank;
		iso18000p6cPrm.m_selectParam.m_pointer 	= dwPointer;
		// The bit length is rounded up to whole bytes. For example, maskBitLen 12 gives (12+7)/8 =
		// 2 bytes and 0 gives none, so maskBits must hold at least that many bytes.
		iso18000p6cPrm.m_selectParam.m_maskBits.WriteData(maskBits, 0, (maskBitLen+7)/8);
		iso18000p6cPrm.m_selectParam.m_maskBitsLen	=	maskBitLen;
		iso18000p6cPrm.m_selectParam.m_truncate 	= truncate;

		return 0;
	 }
	 
	 
	 
	 //Set Invent Meta Data Flags	
	 public  static int ISO18000p6C_SetInvenMetaDataFlags( Object hIso18000p6CInvenParam, long flags)
	 {
		SpecAIPInvenParamISO180006C iso18000p6cPrm =(SpecAIPInvenParamISO180006C) hIso18000p6CInvenParam;
		if(iso18000p6cPrm == null)
			return -3;

		iso18000p6cPrm.m_enMetaData = true;
		iso18000p6cPrm.m_metaDataOption = flags;

		return 0;
	 }

	 //Set Invent Access Password
	 public  static int ISO18000p6C_SetInvenAccessPassword( Object hIso18000p6CInvenParam, long pwd)
	 {
		SpecAIPInvenParamISO180006C iso18000p6cPrm = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
		if( iso18000p6cPrm == null )
			return -3;

		// Unlike the other setters, this only stores the password and switches on no enable flag.
		iso18000p6cPrm.m_accessPwd = pwd;
		return 0;
	 }
	 
	 
	 //Set Invent Read Param
	 public  static int ISO18000p6C_SetInvenReadParam(  Object hIso18000p6CInvenParam, byte MemBank, long WordPtr, byte WordCount)
	 {
		SpecAIPInvenParamISO180006C iso18000p6cPrm = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
		if( iso18000p6cPrm == null )
			return -3;
		iso18000p6cPrm.m_enInventoryRead = true;
		iso18000p6cPrm.m_readParam.m_MemBank = MemBank;
		iso18000p6cPrm.m_readParam.m_WordPtr = WordPtr;
		iso18000p6cPrm.m_readParam.m_WordCount = WordCount;

		return 0;
	 }	 
	 
	 //解析得到的数据
	 public  static int ISO18000p6C_ParseTagReport(  Object hTagReport, long[] aip_id, long[] tag_id, long[] ant_id, long[] metaFlags , byte[] tagdata, long[] tdLen)
	 {
		// Packs the enabled report fields into one byte stream and copies as much of it as
		// tdLen[0] allows into tagdata.
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;	
		
		// Each of these output arrays is optional and is skipped when null.
		if(aip_id != null)
			 aip_id[0] = ptdr.m_AIPType;
		if(tag_id != null)
			 tag_id[0] = ptdr.m_PICCType;
		if(ant_id != null)
			 ant_id[0] = ptdr.m_AntID;
		BufferPack datas = new BufferPack(1024);
		// A report with no flags is treated as EPC-only. The bit is written back into the report
		// itself, so a second parse sees 0x01.
		if(ptdr.m_metaFlags == 0)
			ptdr.m_metaFlags |= 0x01; // EPC
		// Fields follow flag bit order: EPC bit length (as a char) then EPC, timestamp, frequency,
		// RSSI, read count as one byte, and tag data. For example, flags 0x09 packs the EPC
		// length, the EPC and then the RSSI.
		if( (ptdr.m_metaFlags & 0x01) > 0 )
		{   
			datas.WriteData((char)(ptdr.m_bitsLen));
			datas.WriteData(ptdr.m_epc);
		}
		if( (ptdr.m_metaFlags & 0x02) >0 )
			datas.WriteData((int)(ptdr.m_timeStamp));
		if( (ptdr.m_metaFlags & 0x04) > 0 )
			datas.WriteData((int)(ptdr.m_freq));
		if( (ptdr.m_metaFlags & 0x08) > 0 )
			datas.WriteData(ptdr.m_RSSI);
		if( (ptdr.m_metaFlags & 0x10) > 0 )
			datas.WriteData((byte)(ptdr.m_readCnt));
		if( (ptdr.m_metaFlags & 0x20) > 0 )
			datas.WriteData(ptdr.m_tagData);

		// tdLen is required: it gives the capacity on entry and the copied count on exit. For
		// example, 20 packed bytes with tdLen[0] = 16 copies 16 bytes and leaves 16.
		int ncopy = datas.readable_length();
		if( ncopy > tdLen[0] )
			ncopy = (int)tdLen[0];

		// With tagdata null, tdLen still receives the clamped count, which lets a caller size the
		// buffer.
		if(tagdata != null)
			datas.ReadData(tagdata, ncopy);
		tdLen[0] = ncopy;

		if(metaFlags != null)
			metaFlags[0] = ptdr.m_metaFlags;

		return 0;
	 }
 
 
	 //Create TAG Access	Write Command
	 public  static Object ISO18000p6C_CreateTAWrite(  Object hIso18000p6CInvenParam, byte memBank, long wordPtr, long wordCnt, byte[] pdatas, long nSize)
	 {
		// Builds a write spec holding exactly wordCnt*2 bytes and queues it on the parameter
		// handle when one is given.
		ISO180006C_TA_SpecWrite p = ISO180006C_TA_SpecWrite.Create();
		if(p != null)
		{
			p.m_MemBank		=	memBank;
			p.m_WordPtr		=	wordPtr;
			p.m_WordCount	=	wordCnt;
			// Extra data is clipped. For example, wordCnt 2 with nSize 6 writes only 4 bytes.
			if(nSize>wordCnt * 2)nSize = wordCnt*2;
			p.m_WordData.WriteData(pdatas, 0, (int)nSize);
			// Short data is padded. For example, wordCnt 4 with nSize 3 adds 5 more bytes through
			// WriteData(null, ...).
			if(nSize < wordCnt * 2)
			{
				// pad the remaining words
				p.m_WordData.WriteData(null, 0, (int)(wordCnt*2 - nSize));
			}
			// Add tag access
			SpecAIPInvenParamISO180006C pAIP = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
			// A null handle leaves the spec standalone, which is how the instance methods below
			// use it.
			if(pAIP != null)
				pAIP.m_accessSet.AddTagAccess(p);
		}
		return p;
	 }


	/**
	 * Copies the raw EPC bytes with no length prefix, plus frequency and RSSI, into separate
	 * outputs. Here epc, dLen and metaFlags must be non-null, and frc or rssi are needed when
	 * their bits are set.
	 */
	public static int ISO18000p6C_ParseTagReport( Object hTagReport, long[] aip_id, long[] tag_id, long[] ant_id, long[] metaFlags , byte[] epc, long[] dLen, long[] frc, long[] rssi)
	{
	
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;	

		if(aip_id != null)
			 aip_id[0] = ptdr.m_AIPType;
		if(tag_id != null)
			 tag_id[0] = ptdr.m_PICCType;
		if(ant_id != null)
			 ant_id[0] = ptdr.m_AntID;

		// Clamped to the capacity in dLen[0], which then receives the copied count. epc must hold
		// that many bytes.
		int ncopy = ptdr.m_epc.readable_length();
		if( ncopy > dLen[0] )
			ncopy = (int)dLen[0];

		dLen[0] = ncopy;
		System.arraycopy(ptdr.m_epc.GetReadtableBuffer(), 0, epc, 0, ncopy);

		// This sets the EPC bit in the report and ORs all of the report's flags into metaFlags[0],
		// keeping any bits the caller already set there.
		metaFlags[0] |= ptdr.m_metaFlags |= 0x01; // EPC
		// frc[0] and rssi[0] are written only when their flag bits are set, and are otherwise left
		// untouched.
		if( (ptdr.m_metaFlags & 0x04) > 0 ) { frc[0] = ptdr.m_freq; metaFlags[0] |= ptdr.m_metaFlags |= 0x04; }
		if( (ptdr.m_metaFlags & 0x08) > 0 ) { rssi[0] = ptdr.m_RSSI; metaFlags[0] |= ptdr.m_metaFlags |= 0x08; }
		return 0;
	}


	public  static int ISO18000p6C_CheckTAWriteResult(  Object hTagReport)
	{
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;	
		// Write results are looked up by operation code 21. A report with no such entry gives -24,
		// otherwise the entry's own error code is returned.
		SpecTagAccess p = ptdr.m_accessSet.GetTagAccessByOprCode(21L);
		if(p==null) return -24;
		return p.m_ErrorCode;
	}


	 //Create TAG Access	 Lock Command
	 public  static Object ISO18000p6C_CreateTALock(  Object hIso18000p6CInvenParam, char mask, char action)
	 {
		ISO180006C_TA_SpecLock p = ISO180006C_TA_SpecLock.Create();
		if(p != null)
		{
			// Mask and action are passed through as given, with no checks.
			p.m_mask = mask;
			p.m_action = action;

			// Add tag access
			SpecAIPInvenParamISO180006C pAIP = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
			if(pAIP != null)
				pAIP.m_accessSet.AddTagAccess(p);
		}
		return p;
	 }

	 //Check TAG Access	 Lock Result
	 public  static int ISO18000p6C_CheckTALockResult(  Object hTagReport)
	 {
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;

		// Lock results use operation code 23.
		SpecTagAccess p = ptdr.m_accessSet.GetTagAccessByOprCode(23L);
		if(p==null) return -24;
		return p.m_ErrorCode;
	 }

	 //Create TAG Access	Kill Command
	 public  static Object ISO18000p6C_CreateTAKill(  Object hIso18000p6CInvenParam, long password, byte rfu)
	 {
		ISO180006C_TA_SpecKill p = ISO180006C_TA_SpecKill.Create();
		if(p != null)
		{
			// Kill password and rfu are stored as given.
			p.password = password;
			p.rfu = rfu;
			// Add tag access
			SpecAIPInvenParamISO180006C pAIP = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
			if(pAIP != null)
				pAIP.m_accessSet.AddTagAccess(p);
		}
		return p;
	 }

	 //Check TAG Access	Kill Result
	 public  static int ISO18000p6C_CheckTAKillResult(Object hTagReport)
	 {
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;

		// Kill results use operation code 22.
		SpecTagAccess p = ptdr.m_accessSet.GetTagAccessByOprCode(22L);
		if(p==null) return -24;
		return p.m_ErrorCode;
	 }

	 public  static SpecConnPrmsISO180006C ISO18000p6C_CreateConnectParam(long tag_id, byte[] m_epc, int nSize , long accessPwb)
	{
		SpecConnPrmsISO180006C pConnParam = SpecConnPrmsISO180006C.Create();
		if(pConnParam == null)
			return null;
		// The first nSize bytes are copied into the parameter's own EPC array, so both arrays must
		// be at least nSize long or arraycopy throws.
		System.arraycopy(m_epc, 0, pConnParam.m_epc, 0, nSize);
		pConnParam.m_epc_len = nSize;
		pConnParam.m_accessPwb = accessPwb;
		pConnParam.m_TagId = tag_id;
		return pConnParam;
	}

	 /**
	  * Returns -6 if the connect parameter cannot be built. On success PICC_Connect fills hTag,
	  * which the access methods then use. On failure m_reader is cleared again.
	  */
	 public int  ISO18000p6C_Connect(ADReaderInterface hr,long tag_id, byte[] epc, int epcLen , long accessPwb)
	{
		SpecConnPrmsISO180006C conn_params = null;
		conn_params = ISO18000p6C_CreateConnectParam(tag_id, epc, epcLen, accessPwb);
		if(conn_params == null)
			return -6;
		m_reader = hr.GetReader();
		int iret = m_reader.PICC_Connect(conn_params, hTag);
		if(iret!=0)m_reader = null;
		return iret;
	}	  
	 
	 /**
	  * EPC-only variant: it returns identifiers and raw EPC bytes, with the same clamping through
	  * dLen as above.
	  */
	 public static int ISO18000p6C_ParseTagReportV2( Object hTagReport, long[] aip_id, long[] tag_id, long[] ant_id, byte[] epc, long[] dLen)
	 {
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;

		if(aip_id != null)
			 aip_id[0] = ptdr.m_AIPType;
		if(tag_id != null)
			 tag_id[0] = ptdr.m_PICCType;
		if(ant_id != null)
			 ant_id[0] = ptdr.m_AntID;

		int ncopy = ptdr.m_epc.readable_length();
		if( ncopy > dLen[0] )
			ncopy = (int)dLen[0];
		dLen[0] = ncopy;
		System.arraycopy(ptdr.m_epc.GetReadtableBuffer(), 0, epc, 0, ncopy);
		return 0;
	}

	 /**
	  * Same as the overload above, but it also copies the RSSI, so rssi must be non-null.
	  */
	 public static int ISO18000p6C_ParseTagReportV2( Object hTagReport, long[] aip_id, long[] tag_id, long[] ant_id, long[] rssi , byte[] epc, long[] dLen)
	 {
		ISO18000p6CTagDataReport ptdr = (ISO18000p6CTagDataReport)hTagReport;
		if(ptdr == null)
			return -3;

		if(ptdr.m_AIPType != 4L )
			return -4;

		if(aip_id != null)
			 aip_id[0] = ptdr.m_AIPType;
		if(tag_id != null)
			 tag_id[0] = ptdr.m_PICCType;
		if(ant_id != null)
			 ant_id[0] = ptdr.m_AntID;

		int ncopy = ptdr.m_epc.readable_length();
		if( ncopy > dLen[0] )
			ncopy = (int)dLen[0];
		dLen[0] = ncopy;
		rssi[0] = ptdr.m_RSSI;
		System.arraycopy(ptdr.m_epc.GetReadtableBuffer(), 0, epc, 0, ncopy);
		return 0;
	}

	 //Create TAG Access ReadCommand	 
	 public  static ISO180006C_TA_SpecRead ISO18000p6C_CreateTARead(  Object hIso18000p6CInvenParam, byte memBank, long wordPtr, long wordCnt)
	 {
		ISO180006C_TA_SpecRead p = ISO180006C_TA_SpecRead.Create();
		if(p != null)
		{
			p.m_MemBank		=	memBank;
			p.m_WordPtr		=	wordPtr;
			p.m_WordCount	=	wordCnt;

			// Add tag access
			SpecAIPInvenParamISO180006C pAIP = (SpecAIPInvenParamISO180006C)hIso18000p6CInvenParam;
			if(pAIP != null)
				pAIP.m_accessSet.AddTagAccess(p);
		}
		return p;
	 }

	 //Parse Result
	 public  static int ISO18000p6C_ParseTAReadResult(  Object hTagAccess, byte[] data, long[] nSize)
	 {
		// Reads the result from the access spec itself after PICC_Access, not from an inventory
		// report.
		ISO180006C_TA_SpecRead p =(ISO180006C_TA_SpecRead) hTagAccess;
		if(p == null)
			return -3;

		// A nonzero spec error is returned unchanged and data is left untouched.
		if(p.m_ErrorCode != 0)
		{
			return p.m_ErrorCode;
		}
		else
		{
			// nSize[0] gives the capacity on entry and receives the byte count ReadData returns.
			// If either array is null, nothing is copied but 0 is still returned.
			if(data!=null && nSize!=null) {
				nSize[0] = p.m_WordData.ReadData(data, (int)nSize[0]);
			}
		}

		return 0;
	 }
	 
	 
	public int ISO18000p6C_Read(byte memBank, long wordStart, long wordCnt,byte[] wordData, long[] nSize)
	{
		// The spec is standalone (null handle) and is sent only to the connected tag.
		ISO180006C_TA_SpecRead tagAccess = ISO18000p6C_CreateTARead(null, memBank, wordStart, wordCnt);
		if(tagAccess == null)
			return -6;

		if(m_reader==null) return -1;
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), tagAccess);
		// A transport error is returned before parsing, so wordData and nSize stay unchanged.
		if(iret!=0) return iret;
		iret = ISO18000p6C_ParseTAReadResult(tagAccess, wordData, nSize);
		return iret;
	}	  
	 
	public int ISO18000p6C_Write(byte memBank, long wordStart, long wordCnt,byte[] wordData, long nSize)
	{
		Object tagAccess = null;
		tagAccess =  ISO18000p6C_CreateTAWrite(null, memBank, wordStart, wordCnt, wordData, nSize);
		if(tagAccess == null)
			return -6;

		if(m_reader==null) return -1;
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), (SpecTagAccess)tagAccess);
		// Only the PICC_Access status is returned. The spec's own error code is not read here.
		return iret;
	}


	public int  ISO18000p6C_Lock(char mask, char action)
	{
		Object tagAccess = ISO18000p6C_CreateTALock(null, mask, action);
		if(tagAccess == null)
			return -6;
		if(m_reader==null) return -1;
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), (SpecTagAccess)tagAccess);
		return iret;
	}

	public int  ISO18000p6C_Kill(long killPwb, byte rfu)
	{
		Object tagAccess = ISO18000p6C_CreateTAKill(null, killPwb, rfu);
		if(tagAccess == null)
			return -6;
		if(m_reader==null) return -1;
		int iret = m_reader.PICC_Access(hTag.getTagHandle(), (SpecTagAccess)tagAccess);
		return iret;
	}
	
	public int  ISO18000p6C_Disconnect()
	{
		// Returns 0 with no reader call when nothing is connected.
		if(m_reader==null) return 0;
		int iret = m_reader.PICC_DisConnect(hTag.getTagHandle());
		// The tag handle is cleared only when disconnect succeeds. m_reader is kept either way.
		if(iret==0) hTag.setTagHandle(null);
		return iret;
	}

}
