/*
 * Part of the reader stand-in: the tag commands an RD5200 runs on one ISO15693 tag for a tag
 * access (AA 35 / AA 33) or inside an inventory, as TAG_CMD(u16 LE) len params. Each changes the
 * tag's state and gives its result data, or an ISO15693 error code (0x0F other, 0x10 block not
 * available, 0x11 already locked, 0x12 locked, 0x15 password or right missing).
 */
package readersim.rd5200;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import readersim.Iso15693Tag;

public final class TagOps {
    /** What a tag keeps beside its blocks: ICODE SLI/SLIX state, the FM13HF pad IO setting. */
    public static final class Extra {
        public int type = 1;
        public int ic;
        public int[] padIo = new int[2];
        public boolean easLocked;
        public int easId;
        public final Map<Integer, Long> passwords = new HashMap<>();
        final Map<Integer, Boolean> granted = new HashMap<>();
        final Map<Integer, Boolean> pwdLocked = new HashMap<>();
        public int protectedBands;
        public boolean pwd64;
        public int ppPointer;
        public int ppCondition;
        public boolean ppLocked;
        public boolean destroyed;
        public boolean privacy;
        public long features = 0x0000000FL;
        public byte[] signature = new byte[32];
    }

    /** One command's outcome: data, or an error code when error is set. */
    public static final class Result {
        public final boolean error;
        public final byte[] data;

        Result(boolean error, byte[] data) {
            this.error = error;
            this.data = data;
        }
    }

    static final int PWD_PRIVACY = 0x04, PWD_DESTROY = 0x08, PWD_EAS_AFI = 0x10;

    private final Map<Iso15693Tag, Extra> extra = new HashMap<>();

    public Extra extra(Iso15693Tag t) {
        return extra.computeIfAbsent(t, k -> new Extra());
    }

    static Result ok(byte... data) {
        return new Result(false, data);
    }

    static Result err(int code) {
        return new Result(true, new byte[] { (byte) code });
    }

    /** Runs command cmd with its params p on tag t. */
    public Result run(Iso15693Tag t, int cmd, Cursor p) {
        Extra n = extra(t);
        int last = t.blocks.length - 1;
        switch (cmd) {
        case 0x01: // reset to ready
            t.selected = false;
            t.quiet = false;
            return ok();
        case 0x02: { // read single block: sec addr16
            boolean sec = p.u8() != 0;
            return readBlocks(t, sec, p.u16(), 1);
        }
        case 0x03: { // write single block: addr16 data
            int b = p.u16();
            return writeBlocks(t, b, 1, p.rest());
        }
        case 0x04: { // read multiple blocks: sec start16 count16
            boolean sec = p.u8() != 0;
            int start = p.u16();
            return readBlocks(t, sec, start, p.u16());
        }
        case 0x05: { // write multiple blocks: start16 count16 data
            int start = p.u16();
            int cnt = p.u16();
            return writeBlocks(t, start, cnt, p.rest());
        }
        case 0x06: { // lock multiple blocks: start16 count16
            int start = p.u16();
            int cnt = p.u16();
            if (start + cnt - 1 > last || cnt < 1)
                return err(0x10);
            for (int i = start; i < start + cnt; i++)
                if (t.locked[i])
                    return err(0x11);
            for (int i = start; i < start + cnt; i++)
                t.locked[i] = true;
            return ok();
        }
        case 0x07: // write AFI
            if (t.afiLocked || (n.protectedBands & 0x02) != 0 && !granted(n, PWD_EAS_AFI))
                return err(0x12);
            t.afi = p.u8();
            return ok();
        case 0x08: // lock AFI
            if (t.afiLocked)
                return err(0x11);
            t.afiLocked = true;
            return ok();
        case 0x09: // write DSFID
            if (t.dsfidLocked)
                return err(0x12);
            t.dsfid = p.u8();
            return ok();
        case 0x0A: // lock DSFID
            if (t.dsfidLocked)
                return err(0x11);
            t.dsfidLocked = true;
            return ok();
        case 0x0B: { // system information: 0F UID(LSB first) DSFID AFI blocks-1 size-1 IC
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.write(0x0F);
            o.write(t.uidLsbFirst(), 0, 8);
            o.write(t.dsfid);
            o.write(t.afi);
            o.write(t.blocks.length - 1);
            o.write(t.blockSize - 1);
            o.write(n.ic);
            return ok(o.toByteArray());
        }
        case 0x0C: { // block security status: start16 count16
            int start = p.u16();
            int cnt = p.u16();
            if (start + cnt - 1 > last)
                return err(0x10);
            byte[] r = new byte[cnt];
            for (int i = 0; i < cnt; i++)
                r[i] = (byte) (t.locked[start + i] ? 1 : 0);
            return ok(r);
        }
        case 0x0D: // enable EAS
        case 0x0E: // disable EAS
            if (n.easLocked)
                return err(0x12);
            t.eas = cmd == 0x0D;
            return ok();
        case 0x0F: // lock EAS
            if (n.easLocked)
                return err(0x11);
            n.easLocked = true;
            return ok();
        case 0x10: // EAS check: answers only while EAS is on
            return t.eas ? ok() : err(0x0F);
        case 0x11: { // set (present) password: no 00 pwd32
            int no = p.u8();
            p.u8();
            long pwd = p.u32();
            Long want = n.passwords.get(no);
            if (want == null || want != pwd)
                return err(0x0F);
            n.granted.put(no, true);
            return ok();
        }
        case 0x12: { // write password: no pwd32
            int no = p.u8();
            if (!granted(n, no) || n.pwdLocked.containsKey(no))
                return err(0x15);
            n.passwords.put(no, p.u32());
            return ok();
        }
        case 0x13: { // lock password: no
            int no = p.u8();
            if (!granted(n, no))
                return err(0x15);
            n.pwdLocked.put(no, true);
            return ok();
        }
        case 0x14: // password protect EAS/AFI: band
            if (!granted(n, PWD_EAS_AFI))
                return err(0x15);
            n.protectedBands |= p.u8() == 0 ? 0x01 : 0x02;
            return ok();
        case 0x15: // write EAS ID: id (4 bytes, low 16 bits kept)
            if (n.easLocked)
                return err(0x12);
            n.easId = (int) (p.u32() & 0xFFFF);
            return ok();
        case 0x16: { // NXP system information: PP pointer, PP conditions, lock bits, features32
            int lock = (t.afiLocked ? 1 : 0) | (n.easLocked ? 2 : 0) | (t.dsfidLocked ? 4 : 0) | (n.ppLocked ? 8 : 0);
            long f = n.features;
            return ok((byte) n.ppPointer, (byte) n.ppCondition, (byte) lock, (byte) f, (byte) (f >> 8),
                    (byte) (f >> 16), (byte) (f >> 24));
        }
        case 0x17: // read signature
            return ok(n.signature.clone());
        case 0x18: // enable 64-bit password
            n.pwd64 = true;
            return ok();
        case 0x19: // protect page: pointer16 condition
            if (n.ppLocked)
                return err(0x12);
            n.ppPointer = p.u16();
            n.ppCondition = p.u8();
            return ok();
        case 0x1A: // lock page protection: page16
            if (n.ppLocked)
                return err(0x11);
            n.ppLocked = true;
            return ok();
        case 0x1B: // destroy: 00 pwd32
        case 0x1C: { // enable privacy: 00 pwd32
            p.u8();
            Long want = n.passwords.get(cmd == 0x1B ? PWD_DESTROY : PWD_PRIVACY);
            if (want == null || want != p.u32())
                return err(0x15);
            if (cmd == 0x1B)
                n.destroyed = true;
            else
                n.privacy = true;
            return ok();
        }
        case 0x1D: { // preset counter (kept in the last block): init16 protect
            if (t.locked[last])
                return err(0x12);
            int init = p.u16();
            t.blocks[last][0] = (byte) init;
            t.blocks[last][1] = (byte) (init >> 8);
            t.blocks[last][t.blockSize - 1] = (byte) (p.u8() != 0 ? 1 : 0);
            return ok();
        }
        case 0x1E: { // increment counter
            int c = ((t.blocks[last][0] & 0xFF) | (t.blocks[last][1] & 0xFF) << 8) + 1;
            t.blocks[last][0] = (byte) c;
            t.blocks[last][1] = (byte) (c >> 8);
            return ok();
        }
        case 0x2C: // FM13HF pad IO on/off: led1 led2
            if (n.type != 0x11)
                return err(0x01);
            n.padIo = new int[] { p.u8(), p.u8() };
            return ok();
        default:
            return err(0x01);
        }
    }

    private static boolean granted(Extra n, int no) {
        return n.granted.containsKey(no) || !n.passwords.containsKey(no);
    }

    static Result readBlocks(Iso15693Tag t, boolean sec, int start, int cnt) {
        if (cnt < 1 || start + cnt > t.blocks.length)
            return err(0x10);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = start; i < start + cnt; i++) {
            if (sec)
                o.write(t.locked[i] ? 1 : 0);
            o.write(t.blocks[i], 0, t.blockSize);
        }
        return ok(o.toByteArray());
    }

    static Result writeBlocks(Iso15693Tag t, int start, int cnt, byte[] data) {
        if (cnt < 1 || start + cnt > t.blocks.length || data.length < cnt * t.blockSize)
            return err(0x10);
        for (int i = start; i < start + cnt; i++)
            if (t.locked[i])
                return err(0x12);
        for (int i = 0; i < cnt; i++)
            System.arraycopy(data, i * t.blockSize, t.blocks[start + i], 0, t.blockSize);
        return ok();
    }

    /** Tag memory as one run of bytes, from start, at most cnt of them. */
    static byte[] readBytes(Iso15693Tag t, int start, int cnt) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (int i = start; i < start + cnt && i < t.blocks.length * t.blockSize; i++)
            o.write(t.blocks[i / t.blockSize][i % t.blockSize]);
        return o.toByteArray();
    }

    /** Reads a request's parameters in order (little-endian). */
    public static final class Cursor {
        private final byte[] b;
        private int pos;
        private final int end;

        public Cursor(byte[] b, int off, int end) {
            this.b = b;
            this.pos = off;
            this.end = end;
        }

        public int left() {
            return end - pos;
        }

        public int u8() {
            if (pos >= end)
                throw new IllegalArgumentException("request too short");
            return b[pos++] & 0xFF;
        }

        public int u16() {
            return u8() | u8() << 8;
        }

        public long u32() {
            return (u16() | (long) u16() << 16) & 0xFFFFFFFFL;
        }

        public byte[] bytes(int n) {
            if (n > left())
                throw new IllegalArgumentException("request too short");
            byte[] r = java.util.Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            return r;
        }

        public byte[] rest() {
            return bytes(left());
        }

        /** The next tag command: TAG_CMD(u16) len params, as a cursor over its params. */
        public int[] command() {
            int cmd = u16();
            int len = u8();
            if (len > left())
                throw new IllegalArgumentException("request too short");
            int[] r = { cmd, pos, pos + len };
            pos += len;
            return r;
        }

        public Cursor sub(int from, int to) {
            return new Cursor(b, from, to);
        }
    }
}
