/*
 * Keeps a list of tag reports guarded by a reentrant lock. Reports are added singly with optional
 * duplicate filtering or copied in bulk from another manager. They are read back as an array
 * snapshot, searched by identifier, or walked one at a time with a cursor that starts at zero and
 * is reset whenever the list is cleared.
 */
package com.milerio.utility;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class TDRManager {
	private Vector<TagDataReport>	m_TDReports = new Vector<TagDataReport>();
	private ReentrantLock			m_syncTDReports	= new ReentrantLock();
	long m_tagReportCursor = 0;
	
	/**
	 * Holds this manager's lock while copying src's reports in order without duplicate filtering;
	 * AddNewReport locks again, which a ReentrantLock allows from the same thread.
	 */
	public void AddReports(TDRManager src) {
		m_syncTDReports.lock();

		for (int i = 0; i < src.GetTagReportCount(); i++) {
			AddNewReport(src.m_TDReports.get(i), false);
		}

		m_syncTDReports.unlock();
	}

	/**
	 * Returns true when newTDR was appended; with filtDuplicated true, any stored report whose
	 * IsEqual matches newTDR blocks the add and false is returned, and null entries are skipped
	 * during the scan.
	 */
	public boolean AddNewReport(TagDataReport newTDR, Boolean filtDuplicated) {
		boolean addok = false;

		boolean b_find = false;

		m_syncTDReports.lock();

		if (filtDuplicated) {
			for (int j = 0; j < m_TDReports.size(); j++) {
				TagDataReport p = m_TDReports.get(j);

				if (p != null && p.IsEqual(newTDR)) {
					b_find = true;
					break;
				}
			}
		}

		if (!b_find) {
			m_TDReports.add(newTDR);
			addok = true;
		}

		m_syncTDReports.unlock();

		return addok;
	}
	
	/**
	 * Resets the cursor and empties the list; TRCInit does the same but resets the cursor while
	 * holding the lock.
	 */
	public void DeleteAllReports(){
		m_tagReportCursor = 0;
        m_syncTDReports.lock();
        if(!m_TDReports.isEmpty()){
           m_TDReports.clear();
        }
        m_syncTDReports.unlock();
	}
	public void TRCInit() {
		m_syncTDReports.lock();
		m_tagReportCursor = 0;
		if(!m_TDReports.isEmpty())
		{
			m_TDReports.clear();
		}
		m_syncTDReports.unlock();
	}
	
	public boolean TRCMoveFirst() {
		if(m_TDReports.size() > 0)
		{
			m_tagReportCursor = 0;
		    return true;
		}
		else{
			m_tagReportCursor = 0;
			return false;
		}
		
	}
	
	/**
	 * The cursor can step one past the last report: with three reports it can reach 3, where
	 * TRCGetReport returns null, and only a further call returns false.
	 */
	public boolean TRCMoveNext() {
		if(m_tagReportCursor < m_TDReports.size())
		{
			m_tagReportCursor++;
			return true;
		}
		else{
			return false;
		}
	}
	public boolean TRCMoveLast() {
		if(m_TDReports.size() > 0)
		{
			m_tagReportCursor = (m_TDReports.size() - 1);
			return true;
		}
		else{
			m_tagReportCursor = 0;
			return false;
		}
	}
	
    /**
     * Returns the report at the cursor, or null when the cursor lies outside the list; the finally
     * block releases the lock on both paths.
     */
    public TagDataReport TRCGetReport(){
    	m_syncTDReports.lock();
    	try{
    	if(m_tagReportCursor >= 0 && m_tagReportCursor < m_TDReports.size()){
    		return m_TDReports.get((int)m_tagReportCursor);
    	}else{
    		return null;
    	}
    	}finally{
    		m_syncTDReports.unlock();
    	}
    }
    
	/**
	 * Returns a new array holding the same report objects, or null rather than an empty array when
	 * the list has none.
	 */
	public TagDataReport[] GetAllReports() {
		TagDataReport[] reports = null;

		m_syncTDReports.lock();

		if (m_TDReports.size() > 0) {
			reports = new TagDataReport[m_TDReports.size()];

			for (int i = 0; i < m_TDReports.size(); i++) {
				reports[i] = m_TDReports.get(i);
			}
		}

		m_syncTDReports.unlock();

		return reports;
	}

	public int GetTagReportCount() {
		return m_TDReports.size();
	}

	/**
	 * Compares id only with each non-null report's m_Identifier, ignoring the type and antenna
	 * fields that IsEqual also checks.
	 */
	public boolean TagExist(String id) {
		boolean b_find = false;

		m_syncTDReports.lock();

		for (int j = 0; j < m_TDReports.size(); j++) {
			TagDataReport p = m_TDReports.get(j);

			if (p != null && p.m_Identifier.equals(id)) {
				b_find = true;
				break;
			}
		}
		m_syncTDReports.unlock();

		return b_find;
	}
}
