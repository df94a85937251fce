/*
 * Numbers command result codes, giving every name it shares with LibError the same value there,
 * e.g. ERR_TIMEOUT 5 and ERR_ANTENNAPARAMETER 36; 38 and 39 are named only here.
 */
package com.milerio.def;

/**
 * 命令返回错值定义
 */
public class ApiErrDefinition {
	
	public static final int NO_ERROR                   	= 0;
	public static final int ERR_UNKNOWN                	= 1;
	public static final int ERR_IO                     	= 2;
	public static final int ERR_ARG                    	= 3;
	/**
	 * Value 4 is ERR_NOSYS in LibError, so the same number carries a different name there.
	 */
	public static final int ERR_PARA                   	= 4;
	public static final int ERR_TIMEOUT                	= 5;
	public static final int ERR_MEM                    	= 6;
	
	public static final int ERR_MSGSIZE                	= 12;
	public static final int ERR_DEVICE                 	= 17;
	public static final int ERR_STOPTRRIGOCUR			= 21;
	
	public static final int ERR_NOEXIST                	= 24;
	public static final int ERR_ANTENNAPARAMETER       	= 36;
	public static final int ERR_TRANSPORTRECERVE       	= 38;
	public static final int ERR_NOTONSHEFT             	= 39;
	
	

	/*
	* reserved defines for android:
	*/
	public static final int AI_TYPE_NEW                 = 1;
	/**
	 * AI_TYPE values 1 to 3 equal error numbers 1 to 3, so value alone cannot tell them apart.
	 */
	public static final int AI_TYPE_CONTINUE            = 2;
	public static final int AI_TYPE_NEW_WITH_NOINIT_BUF = 3;
}
