/*
 * Part of the reader stand-in: the 0x05 link frames of CommTransport,
 * 05 LEN ADDR payload CRC(lo hi), LEN = payload + 4, the CRC over LEN..payload.
 */
package readersim;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Frame05 {
    /** One received frame. */
    public static final class Frame {
        public final int addr;
        public final byte[] payload;

        Frame(int addr, byte[] payload) {
            this.addr = addr;
            this.payload = payload;
        }
    }

    private byte[] pending = new byte[0];

    /** Appends received bytes; returns the complete frames with a good CRC, dropping the rest. */
    public List<Frame> feed(byte[] data, int len) {
        byte[] buf = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(data, 0, buf, pending.length, len);
        List<Frame> frames = new ArrayList<>();
        int pos = 0;
        while (pos < buf.length) {
            if (buf[pos] != 0x05) {
                pos++;
                continue;
            }
            if (buf.length - pos < 2)
                break;
            int flen = buf[pos + 1] & 0xFF;
            if (flen < 4) {
                pos++;
                continue;
            }
            if (buf.length - pos < flen + 1)
                break;
            int crc = (buf[pos + flen - 1] & 0xFF) | (buf[pos + flen] & 0xFF) << 8;
            if (Crc16.mcrf4xx(buf, pos + 1, flen - 2) != crc) {
                pos++;
                continue;
            }
            frames.add(new Frame(buf[pos + 2] & 0xFF, Arrays.copyOfRange(buf, pos + 3, pos + flen - 1)));
            pos += flen + 1;
        }
        pending = Arrays.copyOfRange(buf, pos, buf.length);
        return frames;
    }

    public static byte[] build(int addr, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x05);
        out.write(payload.length + 4);
        out.write(addr);
        out.write(payload, 0, payload.length);
        byte[] f = out.toByteArray();
        int crc = Crc16.mcrf4xx(f, 1, f.length - 1);
        out.write(crc & 0xFF);
        out.write(crc >> 8);
        return out.toByteArray();
    }
}
