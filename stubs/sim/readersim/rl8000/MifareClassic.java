/*
 * Part of the reader stand-in: a Mifare Classic 1K card (16 sectors of 4 blocks). Each sector's
 * trailer holds key A, the access bits and key B; a block is read or written only after the
 * authentication of its sector. Value blocks follow the Classic layout (value, ~value, value,
 * address bytes).
 */
package readersim.rl8000;

import java.util.Arrays;

/**
 * Models a Mifare Classic 1K card for the reader: a successful key authentication sets the one
 * sector that later reads, writes and value operations may touch, and reset or a failed
 * authentication clears it. The access bits written into each trailer are never consulted here,
 * unlike a real Mifare Classic card, which applies them to every read, write and value operation.
 */
public final class MifareClassic extends Card14443a {
    public final byte[][] blocks = new byte[64][16];
    private int authSector = -1;

    public MifareClassic(byte[] uid4) {
        super(uid4, new byte[] { 0x04, 0x00 }, 0x08);
        System.arraycopy(uid4, 0, blocks[0], 0, 4);
        blocks[0][4] = (byte) (uid4[0] ^ uid4[1] ^ uid4[2] ^ uid4[3]);
        blocks[0][5] = (byte) sak;
        for (int s = 0; s < 16; s++)
            setKeys(s, new byte[] { -1, -1, -1, -1, -1, -1 }, new byte[] { -1, -1, -1, -1, -1, -1 });
    }

    public void setKeys(int sector, byte[] keyA, byte[] keyB) {
        byte[] t = blocks[sector * 4 + 3];
        System.arraycopy(keyA, 0, t, 0, 6);
        t[6] = (byte) 0xFF;
        t[7] = 0x07;
        t[8] = (byte) 0x80;
        t[9] = 0x69;
        System.arraycopy(keyB, 0, t, 10, 6);
    }

    @Override
    public int hardId() {
        return 2;
    }

    @Override
    public void reset() {
        authSector = -1;
    }

    @Override
    public byte[] access(RL8000Reader rd, int code, In in) throws TagError {
        int blk = in.u8();
        if (blk >= blocks.length)
            throw new TagError(TagError.OUT_OF_RANGE);
        if (code == 0x15) { // authenticate: blk, 0x60 key A / 0x61 key B, 0, key
            int type = in.u8();
            in.u8();
            byte[] key = in.bytes(6);
            byte[] t = blocks[blk / 4 * 4 + 3];
            int off = type == 0x60 ? 0 : type == 0x61 ? 10 : -1;
            if (off < 0 || !Arrays.equals(key, Arrays.copyOfRange(t, off, off + 6))) {
                authSector = -1;
                throw new TagError(TagError.AUTH_FAILED);
            }
            authSector = blk / 4;
            return new byte[0];
        }
        if (authSector != blk / 4)
            throw new TagError(TagError.NOT_AUTHENTICATED);
        switch (code) {
        case 0x16: // read: blk, 1, 0
            return read(blk);
        case 0x17: // write: blk, 1, 0, 16 bytes
            in.u16();
            if (blk == 0)
                throw new TagError(TagError.LOCKED);
            blocks[blk] = in.bytes(16);
            return new byte[0];
        case 0x18: // increment, decrement, restore: blk, value(u32), transfer
        case 0x19:
        case 0x1A:
            int delta = (int) in.u32();
            boolean transfer = in.u8() == 1;
            byte[] b = blocks[blk];
            if (blk % 4 == 3 || !isValueBlock(b))
                throw new TagError(TagError.NOT_VALUE_BLOCK);
            int v = (b[0] & 0xFF) | (b[1] & 0xFF) << 8 | (b[2] & 0xFF) << 16 | b[3] << 24;
            v = code == 0x18 ? v + delta : code == 0x19 ? v - delta : v;
            if (transfer)
                blocks[blk] = valueBlock(v, b[12]);
            return new byte[0];
        default:
            throw new TagError(TagError.NOT_SUPPORTED);
        }
    }

    private byte[] read(int blk) {
        byte[] r = blocks[blk].clone();
        if (blk % 4 == 3)
            Arrays.fill(r, 0, 6, (byte) 0); // key A never reads back
        return r;
    }

    @Override
    public byte[] p3(byte[] frame) {
        if (frame.length == 2 && frame[0] == 0x30 && (frame[1] & 0xFF) < 64 && authSector == (frame[1] & 0xFF) / 4)
            return read(frame[1] & 0xFF);
        return null;
    }

    static boolean isValueBlock(byte[] b) {
        for (int i = 0; i < 4; i++)
            if (b[i] != b[i + 8] || b[i] != (byte) ~b[i + 4])
                return false;
        return b[12] == b[14] && b[13] == b[15] && b[12] == (byte) ~b[13];
    }

    static byte[] valueBlock(int v, byte addr) {
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            b[i] = b[i + 8] = (byte) (v >> (8 * i));
            b[i + 4] = (byte) ~b[i];
        }
        b[12] = b[14] = addr;
        b[13] = b[15] = (byte) ~addr;
        return b;
    }
}
