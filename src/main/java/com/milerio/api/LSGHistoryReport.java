/*
 * Report holding inflow and outflow counters plus a four-byte time buffer with timeLength 3.
 */
package com.milerio.api;

import com.milerio.utility.TagDataReport;

/**
 * Tag history report class
 *
 */
public class LSGHistoryReport extends TagDataReport
{
	public long m_inFlowCounter = 0;
	public long m_outFlowCounter =0;
	public byte[] m_time = new byte[4];
	public byte timeLength = 3;
}
