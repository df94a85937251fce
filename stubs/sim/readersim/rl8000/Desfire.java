/*
 * Part of the reader stand-in: a DESFire card with one application of standard data files,
 * answering native DESFire commands (status byte first) as ISO14443-4 APDUs.
 */
package readersim.rl8000;

import java.util.HashMap;
import java.util.Map;

public final class Desfire extends Card14443a {
    public final int aid;
    public final Map<Integer, byte[]> files = new HashMap<>();
    private boolean selected;

    public Desfire(byte[] uid7, int aid) {
        super(uid7, new byte[] { 0x44, 0x03 }, 0x20);
        this.aid = aid;
    }

    @Override
    public int hardId() {
        return 0;
    }

    @Override
    public void reset() {
        selected = false;
    }

    @Override
    public byte[] p4(byte[] a) {
        In in = new In(a, 1);
        switch (a[0] & 0xFF) {
        case 0x6A: // get application ids
            return new byte[] { 0x00, (byte) aid, (byte) (aid >> 8), (byte) (aid >> 16) };
        case 0x5A: { // select application
            int id = in.u16() | in.u8() << 16;
            selected = id == aid;
            return new byte[] { (byte) (selected || id == 0 ? 0x00 : 0xA0) };
        }
        case 0xBD: // read data: file, offset(3), length(3); 0 = to the end
        case 0x3D: { // write data: file, offset(3), length(3), data
            if (!selected)
                return new byte[] { (byte) 0x9D };
            byte[] f = files.get(in.u8());
            if (f == null)
                return new byte[] { (byte) 0xF0 };
            int off = in.u16() | in.u8() << 16;
            int len = in.u16() | in.u8() << 16;
            if (len == 0 && a[0] == (byte) 0xBD)
                len = f.length - off;
            if (off + len > f.length)
                return new byte[] { (byte) 0xBE };
            if (a[0] == 0x3D) {
                System.arraycopy(in.bytes(len), 0, f, off, len);
                return new byte[] { 0x00 };
            }
            byte[] r = new byte[len + 1];
            System.arraycopy(f, off, r, 1, len);
            return r;
        }
        default:
            return new byte[] { 0x1C }; // illegal command code
        }
    }
}
