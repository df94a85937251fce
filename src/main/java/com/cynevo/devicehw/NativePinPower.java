/*
 * Exposes two static native calls backed by the pinPower library, which loads when the class
 * initializes.
 */
package com.cynevo.devicehw;

public class NativePinPower 
{
	static 
	{
		System.loadLibrary("pinPower");
	}
	public native static int native_pin_switch(int isPowerOn);
	
	public native static int native_power(int isCharge, int isVerify);
}
