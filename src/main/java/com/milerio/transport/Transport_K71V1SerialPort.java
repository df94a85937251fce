/*
 * Drives a serial port through the SerialPort class from cn.pda.serialport, which also switches a
 * 5 V supply on when opening and off when closing. Connect opens the port and keeps its streams,
 * and Send, Receive and ResetInputStream then use those streams. Receive never waits: it reads
 * only what is already buffered.
 */
package com.milerio.transport;

import cn.pda.serialport.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Transport_K71V1SerialPort implements IComm {
    private SerialPort mSerialPort = null;
    private boolean opened = false;
    private InputStream is;
    private OutputStream os;

    int port = 0;

    /**
     * Returns 0 on success and -17 when opening throws a SecurityException or IOException; opened
     * is set only after both streams have been obtained.
     */
    public int Connect(int port, int m_band, int flag) {
        int iret = 0;
        try {
            mSerialPort = new SerialPort(port, m_band, flag);
            mSerialPort.power_5Von();

            is = mSerialPort.getInputStream();
            os = mSerialPort.getOutputStream();

            this.port = port;
            opened = true;
        } catch (SecurityException e) {
            e.printStackTrace();
            iret = -17;
        } catch (IOException e) {
            e.printStackTrace();
            iret = -17;
        }

        return iret;
    }

    /**
     * Returns 0 when the write succeeds and -17 when it throws an IOException.
     */
    public int Send(byte[] buffer, int offset, int m_count) {
        try {
            logOut("debugSend", buffer, buffer.length);
            os.write(buffer, offset, m_count);
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -17;

    }

    /**
     * Reads up to LenToRecv of the bytes already available: with 10 available and LenToRecv 4 it
     * reads 4; with 0 available it returns 0 without blocking.
     */
    public int Receive(byte[] bufferRead, int LenToRecv) {
        int canReadNum = 0;
        int cnt = 0;

        try {
            canReadNum = is.available();
            if (canReadNum > LenToRecv) {
                cnt = is.read(bufferRead, 0, LenToRecv);

                logOut("debugReceive", bufferRead, cnt);

            } else {
                if (canReadNum > 0) {
                    cnt = is.read(bufferRead, 0, canReadNum);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return cnt;
    }


    public int DisConnect() {
        if (opened) {
            mSerialPort.power_5Voff();

            mSerialPort.close(port);
            opened = false;
        }

        return 0;
    }

    /**
     * Throws away whatever is buffered right now by skipping the count that available() reports.
     */
    public void ResetInputStream() {
        if (opened) {
            try {
                int cnt = is.available();
                if (cnt > 0) {
                    is.skip(cnt);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    void logOut(String str, byte[] buf, int cnt) {

    }
}
