/*
 * Drives a serial device through the D2xx library. The static ListUsbDevice must succeed first,
 * because it sets up the manager, the device count and the context that Connect uses to open a
 * port by its 1-based number. Receive reads only bytes already queued, and ResetInputStream drains
 * them by calling Receive repeatedly.
 */
package com.milerio.transport;

import android.content.Context;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

public class Transport_Ztek implements IComm {

	private FT_Device ftDev = null;
	private static D2xxManager ftdid2xx = null;

	private static Context DeviceUARTContext = null;
	private static int DevCount = 0;

	/**
	 * The device count and context are stored only when the manager can be obtained, at least one
	 * device is listed and the VID/PID filter is accepted; otherwise it returns 0 and leaves the
	 * earlier values in place.
	 */
	public static int ListUsbDevice(Context ctx, int vid, int pid) {

		try {
			ftdid2xx = D2xxManager.getInstance(ctx);
		} catch (D2xxManager.D2xxException e) {
			return 0;
		}

		int tempDevCount = ftdid2xx.createDeviceInfoList(ctx);
		if (tempDevCount <= 0) {
			return 0;
		}

		if (!ftdid2xx.setVIDPID(vid, pid)) {
			return 0;
		}

		DevCount = tempDevCount;
		DeviceUARTContext = ctx;

		return DevCount;
	}


	/**
	 * The frame is three characters: data bits, parity and stop bits. For example, "8N1" gives 8
	 * data bits, parity 0 and stop value 0, and "7E2" gives 7, 2 and 2; any other length or
	 * character returns -3.
	 */
	public int Connect(int port, int baud, String frame) {

		int iDataBits = 0;
		int iParity = 0;
		int iStopBit = 0;

		if (frame.length() != 3) {
			return -3;
		}


		switch (frame.charAt(0)) {
			case '7':
						iDataBits = 7;
						break;
			case '8':
						iDataBits = 8;
						break;
			default:
						return -3;
		}

		switch (frame.charAt(1)) {
			case 'E':
						iParity = 2;
						break;
			case 'N':
						iParity = 0;
						break;
			case 'O':
						iParity = 1;
						break;
			default:
						return -3;
		}


		switch (frame.charAt(2)) {
			case '1':
						iStopBit = 0;
						break;

			case '2':
						iStopBit = 2;
						break;
			default:
						return -3;
		}

		// Port numbers start at 1, so port 1 opens index 0, and a port higher than the listed
		// count returns -3.
		if (DevCount < port) {
			return -3;
		}

		ftDev = ftdid2xx.openByIndex(DeviceUARTContext,  port - 1);

		if (ftDev == null || ftDev.isOpen() == false) {
			return -2;
		}

		// 配置串口
		ftDev.setBitMode((byte) 0, (byte) 0);
		ftDev.setBaudRate(baud);
		ftDev.setDataCharacteristics((byte) iDataBits, (byte) iStopBit, (byte) iParity);
		ftDev.setFlowControl((short) 0, (byte) 0x0b, (byte) 0x0d);

		return 0;

	}

	public int Send(byte[] buffer, int offset, int m_count) {
		// The slice is copied into a new array because write takes the data from the start of its
		// array.
		byte[] bufferWrite = new byte[m_count];

		System.arraycopy(buffer, offset, bufferWrite, 0, m_count);

		int iret = ftDev.write(bufferWrite, m_count);
		// Returns 0 only when every byte was written and -2 on a short write.
		if (iret == m_count) {
			return 0;
		} else {
			return -2;
		}
	}

	void logOut(String str, byte[] buf) {
	}

	public int Receive(byte[] bufferRead, int LenToRecv) {

		// Asks how many bytes are queued and reads at most LenToRecv of them, so the read never
		// waits for bytes that are not there; with 0 queued it returns 0.
		int lenTmp = ftDev.getQueueStatus();

		if (lenTmp < 0) {
			return -2;
		}

		if (lenTmp > LenToRecv) {
			lenTmp = LenToRecv;
		}

		final int iavailable = lenTmp;
		if (iavailable <= 0) {
			return 0;
		}

		final byte[] bufferRecv = new byte[iavailable];
		class ReadDataThrd extends Thread {
			public int mRecvLen = -1;
			public void run() {
				mRecvLen = ftDev.read(bufferRecv, iavailable);
			}
		}

		ReadDataThrd readThrd = new ReadDataThrd();
		readThrd.start();

		boolean interrupted = false;
		// Keeps waiting for the reader thread even if interrupted, so the result is always read
		// after the thread has finished, then restores the interrupt flag for the caller.
		while (true) {
			try {
				readThrd.join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		int recvLen = readThrd.mRecvLen;

		readThrd = null;

		if (recvLen > 0) {
			System.arraycopy(bufferRecv, 0, bufferRead, 0, recvLen);
		}

		return recvLen;
	}

	public int DisConnect() {
		if (ftDev != null && ftDev.isOpen() == true) {
			ftDev.close();
		}
		ftDev = null;

		return 0;
	}


	/**
	 * Reads and discards 256-byte chunks until Receive returns 0 or an error.
	 */
	public void ResetInputStream() {


		byte[] b;
		while (true) {
			 b = new byte[256];
			if (Receive(b, b.length) <= 0) {
				return;
			}
		}

	}
}
