package com.milerio.l0;

import com.milerio.reader.ADReader;
import com.milerio.spec.SpecConnectParams;
import com.milerio.spec.SpecTagAccess;
import com.milerio.spec.tagaccess.NTAG21x_SpecReadMultiplePages;
import com.milerio.spec.tagaccess.NTAG21x_SpecWriteMultiplePages;
import com.milerio.transport.NdkSupport;
import com.milerio.utility.TagOperateHandle;

public class L0_PICC_NTAG21x extends L0_PICC {
	
	public long GetId()
	{
		return 5L;
	}
	
	// return the name of a PICC
	public String GetName()
	{
		return "NTAG21x";
	}
	
	// return the description of a PICC
	public String GetDesc()
	{
		return "NTAG21x";
	}
	
	// tag identify, return true if tag identify success, otherwise for identify fail.
	public boolean Identify(L0_IdentifyData pIdfData)
	{
		return false;
	}
	
	/**
	 * Copies bytesToWrite bytes of databuf into a write-multiple-pages request, runs it through
	 * the reader and returns the reader's status.
	 */
	public int WriteBlock(L0_PICC_HANDLE ht, long pageStart, long pageNum, byte[] databuf, long bytesToWrite)
	{
		int iret = 0;
		NTAG21x_SpecWriteMultiplePages pTagAccess = NTAG21x_SpecWriteMultiplePages.Create();
		pTagAccess.m_reqPageStart = pageStart;
		pTagAccess.m_reqPageNum = pageNum;
		pTagAccess.m_reqPageDataToWrite.WriteData(databuf, 0, (int)bytesToWrite);

		// m_reader must already hold an ADReader; another object throws ClassCastException here,
		// and null fails at the PICC_Access call.
		ADReader  pr = (ADReader)m_reader;
		L0_PICC_HANDLE hPiccHandle = ht;
		iret = pr.PICC_Access(hPiccHandle, pTagAccess);
		return iret;
	}
	
	public int ReadMultiplePages(L0_PICC_HANDLE ht, long pageStart, long pageNum, byte[] databuf, Long nSize)
	{
		// The copy below asks for 4 * pageNum bytes, e.g. 16 for 4 pages, so databuf should be at
		// least that long.
		NTAG21x_SpecReadMultiplePages TagAccess = NTAG21x_SpecReadMultiplePages.Create();
		if (TagAccess != null)
		{
			TagAccess.m_reqPageStart = pageStart;
			TagAccess.m_reqPageNum = pageNum;
		}
		
		ADReader  pr = (ADReader)m_reader;
		L0_PICC_HANDLE hPiccHandle = ht;
		int iret = pr.PICC_Access(hPiccHandle, TagAccess);
		// On a nonzero status databuf is left untouched.
		if (0 != iret)
		{
			return iret;
		}

		// the size of have read data
		NdkSupport.SetLongValue(nSize, TagAccess.m_respPageData.ReadData(databuf, 4 * (int)pageNum));
		
		return iret;
	}
	// picc connect, return 0 for success, other for fail
	public int Connect(SpecConnectParams Params, TagOperateHandle hOut)
	{
		// Connect, Disconnect and Access do nothing and always return 0.
		return 0;
	}
	
	// picc disconnect, return 0 for success, other for fail
	public int Disconnect(L0_PICC_HANDLE h)
	{
			return 0;
	}
	
	// picc access, return 0 for success, other for fail
	public int Access(L0_PICC_HANDLE h, SpecTagAccess tagAccess)
	{
		return 0;
	}
}
