/*
 * Declares the Java side of a native library, loaded once when the class is first initialised. It
 * covers serial, TCP client and UDP handles, a CRC16 helper, device power switches and DESFire
 * crypto helpers. Each open call returns a native handle through a one-element long array, and
 * that handle is then passed to the matching send, receive, flush and close calls.
 */
package com.milerio.transport;

public class NdkSupport
{		
	 static
	 {
	  // System.loadLibrary throws UnsatisfiedLinkError if the library cannot be found, so any
	  // first use of this class fails in that case.
	  System.loadLibrary("NdkSupport");
	 }
    public static native int COMOpen(String sPath, int baud,String frame, long[] handle);
    public static native int COMClose(long handle);
    public static native int COMSendBuffer(long handle,byte[] buf,int offset,int length);
    public static native int COMRecvBuffer(long handle,byte[] buf, int recvlen);
    public static native int COMIoflush(long handle);

    public static native int CalCRC16(byte[] lpBuffer,int offset, int Length);

	/**
	 * RingBuffer.PopData hands its Integer poped argument and the popped length to
	 * SetIntegerValue. A boxed Integer cannot be changed from Java, so any update to it is left to
	 * the native code.
	 */
	public static native void SetLongValue(Long pp, long ii);
	public static native void SetIntegerValue(Integer pp, int ii);
	public static native void SetByteValue(Byte pp, byte ii);

	//ndk socket api
	public static native int TCPClientOpen(String remoteIp, int remotePort,long[] handle);
	public static native int TCPClientClose(long handle);
	public static native int TCPClientSendBuffer(long handle,byte[] buf,int offset,int length);
	public static native int TCPClientRecvBuffer(long handle,byte[] buf, int recvlen);
	public static native int TCPClientIoflush(long handle);

	//ndk socket api
	public static native int UDPOpen(String remoteIp, int remotePort,long[] handle);
	public static native int UDPClose(long handle);
	public static native int UDPSendBuffer(long handle,byte[] buf,int offset,int length);
	public static native int UDPRecvBuffer(long handle,byte[] buf, int recvlen);
	public static native int UDPIoflush(long handle);

	// AH22xx power api
	public static native int AH2208Init();
	public static native int AH2208UnInit();
	public static native int AH22xxInit(int model);
	public static native int AH22xxUnInit();
	public static native int LoadLid(String lid);
	public static native int UnLoadLid(String lid);
	public static native int rfidPowerOn();
	public static native int rfidPowerOff();
	public static native int ex3v3PowerOn();
	public static native int ex3v3PowerOff();
	public static native int AH2206Powon();
	public static native int AH2206Powoff();
	public static native int AH2209Boostup();
	public static native int AH2209Boostdown();
	public static native int AH2209Apintup();
	public static native int AH2209Apintdown();
	public static native int AH2209Multiup();
	public static native int AH2209Multidown();

	// desfire api
	public static native void mifare_desfire_3des_key_new(byte[] puiValue, byte[] pucKey, byte ucKeyNb);
	public static native void mifare_cypher_single_block(byte[] ucKeyData, byte[] ucData, byte[] ucIv,
														 byte ucMode, byte ucComplete, long pIv);

}
