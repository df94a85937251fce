/*
 * Collects TagDataReport objects in a Vector, optionally skipping one equal to a report already
 * stored, and reads them back through a single shared cursor. TRCInit and DeleteAllReports empty
 * the store and reset the cursor to 0. TRCMoveFirst, TRCMoveNext and TRCMoveLast position the
 * cursor, and TRCGetReport returns the report at it, or null when the cursor is out of range.
 */
package com.milerio.spec;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stores tag reports in arrival order. Adding, clearing and TRCGetReport hold m_syncTDReports, while
 * the other cursor methods read the vector without it.
 */
public class TDRManager 
{
	private Vector<TagDataReport> m_TDReports = new Vector<TagDataReport>();
	private ReentrantLock m_syncTDReports = new ReentrantLock();
	
	public boolean AddNewReport( TagDataReport newTDR, Boolean filtDuplicated )
	{
		 boolean addok = false;
		 boolean b_find = false;
		 m_syncTDReports.lock();
		 // Duplicates are found with TagDataReport.IsEqual in a linear scan over every stored
		 // report. When the flag is false, every report is added.
		 if( filtDuplicated == true )
		 {
			 //是否过滤重复标签,过滤掉重复生成的标签
			 for( int j = 0; j < m_TDReports.size(); j++ )
			 {
				 TagDataReport p = m_TDReports.get(j);
				 if( p != null && p.IsEqual(newTDR) )
				 {
					 b_find = true;
					 break;
				 }
			 }
		 }
		 if( b_find == false )
		 {		 
		  	 m_TDReports.add(newTDR);
		  	 addok = true;
		 }
		 m_syncTDReports.unlock();
		 // False only when the new report was filtered out as a duplicate.
		 return addok;
	}
	
	//删除所有已存的报告
	public void DeleteAllReports()
	{
		m_tagReportCursor = 0;		
		
		m_syncTDReports.lock();		
		if( !m_TDReports.isEmpty() )
		{
			m_TDReports.clear();
		}		
		m_syncTDReports.unlock();
	}

	public void TRCInit()
	{
		m_syncTDReports.lock();
		m_tagReportCursor = 0;		
		if( !m_TDReports.isEmpty() )
		{
			m_TDReports.clear();
		}	
		m_syncTDReports.unlock();
	}
	public boolean TRCMoveFirst()
	{
		if( m_TDReports.size() > 0 )
		{
			m_tagReportCursor = 0;
			return true;
		}
		m_tagReportCursor = 0;
		return false;
	}
	public boolean TRCMoveNext()
	{
		// The cursor can advance to size, one past the last report, where TRCGetReport returns
		// null.
		if( m_tagReportCursor < m_TDReports.size() )
		{
			m_tagReportCursor ++;
			return true;
		}
		return false;
	}
	public boolean TRCMoveLast()
	{
		if( m_TDReports.size() > 0 )
		{
			m_tagReportCursor =  m_TDReports.size() -1;
			return true;
		}
		// With no reports, the cursor is parked at 0 and false is returned.
		m_tagReportCursor = 0;
		return false;
	}
	public TagDataReport TRCGetReport()
	{
		m_syncTDReports.lock();
		try
		{
		if( m_tagReportCursor >= 0 && m_tagReportCursor < m_TDReports.size() )
		{
			return m_TDReports.get((int)m_tagReportCursor);
		}
		else
		{
			return null;
		}
		}
		finally
		{
			m_syncTDReports.unlock();
		}
	}
	public int GetTagReportCount()
	{
		return  m_TDReports.size();
	}
	
	long m_tagReportCursor = 0;

}
