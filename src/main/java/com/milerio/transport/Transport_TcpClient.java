/*
 * Wraps a native TCP client from NdkSupport. Connect fills handle[0], and Send, Receive,
 * DisConnect and ResetInputStream pass that handle to the matching native call and return its
 * result unchanged.
 */
package com.milerio.transport;

import android.annotation.SuppressLint;

public class Transport_TcpClient implements IComm {
    @SuppressLint("UseValueOf")
    private long[] handle = new long[1];

    public int Connect(String remoteIp, int remotePort) {

        int iret = NdkSupport.TCPClientOpen(remoteIp, remotePort, handle);

        return iret;

    }

    public int Send(byte[] buffer, int offset, int m_count) {

        int iret = NdkSupport.TCPClientSendBuffer(handle[0], buffer, offset, m_count);

        return iret;
    }

    public int Receive(byte[] bufferRead, int LenToRecv) {

        int iret = NdkSupport.TCPClientRecvBuffer(handle[0], bufferRead, LenToRecv);

        return iret;
    }

    public int DisConnect() {
        int iret = NdkSupport.TCPClientClose(handle[0]);

        return iret;
    }

    public void ResetInputStream() {
        NdkSupport.TCPClientIoflush(handle[0]);
    }
}
