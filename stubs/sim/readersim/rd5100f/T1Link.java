/*
 * Part of the reader stand-in: the T1 link layer, FA LEN DAD PCB payload CRC(lo hi), LEN = payload
 * + 5, the CRC over LEN..payload. PCB 0xC0 (S-block resync) is answered with 0xE0 and restarts the
 * sequence numbers; an I-block (bit 7 clear) carries one request payload and is answered with an
 * I-block whose N(S) (bit 6) toggles from 0.
 */
package readersim.rd5100f;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import readersim.Crc16;
import readersim.Link;

public abstract class T1Link implements Link {
    private byte[] pending = new byte[0];
    private int sendNs;

    /** Answers one I-block payload with the reply payload. */
    protected abstract byte[] onIBlock(byte[] payload);

    @Override
    public byte[] receive(byte[] data, int len) {
        byte[] buf = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(data, 0, buf, pending.length, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < buf.length) {
            int flen = buf.length - pos >= 2 ? buf[pos + 1] & 0xFF : 0;
            if ((buf[pos] & 0xFF) != 0xFA || buf.length - pos >= 2 && flen < 5) {
                pos++;
                continue;
            }
            if (buf.length - pos < 2 || buf.length - pos < flen + 1)
                break;
            int crc = (buf[pos + flen - 1] & 0xFF) | (buf[pos + flen] & 0xFF) << 8;
            if (Crc16.mcrf4xx(buf, pos + 1, flen - 2) != crc) {
                pos++;
                continue;
            }
            int dad = buf[pos + 2] & 0xFF, pcb = buf[pos + 3] & 0xFF;
            byte[] payload = Arrays.copyOfRange(buf, pos + 4, pos + flen - 1);
            pos += flen + 1;
            byte[] reply = null;
            if (pcb == 0xC0) {
                sendNs = 0;
                reply = build(dad, 0xE0, new byte[0]);
            } else if ((pcb & 0x80) == 0) {
                reply = build(dad, sendNs << 6, onIBlock(payload));
                sendNs ^= 1;
            }
            if (reply != null)
                out.write(reply, 0, reply.length);
        }
        pending = Arrays.copyOfRange(buf, pos, buf.length);
        return out.toByteArray();
    }

    private static byte[] build(int dad, int pcb, byte[] payload) {
        byte[] f = new byte[payload.length + 6];
        f[0] = (byte) 0xFA;
        f[1] = (byte) (payload.length + 5);
        f[2] = (byte) dad;
        f[3] = (byte) pcb;
        System.arraycopy(payload, 0, f, 4, payload.length);
        int crc = Crc16.mcrf4xx(f, 1, f.length - 3);
        f[f.length - 2] = (byte) crc;
        f[f.length - 1] = (byte) (crc >> 8);
        return f;
    }
}
