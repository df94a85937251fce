/*
 * Extends the generic tag report with an EPC string, a case number and paired maximum and minimum
 * values, each kept as a plain field behind a getter and setter, with no checks or derived state.
 */
package com.milerio.utility;

public class BookCaseTagDataReport extends TagDataReport {
	private String epc;
	private int caseNo ;
	/**
	 * Int fields start at zero, so a new report's caseNo equals UNKNOWN_CASENO until setCaseNo
	 * stores another value.
	 */
	public final static int UNKNOWN_CASENO = 0;
	/**
	 * The max and min pairs are only stored; nothing here compares them, so keeping each max at or
	 * above its min is up to the caller.
	 */
	private long	maxRSSIFrc;
	private long	minRSSIFrc;
	private int		maxRSSI;
	private int		minRSSI;
	private long	maxRSSIAnt;
	private long	minRSSIAnt;

	
	public String getEpc() {
		return epc;
	}

	public void setEpc(String epc) {
		this.epc = epc;
	}

	public int getCaseNo() {
		return caseNo;
	}
	public void setCaseNo(int caseNo) {
		this.caseNo = caseNo;
	}
	public long getMaxRSSIFrc() {
		return maxRSSIFrc;
	}
	public void setMaxRSSIFrc(long maxRSSIFrc) {
		this.maxRSSIFrc = maxRSSIFrc;
	}
	public long getMinRSSIFrc() {
		return minRSSIFrc;
	}
	public void setMinRSSIFrc(long minRSSIFrc) {
		this.minRSSIFrc = minRSSIFrc;
	}
	public int getMaxRSSI() {
		return maxRSSI;
	}
	public void setMaxRSSI(int maxRSSI) {
		this.maxRSSI = maxRSSI;
	}
	public int getMinRSSI() {
		return minRSSI;
	}
	public void setMinRSSI(int minRSSI) {
		this.minRSSI = minRSSI;
	}
	public long getMaxRSSIAnt() {
		return maxRSSIAnt;
	}
	public void setMaxRSSIAnt(long maxRSSIAnt) {
		this.maxRSSIAnt = maxRSSIAnt;
	}
	public long getMinRSSIAnt() {
		return minRSSIAnt;
	}
	public void setMinRSSIAnt(long minRSSIAnt) {
		this.minRSSIAnt = minRSSIAnt;
	}
	
	
}
