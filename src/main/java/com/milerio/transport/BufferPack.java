/*
 * Fixed-capacity byte buffer with separate write and read cursors: WriteData appends at the write
 * cursor with multi-byte values low byte first, and ReadData consumes from the read cursor. A
 * write that would pass the capacity returns false and stores nothing, while the fixed-size reads
 * do not check against the write cursor. GetBuffer copies all written bytes and GetReadtableBuffer
 * only the unread ones. flush resets both cursors so one instance can be reused, as CommTransport
 * does for each frame.
 */
package com.milerio.transport;

import com.milerio.basetype.UINT16;
import com.milerio.basetype.UINT32;
import com.milerio.basetype.UINT8;

import java.nio.ByteBuffer;

public class BufferPack {
    /**
     * Count of bytes written; it stays equal to the ByteBuffer's position because every write uses
     * a relative put.
     */
    private int m_writePos = 0;
    /**
     * Index of the next byte to read; reads use an absolute get, so they never move the
     * ByteBuffer's position.
     */
    private int m_readPos = 0;
    ByteBuffer byBuffer = null;

    public BufferPack() {
        byBuffer = ByteBuffer.allocate(0xC800);
    }

    /**
     * A size of zero or less falls back to 0xC800 bytes, the same as the no-argument constructor.
     */
    public BufferPack(int maxSize) {
        if (maxSize > 0) {
            byBuffer = ByteBuffer.allocate(maxSize);
        } else {
            byBuffer = ByteBuffer.allocate(0xC800);
        }
    }

    public boolean WriteData(byte data) {
        if (m_writePos + 1 > byBuffer.capacity()) return false;
        byBuffer.put(data);
        m_writePos++;
        return true;
    }

    /**
     * When data is null, len zero bytes are written and offset is ignored, e.g. WriteData(null, 7,
     * 3) appends 00 00 00; a len of zero or less succeeds without writing.
     */
    public boolean WriteData(byte[] data, int offset, int len) {
        if (len <= 0) return true;
        if (len + m_writePos > byBuffer.capacity()) return false;
        if (data == null) {
            data = new byte[len];
            for (int i = 0; i < data.length; i++) {
                data[i] = 0;
            }
            offset = 0;
        }
        byBuffer.put(data, offset, len);
        m_writePos += len;
        return true;
    }

    /**
     * Writes the low byte first: 0x1234 is stored as 34 12.
     */
    public boolean WriteData(char data) {
        if (m_writePos + 2 > byBuffer.capacity()) return false;
        data &= 0xFFFF;
        byBuffer.put((byte) ((data) & 0xFF));
        m_writePos += 1;
        byBuffer.put((byte) ((data >> 8) & 0xFF));
        m_writePos += 1;
        return true;
    }

    /**
     * Writes four bytes low byte first: 0x11223344 becomes 44 33 22 11.
     */
    public boolean WriteData(int data) {
        if (m_writePos + 4 > byBuffer.capacity()) return false;
        data &= 0xFFFFFFFF;
        byBuffer.put((byte) ((data) & 0xFF));
        byBuffer.put((byte) ((data >> 8) & 0xFF));
        byBuffer.put((byte) ((data >> 16) & 0xFF));
        byBuffer.put((byte) ((data >> 24) & 0xFF));
        m_writePos += 4;
        return true;
    }

    /**
     * Keeps only the low 32 bits, low byte first, so an unsigned 32-bit value held in a long fits:
     * 0x100000002 becomes 02 00 00 00.
     */
    public boolean WriteData(long data) {
        if (m_writePos + 4 > byBuffer.capacity()) return false;
        data &= 0xFFFFFFFFL;
        byBuffer.put((byte) ((data) & 0xFF));
        byBuffer.put((byte) ((data >> 8) & 0xFF));
        byBuffer.put((byte) ((data >> 16) & 0xFF));
        byBuffer.put((byte) ((data >> 24) & 0xFF));
        m_writePos += 4;
        return true;
    }

    /**
     * Appends every written byte of the other pack, whatever that pack's read cursor is.
     */
    public boolean WriteData(BufferPack data) {
        return WriteData(data.GetBuffer(), 0, data.getBufferLen());
    }

    public int ReadData(UINT8 val) {
        byte data = 0;
        data = byBuffer.get(m_readPos);
        m_readPos++;
        val.setValue(data);

        return 1;
    }

    public byte ReadData() {

        byte data = byBuffer.get(m_readPos);
        m_readPos++;
        return data;
    }


    /**
     * Rebuilds a little-endian 16-bit value; the & 0xff stops sign extension, so bytes 80 01 give
     * 0x0180.
     */
    public int ReadData(UINT16 val) {
        char data = 0;
        char ch1 = (char)(byBuffer.get(m_readPos) & 0xff);
        char ch2 =(char) (byBuffer.get(m_readPos + 1) & 0xff);

        data =(char) (ch1 | (ch2 << 8));
        m_readPos += 2;
        val.setValue(data);

        return 2;
    }

    /**
     * Same little-endian assembly for 32 bits, built in a long so that FF FF FF FF reads back as
     * 4294967295 rather than -1.
     */
    public int ReadData(UINT32 val) {
        long data = 0;
        long ch1 =(long) (byBuffer.get(m_readPos) & 0xFF);
        long ch2 = (long)(byBuffer.get(m_readPos + 1) & 0xFF);
        long ch3 =(long) (byBuffer.get(m_readPos + 2) & 0xFF);
        long ch4 = (long)(byBuffer.get(m_readPos + 3) & 0xFF);

        data = (ch1 | (ch2 << 8) | (ch3 << 16) | ch4 << 24);
        val.setValue(data);
        m_readPos += 4;

        return 4;
    }



    /**
     * Copies at most the unread bytes, so asking for 10 with 4 unread returns 4; a null array
     * still advances the cursor, which skips those bytes.
     */
    public int ReadData(byte[] data, int lenToRead) {
        int byteRead = 0;
        if (lenToRead + m_readPos > m_writePos) {
            byteRead = m_writePos - m_readPos;
        } else {
            byteRead = lenToRead;
        }

        for (int i = 0; i < byteRead; i++) {
            if (data != null) {
                data[i] = this.byBuffer.get(m_readPos);
            }
            m_readPos++;
        }
        return byteRead;
    }

    /**
     * Returns zero once the reader has caught up with the writer.
     */
    public int readable_length() {
        if (m_readPos < m_writePos && m_readPos >= 0)
            return m_writePos - m_readPos;
        else
            return 0;
    }

    /**
     * clear() rewinds the ByteBuffer position, keeping later relative puts in step with
     * m_writePos.
     */
    public void flush() {
        byBuffer.clear();
        m_writePos = 0;
        m_readPos = 0;
    }

    /**
     * Copies from index 0 up to the write cursor, so bytes already read are included.
     */
    public byte[] GetBuffer() {
        byte[] by = new byte[m_writePos];
        for (int i = 0; i < by.length; i++) {
            by[i] = this.byBuffer.get(i);
        }
        return by;
    }

    /// <summary>
    /// 获取当前可读缓冲区数据
    /// </summary>
    public byte[] GetReadtableBuffer() {
        // Starts at the read cursor, unlike GetBuffer.
        int curLen = this.readable_length();
        if (curLen <= 0) return new byte[0];
        byte[] mBuffer = new byte[curLen];

        for (int i = 0; i < mBuffer.length; i++) {

            mBuffer[i] = this.byBuffer.get(m_readPos + i);

        }

        return mBuffer;
    }

    public int getBufferLen() {
        return m_writePos;
    }
}
