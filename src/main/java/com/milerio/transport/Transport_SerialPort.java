/*
 * Wraps a native serial port opened through NdkSupport. Connect stores the native handle in
 * hCom[0], and every later call passes that handle back, with return codes passed through
 * unchanged.
 */
package com.milerio.transport;

import android.util.Log;

import java.io.File;

public class Transport_SerialPort implements IComm {

	/**
	 * A one-element array, so that COMOpen can write the native handle back into it.
	 */
	private long[] hCom = new long[1];

	/**
	 * Counts the file descriptors this process has open by listing /proc/<pid>/fd, and returns 0
	 * if the directory cannot be listed.
	 */
	public static int getFdCount() {
		int pid = android.os.Process.myPid();
		String dir = "/proc/" + pid + "/fd";
		File fdFile = new File(dir);

		File[] files = fdFile.listFiles();
		if (null == files) {
			return 0;
		}

		return files.length;

	}

	public int Connect(String DevPath, int bandrate, String Frame) {
		File f = new File(DevPath);

		// Returns -2 without calling native code when the device file cannot be both read and
		// written.
		if (!f.canRead() || !f.canWrite()) {
			return -2;
		}

		int iret = NdkSupport.COMOpen(DevPath, bandrate, Frame, hCom);

		return iret;

	}

	public int Send(byte[] buffer, int offset, int m_count) {
		int iret =  NdkSupport.COMSendBuffer(hCom[0], buffer, offset, m_count);

		return iret;
	}

	public int Receive(byte[] bufferRead, int LenToRecv) {
		int iret = NdkSupport.COMRecvBuffer(hCom[0], bufferRead, LenToRecv);

		return iret;
	}

	public int DisConnect() {
		int iret = NdkSupport.COMClose(hCom[0]);
		return iret;
	}

	public void ResetInputStream() {
		NdkSupport.COMIoflush(hCom[0]);
	}

	void logOut(String str, byte[] buf, int cnt) {

		StringBuffer sf = new StringBuffer();
		if (buf != null) {
			for (int i = 0; i < cnt; i++) {
				// Formats each byte as two hex digits and a space, so the bytes 0x0A and 0xFF log
				// as "0A FF ".
				sf.append(String.format("%02X ", buf[i]));
			}
			Log.d(str, sf.toString());
		}
	}
}
