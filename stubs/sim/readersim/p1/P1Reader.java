/*
 * Part of the reader stand-in: a reader of the M201 family (P1 payloads in CommTransport's 0x05
 * frames). A request is cmd(u16 LE) params; each answer is cmd(u16 LE) status data. Commands are
 * looked up in a table, so readers that extend this family add their own.
 */
package readersim.p1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import readersim.Frame05;
import readersim.Iso15693Tag;
import readersim.Link;

public class P1Reader implements Link {
    /** Status a reader gives for a command it does not know. */
    public static final int STA_UNKNOWN_COMMAND = 0x01;

    /** One request: its command and parameters. */
    public static final class Request {
        public final int cmd;
        public final byte[] params;
        public final int addr;

        Request(int cmd, byte[] params, int addr) {
            this.cmd = cmd;
            this.params = params;
            this.addr = addr;
        }

        public int u8(int i) {
            return params[i] & 0xFF;
        }
    }

    /** Answers a request with one or more payloads (each cmd status data). */
    public interface Handler {
        List<byte[]> handle(Request r);
    }

    private final Frame05 framer = new Frame05();
    protected final Map<Integer, Handler> handlers = new HashMap<>();
    public final List<Iso15693Tag> tags = new ArrayList<>();
    /** Bus address; it answers frames for this address or for 0xFF. */
    public int address = 0xFF;
    public byte[] version = { 0x11, 0x04 };
    public byte[] product = { 0x69, 0x02, 0x01 };
    public byte[] serial = { 0x00, 0x00, 0x00, 0x00, 0x01 };

    public P1Reader() {
        on(0x0001, r -> one(answer(r.cmd, 0, concat(version, product, serial))));
    }

    public final void on(int cmd, Handler h) {
        handlers.put(cmd, h);
    }

    @Override
    public byte[] receive(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Frame05.Frame f : framer.feed(data, len)) {
            if (f.addr != address && f.addr != 0xFF || f.payload.length < 2)
                continue;
            int cmd = (f.payload[0] & 0xFF) | (f.payload[1] & 0xFF) << 8;
            byte[] params = java.util.Arrays.copyOfRange(f.payload, 2, f.payload.length);
            Handler h = handlers.get(cmd);
            List<byte[]> replies = h != null ? h.handle(new Request(cmd, params, f.addr))
                    : one(answer(cmd, STA_UNKNOWN_COMMAND, new byte[0]));
            for (byte[] p : replies) {
                byte[] frame = Frame05.build(address, p);
                out.write(frame, 0, frame.length);
            }
        }
        return out.toByteArray();
    }

    public static byte[] answer(int cmd, int status, byte[] data) {
        byte[] p = new byte[3 + data.length];
        p[0] = (byte) cmd;
        p[1] = (byte) (cmd >> 8);
        p[2] = (byte) status;
        System.arraycopy(data, 0, p, 3, data.length);
        return p;
    }

    public static List<byte[]> one(byte[] payload) {
        List<byte[]> l = new ArrayList<>();
        l.add(payload);
        return l;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts)
            out.write(p, 0, p.length);
        return out.toByteArray();
    }
}
