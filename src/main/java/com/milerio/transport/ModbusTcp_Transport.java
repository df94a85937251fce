package com.milerio.transport;

/**
 * TCP transport that cuts CRC-checked frames out of a ring buffer and hands them out through recv.
 */
public class ModbusTcp_Transport extends IF_Transport{

	private Transport_TcpClient m_if = new Transport_TcpClient();
	protected RingBuffer m_recvedBuffer = null;
	protected byte[] m_bufferForRead = null;

	/**
	 * INPU_RAW_BUF_SIZE is a compile-time constant, so it is already 1024 here although declared
	 * below. This holds the last parsed frame until recv has passed all of it on.
	 */
	private BufferPack m_lastdata = new BufferPack(INPU_RAW_BUF_SIZE);
	protected static final int INPU_RAW_BUF_SIZE = 1024;

	@Override
	public int connectNetClent(String remoteIp, int remotePort) {
		int iret = m_if.Connect(remoteIp, remotePort);
		if(iret == 0)
		{
			m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
			m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
		}
		return iret;
	}

	@Override
	public int getCommType() {
		return COMMTYPE_TCP;
	}

	@Override
	public int disConnect() {
		int iret = m_if.DisConnect();
		if(iret == 0)
		{
			// m_if is cleared only when DisConnect returned 0; a failed disconnect keeps it.
			m_if = null;
		}
		return iret;
	}

	@Override
	public int recv(byte[] buf, int[] len, int flags) {
		int iret = 0;
		int read_len = 0;
		boolean truncated = false;

		read_len = m_lastdata.readable_length();
		if(read_len > 0)
		{
			if(len[0] < read_len)
			{
				read_len = len[0];
				truncated = true;
			}
			m_lastdata.ReadData(buf, read_len);
			if(truncated)
			{
				iret = -12;
			}
			else
			{
				iret = read_len;
			}
			len[0] = read_len;
			return iret;
		}
		// Only reached when nothing of the previous frame is left to read.
		m_lastdata.flush();
		iret = ll_recv(m_lastdata);
		if(iret > 0)
		{
			read_len = m_lastdata.getBufferLen();
			if(len[0] < read_len)
			{
				read_len = len[0];
				truncated = true;
			}
			m_lastdata.ReadData(buf, read_len);
			if(truncated)
			{
				iret = -12;
			}
			else
			{
				iret = read_len;
			}
			len[0] = read_len;
			return iret;  
		}
		len[0] = 0;
		return iret;
	}

	@Override
	public int send(byte[] buf, int size, int flags) {
		return ll_send(buf, 0, size);
	}
	/**
	 * Frame: three 2-byte words, then resp_len bytes ending in the CRC. resp_len is the big-endian
	 * third word. A short or incomplete frame is kept for the next read; CandidatePos stays -1 on
	 * the CRC failure path, so a bad-CRC frame discards the whole buffer.
	 */
	private byte[] ParseFrame()
	{
		byte[] ppFrame = null;
		int CandidatePos = -1;

		char resp_len = 0;

		char crc16 = 0;

		int frmLen = 0;
		byte[] bb2 = new byte[2];
		int[] in2 = new int[2];
		
		int ipos = 0;
		int Poplen = 0;
		int start_pos;

		int nLen = m_recvedBuffer.GetLength (-1, -1);
		// Fewer than 6 bytes cannot hold a header; these bytes are kept for the next read.
		if(nLen < 6)
		{
			if(CandidatePos == -1)
			{
				Poplen = m_recvedBuffer.GetLength (-1, -1);
			}
			else
			{
				Poplen = m_recvedBuffer.GetLength (-1, CandidatePos);
			}
			return null;
		}

		ipos = m_recvedBuffer.GetNewPos(-1,0);
		start_pos = ipos;

		m_recvedBuffer.GetBufData(ipos,0,2,bb2);
		ipos = m_recvedBuffer.GetNewPos(ipos,2);			

		m_recvedBuffer.GetBufData(ipos,0,2,bb2);
		ipos = m_recvedBuffer.GetNewPos(ipos,2);

		// third word of the header holds the length of the rest of the frame
		m_recvedBuffer.GetBufData(ipos,0,2,bb2);
		ipos = m_recvedBuffer.GetNewPos(ipos,2);

		// Bytes are signed; adding 256 brings them into 0..255, e.g. 0x01,0x02 gives resp_len 258.
		in2[0] = bb2[0];
		in2[1] = bb2[1];
		if(in2[0] < 0)
			in2[0] += 256;
		if(in2[1] < 0)
			in2[1] += 256;
		resp_len = (char)(in2[0]*256+in2[1]);

		nLen = m_recvedBuffer.GetLength (ipos, -1);
		if(nLen < resp_len)
		{
			if(CandidatePos == -1)
			{
				Poplen = m_recvedBuffer.GetLength (-1, -1);
			}
			else
			{
				Poplen = m_recvedBuffer.GetLength (-1, CandidatePos);
			}
			return null;
		}

		// e.g. resp_len 8 gives a 14-byte frame, the last two bytes being the CRC.
		frmLen = resp_len +6;

		ppFrame = new byte[frmLen];
		m_recvedBuffer.GetBufData(start_pos,frmLen,ppFrame);

		crc16 = cal_crc16(ppFrame,0,ppFrame.length-2);

		// The CRC is sent high byte first.
		if( ((crc16>>8)&0XFF) != (ppFrame[ppFrame.length-2]&0XFF) 
				|| (crc16&0xFF) != (ppFrame[ppFrame.length-1]&0XFF) )
		{
			if(CandidatePos == -1)
			{
				Poplen = m_recvedBuffer.GetLength (-1, -1);
			}
			else
			{
				Poplen = m_recvedBuffer.GetLength (-1, CandidatePos);
			}
			m_recvedBuffer.PopData(null,Poplen,null);
			return null;
		}

		ipos = m_recvedBuffer.GetNewPos(ipos,resp_len);
		// Pops exactly frmLen bytes when more data follows. If the frame ends at the write
		// position, GetNewPos gives -1 and everything is popped.
		CandidatePos = m_recvedBuffer.GetNewPos(-1,frmLen);

		if(CandidatePos == -1)
		{
			Poplen = m_recvedBuffer.GetLength (-1, -1);
		}
		else
		{
			Poplen = m_recvedBuffer.GetLength (-1, CandidatePos);
		}

		m_recvedBuffer.PopData(null,Poplen,null);
		return ppFrame;
	}
	/**
	 * Reflected CRC-16 with polynomial 0x8408 (0x1021 bit-reversed), start value 0xFFFF and no
	 * final XOR. Zero length returns 0, not 0xFFFF.
	 */
	private char cal_crc16(byte[] pCrcData,int offset, int pLen)
	{
		int CRC=0xffff;
		int POLYNOMIAL=0x8408;
		if(pLen==0)
		{
			return (char)0;
		}

		for(int i=0;i<pLen;i++)
		{
			CRC^=(pCrcData[i+offset]&0xFF);
			for(int j=0;j<8;j++)
			{
				if((CRC&0x01)!=0)
				{
					CRC>>=1;
					CRC^=POLYNOMIAL;
				}else
				{
					CRC>>=1;
				}
			}
		}
		return (char)CRC;
	}
	/**
	 * Returns a frame already buffered if there is one; otherwise does one read and parses at most
	 * one frame. Returns the frame length, 0 when no full frame
	 * is ready or the ring buffer is full, and -2 on a receive error.
	 */
	private int ll_recv(BufferPack recvdata)
	{
		int ret = 0;

		byte[] pReady = m_recvedBuffer.GetLength(-1,-1) > 0 ? ParseFrame() : null;
		if (pReady != null)
		{
			recvdata.WriteData(pReady, 0 , pReady.length);
			return pReady.length;
		}

		int nFreeSize = m_recvedBuffer.GetFreeSize();
		if (nFreeSize <= 0)
		{
			return 0;
		}

		// read from the interface, at most as much as the ring buffer can take
		ret = m_if.Receive(m_bufferForRead,
				INPU_RAW_BUF_SIZE < nFreeSize ? INPU_RAW_BUF_SIZE : nFreeSize);
		if (ret < 0)
		{
			return -2;
		}
		if (ret > 0)
		{
			m_recvedBuffer.PushData(m_bufferForRead,ret);

			if (m_recvedBuffer.GetLength(-1,-1) > 0)
			{
				byte[] pFrame = ParseFrame();              
				if (pFrame != null)
				{
					recvdata.WriteData(pFrame, 0 , pFrame.length);
					return pFrame.length;
				}
			}
		}
		return 0;
	}
	private int ll_send(byte[] buf,int offset,int size)
	{
		// Any non-zero result from Send becomes -2.
		int ret = m_if.Send(buf,offset,size);
		if(ret!=0)
			return -2;
		else
			return 0;
	}
}
