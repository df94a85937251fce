/*
 * Supplies a CommTransport that connects over a serial port or a TCP client, while ZTEK and
 * Bluetooth connects return -3. Both working paths share the same setup after a successful
 * Connect: remote NAD -1 and 1024-byte ring and read buffers.
 */
package com.milerio.transport;

public class LSGControlCenterTransport extends CommTransport {
	@Override
	public int connectCom(String sPath, int m_baud, String sFrame,byte addr) {
		m_if = new Transport_SerialPort();
		int iret = ((Transport_SerialPort)m_if).Connect(sPath, m_baud, sFrame);
		// Nothing is allocated when Connect fails, and its nonzero code is returned as is.
		if(iret == 0)
		{
			m_remoteAddr.setNad((byte)-1);
			m_recvedBuffer = new RingBuffer(1024);
			m_bufferForRead = new byte[1024];
		}
		return iret;
	}

	@Override
	public int connectZTEK(int port, int baud, String frame,byte addr) {
		return -3;
	}

	@Override
	public int connectNetClent(String remoteIp, int remotePort) {
		m_if = new Transport_TcpClient();
		int iret = ((Transport_TcpClient)m_if).Connect(remoteIp, remotePort);
		if(iret == 0)
		{
			m_remoteAddr.setNad((byte)-1);
			m_recvedBuffer = new RingBuffer(1024);
			m_bufferForRead = new byte[1024];
		}
		return iret;
	}
	@Override
	public int connectBluetoolth(String BluetoolAddr) {
		return -3;
	}
}
