/*
 * Finds and reconfigures devices over UDP broadcast on port 6010, acting as an IComm transport.
 * Open must run first, because Send, Receive, SetIp and DisConnect all use the socket it binds and
 * the isOpen flag it sets. A frame is the eight-byte identifier, then four header bytes whose last
 * byte holds the command, then a body. SetIp sends an IP-modify frame, then polls Receive on a
 * worker thread until a matching acknowledgement arrives or about ten seconds pass.
 */
package com.milerio.discoverdevice;

import com.milerio.transport.IComm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class BrodcastSocket implements IComm {
	DatagramSocket socket = null;
	final static int DEFAULT_PORT = 6010;
	final static String DST_IP = "255.255.255.255";
	public boolean isOpen = false;

	public void Open(){
		try {	
			// SO_REUSEADDR lets another program on this machine bind port 6010 on one address.
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(new InetSocketAddress(DEFAULT_PORT));
			socket.setBroadcast(true);
			// With a 100 ms timeout, receive throws SocketTimeoutException, which Receive turns
			// into -2, so polling loops can recheck their stop flag.
			socket.setSoTimeout(100);
			isOpen = true;
		} catch (SocketException e) {
			e.printStackTrace();
			if(socket != null) socket.close();
		}
	}


	@Override
	public int Send(byte[] buffer, int offset, int m_count) {	

		InetAddress broadcastAddr = null;
		try {
			// The destination is resolved on every send, so setting the system property redirects
			// later packets. If it is unset, packets go to the limited broadcast address.
			broadcastAddr = InetAddress.getByName(System.getProperty(ReaderDiscover.ADDRESS_PROPERTY, DST_IP));
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return -2;
		}

		DatagramPacket dp = new DatagramPacket(buffer, offset, m_count, broadcastAddr, DEFAULT_PORT);
		try {
			socket.send(dp);
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}

		return 0;
	}

	@Override
	public int Receive(byte[] bufferRead, int LenToRecv) {
		DatagramPacket dp = new DatagramPacket(bufferRead, LenToRecv);
		
		try {
			socket.receive(dp);
		} catch (IOException e) {
			e.printStackTrace();
			return -2;
		}
		
		// Returns the datagram's byte count. -2 covers timeouts as well as I/O errors, because
		// SocketTimeoutException is an IOException.
		return dp.getLength();
	}

	@Override
	public void ResetInputStream() {	
	}

	@Override
	public int DisConnect() {
		if(isOpen){
			socket.close();
			isOpen = false;
		}
		return 0;
	}
	
	
	public static byte[] DISC_NAME_IDENTIFIER = {'g','z','a','n','d','e','a','.'};
	
	/**
	 * 8 + 4 = 12, so the command sits at index 11 and a body starts at index 12.
	 */
	public static byte HDR_LEN = (byte) (DISC_NAME_IDENTIFIER.length + 4);
	public static byte SIZE_OF_MODIFY_ACK_BODY_LEN = 24;
	
	public static final byte DISCMD_QUERY = 0x1;
	
	public static final byte DISCMD_QUERY_ACK = 0x2;
	
	public static final byte DISCMD_IP_MODIFY = 0x3;
	
    public static final byte DISCMD_IP_MODIFY_ACK = 0x4;
    
    
    /**
     * Builds a frame whose header bytes stay zero except the command at index 11; a null param
     * gives the bare 12-byte header.
     */
    public byte[] BuildCommandBuff(byte cmd, byte[] param){
    	int len = DISC_NAME_IDENTIFIER.length + 4;
    	if(param != null) 
    		len += param.length;
    	byte[] buff = new byte[len];
    	
    	System.arraycopy(DISC_NAME_IDENTIFIER, 0, buff, 0, DISC_NAME_IDENTIFIER.length);
    	buff[DISC_NAME_IDENTIFIER.length + 4 - 1] = cmd;
    	if(param != null)
    		System.arraycopy(param, 0, buff, DISC_NAME_IDENTIFIER.length + 4, param.length);
    	return buff;
    }
	


	
	volatile boolean runSetIP = false;
	boolean setipRes = false;
	
	public boolean SetIp(final byte[] mac, byte[] destip, byte[] newip, byte[] mask, byte[] gw, READER_DISCOVER_CALLBACK m_cb){
		if(!isOpen) return false;	
		// After the 12-byte header: MAC at 12 (8 bytes), target IP at 20, new IP at 24, mask at
		// 28, gateway at 32, for 36 bytes in all. An argument longer than its slot makes arraycopy
		// throw.
		int len = DISC_NAME_IDENTIFIER.length + 4 + SIZE_OF_MODIFY_ACK_BODY_LEN;
		byte[] buff = new byte[len];
		
		System.arraycopy(DISC_NAME_IDENTIFIER, 0, buff, 0, DISC_NAME_IDENTIFIER.length);
    	buff[DISC_NAME_IDENTIFIER.length + 4 - 1] = DISCMD_IP_MODIFY;
    	System.arraycopy(mac, 0, buff, DISC_NAME_IDENTIFIER.length + 4, mac.length);
    	System.arraycopy(destip,  0, buff, DISC_NAME_IDENTIFIER.length + 4 + 8, destip.length);
    	System.arraycopy(newip,  0, buff, DISC_NAME_IDENTIFIER.length + 4 + 8 + 4, newip.length);
    	System.arraycopy(mask,  0, buff, DISC_NAME_IDENTIFIER.length + 4 + 8 + 4 + 4, mask.length);
    	System.arraycopy(gw,  0, buff, DISC_NAME_IDENTIFIER.length + 4 + 8 + 4 + 4 + 4, gw.length);

    	if(Send(buff, 0, buff.length) != 0) return false;
    		
    	runSetIP = true;
    	setipRes = false;
    	
    	Thread waitThrd = new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean res = false;
				while(runSetIP) {
					byte[] buff = new byte[512];
					int recvLen = Receive(buff, 512);
					// A reply needs more than the header, the identifier, the modify-ack command
					// and a full 24-byte body before its MAC at offset 12 is compared.
					if(recvLen <= HDR_LEN) continue;
					if(!CheckEqual(buff, DISC_NAME_IDENTIFIER)) continue;
					if(buff[HDR_LEN - 1] != BrodcastSocket.DISCMD_IP_MODIFY_ACK)
						continue;
					if(recvLen < SIZE_OF_MODIFY_ACK_BODY_LEN + HDR_LEN)
						continue;
					byte[] mac_resp = new byte[8];
					System.arraycopy(buff, HDR_LEN, mac_resp, 0, 8);
					if(CheckEqual(mac, mac_resp)){
						setipRes = true;
						runSetIP = false;
						break;
					}
				}
			}
		});
    	waitThrd.start();
    	
    	try {
			// Waits up to ten seconds, then clears the flag and joins again. The worker exits
			// within one 100 ms receive timeout, and the join makes its setipRes write visible
			// here.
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
	
	/**
	 * Compares only up to the shorter length, so an empty array matches anything and a prefix
	 * matches the longer array.
	 */
	public static boolean CheckEqual(byte[] byt1, byte[] byt2){
		for(int i=0; i<byt1.length && i<byt2.length; i++){
			if(byt1[i] != byt2[i])
				return false;
		}
		return true;
	}

}
