/*
 * Part of the reader stand-in: the NXP ICODE SLIX / SLIX2 state of one ISO15693 tag and the
 * RL8000's ICODE access commands on it. Passwords are indexed by their id (1 read, 2 write,
 * 4 privacy, 8 destroy, 0x10 EAS/AFI); SET PASSWORD answers the last random number only.
 * The SLIX2 counter lives in the last block (counter LSB first, byte 3 = read protection).
 */
package readersim.rl8000;

import java.util.Random;

import readersim.Iso15693Tag;
import readersim.rl8000.Card14443a.In;

public final class Icode {
    public final long[] pwd = new long[0x11];
    public int unlocked, lockedPwds;
    public boolean easLocked, easAfiProtected, pwd64, ppLocked, privacy;
    public int easId, ppPointer, ppCondition;
    public long featureFlags;
    public byte[] signature = new byte[32];
    private int random = -1;
    private final Random rnd = new Random();

    /** ICODE type from the UID (E0 04 01, bits 3-4 of the fourth byte): 1 SLI, 2 SLIX, 3 SLIX2. */
    static int generation(Iso15693Tag t) {
        if (t.uid[0] != (byte) 0xE0 || t.uid[1] != 0x04 || t.uid[2] != 0x01)
            return 0;
        return new int[] { 1, 3, 2, 0 }[t.uid[3] >> 3 & 3];
    }

    public boolean unlocked(int id) {
        return (unlocked & id) == id;
    }

    byte[] access(RL8000Reader rd, Iso15693Tag t, int code, In in) throws TagError {
        int gen = generation(t);
        if (gen < 2 || code >= 0x29 && code <= 0x33 && gen < 3)
            throw new TagError(TagError.NOT_SUPPORTED);
        switch (code) {
        case 0x10: // get random
            random = rnd.nextInt(0x10000);
            return new byte[] { (byte) random, (byte) (random >> 8) };
        case 0x11: { // set password: id, random(u16), key select [password]
            int id = in.u8(), r = in.u16();
            check(id, key(rd, in) == pwd[id] && r == random);
            break;
        }
        case 0x41: { // get random and set password: id, key select [password]
            int id = in.u8();
            check(id, key(rd, in) == pwd[id]);
            break;
        }
        case 0x12: { // write password: id, password
            int id = in.u8();
            need(id);
            if ((lockedPwds & id) != 0)
                throw new TagError(TagError.LOCKED);
            pwd[id] = in.u32();
            break;
        }
        case 0x13: // lock password: id
            int id = in.u8();
            need(id);
            lockedPwds |= id;
            break;
        case 0x14: // protect EAS/AFI with the EAS/AFI password
            need(0x10);
            easAfiProtected = true;
            break;
        case 0x29: // write EAS ID
            needEasAfi();
            easId = in.u16();
            break;
        case 0x2A: // NXP system info: PP pointer, PP condition, lock bits, feature flags
            return new byte[] { (byte) ppPointer, (byte) ppCondition,
                    (byte) ((easLocked ? 1 : 0) | (ppLocked ? 2 : 0) | (easAfiProtected ? 4 : 0)),
                    (byte) featureFlags, (byte) (featureFlags >> 8), (byte) (featureFlags >> 16),
                    (byte) (featureFlags >> 24) };
        case 0x2B:
            return signature;
        case 0x2D: // 64-bit password: read and write passwords together
            need(0x03);
            pwd64 = true;
            break;
        case 0x2E: // protect page: pointer, condition
        case 0x2F: // lock page protection
            need(0x03);
            if (ppLocked)
                throw new TagError(TagError.LOCKED);
            if (code == 0x2F) {
                ppLocked = true;
                break;
            }
            ppPointer = in.u8();
            ppCondition = in.u8();
            break;
        case 0x30: // destroy: key select [password]
            check(0x08, key(rd, in) == pwd[0x08]);
            rd.iso15693.remove(t);
            break;
        case 0x31: // privacy: key select [password]
            check(0x04, key(rd, in) == pwd[0x04]);
            privacy = true;
            break;
        case 0x32: { // preset counter: value(u16), counter 0, read protection
            byte[] b = t.blocks[t.blocks.length - 1];
            b[0] = (byte) in.u8();
            b[1] = (byte) in.u8();
            in.u8();
            b[3] = (byte) in.u8();
            break;
        }
        default:
            throw new TagError(TagError.NOT_SUPPORTED);
        }
        return new byte[0];
    }

    /** Writing AFI, EAS or the EAS ID after PROTECT EAS/AFI needs the EAS/AFI password. */
    void needEasAfi() throws TagError {
        if (easAfiProtected)
            need(0x10);
    }

    private void need(int id) throws TagError {
        if (!unlocked(id))
            throw new TagError(TagError.NOT_AUTHENTICATED);
    }

    private void check(int id, boolean ok) throws TagError {
        if (id > 0x10 || !ok)
            throw new TagError(TagError.AUTH_FAILED);
        unlocked |= id;
    }

    /** The password of a request: key select 0 = 32 bits follow, else the reader's stored key. */
    private static long key(RL8000Reader rd, In in) {
        int sel = in.u8();
        if (sel == 0)
            return in.u32();
        byte[] k = rd.keys.get(sel);
        return k == null ? -1 : new In(k, 0).u32();
    }
}
