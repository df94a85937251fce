/*
 * Part of the reader stand-in: an RL8000 (T1 link, see T1Link). A request is cmd(1) params; each
 * answer is cmd(1) status(u16 LE) data. It holds ISO15693 tags, ISO14443A cards (Mifare Classic,
 * Ultralight family, DESFire) and ISO14443B / ST ISO14443B cards; its inventory, tag connections
 * and tag access act on them. Configuration blocks are 14 bytes, kept in RAM and in "flash".
 */
package readersim.rl8000;

import java.io.ByteArrayOutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import readersim.Iso15693Tag;
import readersim.rl8000.Card14443a.In;

public class RL8000Reader extends T1Link {
    public static final int STA_UNKNOWN_COMMAND = 0x0001;
    public static final int STA_PARAMETER = 0x0002;
    public static final int STA_NO_TAG = 0x0003;
    public static final int STA_NOT_CONNECTED = 0x0004;

    public final List<Iso15693Tag> iso15693 = new ArrayList<>();
    public final List<Card14443a> iso14443a = new ArrayList<>();
    public final List<Iso14443bTag> iso14443b = new ArrayList<>();
    /** Keys stored in the reader, chosen by RDR_SelectAuthKey's number. */
    public final Map<Integer, byte[]> keys = new HashMap<>();
    public byte[] product = { 0x11, (byte) 0x80, 0x00 };
    public byte[] firmware = { 0x01, 0x07 };
    public byte[] serial = { 0x00, 0x00, 0x00, 0x00, 0x08 };
    public byte[] hardware = { 0x01, 0x00 };
    public boolean rfOn;
    public final byte[][] config = new byte[64][14];
    public final byte[][] saved = new byte[64][14];
    /** Outputs set by the last GPIO command: number -> {mode, frequency, active time / 100 ms}. */
    public final Map<Integer, int[]> outputs = new HashMap<>();
    /** ICODE state of the ISO15693 tags, made on first use. */
    private final Map<Iso15693Tag, Icode> icode = new HashMap<>();
    /** Tag records of the last inventory that did not fit its answer, for command 0x35. */
    private final List<byte[]> buffered = new ArrayList<>();
    private static final int RECORD_ROOM = 240;
    private final Map<Integer, Card14443a> connections = new HashMap<>();
    private int nextConn = 1;
    private final Random random = new Random();
    private byte[] challenge;

    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        Fail(int status) {
            this.status = status;
        }
    }

    @Override
    protected byte[] onIBlock(byte[] p) {
        if (p.length < 1)
            return new byte[0];
        int cmd = p[0] & 0xFF;
        In in = new In(p, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int sta = 0;
        try {
            command(cmd, in, out);
        } catch (Fail f) {
            sta = f.status;
            out.reset();
        } catch (RuntimeException e) { // a request shorter than its command needs
            sta = STA_PARAMETER;
            out.reset();
        }
        byte[] data = out.toByteArray();
        byte[] r = new byte[3 + data.length];
        r[0] = (byte) cmd;
        r[1] = (byte) sta;
        r[2] = (byte) (sta >> 8);
        System.arraycopy(data, 0, r, 3, data.length);
        return r;
    }

    private void command(int cmd, In in, ByteArrayOutputStream out) throws Fail {
        switch (cmd) {
        case 0x01: { // read config blocks: addr, count
            int a = in.u8() & 0x3F, n = in.u8();
            if (a + n > 64)
                throw new Fail(STA_PARAMETER);
            out.write(n);
            for (int i = 0; i < n; i++)
                out.write(config[a + i], 0, 14);
            break;
        }
        case 0x02: { // write config block: addr (bit 7 = save to flash), byte mask(u16), 14 bytes
            int a = in.u8(), mask = in.u16();
            byte[] d = in.bytes(14);
            if ((a & 0x80) != 0) {
                saved[a & 0x3F] = config[a & 0x3F].clone();
                break;
            }
            for (int i = 0; i < 14; i++)
                if ((mask >> i & 1) != 0)
                    config[a & 0x3F][i] = d[i];
            break;
        }
        case 0x03: // load factory settings
            for (byte[] b : config)
                Arrays.fill(b, (byte) 0);
            break;
        case 0x04:
            write(out, product, firmware, serial, hardware);
            break;
        case 0x06: { // outputs: count {number, mode | frequency << 2, active time(u16)}
            int n = in.u8();
            for (int i = 0; i < n; i++) {
                int no = in.u8(), mf = in.u8();
                outputs.put(no, new int[] { mf & 3, mf >> 2, in.u16() });
            }
            break;
        }
        case 0x08:
            rfOn = in.u8() == 1;
            break;
        case 0x0B: // random number
            challenge = new byte[8];
            random.nextBytes(challenge);
            out.write(0);
            out.write(challenge, 0, 8);
            break;
        case 0x31:
            inventory(in, out);
            break;
        case 0x35: { // tag buffer: 0 = count, 1/2 = fetch -> left after this (u32) [n records]
            int type = in.u8();
            if (type > 2)
                throw new Fail(STA_PARAMETER);
            ByteArrayOutputStream recs = new ByteArrayOutputStream();
            int n = type == 0 ? 0 : take(recs);
            int left = buffered.size();
            write(out, new byte[] { (byte) left, (byte) (left >> 8), (byte) (left >> 16), (byte) (left >> 24) });
            if (type != 0) {
                out.write(n);
                write(out, recs.toByteArray());
            }
            break;
        }
        case 0x32: { // connect: 0, protocol id, tag type id, uid length, uid
            in.u8();
            int apl = in.u8(), type = in.u8();
            byte[] uid = in.bytes(in.u8());
            Card14443a c = card(uid);
            if (apl != 2 || c == null || type != 0 && type != c.hardId())
                throw new Fail(STA_NO_TAG);
            c.reset();
            connections.put(nextConn, c);
            out.write(nextConn);
            nextConn = nextConn % 255 + 1;
            break;
        }
        case 0x33:
            if (connections.remove(in.u8()) == null)
                throw new Fail(STA_NOT_CONNECTED);
            break;
        case 0x34:
            access(in, out);
            break;
        case 0x36: { // ISO14443-4: conn, EBV length, APDU -> EBV length, answer
            Card14443a c = connected(in.u8());
            byte[] r = c.p4(in.bytes((int) ebv(in)));
            if (r == null)
                throw new Fail(STA_NO_TAG);
            writeEbv(out, r.length);
            out.write(r, 0, r.length);
            break;
        }
        case 0x39: { // ISO14443-3: conn, flags, bytes expected, time(u32), length, frame
            Card14443a c = connected(in.u8());
            in.u8();
            in.u8();
            in.u32();
            byte[] r = c.p3(in.bytes(in.u8()));
            if (r == null) {
                out.write(5); // no answer from the card
            } else {
                out.write(0);
                out.write(r.length);
                out.write(r, 0, r.length);
            }
            break;
        }
        case 0x38:
            transparent15693(in, out);
            break;
        case 0x3A: { // connected tag's info: conn, type 0 = UID, 1 = ATQA + SAK
            Card14443a c = connected(in.u8());
            int t = in.u8();
            byte[] r = t == 0 ? c.uid : t == 1 ? new byte[] { c.atqa[0], c.atqa[1], (byte) c.sak } : null;
            if (r == null)
                throw new Fail(STA_PARAMETER);
            out.write(r.length);
            out.write(r, 0, r.length);
            break;
        }
        case 0xE1:
            encrypted(in, out);
            break;
        default:
            throw new Fail(STA_UNKNOWN_COMMAND);
        }
    }

    private void inventory(In in, ByteArrayOutputStream out) throws Fail {
        int flag = in.u8();
        List<byte[]> recs = new ArrayList<>();
        if ((flag & 0x02) == 0)
            throw new Fail(STA_PARAMETER);
        for (int n = in.u8(); n > 0; n--) {
            int apl = in.u8();
            in.u8();
            In prm = new In(in.bytes(in.u8()), 0);
            if (apl == 1) {
                int afi = prm.u8();
                for (Iso15693Tag t : iso15693)
                    if ((afi == 0 || t.afi == afi) && !icode(t).privacy)
                        recs.add(record(1, icodeType(t), cat(t.uidLsbFirst(), new byte[] { (byte) t.dsfid })));
            } else if (apl == 2) {
                for (Card14443a c : iso14443a)
                    recs.add(record(2, c.hardId(), c.uid));
            } else if (apl == 3 || apl == 13) {
                int afi = apl == 3 ? prm.u8() : 0;
                for (Iso14443bTag t : iso14443b)
                    if (t.st == (apl == 13) && (afi == 0 || t.afi == afi))
                        recs.add(record(apl, 0, t.st ? reverse(t.data) : t.data));
            }
        }
        buffered.clear();
        buffered.addAll(recs);
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        int n = take(first);
        out.write(0); // not stopped by a trigger
        out.write(recs.size());
        out.write(recs.size() >> 8);
        out.write(n);
        write(out, first.toByteArray());
    }

    /** Moves as many buffered records as fit one answer into out; returns their number. */
    private int take(ByteArrayOutputStream out) {
        int n = 0;
        while (!buffered.isEmpty() && out.size() + buffered.get(0).length <= RECORD_ROOM) {
            write(out, buffered.remove(0));
            n++;
        }
        return n;
    }

    private static byte[] record(int apl, int type, byte[] id) {
        return cat(new byte[] { 0x0F, 1, (byte) apl, (byte) type, (byte) id.length }, id);
    }

    /** The reader's ICODE type id: SLI 1, SLIX 7, SLIX2 10, other 0. */
    private static int icodeType(Iso15693Tag t) {
        return new int[] { 0, 1, 7, 10 }[Icode.generation(t)];
    }

    public Icode icode(Iso15693Tag t) {
        return icode.computeIfAbsent(t, k -> new Icode());
    }

    private Card14443a card(byte[] uid) {
        for (Card14443a c : iso14443a)
            if (Arrays.equals(c.uid, uid))
                return c;
        return null;
    }

    private Card14443a connected(int conn) throws Fail {
        Card14443a c = connections.get(conn);
        if (c == null)
            throw new Fail(STA_NOT_CONNECTED);
        return c;
    }

    /** Tag access: conn [0: 0 protocol type length params] length(1, or FF u16) code(u16) params. */
    private void access(In in, ByteArrayOutputStream out) throws Fail {
        int conn = in.u8();
        Iso15693Tag tag = null;
        Card14443a c = null;
        if (conn == 0) {
            in.u8();
            int apl = in.u8();
            in.u8();
            In cp = new In(in.bytes(in.u8()), 0);
            if (apl != 1)
                throw new Fail(STA_NO_TAG);
            tag = addressed(cp);
        } else {
            c = connected(conn);
        }
        int len = in.u8();
        if (len == 0xFF)
            len = in.u16();
        In acc = new In(in.bytes(len), 0);
        int code = acc.u16();
        byte[] data;
        try {
            data = tag != null ? access15693(tag, code, acc) : c.access(this, code, acc);
        } catch (TagError e) {
            data = new byte[] { (byte) e.status, (byte) (e.status >> 8) };
            code |= 0x10000; // failed
        }
        int n = data.length + 3;
        if (n < 255) {
            out.write(n);
        } else {
            out.write(0xFF);
            out.write(n);
            out.write(n >> 8);
        }
        out.write(code);
        out.write(code >> 8);
        out.write(code >> 16 == 0 ? 1 : 0);
        out.write(data, 0, data.length);
    }

    /** The ISO15693 tag that an address mode (0 any, 1 by UID, 2 selected) points at. */
    private Iso15693Tag addressed(In cp) throws Fail {
        int am = cp.u8();
        byte[] uid = am == 1 ? cp.bytes(8) : null;
        for (Iso15693Tag t : iso15693)
            if (am == 0 || am == 1 && t.matchesLsbFirst(uid, 0) || am == 2 && t.selected)
                return t;
        throw new Fail(STA_NO_TAG);
    }

    private byte[] access15693(Iso15693Tag t, int code, In in) throws TagError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        switch (code) {
        case 0x01: // reset to ready
            t.selected = false;
            break;
        case 0x02: // select
            for (Iso15693Tag o : iso15693)
                o.selected = o == t;
            break;
        case 0x03: { // read blocks: security status flag, start(u16), count(u16)
            boolean sec = in.u8() != 0;
            int start = in.u16(), n = in.u16();
            range(t, start, n);
            out.write(n);
            out.write(n >> 8);
            for (int i = start; i < start + n; i++) {
                if (sec)
                    out.write(t.locked[i] ? 1 : 0);
                out.write(t.blocks[i], 0, t.blockSize);
            }
            break;
        }
        case 0x04: { // write blocks: start(u16), count(u16), data
            int start = in.u16(), n = in.u16();
            range(t, start, n);
            for (int i = start; i < start + n; i++)
                if (t.locked[i])
                    throw new TagError(TagError.LOCKED);
            for (int i = start; i < start + n; i++)
                t.blocks[i] = in.bytes(t.blockSize);
            break;
        }
        case 0x05: { // lock blocks: start(u16), count(u16)
            int start = in.u16(), n = in.u16();
            range(t, start, n);
            Arrays.fill(t.locked, start, start + n, true);
            break;
        }
        case 0x06:
            if (t.afiLocked)
                throw new TagError(TagError.LOCKED);
            icode(t).needEasAfi();
            t.afi = in.u8();
            break;
        case 0x07:
            t.afiLocked = true;
            break;
        case 0x08:
            if (t.dsfidLocked)
                throw new TagError(TagError.LOCKED);
            t.dsfid = in.u8();
            break;
        case 0x09:
            t.dsfidLocked = true;
            break;
        case 0x0A: // system info: flags, UID, DSFID, AFI, blocks-1, size-1, IC reference
            out.write(0x0F);
            out.write(t.uidLsbFirst(), 0, 8);
            write(out, new byte[] { (byte) t.dsfid, (byte) t.afi, (byte) (t.blocks.length - 1),
                    (byte) (t.blockSize - 1), 0x01 });
            break;
        case 0x0C:
        case 0x0D:
            if (icode(t).easLocked)
                throw new TagError(TagError.LOCKED);
            icode(t).needEasAfi();
            t.eas = code == 0x0C;
            break;
        case 0x0E:
            icode(t).easLocked = true;
            break;
        case 0x0F: // EAS alarm: answered only while EAS is on
            if (!t.eas)
                throw new TagError(TagError.NOT_SUPPORTED);
            break;
        default:
            return icode(t).access(this, t, code, in);
        }
        return out.toByteArray();
    }

    private static void range(Iso15693Tag t, int start, int n) throws TagError {
        if (n < 1 || start + n > t.blocks.length)
            throw new TagError(TagError.OUT_OF_RANGE);
    }

    /**
     * ISO15693 transparent: mode(low nibble; bit 6 = add CRC), bytes expected, [time(u16) for
     * modes 1 and 2], length, air frame -> error, length, the tag's answer. Tags answer read (0x20)
     * and write (0x21) single block.
     */
    private void transparent15693(In in, ByteArrayOutputStream out) throws Fail {
        int mode = in.u8() & 0x0F;
        in.u8();
        if (mode == 1 || mode == 2)
            in.u16();
        In f = new In(in.bytes(in.u8()), 0);
        int flags = f.u8(), cmd = f.u8();
        Iso15693Tag t = null;
        byte[] uid = (flags & 0x20) != 0 ? f.bytes(8) : null;
        for (Iso15693Tag x : iso15693)
            if (t == null && (uid == null || x.matchesLsbFirst(uid, 0)))
                t = x;
        if (t == null) {
            out.write(1); // no answer
            return;
        }
        byte[] r;
        int blk = f.left() > 0 ? f.u8() : 0xFFFF;
        if ((cmd != 0x20 && cmd != 0x21) || blk >= t.blocks.length)
            r = new byte[] { 0x01, 0x0F };
        else if (cmd == 0x20)
            r = cat((flags & 0x40) != 0 ? new byte[] { 0, (byte) (t.locked[blk] ? 1 : 0) } : new byte[1], t.blocks[blk]);
        else if (t.locked[blk])
            r = new byte[] { 0x01, 0x12 };
        else {
            t.blocks[blk] = f.bytes(t.blockSize);
            r = new byte[1];
        }
        out.write(0);
        out.write(r.length);
        out.write(r, 0, r.length);
    }

    /**
     * 3DES-protected ISO14443-4 exchange. The session key is K1 = the last random number
     * deciphered with the zero key, K2 = 0. The request (conn, EBV length, data padded to 8) is
     * CBC-enciphered with the random as IV; the answer (EBV length, padded data) is enciphered
     * going on from the request's last block.
     */
    private void encrypted(In in, ByteArrayOutputStream out) throws Fail {
        Card14443a c = connected(in.u8());
        int len = (int) ebv(in);
        byte[] enc = in.bytes((len + 7) / 8 * 8);
        if (challenge == null || enc.length == 0)
            throw new Fail(STA_PARAMETER);
        try {
            byte[] k1 = des(Cipher.DECRYPT_MODE, new byte[16], new byte[8], challenge);
            byte[] key = cat(k1, new byte[8]);
            byte[] req = des(Cipher.DECRYPT_MODE, key, challenge, enc);
            byte[] r = c.p4(Arrays.copyOf(req, len));
            if (r == null)
                throw new Fail(STA_NO_TAG);
            byte[] iv = Arrays.copyOfRange(enc, enc.length - 8, enc.length);
            byte[] e = des(Cipher.ENCRYPT_MODE, key, iv, Arrays.copyOf(r, (r.length + 7) / 8 * 8));
            writeEbv(out, r.length);
            out.write(e, 0, e.length);
        } catch (GeneralSecurityException x) {
            throw new IllegalStateException(x);
        }
    }

    /** 2-key 3DES (K1 K2 K1) in CBC mode. */
    private static byte[] des(int mode, byte[] k16, byte[] iv, byte[] data) throws GeneralSecurityException {
        Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
        c.init(mode, new SecretKeySpec(cat(k16, Arrays.copyOf(k16, 8)), "DESede"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    /** EBV: 7 bits a byte, lowest group first, bit 7 set while more follow. */
    private static long ebv(In in) {
        long v = 0;
        int b, shift = 0;
        do {
            b = in.u8();
            v |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return v;
    }

    private static void writeEbv(ByteArrayOutputStream out, int v) {
        for (; v > 0x7F; v >>= 7)
            out.write(0x80 | v & 0x7F);
        out.write(v);
    }

    private static byte[] reverse(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = b[b.length - 1 - i];
        return r;
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, parts);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[]... parts) {
        for (byte[] p : parts)
            out.write(p, 0, p.length);
    }
}
