/*
 * Part of the reader stand-in: a UHF reader of the M60 family (M60, UM200/K71V1, UR-PAN) holding
 * ISO18000-6C tags. On TCP it speaks ModbusTcp frames, pid(2) 00 00 len(2) unit cmd params
 * CRC(hi lo), len counting unit..CRC, the reply pid 00 00 len unit cmd status data CRC; on a serial
 * line (and UR-PAN's TCP) CommTransport's 0x05 frames carrying cmd(u16 LE) params, answered with
 * cmd status data. Numbers inside are little-endian, tag memory words big-endian.
 * The inventory 21 00 runs Select, the inventory read and the embedded write/lock/kill on the tags
 * in the field of the requested antennas, and reports each with the metadata the flags ask for;
 * reports beyond maxReportsPerReply (or the frame) stay buffered for 22 00 01, or, with multiPacket
 * on a serial line, follow at once in packets of mode 2 (total = 0x2000 | packet number) closed by
 * one of mode 3 (0x3000 | packets sent).
 */
package readersim.m60;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import readersim.Crc16;
import readersim.Frame05;
import readersim.Link;

public class M60Reader implements Link {
    public static final int STA_UNKNOWN_COMMAND = 0x01;
    public static final int STA_BAD_PARAMETER = 0x02;
    static final int TAG_FAIL = 0, TAG_WRITE_OK = 1, TAG_READ_OK = 2;

    /** M60, UM200 (also K71V1) or URPAN: which commands it knows. */
    public final String model;
    private final boolean modbus;
    private final Frame05 framer = new Frame05();
    private byte[] tcpPending = new byte[0];
    public final List<Uhf6cTag> tags = new ArrayList<>();
    public int address = 0xFF;
    public byte[] version = { 0x01, 0x05 };
    public byte[] product;
    public byte[] serial = { 0x00, 0x00, 0x00, 0x00, 0x07 };
    public final byte[][] config = new byte[64][14];
    /** Output number -> {mode, frequency, active, inactive}, as the last 04 set them. */
    public final Map<Integer, int[]> outputs = new HashMap<>();
    /** At most this many reports go in one reply; the rest wait for 22 00 01. */
    public int maxReportsPerReply = 255;
    /** Serial only: send an inventory's reports in several packets rather than buffering them. */
    public boolean multiPacket;
    private final List<byte[]> morePackets = new ArrayList<>();
    /** The last inventory's stop trigger (type, timeout in ms); the stand-in answers at once. */
    public int stopTrigger;
    public long stopTimeout;
    public int frequencyKHz = 920625;
    /** The next reply goes out with a wrong CRC (a line fault). */
    public boolean corruptNextReply;
    private final List<byte[]> buffered = new ArrayList<>();
    private final long start = System.currentTimeMillis();
    // UM200: antennas, their RF state and connection, the temperature in 0.1 degrees
    public int antennaCount = 4;
    public final boolean[] rfOn = new boolean[33];
    public final boolean[] antennaConnected = new boolean[33];
    public int temperature = 365;
    // UR-PAN: the buffered scan records (all of one length) and its clock (BCD ccyymmddhhmmss)
    public final List<byte[]> records = new ArrayList<>();
    public final byte[] time = new byte[7];

    public M60Reader(String model, boolean modbus) {
        this.model = model;
        this.modbus = modbus;
        product = model.equals("URPAN") ? new byte[] { 0x20, 0x00, 0x02 }
                : model.equals("UM200") ? new byte[] { 0x69, 0x12, 0x00 } : new byte[] { 0x69, 0x06, 0x00 };
        Arrays.fill(antennaConnected, 1, 5, true);
    }

    @Override
    public byte[] receive(byte[] data, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (modbus) {
            byte[] b = Arrays.copyOf(tcpPending, tcpPending.length + len);
            System.arraycopy(data, 0, b, tcpPending.length, len);
            int pos = 0;
            while (b.length - pos >= 8) {
                int total = 6 + ((b[pos + 4] & 0xFF) << 8 | b[pos + 5] & 0xFF);
                if (b.length - pos < total)
                    break;
                int crc = Crc16.mcrf4xx(b, pos, total - 2);
                if (total >= 10 && crc == ((b[pos + total - 2] & 0xFF) << 8 | b[pos + total - 1] & 0xFF)) {
                    int cmd = b[pos + 7] & 0xFF;
                    byte[] reply = handle(cmd, Arrays.copyOfRange(b, pos + 8, pos + total - 2));
                    ByteArrayOutputStream f = new ByteArrayOutputStream();
                    f.write(b, pos, 4);
                    f.write((reply.length + 4) >> 8);
                    f.write(reply.length + 4);
                    f.write(b[pos + 6]);
                    f.write(cmd);
                    f.write(reply, 0, reply.length);
                    byte[] fr = f.toByteArray();
                    int c = Crc16.mcrf4xx(fr, 0, fr.length);
                    f.write(c >> 8);
                    f.write(corrupt(c));
                    out.write(f.toByteArray(), 0, fr.length + 2);
                }
                pos += total;
            }
            tcpPending = Arrays.copyOfRange(b, pos, b.length);
        } else {
            for (Frame05.Frame f : framer.feed(data, len)) {
                if (f.addr != address && f.addr != 0xFF || f.payload.length < 2)
                    continue;
                int cmd = (f.payload[0] & 0xFF) | (f.payload[1] & 0xFF) << 8;
                morePackets.add(0, handle(cmd, Arrays.copyOfRange(f.payload, 2, f.payload.length)));
                for (byte[] reply : morePackets) {
                    byte[] p = new byte[2 + reply.length];
                    p[0] = (byte) cmd;
                    p[1] = (byte) (cmd >> 8);
                    System.arraycopy(reply, 0, p, 2, reply.length);
                    byte[] fr = Frame05.build(address, p);
                    fr[fr.length - 1] = (byte) corrupt(fr[fr.length - 1]);
                    out.write(fr, 0, fr.length);
                }
                morePackets.clear();
            }
        }
        return out.toByteArray();
    }

    private int corrupt(int crcByte) {
        boolean c = corruptNextReply;
        corruptNextReply = false;
        return c ? crcByte ^ 0x5A : crcByte;
    }

    private static byte[] status(int sta, byte... data) {
        byte[] r = new byte[1 + data.length];
        r[0] = (byte) sta;
        System.arraycopy(data, 0, r, 1, data.length);
        return r;
    }

    /** Runs one command; returns status and data. */
    protected byte[] handle(int cmd, byte[] params) {
        ByteBuffer p = ByteBuffer.wrap(params).order(ByteOrder.LITTLE_ENDIAN);
        boolean m60 = !model.equals("URPAN"), um200 = model.equals("UM200"), urpan = model.equals("URPAN");
        try {
            if (cmd == 0x01)
                return status(0, concat(version, product, serial));
            if (cmd == 0x21)
                return inventory(p);
            if (cmd == 0x22)
                return tagBuffer(p.get() & 0xFF);
            if (m60 && cmd == 0x02 || urpan && cmd == 0x1F7)
                return readConfig(p.get() & 0x3F, p.get() & 0xFF);
            if (m60 && cmd == 0x03 || urpan && cmd == 0x2F7)
                return writeConfig(p.get() & 0x3F, p.getShort() & 0xFFFF, p);
            if (urpan && cmd == 0x2F1)
                return p.get() < 64 ? status(0) : status(STA_BAD_PARAMETER);
            if (m60 && cmd == 0x04)
                return outputs(p);
            if (um200 && cmd >= 0x31 && cmd <= 0x34)
                return um200(cmd, p);
            if (urpan && cmd == 0x5F7) {
                p.get(time);
                return status(0);
            }
            if (urpan && cmd == 0xF8)
                return fetchRecords();
            if (urpan && (cmd == 0x1F8 || cmd == 0x2F8)) {
                records.clear();
                return status(0);
            }
            return status(STA_UNKNOWN_COMMAND);
        } catch (RuntimeException e) {
            return status(STA_BAD_PARAMETER);
        }
    }

    private byte[] readConfig(int no, int n) {
        if (n < 1 || no + n > config.length)
            return status(STA_BAD_PARAMETER);
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(n);
        for (int i = 0; i < n; i++)
            d.write(config[no + i], 0, 14);
        return status(0, d.toByteArray());
    }

    private byte[] writeConfig(int no, int mask, ByteBuffer p) {
        byte[] block = new byte[14];
        p.get(block);
        for (int i = 0; i < 14; i++)
            if ((mask >> i & 1) != 0)
                config[no][i] = block[i];
        return status(0);
    }

    /** Records {num num mode active16 inactive16}, no count; mode 3 has its frequency in bits 2-7. */
    private byte[] outputs(ByteBuffer p) {
        if (!p.hasRemaining() || p.remaining() % 7 != 0)
            return status(STA_BAD_PARAMETER);
        while (p.hasRemaining()) {
            int no = p.get() & 0xFF;
            p.get();
            int m = p.get() & 0xFF, mode = m & 0x03;
            outputs.put(no, new int[] { mode, mode == 3 ? m >> 2 : 0, p.getShort() & 0xFFFF, p.getShort() & 0xFFFF });
        }
        return status(0);
    }

    private byte[] um200(int cmd, ByteBuffer p) {
        switch (cmd) {
        case 0x31: {
            int on = p.get(), ant = p.get() & 0xFF;
            if (ant < 1 || ant > antennaCount || on > 1)
                return status(STA_BAD_PARAMETER);
            rfOn[ant] = on == 1;
            return status(0);
        }
        case 0x32:
            return status(0, (byte) antennaCount);
        case 0x33: {
            int n = p.get() & 0xFF;
            ByteArrayOutputStream d = new ByteArrayOutputStream();
            int found = 0;
            byte[] pairs = new byte[2 * n];
            for (int i = 0; i < n; i++) {
                int ant = p.get() & 0xFF;
                if (ant >= 1 && ant <= antennaCount) {
                    pairs[2 * found] = (byte) ant;
                    pairs[2 * found++ + 1] = (byte) (antennaConnected[ant] ? 1 : 2);
                }
            }
            d.write(found);
            d.write(pairs, 0, 2 * found);
            return status(0, d.toByteArray());
        }
        default: {
            int mode = p.get();
            ByteBuffer b = ByteBuffer.allocate(mode == 0 ? 4 : 2).order(ByteOrder.LITTLE_ENDIAN);
            if (mode == 0)
                b.putInt(temperature);
            else
                b.putShort((short) temperature);
            return status(0, b.array());
        }
        }
    }

    private byte[] fetchRecords() {
        if (records.isEmpty())
            return status(0, (byte) 0);
        int rl = records.get(0).length;
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(rl);
        for (int i = 0; i < records.size() && d.size() + rl <= 240; i++)
            d.write(records.get(i), 0, rl);
        return status(0, d.toByteArray());
    }

    // ---- 18000-6C inventory ----

    /** One embedded command as requested. */
    private static final class Embedded {
        int code;
        byte[] params;
    }

    private byte[] inventory(ByteBuffer p) {
        int flags = p.getShort() & 0xFFFF;
        List<Integer> ants = new ArrayList<>();
        if ((flags & 0x01) != 0) {
            int n = p.get() & 0xFF;
            for (int i = 0; i < n; i++) {
                ants.add(p.get() & 0xFF);
                p.get();
            }
        }
        if (ants.isEmpty())
            ants.add(1);
        List<byte[]> reports = new ArrayList<>();
        if ((flags & 0x02) != 0) {
            int cnt = p.get() & 0xFF;
            for (int i = 0; i < cnt; i++) {
                int hard = p.get();
                p.get(); // the entry's antenna: the antenna list decides
                byte[] prm = params(p, (int) ebv(p));
                if (hard != 1)
                    return status(STA_BAD_PARAMETER);
                for (int a : ants)
                    run18000p6C(ByteBuffer.wrap(prm).order(ByteOrder.LITTLE_ENDIAN), a, reports);
            }
        } else {
            for (int a : ants)
                run18000p6C(null, a, reports);
        }
        if ((flags & 0x04) != 0) {
            stopTrigger = p.get();
            stopTimeout = p.getInt() & 0xFFFFFFFFL;
            p.getShort();
        }
        if (p.hasRemaining())
            return status(STA_BAD_PARAMETER);
        buffered.clear();
        buffered.addAll(reports);
        if (multiPacket && !modbus) {
            for (int k = 1; !buffered.isEmpty(); k++)
                morePackets.add(status(0, concat(new byte[] { 0, (byte) k, (byte) (0x20 | k >> 8) }, takeBatch(256 - 12))));
            int k = morePackets.size();
            morePackets.add(status(0, (byte) 0, (byte) k, (byte) (0x30 | k >> 8)));
            return morePackets.remove(0);
        }
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        d.write(0); // stop type: ended normally
        d.write(reports.size());
        d.write(reports.size() >> 8);
        byte[] batch = takeBatch(256 - 12);
        d.write(batch, 0, batch.length);
        return status(0, d.toByteArray());
    }

    private byte[] tagBuffer(int type) {
        if (type != 1 && type != 2)
            return status(STA_BAD_PARAMETER);
        byte[] batch = takeBatch(256 - 12);
        byte[] d = new byte[2 + batch.length];
        d[0] = (byte) buffered.size();
        d[1] = (byte) (buffered.size() >> 8);
        System.arraycopy(batch, 0, d, 2, batch.length);
        return status(0, d);
    }

    /** n reports, as many as fit (a serial frame holds 251 payload bytes). */
    private byte[] takeBatch(int room) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        int n = 0;
        while (!buffered.isEmpty() && n < maxReportsPerReply && d.size() + buffered.get(0).length <= room) {
            byte[] r = buffered.remove(0);
            d.write(r, 0, r.length);
            n++;
        }
        byte[] b = d.toByteArray();
        byte[] r = new byte[1 + b.length];
        r[0] = (byte) n;
        System.arraycopy(b, 0, r, 1, b.length);
        return r;
    }

    /**
     * The 18000-6C parameters 78 sel session target Q ext [meta16] [select] [pwd32] [read] [embedded],
     * run on the tags in the field of one antenna (prm null: all with EPC only).
     */
    private void run18000p6C(ByteBuffer prm, int ant, List<byte[]> reports) {
        int meta = 0x01, ext = 0, selBank = -1, selPtr = 0, selBits = 0, readBank = 0, readPtr = 0, readCnt = 0;
        byte[] mask = null;
        long pwd = 0;
        List<Embedded> emb = new ArrayList<>();
        if (prm != null) {
            // The parameter bytes flagged in the low seven bits of this byte are skipped unread,
            // so none of them changes which tags answer: each unkilled tag on the antenna that
            // passes the mask gives one report on every call. Under EPC Gen2, a tag whose
            // inventoried flag for the chosen session no longer matches the target sits out the
            // round.
            int basic = prm.get();
            for (int bit = 0; bit < 7; bit++)
                if ((basic >> bit & 1) != 0)
                    prm.get();
            ext = prm.get() & 0xFF;
            if ((ext & 0x01) != 0)
                meta = prm.getShort() & 0xFFFF;
            if ((ext & 0x02) != 0) {
                prm.get(); // target: the select decides which tags take part
                // The action byte is ignored, so a matching mask always lets the tag take part. A
                // Gen2 Select action can instead assert or deassert flags on the tags that do not
                // match.
                prm.get(); // action
                selBank = prm.get();
                selPtr = (int) ebv(prm);
                selBits = prm.get() & 0xFF;
                mask = params(prm, (selBits + 7) / 8);
                // Truncate is ignored too, so reports always carry the whole EPC. A Gen2 tag under
                // a truncating Select backscatters only the part of its EPC that follows the mask.
                prm.get(); // truncate
            }
            if ((ext & 0x84) != 0)
                pwd = prm.getInt() & 0xFFFFFFFFL;
            if ((ext & 0x04) != 0) {
                readBank = prm.get();
                readPtr = (int) ebv(prm);
                readCnt = prm.get() & 0xFF;
            }
            if ((ext & 0x80) != 0) {
                int n = prm.get() & 0xFF;
                for (int i = 0; i < n; i++) {
                    Embedded e = new Embedded();
                    e.code = prm.get() & 0xFF;
                    e.params = params(prm, (int) ebv(prm));
                    emb.add(e);
                }
                meta |= 0x80;
            }
        }
        for (Uhf6cTag t : tags) {
            if (t.killed || !t.onAntenna(ant) || mask != null && !selects(t, selBank, selPtr, mask, selBits))
                continue;
            ByteArrayOutputStream r = new ByteArrayOutputStream();
            r.write(0x01);
            r.write(meta);
            r.write(meta >> 8);
            if ((meta & 0x01) != 0) {
                byte[] epc = t.epcReport();
                r.write(epc.length * 8);
                r.write(epc.length * 8 >> 8);
                r.write(epc, 0, epc.length);
            }
            if ((meta & 0x02) != 0) {
                r.write(ant);
                r.write(ant);
            }
            if ((meta & 0x04) != 0) {
                int ts = (int) (System.currentTimeMillis() - start);
                r.write(new byte[] { (byte) ts, (byte) (ts >> 8), (byte) (ts >> 16), (byte) (ts >> 24) }, 0, 4);
            }
            if ((meta & 0x08) != 0) {
                r.write(frequencyKHz);
                r.write(frequencyKHz >> 8);
                r.write(frequencyKHz >> 16);
            }
            if ((meta & 0x10) != 0)
                r.write(t.rssi);
            if ((meta & 0x20) != 0)
                r.write(1);
            if ((meta & 0x40) != 0) {
                byte[] data = (ext & 0x04) != 0 ? t.read(readBank, readPtr, readCnt, pwd) : null;
                int bits = data == null ? 0 : data.length * 8;
                r.write(bits);
                r.write(bits >> 8);
                if (data != null)
                    r.write(data, 0, data.length);
            }
            if (!emb.isEmpty()) {
                byte[] res = runEmbedded(t, emb, pwd);
                r.write(ebvBytes(res.length), 0, ebvBytes(res.length).length);
                r.write(res, 0, res.length);
            }
            byte[] body = r.toByteArray();
            byte[] len = ebvBytes(body.length);
            reports.add(concat(len, body));
        }
    }

    private static boolean selects(Uhf6cTag t, int bank, int ptr, byte[] mask, int bits) {
        byte[] mem = t.banks[bank & 3];
        for (int i = 0; i < bits; i++) {
            int bit = ptr + i;
            if (bit / 8 >= mem.length)
                return false;
            int m = mem[bit / 8] >> (7 - bit % 8) & 1;
            if (m != (mask[i / 8] >> (7 - i % 8) & 1))
                return false;
        }
        return true;
    }

    /** Each command gives code and status (0 failed, 1 written, 2 read with len data). */
    private byte[] runEmbedded(Uhf6cTag t, List<Embedded> emb, long pwd) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        for (Embedded e : emb) {
            ByteBuffer p = ByteBuffer.wrap(e.params).order(ByteOrder.LITTLE_ENDIAN);
            boolean ok;
            switch (e.code) {
            case 0x11: {
                int bank = p.get(), ptr = (int) ebv(p), cnt = p.get() & 0xFF;
                ok = p.remaining() == 2 * cnt && t.write(bank, ptr, params(p, 2 * cnt), pwd);
                break;
            }
            case 0x12:
                ok = t.lock(p.getShort() & 0x3FF, p.getShort() & 0x3FF, pwd);
                break;
            case 0x13:
                ok = t.kill(p.getInt() & 0xFFFFFFFFL, pwd);
                break;
            default:
                ok = false;
                break;
            }
            d.write(e.code);
            d.write(ok ? TAG_WRITE_OK : TAG_FAIL);
        }
        return d.toByteArray();
    }

    private static byte[] params(ByteBuffer p, int len) {
        byte[] b = new byte[len];
        p.get(b);
        return b;
    }

    /** EBV: 7 bits a byte, lowest first, high bit set when more follow. */
    static long ebv(ByteBuffer p) {
        long v = 0;
        for (int sh = 0; ; sh += 7) {
            int b = p.get() & 0xFF;
            v |= (long) (b & 0x7F) << sh;
            if ((b & 0x80) == 0)
                return v;
        }
    }

    static byte[] ebvBytes(long v) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        while (v > 0x7F) {
            d.write((int) (v & 0x7F) | 0x80);
            v >>= 7;
        }
        d.write((int) v);
        return d.toByteArray();
    }

    static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] b : parts)
            out.write(b, 0, b.length);
        return out.toByteArray();
    }
}
