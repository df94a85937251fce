/*
 * Frames and unframes device messages over one of several byte links. A connect method picks the
 * concrete IComm, records the node address and, on success, allocates the ring buffer and raw read
 * array that receiving depends on. send wraps the payload as 0x05, length, address, payload and
 * CRC16. recv first returns any payload left from the last frame; otherwise it reads raw bytes
 * into the ring buffer, lets ParseFrame find one checked frame, strips its header and CRC, and
 * hands back the payload. m_if and both buffers are null until a connect succeeds.
 */
package com.milerio.transport;

import android.util.Log;

import java.util.Arrays;


public class CommTransport extends IF_Transport {
    /**
     * Only IOCTRL_PURGECOMM has an effect in ioctrol; the other codes reach the default branch.
     */
    public static final int IOCTRL_PURGECOMM = 1;
    public static final int IOCTRL_TERMINATE_WAIT = 2;
    public static final int IOCTRL_RESET_WAIT = 3;


    /**
     * Smallest whole frame: SOF, length, address, a three-byte payload and two CRC bytes, so the
     * length byte is at least 7.
     */
    public static final int MINI_FRAME_SIZE = 8;
    //接收数据的Buffer容量
    protected static final int INPU_RAW_BUF_SIZE = 1024;
    //接收数据临时性处理的Buffer容量
    private BufferPack m_lastdata = new BufferPack(1024);
    //接收RingBuffer数据
    protected RingBuffer m_recvedBuffer = null;
    /**
     * Scratch array for each Receive call; its size also caps how many bytes are read at once.
     */
    protected byte[] m_bufferForRead = null;

    /**
     * Link in use; createRs485Node lets several transports share one instance.
     */
    protected IComm m_if = null;
    /**
     * Its address byte goes into every outgoing frame and filters received frames; -1 accepts
     * frames from any address.
     */
    protected SockaddrAnSer m_remoteAddr = new SockaddrAnSer();

    /**
     * 蓝牙连接
     *
     * @param BluetoolAddr：蓝牙地址
     */
    @Override
    public int connectBluetoolth(String BluetoolAddr) {
        // The address is set to -1 before connecting, so Bluetooth frames carry 0xFF and replies
        // from any address are accepted.
        this.m_if = new Transport_Bluetooth();
        Transport_Bluetooth m_bluetool = (Transport_Bluetooth) m_if;

        m_remoteAddr.setNad((byte) -1);
        int iret = m_bluetool.Connect(BluetoolAddr);
        if (0 == iret) {
            // Buffers exist only after a successful connect; recv and ioctrol use them.
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    /**
     * 串口连接
     *
     * @param sPath：   串口路径
     * @param m_baud：串口波特率
     * @param sFrame：  串口帧格式
     * @param addr:     连接串口设备的设备地址
     * @return
     */
    @Override
    public int connectCom(String sPath, int m_baud, String sFrame, byte addr) {
        this.m_if = new Transport_SerialPort();
        //串口连接
        Transport_SerialPort m_com = (Transport_SerialPort) m_if;
        // This address is placed in each outgoing frame and must match byte 2 of a reply, or the
        // reply's payload is not passed on.
        m_remoteAddr.setNad(addr);
        int iret = m_com.Connect(sPath, m_baud, sFrame);
        if (0 == iret) {
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    /**
     * 其它的都是一样，addr则是指rs485连接的设备的地址
     * @param addr
     * @return
     */
    private boolean isRS485Node = false;
    /**
     * Makes a transport for another device on the same RS-485 line: it shares the parent's link
     * but has its own address and receive buffers. Because every node reads the same link, bytes a
     * node reads for a different address are not passed on by that node.
     */
    public CommTransport createRs485Node(byte addr)
    {
        CommTransport tran = new CommTransport();
        tran.m_if = m_if;
        tran.m_remoteAddr.setNad(addr);
        tran.m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
        tran.m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        // Marks the node so that disConnect leaves the shared link open for the parent.
        tran.isRS485Node = true;
        return tran;
    }

    /**
     * Same steps as connectCom, using the K71V1 serial driver and an integer port.
     */
    public int connectK71V1Com(int port, int m_baud, int flag, byte addr) {
        this.m_if = new Transport_K71V1SerialPort();
        //串口连接
        Transport_K71V1SerialPort m_com = (Transport_K71V1SerialPort) m_if;
        m_remoteAddr.setNad(addr);
        int iret = m_com.Connect( port,  m_baud,  flag);
        if (0 == iret) {
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    /**
     * 串口连接
     *
     * @param port：   串口编号
     * @param baud：串口波特率
     * @param frame：  串口帧格式
     * @param addr:     连接串口设备的设备地址
     * @return
     */
    @Override
    public int connectZTEK(int port, int baud, String frame, byte addr) {
        // Same pattern for the Ztek driver; getCommType has no branch naming Transport_Ztek.
        this.m_if = new Transport_Ztek();
        //串口连接
        Transport_Ztek m_com = (Transport_Ztek) m_if;
        m_remoteAddr.setNad(addr);
        int iret = m_com.Connect(port, baud, frame);
        if (0 == iret) {
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    /**
     * TCP客户端连接
     *
     * @param remoteIp
     * @param remotePort
     * @return
     */
    @Override
    public int connectNetClent(String remoteIp, int remotePort) {
        // Unlike the Bluetooth case, the any-address value -1 is set only after the TCP connect
        // succeeds.
        this.m_if = new Transport_TcpClient();
        Transport_TcpClient m_tcp = (Transport_TcpClient) m_if;
        //连接
        int iret = m_tcp.Connect(remoteIp, remotePort);
        if (0 == iret) {
            m_remoteAddr.setNad((byte) -1);

            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;

    }

    @Override
    public int connectUsb(String usbDes) {
        // The HID path leaves the remote address at the SockaddrAnSer default.
        this.m_if = new Transport_Hid();
        Transport_Hid m_hid = (Transport_Hid) m_if;
        int iret = m_hid.Connect(usbDes);
        if (0 == iret) {
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];
        }
        return iret;
    }

    /**
     * USB连接，并设置输入输出报告大小
     *
     * @param usbDes
     * @param reportSize
     */
    @Override
    public int connectUsb(String usbDes, int reportSize) {
        this.m_if = new Transport_Hid();
        Transport_Hid m_hid = (Transport_Hid) m_if;
        int iret = m_hid.Connect(usbDes);
        if (0 == iret) {
            m_recvedBuffer = new RingBuffer(INPU_RAW_BUF_SIZE);
            m_bufferForRead = new byte[INPU_RAW_BUF_SIZE];

            // Input and output report sizes are both set to reportSize, and only after the device
            // is open.
            m_hid.setReportSize(reportSize,reportSize);
        }
        return iret;
    }

    @Override
    public int getCommType() {
        // Returns 0 when not connected or after a successful disConnect, because m_if is then
        // null.
        if (m_if == null) return 0;

        // Checked in order; the K71V1 serial driver also reports COMMTYPE_COM, and unmatched
        // classes give 0.
        if (m_if instanceof Transport_Bluetooth)
            return COMMTYPE_BLUETOOTH;//3
        else if ((m_if instanceof Transport_TcpClient))
            return COMMTYPE_TCP; // 1
        else if ((m_if instanceof Transport_SerialPort))
            return COMMTYPE_COM; // 2
        else if ((m_if instanceof Transport_Hid))
            return COMMTYPE_HID;//4
        else if ((m_if instanceof Transport_K71V1SerialPort))
            return COMMTYPE_COM; // 2
        else
            return 0;
    }

    @Override
    public int disConnect() {
        // An RS-485 node does not close the link it shares with its parent.
        if (isRS485Node) return 0;

        if (null == m_if)
            return 0;
        int iret = m_if.DisConnect();

        // m_if is cleared only on success, so a failed disconnect can be retried.
        if (0 == iret) {
            m_if = null;
        }

        return iret;
    }


    /**
     * Returns the byte count, -12 when the caller's len is too small (the rest stays queued), -2
     * on a link error, or 0 when no complete frame is ready. Example: a 10-byte payload with
     * len[0] = 4 copies 4 bytes and returns -12; the next call returns the other 6 without
     * touching the link.
     */
    @Override
    public int recv(byte[] buf, int[] len, int flags) {
        boolean truncated = false; //是否接受的数据被截断了
        //上次接受的数据命令处理完之后有剩余
        int read_len = m_lastdata.readable_length();

        // Leftover payload is served first, so no new frame is read until the previous one is
        // fully consumed.
        if (read_len > 0) {
            if (len[0] < read_len) {
                read_len = len[0];
                truncated = true;////接受的数据被截断了
            }
            //长度较小，取部分就
            m_lastdata.ReadData(buf, read_len);
            //截断错误返回-12
            int iret = truncated ? -12 : read_len;
            len[0] = read_len;
            return iret;
        }

        // The reset is needed because ll_recv appends; without it the old bytes would come before
        // the new payload.
        m_lastdata.flush();
        int iret = ll_recv(m_lastdata);

        // A frame for another address still gives a positive result but writes nothing, so
        // read_len becomes 0 and the call returns 0 with len[0] = 0.
        if (iret > 0) {
            read_len = m_lastdata.getBufferLen();
            if (len[0] < read_len) {
                read_len = len[0];
                truncated = true;////接受的数据bufer被截断了
            }

            m_lastdata.ReadData(buf, read_len);
            iret = truncated ? -12 : read_len;
            len[0] = read_len;

            return iret;
        } else {
            len[0] = 0;
        }
        return iret;
    }

    @Override
    public int send(byte[] buf, int size, int flags) {
        // flags is not used; the result is 0 on success or -2 if the link send fails.
        return ll_send(buf, 0, size);
    }

    /**
     * Reused for every outgoing frame; ll_send flushes it before building.
     */
    private BufferPack llSendframe = new BufferPack();

    //组帧：帧头0x05、长度、地址、数据、CRC16
    protected int ll_send(byte[] buffer, int offset, int m_Size) {
        llSendframe.flush();
        llSendframe.WriteData((byte) 0x05);
        // The length byte counts everything after the SOF (itself, address, payload and two CRC
        // bytes), so a 3-byte payload gives 7 and an 8-byte frame.
        llSendframe.WriteData((byte) (4 + m_Size));
        llSendframe.WriteData(m_remoteAddr.getNad());

        llSendframe.WriteData(buffer, offset, m_Size);
        // The CRC covers the length byte through the end of the payload, skipping only the SOF,
        // and WriteData(char) then appends it low byte first.
        char crc16 = cal_crc16(llSendframe.GetBuffer(), 1, llSendframe.getBufferLen() - 1);
        llSendframe.WriteData(crc16);

        // Any nonzero link result becomes -2.
        int ret = this.m_if.Send(llSendframe.GetBuffer(), 0, llSendframe.getBufferLen());

        if (ret != 0) {
            return -2;//发送失败
        }
        return 0;
    }


    /**
     * Holds one whole frame, SOF through CRC, as found by ParseFrame.
     */
    private BufferPack pllRecvFrame = new BufferPack();

    //为读取一帧数据
    protected int ll_recv(BufferPack recvdata) {
        pllRecvFrame.flush();
        // When the ring buffer has no free space, the method returns 0 before reading or parsing.
        int nFreeSize = m_recvedBuffer.GetFreeSize();  //环形缓冲区可用的空闲空间大小
        if (nFreeSize <= 0)
            return 0;		//暂时没有多余的空间存放数据

        //从设备中读取数据
        int ret = m_if.Receive(m_bufferForRead, INPU_RAW_BUF_SIZE < nFreeSize ? INPU_RAW_BUF_SIZE : nFreeSize); //串口返回的私有数据-----------


        // The read size was capped at the ring buffer's free space, so the pushed count never
        // exceeds it; earlier partial frames stay in front of the new bytes.
        if (ret > 0) {
            m_recvedBuffer.PushData(m_bufferForRead, ret); //私有数据拼接到环形缓冲区-------

            byte[] byDatBuf = new byte[m_recvedBuffer.GetLength(-1, -1)]; //串口返回的私有数据开始位置到-1的长度数组-----
            m_recvedBuffer.GetBufData(0, m_recvedBuffer.GetLength(-1, -1), byDatBuf); ///复制环形缓冲区的数据---实际是拼接出来---------
        } else if (ret < 0) {
            // A negative link result stops here; zero falls through so frames already buffered can
            // still be parsed.
            return -2; //接收错误
        }

        if (m_recvedBuffer.GetLength(-1, -1) > 0 && ParseFrame(pllRecvFrame)) {
            if ((pllRecvFrame.GetBuffer() != null)) {
                // Byte 2 is the frame's address; it must equal ours unless ours is -1.
                if ((m_remoteAddr.getNad() == pllRecvFrame.GetBuffer()[2]) || (m_remoteAddr.getNad() == -1)) {
                    // Skips SOF, length and address and drops the two CRC bytes: a 10-byte frame
                    // yields 5 payload bytes.
                    recvdata.WriteData(pllRecvFrame.GetBuffer(), 3, pllRecvFrame.getBufferLen() - 5);
                }
            }

            // Returns the whole frame length, not the payload length.
            return pllRecvFrame.getBufferLen();
        } else {
            return 0;
        }

    }

    /**
     * Logs bytes as space-separated two-digit hex, with str as the tag; a null array logs nothing.
     */
    void logOut(String str, byte[] buf){
        StringBuffer sf = new StringBuffer();
        if(buf == null){
            return;
        }
        for(int i = 0; i < buf.length; i++){
            sf.append(String.format("%02X ", buf[i]));
        }
        Log.d(str,sf.toString() );
    }
    /**
     * Reflected CRC-16 with polynomial 0x8408 (0x1021 bit-reversed), starting at 0xFFFF, shifting
     * right, with no final XOR; a zero length returns 0 instead of 0xFFFF.
     */
    private char cal_crc16(byte[] pCrcData, int offset, int pLen) {
        int i, j, CRC;
        int POLYNOMIAL = 0x8408;

        CRC = 0x0000FFFF;
        if (pLen == 0) {
            return 0;
        }
        for (i = 0; i < pLen; i++) {
            // The & 0xFF keeps a negative byte from setting the upper bits of CRC.
            CRC = CRC ^ (((int) pCrcData[i + offset]) & 0xFF);

            for (j = 0; j < 8; j++) {
                if ((CRC & 0x1) != 0) {
                    CRC = (CRC >> 1) ^ POLYNOMIAL;
                } else {
                    CRC = CRC >> 1;
                }
            }
        }

        return (char) CRC;
    }

    @Override
    public void ioctrol(int name) {
        switch (name) {
            // Discards unread input at every level: the link's stream, the ring buffer and the raw
            // read array.
            case IOCTRL_PURGECOMM:
                this.m_if.ResetInputStream();
                m_recvedBuffer.Init();
                Arrays.fill(m_bufferForRead, (byte) 0);
                break;
            default:
                break;
        }
    }

    //ppFrame ，ParseFrame() 内部没有使用初始化
    private boolean ParseFrame(BufferPack ppFrame) {
        // Scans the ring buffer for one frame whose length and CRC check out and copies it into
        // ppFrame, which the caller must flush first. Afterwards the bytes before the kept
        // position are dropped: everything up to the end of a found frame, or up to the first
        // incomplete candidate, or all buffered bytes when there is neither.
        boolean result = false;
        Frame_hdr hdr = new Frame_hdr();
        int startpos = -1;      //开始位置
        // First 0x05 that might begin a frame still arriving; bytes from here on are kept.
        int CandidatePos = -1;
        while (true) {
            int ipos = this.m_recvedBuffer.SearchByte(startpos, (byte) 0x05);


            if (ipos == -1) break;
            int nLen = this.m_recvedBuffer.GetLength(ipos, -1);
            // Fewer than 8 bytes from this 0x05 cannot hold a frame yet, and any later 0x05 has
            // even fewer, so scanning stops.
            if (nLen < MINI_FRAME_SIZE) {
                if (CandidatePos == -1)  CandidatePos = ipos;
                break;

            }

            // Only six bytes are fetched, enough for SOF, length, address and the two command
            // bytes.
            byte[] byTmp = new byte[6];
            m_recvedBuffer.GetBufData(ipos, byTmp.length, byTmp);

            hdr.setSOF(byTmp[0]);
            hdr.setLen(byTmp[1]);
            hdr.setAddr(byTmp[2]);
            // The command is bytes 3 and 4, low byte first.
            hdr.setCommand((char) ((byTmp[3] & 0xFF) | (byTmp[4] << 8 & 0xFF00)));

            // Incomplete frame: its start is remembered, but scanning goes on past it because this
            // 0x05 may be a data byte.
            if (nLen < hdr.getLen() + 1) {
                if (CandidatePos == -1) {
                    CandidatePos = ipos;
                }

                startpos = m_recvedBuffer.GetNewPos(ipos, 1);
                continue;
            }
            // A length byte below 7 cannot belong to a real frame, so this 0x05 is skipped.
            if (hdr.getLen() < MINI_FRAME_SIZE - 1) {
                startpos = m_recvedBuffer.GetNewPos(ipos, 1);

                continue;
            }

            byte[] Tmpbuf = null;
            Tmpbuf = new byte[hdr.getLen() + 1];

            this.m_recvedBuffer.GetBufData(ipos, hdr.getLen() + 1, Tmpbuf);
            // Same CRC range as ll_send: indices 1 to len-2 of the len+1-byte frame. For len 7
            // that is indices 1 to 5, with the stored CRC at 6 and 7, low byte first.
            char chksum = cal_crc16(Tmpbuf, 1, hdr.getLen() - 1 - 1);

            char chksum2 = (char) ((Tmpbuf[1 + hdr.getLen() - 1 - 1] & 0xFF)
                    | ((Tmpbuf[1 + hdr.getLen() - 1] << 8) & 0xFF00));
            if (chksum == chksum2) {
                ppFrame.WriteData(Tmpbuf, 0, Tmpbuf.length);

                // Any earlier incomplete candidate is given up, and everything up to the end of
                // this frame is dropped below.
                CandidatePos = m_recvedBuffer.GetNewPos(ipos, hdr.getLen() + 1);
                result = true;
                break;
            }

            // Bad CRC: the search resumes one byte after this 0x05.
            startpos = m_recvedBuffer.GetNewPos(ipos, 1);
        }

        int Poplen = 0;
        // With no candidate all buffered bytes are dropped; otherwise only the bytes before
        // CandidatePos.
        if (CandidatePos == -1) Poplen = m_recvedBuffer.GetLength(-1, -1);
        else Poplen = m_recvedBuffer.GetLength(-1, CandidatePos);

        m_recvedBuffer.PopData(null, Poplen, null);



        return result;
    }

}
