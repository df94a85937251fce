/*
 * Finds devices on the local network by sending query packets over both a broadcast socket and a
 * multicast socket. Replies are parsed into MAC, IP, mask and gateway strings and passed to the
 * registered callback. All state is static and shared: the two sockets, the callback, the run flag
 * and the multicast query id. Callers open the sockets, set the handler, start the search, later
 * stop it and then close. A separate call sends an address change through both channels and
 * reports one combined result.
 */
package com.milerio.discoverdevice;

public class ReaderDiscover {
	/**
	 * Read by the receive threads on every reply; while null, parsed replies are dropped.
	 */
	private static READER_DISCOVER_CALLBACK m_cb = null;
	static BrodcastSocket brodcastSocket = null;	
	static MultiSocket multiSocket = null;
	static final String MULCAST_SEND_IP = "230.57.90.165";
	static final int MULCAST_SEND_PORT = 9800;
	static final String MULCAST_RECV_IP = "230.57.80.160";
	static final int MULCAST_RECV_PORT = 9801;
	// System property: an address that replaces the broadcast address and both multicast groups
	// (a non-multicast address joins no group); unset, these and BrodcastSocket.DST_IP are used.
	static final String ADDRESS_PROPERTY = "readerdiscover.address";
	static Thread thrdSendBrodcast = null;
	static Thread thrdSendMulticast = null;
	static Thread thrdRecvBrodcast = null;
	static Thread thrdRecvMulticast = null;
	
	/**
	 * Volatile so the four loop threads see the stop request made by another thread.
	 */
	static volatile boolean runThrd = false;
	
	
	public static int RDRDISCV_Open() {
		brodcastSocket = new BrodcastSocket();
		brodcastSocket.Open();
		
		multiSocket = new MultiSocket();
		// When the property is set, the same address is used for both the send and the receive
		// group.
		multiSocket.Open(System.getProperty(ADDRESS_PROPERTY, MULCAST_SEND_IP), MULCAST_SEND_PORT,
				System.getProperty(ADDRESS_PROPERTY, MULCAST_RECV_IP), MULCAST_RECV_PORT);		
		return 0;			
	}
	
	public static int RDRDISCV_Close(){
		// Requires a prior Open, since both socket fields start out null.
		brodcastSocket.DisConnect();
		multiSocket.DisConnect();
		return 0;
	}
	
	public static int RDRDISCV_SetEventHandler(READER_DISCOVER_CALLBACK cb) {
		m_cb = cb;
		return 0;
	}
	
	public static int RDRDISCV_StartSearch() {
		return InitThrd();				
	}
	
	private static int InitThrd(){
		//向广播地址发送查询命令线程
		runThrd = true;
		thrdSendBrodcast = new Thread(new Runnable(){
			public void run(){
				while(runThrd ){
					// Rebuilt and resent once per second (the 1000 ms sleep) until the flag
					// clears.
					byte[] dataToSend = brodcastSocket.BuildCommandBuff((byte) 1, null);
					brodcastSocket.Send(dataToSend, 0, dataToSend.length);
							
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}				
			}
		});
		
		//接收所有返回的广播包
		thrdRecvBrodcast = new Thread(new Runnable(){
			public void run(){
				int recvlen = 0;
				while(runThrd){
					// A fresh buffer for each receive, so leftover bytes from an earlier packet
					// never leak into the parse.
					byte[] buff = new byte[512];
					recvlen = brodcastSocket.Receive(buff, 512);
					// Filters in order: longer than the header, matching identifier, at least 20
					// payload bytes, and a last header byte of 2.
					if(recvlen > brodcastSocket.HDR_LEN){
						if(brodcastSocket.CheckEqual(brodcastSocket.DISC_NAME_IDENTIFIER , buff) == true){
							//判断接收包的长度
							if(recvlen >= brodcastSocket.HDR_LEN + 20 ){
								if(buff[brodcastSocket.HDR_LEN -1] == 2){
									//mac(6) + 2 skipped bytes + ip(4) + mask(4) + gateway(4)
									String mac = String.format("%02x-%02x-%02x-%02x-%02x-%02x",
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 1]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 2]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 3]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 4]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 5]));
									
									// IP is at offsets HDR_LEN+8 to +11; offsets +6 and +7 are not
									// read.
									String ip = String.format("%d.%d.%d.%d", 
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 8]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 9]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 10]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 11]));
									
									String mask = String.format("%d.%d.%d.%d",
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 12]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 13]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 14]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 15]));
									
									String gw = String.format("%d.%d.%d.%d",
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 16]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 17]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 18]),
											BytetoUnsignedInt(buff[brodcastSocket.HDR_LEN + 19]));
																		
									if(m_cb!= null){
										m_cb.NewDeviceFind(mac, ip, mask, gw);
									}
									
								}
							}
						}
					}
					
					try {
						// A short pause between receives keeps the loop from spinning.
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		});
		
		//发送多播查询命令线程
		thrdSendMulticast = new Thread(new Runnable(){
			public void run(){
				byte t_id = 1;
				while(runThrd){
					// Bumped before each query; the receive thread passes this same field to
					// AnalysisMulticastRecv, so replies are checked against the latest id.
					multiSocket.multicast_id++;					
					byte[] buffTowrite = multiSocket.GetMulticastCommandBuff(multiSocket.multicast_id, MultiSocket.MULTICAST_QUERY, null, 0);					
					multiSocket.Send(buffTowrite, 0, buffTowrite.length);					
					try {
						// Multicast queries go out every 4 seconds, against once per second for
						// broadcast.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}				
			}
		});
		
		//接收所有返回的多播包
		thrdRecvMulticast = new Thread(new Runnable(){
			public void run(){
				int recvlen = 0;
				while(runThrd){
					byte[] buff = new byte[512];
					recvlen = multiSocket.Receive(buff, buff.length);
					
					if(recvlen > 0){
						byte[] pack = new byte[512];
						if(multiSocket.AnalysisMulticastRecv(multiSocket.multicast_id, MultiSocket.MULTICAST_QUERY, buff, recvlen, pack) == true && pack.length > 18){
							//pack = mac addr(6byte) + ip(4) + Mask(4) + Gateway(4)							
							int t_index = 0;
							byte[] mac = new byte[6];
							byte[] ip = new byte[4];
							byte[] mask = new byte[4];
							byte[] gw = new byte[4];
							// Fields are read back to back from pack: mac at 0, ip at 6, mask at
							// 10, gateway at 14.
							System.arraycopy(pack, t_index, mac, t_index, 6);
							t_index += 6;							
							System.arraycopy(pack, t_index, ip, 0, 4);
							t_index += 4;
							System.arraycopy(pack, t_index, mask, 0, 4);
							t_index += 4;
							System.arraycopy(pack, t_index, gw, 0, 4);
							t_index += 4;
							
							if(m_cb != null){
								// Formatter prints a negative byte under %x as its unsigned value,
								// e.g. (byte)0xAB gives "ab", so no conversion is needed here.
								String macstr = String.format("%02x-%02x-%02x-%02x-%02x-%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
								String ipstr = String.format("%d.%d.%d.%d", 
										BytetoUnsignedInt(ip[0]),
										BytetoUnsignedInt(ip[1]),
										BytetoUnsignedInt(ip[2]),
										BytetoUnsignedInt(ip[3]));
								
								String maskstr = String.format("%d.%d.%d.%d", 
										BytetoUnsignedInt(mask[0]),
										BytetoUnsignedInt(mask[1]),
										BytetoUnsignedInt(mask[2]), 
										BytetoUnsignedInt(mask[3]));
								
								String gwstr = String.format("%d.%d.%d.%d", 
										BytetoUnsignedInt(gw[0]), 
										BytetoUnsignedInt(gw[1]), 
										BytetoUnsignedInt(gw[2]),
										BytetoUnsignedInt(gw[3]));
										
								m_cb.NewDeviceFind(macstr, ipstr, maskstr, gwstr);
							}
						}
					}
					
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			}
		});
		
		thrdSendBrodcast.start();
		thrdRecvBrodcast.start();
		thrdSendMulticast.start();
		thrdRecvMulticast.start();		
		return 0;
	}
	

	/**
	 * Requires a prior StartSearch, because the thread fields are null until then. Each join
	 * returns once that loop has seen the cleared flag after its current send, receive or sleep.
	 */
	public static int RDRDISCV_StopSearch(){			
		runThrd = false;
		try {
			//等待线程停止
			if(thrdSendBrodcast.isAlive() == true)
			{
				thrdSendBrodcast.join();		
			}
			
			if(thrdRecvBrodcast.isAlive() == true){
				thrdRecvBrodcast.join();
			}
									
			if(thrdSendMulticast.isAlive() == true){
				thrdSendMulticast.join();
			}
			
			if(thrdRecvMulticast.isAlive() == true){
				thrdRecvMulticast.join();
			}			
		} catch (InterruptedException e) {
			e.printStackTrace();
		}		
		return 0;
	}
	
	/**
	 * Always returns 0; the outcome goes only to the callback. A text that is not a number throws
	 * NumberFormatException. More than 8 MAC parts or more than 4 octets throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static int RDRDISCV_SetNewIp(String dest_mac, String dest_ip, String new_ip, String new_mask, String new_gw){
		// Eight bytes although a MAC has six parts; with "aa-bb-cc-dd-ee-ff" the last two bytes
		// stay 0.
		byte[] mac = new byte[8];
		byte[] destip = new byte[4];
		byte[] newip = new byte[4];
		byte[] mask = new byte[4]; 
		byte[] gw = new byte[4];
		
		int i;
		String[] macstr = dest_mac.split("-");
		for(i = 0; i < macstr.length; i++){		
			 // Each part is read as hex, e.g. "ab" gives 171, stored as byte -85.
			 mac[i] = (byte) Integer.parseInt(macstr[i], 16);		 
		}
		
		String[] ipstr = dest_ip.split("\\.");
		for(i = 0; i < ipstr.length; i++){
			// Octets above 127 wrap when cast, e.g. 200 becomes -56; the receiver sees the same
			// bits.
			destip[i] = (byte) Integer.parseInt(ipstr[i], 10);
		}
		
		ipstr = new_ip.split("\\.");
		for(i = 0; i < ipstr.length; i++){
			newip[i] = (byte) Integer.parseInt(ipstr[i], 10);
		}
		
		String[] maskstr = new_mask.split("\\.");
		for(i = 0; i < maskstr.length; i++){
			mask[i] = (byte) Integer.parseInt(maskstr[i], 10);
		}
		
		String[] gwstr = new_gw.split("\\.");
		for(i = 0; i < gwstr.length; i++){
			gw[i] = (byte) Integer.parseInt(gwstr[i], 10);
		}
		
		boolean step_1 = false;
		boolean step_2 = false;
		if(brodcastSocket != null){
			// The callback is passed along as well, so SetIp may report through it too.
			step_1 = brodcastSocket.SetIp(mac, destip, newip, mask, gw, m_cb);
		}
		
		if(multiSocket != null){
			step_2 = multiSocket.SetIp(mac, destip, newip, mask, gw, m_cb);
		}
		
		// Reports failure only when neither channel succeeded, including when both sockets are
		// null.
		if(step_1 == false && step_2 == false){
			if(m_cb != null){
				m_cb.NewIPSetResult(false);
			}
		}else{
			if(m_cb != null){
				m_cb.NewIPSetResult(true);
			}
		}
		return 0;
	}
	
	public static int RDRDISCV_GetReaderFoundEventData(){
		return 0;
	}
	
	/**
	 * Maps a signed byte to 0..255, e.g. -85 + 256 = 171 and 100 stays 100.
	 */
	public static int BytetoUnsignedInt(byte b){
		if(b < 0){
			return b + 256;
		}
		return b;
	}
}
