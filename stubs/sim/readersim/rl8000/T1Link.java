/*
 * Part of the reader stand-in: the T1 link layer of the RL8000 family (kept apart so other T1
 * readers can reuse it). A frame is FA LEN DAD PCB payload CRC(lo hi), LEN = payload + 5, the CRC
 * over LEN..payload. PCB 0xC0|type is an S-block request (type 0 = resync), answered with 0x20 set;
 * an I-block (bit 7 clear) carries N(S) in bit 6 and one request payload.
 */
package readersim.rl8000;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import readersim.Crc16;
import readersim.Link;

public abstract class T1Link implements Link {
    public static final int SOF = 0xFA;
    private byte[] pending = new byte[0];
    /** N(S) of the device's next I-block: it toggles with each I-block sent, 0 after a resync. */
    private int sendNs;
    /** Resyncs answered so far. */
    public int resyncs;
    /** Test hook: spoil the CRC of the next reply frame, as line noise would. */
    public boolean spoilNextCrc;

    /** Answers one I-block payload; returns the reply payload. */
    protected abstract byte[] onIBlock(byte[] payload);

    @Override
    public byte[] receive(byte[] data, int len) {
        byte[] buf = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(data, 0, buf, pending.length, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < buf.length) {
            if ((buf[pos] & 0xFF) != SOF) {
                pos++;
                continue;
            }
            if (buf.length - pos < 2)
                break;
            int flen = buf[pos + 1] & 0xFF;
            if (flen < 5) {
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
            int dad = buf[pos + 2] & 0xFF;
            int pcb = buf[pos + 3] & 0xFF;
            byte[] payload = Arrays.copyOfRange(buf, pos + 4, pos + flen - 1);
            pos += flen + 1;
            byte[] reply = frame(dad, pcb, payload);
            if (reply != null)
                out.write(reply, 0, reply.length);
        }
        pending = Arrays.copyOfRange(buf, pos, buf.length);
        return out.toByteArray();
    }

    private byte[] frame(int dad, int pcb, byte[] payload) {
        if ((pcb & 0xC0) == 0xC0) {
            if ((pcb & 0x3F) != 0)
                return null; // only resync is known
            sendNs = 0;
            resyncs++;
            return build(dad, 0xC0 | 0x20, new byte[0]);
        }
        if ((pcb & 0x80) != 0)
            return null; // R-blocks: the host sends none
        byte[] reply = build(dad, sendNs << 6, onIBlock(payload));
        sendNs ^= 1;
        return reply;
    }

    private byte[] build(int dad, int pcb, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) SOF;
        f[1] = (byte) (payload.length + 5);
        f[2] = (byte) dad;
        f[3] = (byte) pcb;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int crc = Crc16.mcrf4xx(f, 1, f.length - 3);
        if (spoilNextCrc) {
            crc ^= 0x5A5A;
            spoilNextCrc = false;
        }
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }
}
