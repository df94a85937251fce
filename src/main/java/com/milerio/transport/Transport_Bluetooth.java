/*
 * Implements IComm over a Bluetooth RFCOMM socket using the Serial Port Profile UUID. Connect
 * closes any earlier socket, opens and connects a new one, then takes its streams. Send and
 * Receive use those streams, and DisConnect closes them.
 */
package com.milerio.transport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class Transport_Bluetooth implements IComm {

	private OutputStream os = null;
	private InputStream is = null;
	private BluetoothDevice _device = null;
	private BluetoothSocket _socket = null;
	private BluetoothAdapter _bluetooth = BluetoothAdapter.getDefaultAdapter();
	private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	public int Connect(String conStr) {

		if (_bluetooth == null) {
			return -2;
		}

		// enable() asks the adapter to turn on and returns false if that request cannot start,
		// which is treated as a connect failure.
		if (_bluetooth.enable() == false) {
			return -2;
		}

		DisConnect();

		_device = _bluetooth.getRemoteDevice(conStr);

		try {
			_socket = _device.createRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
			if (_socket == null) {
				return 2;
			}
		} catch (IOException e) {
			return -2;
		}

		try {
			_socket.connect();
		} catch (IOException e) {
			try{
				_socket.close();
			}catch(IOException exce){}
			return -2;
		}

		try {
			os = _socket.getOutputStream();
			is = _socket.getInputStream();
		} catch (Exception e) {
			if(os!=null){
				try {
					os.close();
				} catch (IOException ex) {
				}
			}
			if(is != null){
				try {
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return 0;

	}

	@Override
	public int Send(byte[] buffer, int offset, int m_count) {

		try {
			os.write(buffer, offset, m_count);
		} catch (Exception e) {
			return -2;
		}
		return 0;
	}

	@Override
	public int Receive(byte[] bufferRead, int LenToRecv) {

		byte[] buffer = new byte[LenToRecv];
		int m_numRead = 0;

		try {
			// Receive returns 0 at once when nothing is available, so it does not block. Otherwise
			// it reads into a temporary array of LenToRecv bytes and copies what was read to the
			// start of bufferRead.
			if (is.available() == 0) {
				return 0;
			}
		} catch (IOException e) {
			return -2;
		}

		try {
			m_numRead = is.read(buffer);
		} catch (IOException e) {
			return -2;
		}

		if (m_numRead > 0) {
			System.arraycopy(buffer, 0, bufferRead, 0, m_numRead);
		}

		return m_numRead;
	}

	@Override
	public int DisConnect() {
		if (_socket == null) {
			return 0;
		}

		try {
			_socket.close();
		} catch (Exception e) {
			return -2;
		}

		try {
			os.close();
		} catch (Exception e) {
		}

		os = null;
		_socket = null;

		return 0;
	}

	@Override
	public void ResetInputStream() {
		byte[] bufferRead;
		if (is == null) {
			return;
		}
		try {
			is.reset();
		} catch (IOException e) {
		}

		// After the reset attempt, input is read and discarded in 255-byte chunks until Receive
		// reports nothing available or an error, emptying pending input.
		do {
			bufferRead = new byte[255];
		} while (Receive(bufferRead, bufferRead.length) > 0);
	}
}
