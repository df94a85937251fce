/*
 * Part of the reader stand-in: one ISO18000-6C (EPC Gen2) tag's state, for the UHF readers.
 * A tag is given as "epc=E2000017221101441890ABCD,tid=E2801105200074F1,user=<hex>,apwd=11223344,
 * kpwd=55667788,ant=1+2,rssi=-55" (all but epc optional; a bank given shorter is zero-filled to
 * its size). The banks are held as on the tag, words big-endian: 0 reserved (kill password,
 * access password), 1 EPC (StoredCRC, PC, EPC), 2 TID, 3 user. The lock state follows the Gen2
 * Lock payload: areas 0 kill password, 1 access password, 2 EPC, 3 TID, 4 user, each with a
 * password-lock and a permalock bit.
 */
package readersim.m60;

import java.util.Arrays;

import readersim.Hex;

public final class Uhf6cTag {
    public final byte[][] banks = new byte[4][];
    public int[] antennas = { 1 };
    public int rssi = -50;
    public boolean killed;
    public final boolean[] pwdLocked = new boolean[5];
    public final boolean[] permaLocked = new boolean[5];

    public static Uhf6cTag parse(String spec) {
        Uhf6cTag t = new Uhf6cTag();
        byte[] epc = null, tid = new byte[12], user = new byte[16], apwd = new byte[4], kpwd = new byte[4];
        for (String kv : spec.split(",")) {
            String[] p = kv.split("=", 2);
            switch (p[0]) {
            case "epc":
                epc = Hex.decode(p[1]);
                break;
            case "tid":
                tid = Hex.decode(p[1]);
                break;
            case "user":
                user = Hex.decode(p[1]);
                break;
            case "apwd":
                apwd = Hex.decode(p[1]);
                break;
            case "kpwd":
                kpwd = Hex.decode(p[1]);
                break;
            case "ant":
                t.antennas = Arrays.stream(p[1].split("\\+")).mapToInt(Integer::parseInt).toArray();
                break;
            case "rssi":
                t.rssi = Integer.parseInt(p[1]);
                break;
            default:
                break;
            }
        }
        if (epc == null || epc.length % 2 != 0 || epc.length > 62)
            throw new IllegalArgumentException("a tag needs epc=<whole words of hex>: " + spec);
        t.banks[0] = new byte[8];
        System.arraycopy(kpwd, 0, t.banks[0], 0, 4);
        System.arraycopy(apwd, 0, t.banks[0], 4, 4);
        t.banks[1] = new byte[4 + epc.length];
        t.banks[1][2] = (byte) (epc.length / 2 << 3);
        System.arraycopy(epc, 0, t.banks[1], 4, epc.length);
        t.banks[2] = tid;
        t.banks[3] = user;
        t.updateStoredCrc();
        return t;
    }

    /** What the reader reports as the tag's EPC: the EPC bank from word 0 (StoredCRC, PC, EPC). */
    public byte[] epcReport() {
        int words = (banks[1][2] & 0xFF) >> 3;
        return Arrays.copyOf(banks[1], Math.min(banks[1].length, 4 + 2 * words));
    }

    /** The EPC alone, without StoredCRC and PC. */
    public byte[] epc() {
        byte[] r = epcReport();
        return Arrays.copyOfRange(r, 4, r.length);
    }

    public long accessPwd() {
        return word32(banks[0], 4);
    }

    public long killPwd() {
        return word32(banks[0], 0);
    }

    private static long word32(byte[] b, int off) {
        return (b[off] & 0xFFL) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }

    /** A non-zero password that is not the tag's (or a killed tag): the tag stays out of reach. */
    public boolean wrongPwd(long pwd) {
        return killed || pwd != 0 && pwd != accessPwd();
    }

    /** The Secured state: reached with the right password, or at once when the password is 0. */
    public boolean secured(long pwd) {
        return accessPwd() == 0 || pwd == accessPwd();
    }

    private static int area(int bank, int wordPtr) {
        return bank == 0 ? (wordPtr < 2 ? 0 : 1) : bank + 1;
    }

    /** Reads words, or null when the tag refuses (password, lock, range). */
    public byte[] read(int bank, int wordPtr, int count, long pwd) {
        if (bank > 3 || wrongPwd(pwd) || bank == 0 && pwdLocked[area(0, wordPtr)] && !secured(pwd)
                || count == 0 || 2 * (wordPtr + count) > banks[bank].length)
            return null;
        return Arrays.copyOfRange(banks[bank], 2 * wordPtr, 2 * (wordPtr + count));
    }

    public boolean write(int bank, int wordPtr, byte[] data, long pwd) {
        if (bank > 3 || wrongPwd(pwd) || data.length == 0 || 2 * wordPtr + data.length > banks[bank].length)
            return false;
        int a = area(bank, wordPtr);
        if (pwdLocked[a] && (permaLocked[a] || !secured(pwd)))
            return false;
        System.arraycopy(data, 0, banks[bank], 2 * wordPtr, data.length);
        if (bank == 1)
            updateStoredCrc();
        return true;
    }

    /** Gen2 Lock: mask and action are 10 bits each, two per area from kill password (bits 9-8) down. */
    public boolean lock(int mask, int action, long pwd) {
        if (wrongPwd(pwd) || !secured(pwd))
            return false;
        for (int a = 0; a < 5; a++) {
            int sh = 8 - 2 * a;
            boolean pwdLock = (mask >> sh & 2) != 0 ? (action >> sh & 2) != 0 : pwdLocked[a];
            boolean perma = (mask >> sh & 1) != 0 ? (action >> sh & 1) != 0 : permaLocked[a];
            if (permaLocked[a] && (pwdLock != pwdLocked[a] || !perma))
                return false;
        }
        for (int a = 0; a < 5; a++) {
            int sh = 8 - 2 * a;
            if ((mask >> sh & 2) != 0)
                pwdLocked[a] = (action >> sh & 2) != 0;
            if ((mask >> sh & 1) != 0)
                permaLocked[a] = (action >> sh & 1) != 0;
        }
        return true;
    }

    public boolean kill(long killPwd, long pwd) {
        if (wrongPwd(pwd) || killPwd() == 0 || killPwd != killPwd())
            return false;
        killed = true;
        return true;
    }

    public boolean onAntenna(int ant) {
        for (int a : antennas)
            if (a == ant)
                return true;
        return false;
    }

    /** StoredCRC: CRC-16/GENIBUS (poly 0x1021, init and final xor 0xFFFF) over PC and EPC. */
    private void updateStoredCrc() {
        byte[] r = epcReport();
        int crc = 0xFFFF;
        for (int i = 2; i < r.length; i++) {
            crc ^= (r[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        crc = ~crc & 0xFFFF;
        banks[1][0] = (byte) (crc >> 8);
        banks[1][1] = (byte) crc;
    }
}
