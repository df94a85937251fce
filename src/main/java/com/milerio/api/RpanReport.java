/*
 * Report wrapping one raw byte array, which is null until assigned. create returns a new instance.
 */
package com.milerio.api;

import com.milerio.utility.TagDataReport;

public class RpanReport extends TagDataReport{
	
	public byte [] reportData = null;
	

	//创建实例
	public static RpanReport create ()
	{
		return new RpanReport();
	}


}
