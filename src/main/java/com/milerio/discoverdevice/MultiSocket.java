/*
 * Sends IP-change commands over UDP multicast, with one socket sending to a group and another,
 * with a 200 ms timeout, receiving on its own port. Open sets up both sockets and isopen, and
 * Send, Receive and SetIp rely on them. A frame is "ei88", a two-byte little-endian length, a
 * request id, a command, a zero status byte and a payload. GetMulticastCommandBuff builds frames
 * and AnalysisMulticastRecv checks them. SetIp sends a modify frame, and a worker thread waits up
 * to ten seconds for a reply with the same id and command.
 */
package com.milerio.discoverdevice;

import com.milerio.transport.IComm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MultiSocket implements IComm {

	MulticastSocket sendSocket;
	MulticastSocket recvSocket;
	InetAddress sendgroup;
	InetAddress recvgroup;
	int sendPort;
	int recvPort;
	boolean isopen = false;
	
	public byte multicast_id = 0;
	static byte MULTICAST_QUERY = 0x20;
	static byte MULTICAST_IP_MODIFY = 0x21;
	
	public void Open(String sendip, int sendPort, String recvip, int recvPort){
		try {
			this.sendPort = sendPort;
			this.recvPort = recvPort;
			// The send socket binds local port 11550. Passing true to setLoopbackMode asks the
			// system not to loop sent packets back. A group is joined only when the address is
			// really multicast.
			sendSocket = new MulticastSocket(11550);
			sendgroup = InetAddress.getByName(sendip);
			sendSocket.setLoopbackMode(true);
			sendSocket.setTimeToLive(255);
			if(sendgroup.isMulticastAddress()) sendSocket.joinGroup(sendgroup);
			
			recvSocket = new MulticastSocket(recvPort);
			recvgroup = InetAddress.getByName(recvip);
			recvSocket.setLoopbackMode(true);
			recvSocket.setTimeToLive(255);
			recvSocket.setSoTimeout(200);
			if(recvgroup.isMulticastAddress()) recvSocket.joinGroup(recvgroup);
			isopen = true;
		} catch (IOException e) {
			if(sendSocket != null && !isopen) sendSocket.close();
			e.printStackTrace();
		}
	}
	
	private void Close(){
		if(isopen){
			sendSocket.close();
			recvSocket.close();
			isopen = false;
		}
	}

	@Override
	public int Send(byte[] buffer, int offset, int m_count) {
		// Copies the slice so the packet holds exactly m_count bytes taken from offset.
		byte[] sendbyt = new byte[m_count];
		System.arraycopy(buffer, offset, sendbyt, 0, m_count);
		DatagramPacket datagramPacket = new DatagramPacket(sendbyt, sendbyt.length, sendgroup, sendPort);
		try {
			sendSocket.send(datagramPacket);
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		
	}

	@Override
	public int Receive(byte[] bufferRead, int LenToRecv) {
		// The packet spans the whole buffer. A 200 ms timeout comes back as -2, which lets SetIp's
		// loop recheck its flag.
		DatagramPacket datagramPacket = new DatagramPacket(bufferRead, bufferRead.length);
		int length = 0;
		try {
			recvSocket.receive(datagramPacket);
			length = datagramPacket.getLength();
			
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		return length;
	}

	@Override
	public void ResetInputStream() {
		
	}

	@Override
	public int DisConnect() {
		if(isopen){
			try {
				// A failed leave is only printed; both sockets are still closed.
				if(sendgroup.isMulticastAddress()) sendSocket.leaveGroup(sendgroup);
				if(recvgroup.isMulticastAddress()) recvSocket.leaveGroup(recvgroup);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			sendSocket.close();
			recvSocket.close();
			isopen = false;
		}
		return 0;
	}
	
	public boolean AnalysisMulticastRecv(byte id, byte cmd, byte[] data,int len, byte[] pack){
		if(data.length < 9) return false;
		// start of frame "ei88", little-endian
		long sof = ((data[3] & 0xff) << 24) | ((data[2] & 0xff) << 16) | ((data[1] & 0xff) << 8) | (data[0] & 0xff);
		if(sof != 0x3838_6965) return false;
		long dlen = (data[4] & 0xff) | ((data[5] & 0xff) << 8);
		// dlen counts from the length bytes onward, so a frame is dlen + 4 bytes. That must fit
		// both len and data and cover the five fixed bytes: dlen 23 means a 27-byte frame with an
		// 18-byte payload.
		if(dlen + 4 > len || dlen + 4 > data.length || dlen < 5) return false;
		int dataLen = (int) (dlen - 5);
		// A payload needs a non-null pack large enough to hold it; an empty payload leaves pack
		// untouched.
		if(dataLen > 0 && (pack == null || dataLen > pack.length)) return false;
		if(data[6] != id) return false;
		if(data[7] != cmd) return false;
		if(data[8] != 0x0) return false;
		if(dataLen > 0){
			System.arraycopy(data, 9, pack, 0, dataLen);
		}
		
		return true;
	}
	
	public byte[] GetMulticastCommandBuff(byte id, byte cmd, byte[] data, int len){
		byte[] databyt = new byte[len+9];
		databyt[0] = 'e';
		databyt[1] = 'i';
		databyt[2] = '8';
		databyt[3] = '8';
		// The length is 5 + len, split little-endian. For len 18 that is 23, giving bytes 0x17 and
		// 0x00 and a 27-byte frame.
		databyt[4] = (byte) ((5 + len) & 0xff);
		databyt[5] = (byte) (((5 + len) & 0xff00) >> 8) ;
		databyt[6] = id;
		databyt[7] = cmd;
		databyt[8] = 0x0;
		if(len > 0)
			System.arraycopy(data, 0, databyt, 9, len);
		return databyt;
	}
	
	volatile boolean runSetIP;
	boolean setipRes;
	
	public boolean SetIp(byte[] mac, byte[] destip, byte[] newip, byte[] mask, byte[] gw, READER_DISCOVER_CALLBACK m_cb){
		if(!isopen) return false;
		byte[] sendparam = new byte[18];
		// Payload: MAC (at most 6 bytes, zero-padded if shorter) at 0, new IP at 6, mask at 10,
		// gateway at 14.
		System.arraycopy(mac, 0, sendparam, 0, mac.length>6?6 : mac.length);
		System.arraycopy(newip, 0, sendparam, 6, 4);
		System.arraycopy(mask, 0, sendparam, 10, 4);
		System.arraycopy(gw, 0, sendparam, 14, 4);
		// Each call takes a fresh id, so replies to earlier requests fail the id check. Being a
		// byte, the id wraps from 127 to -128.
		multicast_id += 1;
		byte[] byt = GetMulticastCommandBuff(multicast_id, MULTICAST_IP_MODIFY, sendparam, sendparam.length);
		if(Send(byt, 0, byt.length) != 0) return false;
		runSetIP = true;
		setipRes = false;
		Thread waitThrd = new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean res = false;
				while(runSetIP) {
					byte[] buff = new byte[512];
					int recvLen = Receive(buff, 512);
					if(recvLen <= 0) continue;
					byte[] data = new byte[512];
					// Success needs a reply that echoes this id and command with status zero; its
					// payload is ignored.
					if(AnalysisMulticastRecv(multicast_id, MULTICAST_IP_MODIFY, buff, recvLen, data)) {
						runSetIP = false;
						setipRes = true;
						break;
					}
				}
			}
		});
		waitThrd.start();
		
		try {
			// After up to ten seconds, clearing runSetIP ends the worker within one 200 ms receive
			// timeout.
			waitThrd.join(10000);
			if(waitThrd.isAlive()){
			}
			runSetIP = false;
			waitThrd.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return setipRes;
	}

}
