/*
 * Part of the reader stand-in: an ISO14443B card (its inventory data, e.g. PUPI, application data
 * and protocol info, and its AFI) or an ST ISO14443B card (its 8-byte UID, most significant byte
 * first).
 */
package readersim.rl8000;

public final class Iso14443bTag {
    public final byte[] data;
    public final boolean st;
    public int afi;

    public Iso14443bTag(byte[] data, boolean st) {
        this.data = data.clone();
        this.st = st;
    }
}
