/*
 * Part of the reader stand-in: a reader of the M201 family (P1 payloads in CommTransport's 0x05
 * frames). A request is cmd(u16 LE) params; each answer is cmd(u16 LE) status data. Commands are
 * looked up in a table, so readers that extend this family add their own. This class holds the
 * reader's own state (RF, config blocks, login password, noise, self-test values) and its reader
 * commands; P1Iso15693 adds the ISO15693 tag commands on the tags in its field.
 */
package readersim.p1;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import readersim.Frame05;
import readersim.Iso15693Tag;
import readersim.Link;

public class P1Reader implements Link {
    /** Status a reader gives for a command it does not know. */
    public static final int STA_UNKNOWN_COMMAND = 0x01;
    /** A parameter out of range (config block number, block range, mode). */
    public static final int STA_PARAMETER = 0x02;
    /** A wrong login password. */
    public static final int STA_PASSWORD = 0x04;
    /** No tag answered (none in the field, or not the one addressed). */
    public static final int STA_NO_TAG = 0x10;
    /** The tag refused: a locked block, AFI, DSFID or EAS. */
    public static final int STA_TAG_LOCKED = 0x12;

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
    /** The tags in the reader's field. */
    public final List<Iso15693Tag> tags = new ArrayList<>();
    /** Bus address; it answers frames for this address or for 0xFF. */
    public int address = 0xFF;
    public byte[] version = { 0x11, 0x04 };
    public byte[] product = { 0x69, 0x02, 0x01 };
    public byte[] serial = { 0x00, 0x00, 0x00, 0x00, 0x01 };

    public boolean rfOn = true;
    /** Config blocks in use and as saved, by number (8 bytes; RPAN's 14-byte blocks at no|0x80). */
    public final Map<Integer, byte[]> config = new HashMap<>();
    public final Map<Integer, byte[]> savedConfig = new HashMap<>();
    public int configBlocks = 16;
    public byte[] password = new byte[8];
    public boolean passwordLogin;
    public boolean loggedIn;
    /** Raw noise samples (ADC counts) that a noise detection returns. */
    public int[] noise = { 100, 200, 300, 400 };
    /** Self-test values by diagnosis mode 0..3. */
    public long[] diagnosis = { 0x00012345L, 3300, 250, 1 };

    public P1Reader() {
        on(0x0001, r -> one(answer(r.cmd, 0, concat(version, product, serial))));
        on(0x0100, this::rf);
        on(0x0401, r -> {
            factoryDefault();
            return status(r, 0);
        });
        on(0x00F1, this::readConfig);
        on(0x01F1, this::writeConfig);
        on(0x02F1, this::saveConfig);
        on(0x0701, r -> {
            loggedIn = passwordIs(r.params, 0);
            return status(r, loggedIn ? 0 : STA_PASSWORD);
        });
        on(0x0801, r -> {
            if (!passwordIs(r.params, 0) || r.params.length < 9)
                return status(r, STA_PASSWORD);
            passwordLogin = r.u8(8) != 0;
            return status(r, 0);
        });
        on(0x0601, r -> {
            if (!passwordIs(r.params, 0) || r.params.length < 16)
                return status(r, STA_PASSWORD);
            password = Arrays.copyOfRange(r.params, 8, 16);
            return status(r, 0);
        });
        on(0x06F5, this::noise);
        on(0x0EAA, this::diagnose);
        factoryDefault();
        P1Iso15693.install(this);
    }

    public final void on(int cmd, Handler h) {
        handlers.put(cmd, h);
    }

    /** Adds RPAN's config commands (read 0x01F7, write 0x02F7, factory reset 0x03F7). */
    public P1Reader withRpanConfig() {
        on(0x01F7, r -> {
            byte[] b = r.params.length >= 2 && r.u8(1) == 1 ? block(r.u8(0)) : null;
            return b == null ? status(r, STA_PARAMETER) : one(answer(r.cmd, 0, concat(new byte[] { 1 }, b)));
        });
        on(0x02F7, r -> {
            byte[] b = r.params.length >= 17 ? block(r.u8(0)) : null;
            if (b == null || b.length != 14)
                return status(r, STA_PARAMETER);
            int mask = r.u8(1) | r.u8(2) << 8;
            for (int i = 0; i < 14; i++)
                if ((mask >> i & 1) != 0)
                    b[i] = r.params[3 + i];
            return status(r, 0);
        });
        on(0x03F7, r -> {
            factoryDefault();
            return status(r, 0);
        });
        return this;
    }

    @Override
    public byte[] receive(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Frame05.Frame f : framer.feed(data, len)) {
            if (f.addr != address && f.addr != 0xFF || f.payload.length < 2)
                continue;
            int cmd = (f.payload[0] & 0xFF) | (f.payload[1] & 0xFF) << 8;
            byte[] params = Arrays.copyOfRange(f.payload, 2, f.payload.length);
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

    /** Config blocks back to their factory values, in use and saved. */
    public void factoryDefault() {
        config.clear();
        savedConfig.clear();
    }

    /** The config block in use for a number on the wire (no|0x80 for 14-byte blocks), null if none. */
    protected byte[] block(int no) {
        if ((no & 0x7F) >= configBlocks)
            return null;
        return config.computeIfAbsent(no, n -> {
            byte[] b = new byte[(n & 0x80) != 0 ? 14 : 8];
            if ((n & 0x80) != 0) {
                b[0] = 4; // RF power index
                b[10] = 10; // overflow time
            } else if (n == 1) {
                b[0] = 4;
            } else if (n == 3) {
                b[2] = 10;
            }
            return b;
        });
    }

    private List<byte[]> rf(Request r) {
        if (r.params.length < 1 || r.u8(0) > 1)
            return status(r, STA_PARAMETER);
        rfOn = r.u8(0) == 1;
        return status(r, 0);
    }

    private List<byte[]> readConfig(Request r) {
        byte[] b = r.params.length >= 1 ? block(r.u8(0)) : null;
        return b == null ? status(r, STA_PARAMETER) : one(answer(r.cmd, 0, b));
    }

    private List<byte[]> writeConfig(Request r) {
        byte[] b = r.params.length >= 9 ? block(r.u8(0)) : null;
        if (b == null)
            return status(r, STA_PARAMETER);
        System.arraycopy(r.params, 1, b, 0, 8);
        return status(r, 0);
    }

    private List<byte[]> saveConfig(Request r) {
        int no = r.params.length >= 1 ? r.u8(0) : configBlocks;
        if (no >= configBlocks)
            return status(r, STA_PARAMETER);
        for (int key : new int[] { no, no | 0x80 })
            if (config.containsKey(key))
                savedConfig.put(key, config.get(key).clone());
        return status(r, 0);
    }

    private List<byte[]> noise(Request r) {
        int per = 32;
        int chunk = r.params.length >= 1 ? r.u8(0) : 0;
        int from = Math.min(chunk * per, noise.length), to = Math.min(from + per, noise.length);
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(to < noise.length ? chunk + 1 : 0);
        d.write((to - from) * 2);
        for (int i = from; i < to; i++) {
            d.write(noise[i]);
            d.write(noise[i] >> 8);
        }
        return one(answer(r.cmd, 0, d.toByteArray()));
    }

    private List<byte[]> diagnose(Request r) {
        if (r.params.length < 2 || r.u8(1) > 3)
            return status(r, STA_PARAMETER);
        int mode = r.u8(1);
        long v = diagnosis[mode];
        int n = mode == 0 ? 4 : 2;
        byte[] d = new byte[1 + n];
        d[0] = r.params[0];
        for (int i = 0; i < n; i++)
            d[1 + i] = (byte) (v >> 8 * i);
        return one(answer(r.cmd, 0, d));
    }

    private boolean passwordIs(byte[] p, int off) {
        return p.length >= off + 8 && Arrays.equals(password, Arrays.copyOfRange(p, off, off + 8));
    }

    /**
     * The tag that a request addresses: address mode 0 the one tag in the field, 1 the tag whose
     * UID (LSB first) is at off, 2 the selected tag. Null when no such tag answers (RF off too).
     */
    public Iso15693Tag tagFor(int addrMode, byte[] p, int off) {
        if (!rfOn)
            return null;
        for (Iso15693Tag t : tags) {
            if (addrMode == 1 && p.length >= off + 8 && t.matchesLsbFirst(p, off)
                    || addrMode == 2 && t.selected)
                return t;
        }
        return addrMode == 0 && tags.size() == 1 ? tags.get(0) : null;
    }

    public static List<byte[]> status(Request r, int status) {
        return one(answer(r.cmd, status, new byte[0]));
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
