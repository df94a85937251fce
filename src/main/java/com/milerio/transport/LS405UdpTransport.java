/*
 * Supplies a CommTransport whose only working connection is a UDP client. Every other connect
 * method returns -3 without doing anything.
 */
package com.milerio.transport;

public class LS405UdpTransport extends CommTransport {
	@Override
	public int connectCom(String sPath, int m_baud, String sFrame,byte addr) {
		return -3;
	}

	@Override
	public int connectZTEK(int port, int baud, String frame,byte addr) {
		return -3;
	}

	@Override
	public int connectNetClent(String remoteIp, int remotePort) {
		m_if = new Transport_UdpClient();
		int iret = ((Transport_UdpClient)m_if).Connect(remoteIp, remotePort);
		// Only when Connect returns 0 is the remote NAD set to -1 and the 1024-byte receive
		// buffers allocated. A failed connect allocates nothing and returns its code unchanged.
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
	@Override
	public int connectUsb(String usbDes)
	{
		return -3;
	}

}
