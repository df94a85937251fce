/*
 * Provides a CommTransport that overrides only the raw send and receive hooks, passing bytes
 * straight through m_if with no framing. Serial, ZTEK, Bluetooth and USB connects return -3.
 */
package com.milerio.transport;

import java.util.Arrays;

public class SSR100TCPTranp extends CommTransport {
	
	@Override
	public int connectCom(String sPath, int m_baud, String sFrame,byte addr) {
		return -3;
	}

	@Override
	public int connectZTEK(int port, int baud, String frame,byte addr) {
		return -3;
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

	
	/*
	 * 发送数据实现
	 */

	@Override
	protected int ll_send(byte[] buffer,int offset, int m_Size) {
		int  iret  = -1;
		iret =m_if.Send(buffer, offset, m_Size) ;		
		return iret; 
	}
	/* 
	 * 接收数据实现
	 */
	byte[] m_recvbuf = new byte[1024];
	@Override
	protected int ll_recv(BufferPack recvdata) {
		int ret = 0;
		// Each call clears the shared 1024-byte buffer and reads up to 1024 bytes. Only a positive
		// count is appended to recvdata, and other results are returned unchanged.
		Arrays.fill(m_recvbuf,(byte)0 );
		ret = m_if.Receive(m_recvbuf,1024);	
		if(ret > 0){
			recvdata.WriteData(m_recvbuf, 0, ret);
		}
		return ret ;
	}


}
