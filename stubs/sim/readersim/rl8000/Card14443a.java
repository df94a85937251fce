/*
 * Part of the reader stand-in: an ISO14443A card in the RL8000's field. Subclasses hold the
 * card's memory and answer the reader's tag-access commands, ISO14443-3 frames and -4 APDUs.
 */
package readersim.rl8000;

public abstract class Card14443a {
    public final byte[] uid;
    public final byte[] atqa;
    public final int sak;

    protected Card14443a(byte[] uid, byte[] atqa, int sak) {
        this.uid = uid.clone();
        this.atqa = atqa;
        this.sak = sak;
    }

    /** The reader's tag type id: 2 Mifare Classic, 1 Ultralight family, 0 others. */
    public abstract int hardId();

    /** A new connection: the card is powered up again. */
    public void reset() {
    }

    /** One access command of the reader (code = its u16 access code); returns the reply data. */
    public byte[] access(RL8000Reader rd, int code, In in) throws TagError {
        throw new TagError(TagError.NOT_SUPPORTED);
    }

    /** A raw ISO14443-3 frame; returns the card's answer, null for none. */
    public byte[] p3(byte[] frame) {
        return null;
    }

    /** An ISO14443-4 APDU; returns the card's answer, null for none. */
    public byte[] p4(byte[] apdu) {
        return null;
    }

    /** Reads little-endian fields of a request. */
    public static final class In {
        private final byte[] b;
        private int pos;

        public In(byte[] b, int pos) {
            this.b = b;
            this.pos = pos;
        }

        public int left() {
            return b.length - pos;
        }

        public int u8() {
            return b[pos++] & 0xFF;
        }

        public int u16() {
            return u8() | u8() << 8;
        }

        public long u32() {
            return u16() | (long) u16() << 16;
        }

        public byte[] bytes(int n) {
            byte[] r = java.util.Arrays.copyOfRange(b, pos, pos + n);
            pos += n;
            return r;
        }
    }
}
