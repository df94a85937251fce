package com.milerio.spec;

/**
 * Identify implementations receive this type and use protocol subclasses for the actual data.
 */
public class L0_IdentifyData
{
	/*base class for identify data*/
}
