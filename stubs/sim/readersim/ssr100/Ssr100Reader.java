/*
 * Part of the reader stand-in: an RD5100 on the network, speaking SSR100 messages over TCP. Each
 * message is id type status length (u16 LE each) and length payload bytes; the answer echoes id and
 * type and carries the status (0 = done) and its own payload. It answers from the state it was given:
 * ISO15693 tags on antennas, outputs, RF, noise samples.
 */
package readersim.ssr100;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import readersim.Crc16;
import readersim.Iso15693Tag;
import readersim.Link;

/**
 * Each call appends the new bytes to any held-back partial frame, answers every complete request
 * in order, and keeps the incomplete tail in pending until later calls complete it. handle passes
 * each request to a handler, which reads it through Msg and writes an answer payload that is sent
 * only when the status is zero. A start request fills reports, and later report requests page
 * through that list from a cursor; noise samples are paged the same way through noisePos, in runs
 * of up to 100. Tags should be placed with addTag, since start, find and tag access look up each
 * tag's antenna in antennaOf.
 */
public class Ssr100Reader implements Link {
    public static final int STA_UNKNOWN_TYPE = 0x01;
    public static final int STA_BAD_PARAMS = 0x02;
    public static final int STA_NO_TAG = 0x03;
    public static final int STA_UNKNOWN_TAG_COMMAND = 0x04;
    public static final int STA_LOCKED = 0x12;

    public final List<Iso15693Tag> tags = new ArrayList<>();
    private final Map<Iso15693Tag, Integer> antennaOf = new HashMap<>();
    private final Set<Iso15693Tag> easLocked = new HashSet<>();
    public int antennaCount = 4;
    public byte[] version = { 0x05, 0x02 };
    public byte[] product = { 0x30, 0x05, 0x68, 0x00 };
    public byte[] serial = { 0x00, 0x00, 0x00, 0x01, 0x23, 0x45 };
    public boolean rfOn;
    public int rfAntenna;
    /** Mode last set for outputs 1 and 2 (index 0 unused). */
    public final int[] outputMode = new int[3];
    /** Raw noise samples (0..1023 for 0..3300 mV). */
    public int[] noise = new int[0];
    public int reportsPerMessage = 16;
    /** Sends the next tag reports with a wrong CRC (a damaged message). */
    public boolean damageReportCrc;

    private byte[] pending = new byte[0];
    private final List<byte[]> reports = new ArrayList<>();
    private int noisePos;

    public void addTag(int antenna, Iso15693Tag tag) {
        tags.add(tag);
        antennaOf.put(tag, antenna);
    }

    @Override
    public byte[] receive(byte[] data, int len) {
        byte[] buf = Arrays.copyOf(pending, pending.length + len);
        System.arraycopy(data, 0, buf, pending.length, len);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (buf.length - pos >= 8 && buf.length - pos >= 8 + u16(buf, pos + 6)) {
            int id = u16(buf, pos), type = u16(buf, pos + 2), n = u16(buf, pos + 6);
            Msg m = new Msg(Arrays.copyOfRange(buf, pos + 8, pos + 8 + n));
            int sta = handle(type, m);
            byte[] p = sta == 0 ? m.out.toByteArray() : new byte[0];
            byte[] hdr = { (byte) id, (byte) (id >> 8), (byte) type, (byte) (type >> 8), (byte) sta,
                    (byte) (sta >> 8), (byte) p.length, (byte) (p.length >> 8) };
            out.write(hdr, 0, 8);
            out.write(p, 0, p.length);
            pos += 8 + n;
        }
        pending = Arrays.copyOfRange(buf, pos, buf.length);
        return out.toByteArray();
    }

    private int handle(int type, Msg m) {
        switch (type) {
        case 0x64: // capabilities: version, reserved, product, serial
            m.put(version).put(new byte[2]).put(product).put(serial);
            return 0;
        case 0x69: { // RF on
            int ant = m.u8();
            if (m.left() != 0 || ant < 1 || ant > antennaCount)
                return STA_BAD_PARAMS;
            rfOn = true;
            rfAntenna = ant;
            return 0;
        }
        case 0x6a:
            rfOn = false;
            return 0;
        case 0x61:
            return start(m);
        case 0x65:
            return reportsFrom(m);
        case 0x6b:
            return setOutputs(m);
        case 0x6d:
            return tagAccess(m);
        case 0x6e:
            return noise(m);
        case 0x82: // transparent write and read: the tag's own answer comes back
        case 0x83:
            return transparent(m);
        default:
            return STA_UNKNOWN_TYPE;
        }
    }

    /** Start: antenna id (u32), selected antennas (u32 bit mask), AFI (0 = any). */
    private int start(Msg m) {
        if (m.left() != 9)
            return STA_BAD_PARAMS;
        m.skip(4);
        long sel = m.u32();
        int afi = m.u8();
        reports.clear();
        for (Iso15693Tag t : tags) {
            int ant = antennaOf.get(t);
            if ((sel & 1L << (ant - 1)) != 0 && (afi == 0 || t.afi == afi) && !t.quiet) {
                byte[] r = new byte[10];
                r[0] = (byte) ant;
                r[1] = (byte) t.dsfid;
                System.arraycopy(t.uidLsbFirst(), 0, r, 2, 8);
                reports.add(r);
            }
        }
        return 0;
    }

    /** Reports from a cursor: status, count, left, CRC of the records, records. */
    private int reportsFrom(Msg m) {
        if (m.left() != 2)
            return STA_BAD_PARAMS;
        int cursor = Math.min(m.u16(), reports.size());
        int n = Math.min(reportsPerMessage, reports.size() - cursor);
        ByteArrayOutputStream recs = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++)
            recs.write(reports.get(cursor + i), 0, 10);
        byte[] r = recs.toByteArray();
        int crc = Crc16.mcrf4xx(r, 0, r.length) ^ (damageReportCrc ? 0x5555 : 0);
        m.put(0).put16(n).put16(reports.size() - cursor - n).put16(crc).put(r);
        return 0;
    }

    private int setOutputs(Msg m) {
        int cnt = m.u8();
        if (m.left() != cnt * 5)
            return STA_BAD_PARAMS;
        for (int i = 0; i < cnt; i++) {
            int no = m.u8(), mode = m.u8();
            m.skip(3); // frequency, active and inactive time
            if (no < 1 || no > 2)
                return STA_BAD_PARAMS;
            outputMode[no] = mode;
        }
        return 0;
    }

    /** Noise: antenna, flag (0 first, 1 next) -> more, length, samples (u16 LE). */
    private int noise(Msg m) {
        int ant = m.u8(), flag = m.u8();
        if (ant < 1 || ant > antennaCount)
            return STA_BAD_PARAMS;
        if (flag == 0)
            noisePos = 0;
        int n = Math.min(100, noise.length - noisePos);
        m.put(noisePos + n < noise.length ? 1 : 0).put(2 * n);
        for (int i = 0; i < n; i++)
            m.put16(noise[noisePos++]);
        return 0;
    }

    private Iso15693Tag find(int ant, int am, byte[] buf, int off) {
        for (Iso15693Tag t : tags)
            if (antennaOf.get(t) == ant && (am == 1 ? t.matchesLsbFirst(buf, off) : !t.quiet))
                return t;
        return null;
    }

    /** Tag access: antenna, hard id, command (u16), address mode, UID (LSB first), length, params. */
    private int tagAccess(Msg m) {
        int ant = m.u8();
        m.skip(1);
        int cmd = m.u16(), am = m.u8();
        byte[] uid = m.take(8);
        int plen = m.u8();
        if (m.left() != plen || am > 1)
            return STA_BAD_PARAMS;
        if (cmd == 0x01) { // reset to ready: every tag in the field, or the addressed one
            for (Iso15693Tag t : tags)
                if (antennaOf.get(t) == ant && (am == 0 || t.matchesLsbFirst(uid, 0)))
                    t.quiet = t.selected = false;
            return 0;
        }
        Iso15693Tag t = find(ant, am, uid, 0);
        if (t == null)
            return STA_NO_TAG;
        switch (cmd) {
        case 0x04: { // write one block
            int b = m.u16();
            if (plen != 2 + t.blockSize || b >= t.blocks.length)
                return STA_BAD_PARAMS;
            if (t.locked[b])
                return STA_LOCKED;
            t.blocks[b] = m.take(t.blockSize);
            return 0;
        }
        case 0x05: { // lock one block
            int b = m.u16();
            if (b >= t.blocks.length)
                return STA_BAD_PARAMS;
            if (t.locked[b])
                return STA_LOCKED;
            t.locked[b] = true;
            return 0;
        }
        case 0x06: { // read blocks: security status flag, first, count
            m.skip(1);
            int b = m.u16(), n = m.u16();
            if (b >= t.blocks.length)
                return STA_BAD_PARAMS;
            n = Math.min(n, t.blocks.length - b);
            m.put(t.blockSize + 1).put16(n);
            for (int i = b; i < b + n; i++)
                m.put(t.locked[i] ? 1 : 0).put(t.blocks[i]);
            return 0;
        }
        case 0x08:
        case 0x0a:
            if (plen != 1)
                return STA_BAD_PARAMS;
            if (cmd == 0x08 ? t.afiLocked : t.dsfidLocked)
                return STA_LOCKED;
            if (cmd == 0x08)
                t.afi = m.u8();
            else
                t.dsfid = m.u8();
            return 0;
        case 0x09:
        case 0x0b:
            if (cmd == 0x09 ? t.afiLocked : t.dsfidLocked)
                return STA_LOCKED;
            if (cmd == 0x09)
                t.afiLocked = true;
            else
                t.dsfidLocked = true;
            return 0;
        case 0x0c: // system information
            m.put(0x0f).put(t.uidLsbFirst()).put(t.dsfid).put(t.afi).put(t.blockSize).put16(t.blocks.length).put(0x01);
            return 0;
        case 0x0d: // EAS on, off, lock, check (a tag without EAS gives no answer)
        case 0x0e:
            if (easLocked.contains(t))
                return STA_LOCKED;
            t.eas = cmd == 0x0d;
            return 0;
        case 0x0f:
            easLocked.add(t);
            return 0;
        case 0x10:
            return t.eas ? 0 : STA_NO_TAG;
        default:
            return STA_UNKNOWN_TAG_COMMAND;
        }
    }

    /** Transparent: flag, frame length, ISO15693 request frame, time; answer = the tag's response. */
    private int transparent(Msg m) {
        m.skip(1);
        byte[] f = m.take(m.u8());
        if (m.left() != 1 || f.length < 2)
            return STA_BAD_PARAMS;
        int flags = f[0] & 0xFF, cmd = f[1] & 0xFF, p = 2;
        Iso15693Tag t = find(rfAntennaOrFirst(), (flags & 0x20) != 0 ? 1 : 0, f, p);
        if (t == null)
            return STA_NO_TAG;
        if ((flags & 0x20) != 0)
            p += 8;
        int b = p < f.length ? f[p] & 0xFF : -1;
        if (cmd == 0x20 && p + 1 == f.length && b < t.blocks.length) {
            m.put(0);
            if ((flags & 0x40) != 0)
                m.put(t.locked[b] ? 1 : 0);
            m.put(t.blocks[b]);
        } else if (cmd == 0x21 && p + 1 + t.blockSize == f.length && b < t.blocks.length) {
            if (t.locked[b]) {
                m.put(1).put(0x12);
            } else {
                t.blocks[b] = Arrays.copyOfRange(f, p + 1, f.length);
                m.put(0);
            }
        } else {
            m.put(1).put(0x01); // command not supported
        }
        return 0;
    }

    private int rfAntennaOrFirst() {
        return rfAntenna > 0 ? rfAntenna : 1;
    }

    private static int u16(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8;
    }

    /** One request's payload being read, and the answer's payload being built. */
    private static final class Msg {
        final byte[] in;
        int pos;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Msg(byte[] in) {
            this.in = in;
        }

        int left() {
            return in.length - pos;
        }

        int u8() {
            return pos < in.length ? in[pos++] & 0xFF : 0;
        }

        int u16() {
            return u8() | u8() << 8;
        }

        long u32() {
            return u16() | (long) u16() << 16;
        }

        void skip(int n) {
            pos = Math.min(in.length, pos + n);
        }

        byte[] take(int n) {
            byte[] r = Arrays.copyOfRange(in, Math.min(pos, in.length), Math.min(pos + n, in.length));
            skip(n);
            return Arrays.copyOf(r, n);
        }

        Msg put(int v) {
            out.write(v);
            return this;
        }

        Msg put16(int v) {
            out.write(v);
            out.write(v >> 8);
            return this;
        }

        Msg put(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }
    }
}
