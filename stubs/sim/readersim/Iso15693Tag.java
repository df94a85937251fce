/*
 * Part of the reader stand-in: one ISO15693 tag's state, shared by the HF reader families.
 * A tag is given as "uid=E004010012345678,dsfid=0,afi=0,bsize=4,blocks=28,data=<hex>,locked=0+3"
 * (uid most significant byte first, as printed; all but uid optional).
 */
package readersim;

import java.util.Arrays;

public final class Iso15693Tag {
    public final byte[] uid;      // MSB first
    public int dsfid;
    public int afi;
    public boolean dsfidLocked;
    public boolean afiLocked;
    public boolean eas;
    public final int blockSize;
    public final byte[][] blocks;
    public final boolean[] locked;
    public boolean selected;
    public boolean quiet;

    public Iso15693Tag(byte[] uid, int blockSize, int blockCount) {
        this.uid = uid.clone();
        this.blockSize = blockSize;
        this.blocks = new byte[blockCount][blockSize];
        this.locked = new boolean[blockCount];
    }

    public static Iso15693Tag parse(String spec) {
        String uid = null;
        int bsize = 4, count = 28;
        for (String kv : spec.split(",")) {
            String[] p = kv.split("=", 2);
            if (p[0].equals("uid"))
                uid = p[1];
            else if (p[0].equals("bsize"))
                bsize = Integer.parseInt(p[1]);
            else if (p[0].equals("blocks"))
                count = Integer.parseInt(p[1]);
        }
        if (uid == null || uid.length() != 16)
            throw new IllegalArgumentException("a tag needs uid=<16 hex digits>: " + spec);
        Iso15693Tag t = new Iso15693Tag(Hex.decode(uid), bsize, count);
        for (String kv : spec.split(",")) {
            String[] p = kv.split("=", 2);
            switch (p[0]) {
            case "dsfid":
                t.dsfid = Integer.parseInt(p[1], 16);
                break;
            case "afi":
                t.afi = Integer.parseInt(p[1], 16);
                break;
            case "data":
                byte[] d = Hex.decode(p[1]);
                for (int i = 0; i < d.length && i / bsize < count; i++)
                    t.blocks[i / bsize][i % bsize] = d[i];
                break;
            case "locked":
                for (String b : p[1].split("\\+"))
                    t.locked[Integer.parseInt(b)] = true;
                break;
            default:
                break;
            }
        }
        return t;
    }

    /** The UID least significant byte first, as it goes on the air and in the frames. */
    public byte[] uidLsbFirst() {
        byte[] r = new byte[8];
        for (int i = 0; i < 8; i++)
            r[i] = uid[7 - i];
        return r;
    }

    public boolean matchesLsbFirst(byte[] buf, int off) {
        return Arrays.equals(uidLsbFirst(), Arrays.copyOfRange(buf, off, off + 8));
    }
}
