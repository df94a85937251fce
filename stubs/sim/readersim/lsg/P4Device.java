/*
 * Part of the reader stand-in: a device of the P4 family (LS405 gate, LSG control center, QB
 * channel, G302) in CommTransport's 0x05 frames. A request is sync(1) cmd(u16 LE) params; each
 * answer is sync cmd status data. Commands are looked up in a table; an unknown command, or a
 * request a handler refuses, is answered with an error status and no data.
 */
package readersim.lsg;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import readersim.Frame05;
import readersim.Link;

public class P4Device implements Link {
    public static final int STA_UNKNOWN_COMMAND = 0x01;
    public static final int STA_BAD_PARAMETER = 0x02;
    public static final int STA_NOT_ALLOWED = 0x03;

    /** A request's parameters, read in order; reading past the end refuses the request. */
    public static final class Params {
        private final byte[] b;
        private int pos;

        Params(byte[] b) {
            this.b = b;
        }

        public int u8() {
            if (pos >= b.length)
                throw new Refused(STA_BAD_PARAMETER);
            return b[pos++] & 0xFF;
        }

        public int u16() {
            return u8() | u8() << 8;
        }

        public long u32() {
            return u16() | (long) u16() << 16;
        }

        public byte[] bytes(int n) {
            byte[] r = new byte[n];
            for (int i = 0; i < n; i++)
                r[i] = (byte) u8();
            return r;
        }
    }

    /** A refused request: the device answers with this status. */
    public static final class Refused extends RuntimeException {
        public final int status;

        public Refused(int status) {
            super(null, null, false, false);
            this.status = status;
        }
    }

    /** Runs one command on the device's state; returns the answer's data. */
    public interface Handler {
        byte[] handle(Params p);
    }

    private final Frame05 framer = new Frame05();
    private final Map<Integer, Handler> handlers = new HashMap<>();
    /** Bus address; it answers frames for this address or for 0xFF. */
    public int address = 0xFF;
    /** The device clock, BCD: century, year, month, day, hour, minute, second. */
    public byte[] clock = bcd("20240101000000");

    public final void on(int cmd, Handler h) {
        handlers.put(cmd, h);
    }

    @Override
    public byte[] receive(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Frame05.Frame f : framer.feed(data, len)) {
            if (f.addr != address && f.addr != 0xFF || f.payload.length < 3)
                continue;
            int cmd = (f.payload[1] & 0xFF) | (f.payload[2] & 0xFF) << 8;
            Handler h = handlers.get(cmd);
            int status = STA_UNKNOWN_COMMAND;
            byte[] answer = new byte[0];
            if (h != null) {
                try {
                    answer = h.handle(new Params(Arrays.copyOfRange(f.payload, 3, f.payload.length)));
                    status = 0;
                } catch (Refused r) {
                    status = r.status;
                }
            }
            byte[] frame = Frame05.build(address, concat(new byte[] { f.payload[0], f.payload[1], f.payload[2],
                    (byte) status }, answer));
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    /** Sets the clock from 7 BCD bytes, refusing a date or time that cannot be. */
    protected byte[] setClock(Params p) {
        byte[] t = p.bytes(7);
        int[] max = { 99, 99, 12, 31, 23, 59, 59 };
        for (int i = 0; i < 7; i++) {
            int v = fromBcd(t[i]);
            if (v < 0 || v > max[i] || (i == 2 || i == 3) && v == 0)
                throw new Refused(STA_BAD_PARAMETER);
        }
        clock = t;
        return new byte[0];
    }

    /** Digits as packed BCD: "240315" gives 24 03 15. */
    public static byte[] bcd(String digits) {
        byte[] b = new byte[digits.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static int fromBcd(byte b) {
        int hi = (b >> 4) & 0x0F, lo = b & 0x0F;
        return hi > 9 || lo > 9 ? -1 : hi * 10 + lo;
    }

    public static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++)
            b[i] = (byte) (v >> 8 * i);
        return b;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** A buffered read of the LS405 and G302: event type, card data, direction, 6 time bytes. */
    public static final class Report {
        public final int event;
        public final byte[] card;
        public final int direction;
        public final byte[] time;

        public Report(int event, byte[] card, int direction, byte[] time) {
            this.event = event;
            this.card = card;
            this.direction = direction;
            this.time = time;
        }
    }

    /**
     * Answers a fetch of buffered reads (flags, at most n): count, then size-prefixed records.
     * Flag bit 0 takes the records sent out of the buffer.
     */
    protected static byte[] fetchReports(Params p, List<Report> reports) {
        int flags = p.u8(), n = Math.min(p.u8(), reports.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(n);
        for (int i = 0; i < n; i++) {
            Report r = reports.get(i);
            byte[] rec = concat(new byte[] { (byte) (r.card.length + 9), (byte) r.event }, r.card,
                    new byte[] { (byte) r.direction }, r.time);
            out.write(rec, 0, rec.length);
        }
        if ((flags & 0x01) != 0)
            reports.subList(0, n).clear();
        return out.toByteArray();
    }
}
