/*
 * Part of the reader stand-in: one record a handheld stores when it scans, given as
 * "epc=<hex>,tid=<hex>,user=<hex>,qrcode=<hex>,uid=<hex>,barcode=<hex>" (any of them). Each field
 * has its bit in the record flag (04 EPC, 08 TID, 10 user, 20 QR code, 40 UID, 80 barcode); the
 * record goes out as flag {len data} for each field the flag holds, in bit order.
 */
package readersim.handheld;

import java.io.ByteArrayOutputStream;

import readersim.Hex;

public final class ScanRecord {
    static final String[] NAMES = { null, null, "epc", "tid", "user", "qrcode", "uid", "barcode" };
    final byte[][] fields = new byte[8][];

    public static ScanRecord parse(String spec) {
        ScanRecord r = new ScanRecord();
        for (String kv : spec.split(",")) {
            String[] p = kv.split("=", 2);
            int bit = java.util.Arrays.asList(NAMES).indexOf(p[0]);
            if (bit < 0 || p.length < 2)
                throw new IllegalArgumentException("unknown record field: " + kv);
            r.fields[bit] = Hex.decode(p[1]);
        }
        return r;
    }

    /** The flag of the fields this record holds. */
    public int flag() {
        int f = 0;
        for (int bit = 2; bit < 8; bit++)
            if (fields[bit] != null)
                f |= 1 << bit;
        return f;
    }

    /** The record with only the fields that mask asks for (flag 0 alone when it holds none). */
    byte[] encode(int mask) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int f = flag() & mask;
        o.write(f);
        for (int bit = 2; bit < 8; bit++)
            if ((f >> bit & 1) != 0) {
                o.write(fields[bit].length);
                o.write(fields[bit], 0, fields[bit].length);
            }
        return o.toByteArray();
    }
}
