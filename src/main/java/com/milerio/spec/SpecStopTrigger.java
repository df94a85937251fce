/*
 * Stop-trigger settings, disabled by default, with type, timeout and trigger value all zero.
 */
package com.milerio.spec;

public class SpecStopTrigger extends Spec{

	public boolean  m_enable = false;
	public byte     m_triggerType = 0;
	public long   m_timeout = 0;
	public long   m_triggerValue = 0;
	
}
