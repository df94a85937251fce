/*
 * Part of the reader stand-in: the RD5100F fridge reader on a serial line (T1 link). A request is
 * cmd params, the answer cmd status(u16 LE) data. It holds the tags in the fridge (antenna, UID) and
 * the list the host downloaded (0x22); a fridge inventory (0x20, rest 0x21) reports per tag
 * antenna | state << 6, the state being this stand-in's own: 0 in place, 1 not in the list,
 * 2 in the list but missing, 3 in the list but at another antenna. The option byte (mode, mask) is
 * not modelled.
 */
package readersim.rd5100f;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import readersim.Hex;
import readersim.rl8000.T1Link;

public class Rd5100fReader extends T1Link {
    public static final int STA_UNKNOWN_COMMAND = 0x01;
    public static final int STA_BAD_PARAMS = 0x02;

    /** One tag: its antenna and UID. */
    public static final class Cargo {
        public final int ant;
        public final byte[] uid;

        Cargo(int ant, byte[] uid) {
            this.ant = ant;
            this.uid = uid;
        }
    }

    public int antennaCount = 4;
    public byte[] product = { 0x68, 0x05, 0x31 };
    public byte[] firmware = { 0x01, 0x02 };
    public byte[] hardware = { 0x02, 0x00 };
    public byte[] serial = { 0x00, 0x00, 0x00, 0x00, 0x07 };
    public final List<Cargo> inside = new ArrayList<>();
    public final List<Cargo> downloaded = new ArrayList<>();
    /** Records per inventory answer. */
    public int perMessage = 22;

    private List<Cargo> loading;
    private final List<byte[]> found = new ArrayList<>();
    private int sent;

    public void addTag(int ant, String uidHex) {
        inside.add(new Cargo(ant, Hex.decode(uidHex)));
    }

    @Override
    protected byte[] onIBlock(byte[] p) {
        if (p.length == 0)
            return new byte[0];
        int cmd = p[0] & 0xFF;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int sta;
        switch (cmd) {
        case 0x08: // system information: flag 1, product, firmware, hardware, serial
            sta = p.length == 3 && p[1] == 1 && p[2] == 0 ? 0 : STA_BAD_PARAMS;
            write(data, new byte[] { 1, 0 }, product, firmware, hardware, serial);
            break;
        case 0x20:
            sta = p.length == 2 ? inventory(data) : STA_BAD_PARAMS;
            break;
        case 0x21:
            sta = p.length == 5 ? page(data, false) : STA_BAD_PARAMS;
            break;
        case 0x22:
            sta = download(p);
            break;
        default:
            sta = STA_UNKNOWN_COMMAND;
        }
        byte[] d = sta == 0 ? data.toByteArray() : new byte[0];
        byte[] r = new byte[3 + d.length];
        r[0] = (byte) cmd;
        r[1] = (byte) sta;
        r[2] = (byte) (sta >> 8);
        System.arraycopy(d, 0, r, 3, d.length);
        return r;
    }

    private int inventory(ByteArrayOutputStream data) {
        found.clear();
        sent = 0;
        for (Cargo c : inside) {
            Cargo d = listed(downloaded, c.uid);
            found.add(record(c.ant, d == null ? 1 : d.ant == c.ant ? 0 : 3, c.uid));
        }
        for (Cargo d : downloaded)
            if (listed(inside, d.uid) == null)
                found.add(record(d.ant, 2, d.uid));
        data.write(found.size());
        data.write(found.size() >> 8);
        return page(data, true);
    }

    private int page(ByteArrayOutputStream data, boolean first) {
        if (!first && sent >= found.size())
            return STA_BAD_PARAMS;
        int n = Math.min(perMessage, found.size() - sent);
        data.write(n);
        data.write(found.isEmpty() ? 9 : found.get(0).length);
        for (int i = 0; i < n; i++)
            write(data, found.get(sent++));
        return 0;
    }

    /** Download: type << 4 | phase (1 first, 2 next, 3 close), count, record length, records. */
    private int download(byte[] p) {
        if (p.length < 4)
            return STA_BAD_PARAMS;
        int phase = p[1] & 0x0F, cnt = p[2] & 0xFF, rlen = p[3] & 0xFF;
        if (rlen < 2 || p.length != 4 + cnt * rlen || phase != 1 && loading == null || phase > 3)
            return STA_BAD_PARAMS;
        List<Cargo> l = phase == 1 ? new ArrayList<>() : loading;
        for (int i = 0; i < cnt; i++) {
            int off = 4 + i * rlen, ant = p[off] & 0xFF;
            if (ant < 1 || ant > antennaCount)
                return STA_BAD_PARAMS;
            l.add(new Cargo(ant, Arrays.copyOfRange(p, off + 1, off + rlen)));
        }
        loading = l;
        if (phase == 3) {
            downloaded.clear();
            downloaded.addAll(l);
            loading = null;
        }
        return 0;
    }

    private static Cargo listed(List<Cargo> l, byte[] uid) {
        for (Cargo c : l)
            if (Arrays.equals(c.uid, uid))
                return c;
        return null;
    }

    private static byte[] record(int ant, int state, byte[] uid) {
        byte[] r = new byte[1 + uid.length];
        r[0] = (byte) (ant | state << 6);
        System.arraycopy(uid, 0, r, 1, uid.length);
        return r;
    }

    private static void write(ByteArrayOutputStream out, byte[]... parts) {
        for (byte[] b : parts)
            out.write(b, 0, b.length);
    }
}
