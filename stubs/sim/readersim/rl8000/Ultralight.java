/*
 * Part of the reader stand-in: a card of the Ultralight family in 4-byte pages. Page 2 bytes 2-3
 * are the lock bits (OR-written; bits 3-7 of byte 2 lock pages 3-7, byte 3 pages 8-15). An
 * Ultralight C has a 16-byte 3DES key; an NTAG21x has a 32-bit password with its PACK, a version,
 * a signature and a 24-bit counter. Pages from protectFrom on need that authentication to be
 * written.
 */
package readersim.rl8000;

import java.util.Arrays;

public final class Ultralight extends Card14443a {
    public final byte[][] pages;
    public byte[] key;
    public long pwd = -1;
    public int pack;
    public byte[] version;
    public byte[] signature;
    public int counter;
    public int protectFrom;
    private boolean authenticated;

    public Ultralight(byte[] uid7, int pageCount) {
        super(uid7, new byte[] { 0x44, 0x00 }, 0x00);
        pages = new byte[pageCount][4];
        protectFrom = pageCount;
        pages[0] = new byte[] { uid7[0], uid7[1], uid7[2], (byte) (0x88 ^ uid7[0] ^ uid7[1] ^ uid7[2]) };
        pages[1] = Arrays.copyOfRange(uid7, 3, 7);
        pages[2][0] = (byte) (uid7[3] ^ uid7[4] ^ uid7[5] ^ uid7[6]);
    }

    @Override
    public int hardId() {
        return 1;
    }

    @Override
    public void reset() {
        authenticated = false;
    }

    private boolean lockedPage(int p) {
        if (p < 2)
            return true;
        if (p >= 3 && p <= 7)
            return (pages[2][2] >> p & 1) != 0;
        return p >= 8 && p <= 15 && (pages[2][3] >> (p - 8) & 1) != 0;
    }

    private void write(int start, byte[] data) throws TagError {
        int n = data.length / 4;
        if (start + n > pages.length)
            throw new TagError(TagError.OUT_OF_RANGE);
        for (int p = start; p < start + n; p++) {
            if (lockedPage(p))
                throw new TagError(TagError.LOCKED);
            if (p >= protectFrom && !authenticated)
                throw new TagError(TagError.NOT_AUTHENTICATED);
        }
        for (int p = start; p < start + n; p++) {
            byte[] d = Arrays.copyOfRange(data, 4 * (p - start), 4 * (p - start) + 4);
            if (p == 2) {
                pages[2][2] |= d[2];
                pages[2][3] |= d[3];
            } else {
                pages[p] = d;
            }
        }
    }

    private byte[] read(int start, int n) throws TagError {
        if (start + n > pages.length)
            throw new TagError(TagError.OUT_OF_RANGE);
        byte[] r = new byte[4 * n];
        for (int i = 0; i < n; i++)
            System.arraycopy(pages[start + i], 0, r, 4 * i, 4);
        return r;
    }

    @Override
    public byte[] access(RL8000Reader rd, int code, In in) throws TagError {
        switch (code) {
        case 0x1C: // read pages: start(u16) count(u16)
        case 0x43: // NTAG fast read
            return read(in.u16(), in.u16());
        case 0x1D: // write pages: start(u16) count(u16) data
            int start = in.u16();
            write(start, in.bytes(4 * in.u16()));
            return new byte[0];
        case 0x1E: { // Ultralight C authenticate: key select, 0 = 16-byte key follows
            int sel = in.u8();
            byte[] k = sel == 0 ? in.bytes(16) : rd.keys.get(sel);
            if (key == null)
                throw new TagError(TagError.NOT_SUPPORTED);
            authenticated = Arrays.equals(key, k);
            if (!authenticated)
                throw new TagError(TagError.AUTH_FAILED);
            return new byte[0];
        }
        case 0x1F: // Ultralight C new key
            if (key == null)
                throw new TagError(TagError.NOT_SUPPORTED);
            if (protectFrom <= pages.length - 4 && !authenticated)
                throw new TagError(TagError.NOT_AUTHENTICATED);
            key = in.bytes(16);
            return new byte[0];
        case 0x42: // get version
            return ntag(version);
        case 0x44: // read counter, 24 bits LSB first
            ntag(version);
            return new byte[] { (byte) counter, (byte) (counter >> 8), (byte) (counter >> 16) };
        case 0x45: { // password auth: key select, 0 = 32-bit password follows; answers PACK
            ntag(version);
            int sel = in.u8();
            long p;
            if (sel == 0) {
                p = in.u32();
            } else {
                byte[] k = rd.keys.get(sel);
                p = k == null ? -2 : new In(k, 0).u32();
            }
            authenticated = p == pwd;
            if (!authenticated)
                throw new TagError(TagError.AUTH_FAILED);
            return new byte[] { (byte) pack, (byte) (pack >> 8) };
        }
        case 0x46: // read signature
            return ntag(signature);
        default:
            throw new TagError(TagError.NOT_SUPPORTED);
        }
    }

    private byte[] ntag(byte[] v) throws TagError {
        if (v == null)
            throw new TagError(TagError.NOT_SUPPORTED);
        return v;
    }

    @Override
    public byte[] p3(byte[] f) {
        try {
            if (f.length == 2 && f[0] == 0x30) { // READ: 4 pages, rolling over
                byte[] r = new byte[16];
                for (int i = 0; i < 4; i++)
                    System.arraycopy(pages[((f[1] & 0xFF) + i) % pages.length], 0, r, 4 * i, 4);
                return r;
            }
            if (f.length == 6 && (f[0] & 0xFF) == 0xA2) { // WRITE one page: ACK
                write(f[1] & 0xFF, Arrays.copyOfRange(f, 2, 6));
                return new byte[] { 0x0A };
            }
            if (f.length == 1 && f[0] == 0x60 && version != null)
                return version;
        } catch (TagError e) {
            return new byte[] { 0x00 }; // NAK
        }
        return null;
    }
}
