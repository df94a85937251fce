/*
 * Report holding one direction byte, a flow value, and a seven-byte time buffer with timeLength 6.
 */
package com.milerio.api;

import com.milerio.utility.TagDataReport;

/**
 * Tag today report class
 *
 */
public class LSGTodayReport extends TagDataReport
{
	public byte m_direction = 0;//为0时为进,1时为出
	public long m_flowValue = 0;
	public byte[] m_time = new byte[7];
	public byte timeLength = 6;
}
