/*
 * Part of the reader stand-in: the RPAN handheld, an M201-family reader (P1 payloads) that stores
 * what it scans. Its records are all of one length (an HF UID, say); F8 00 flags answers the
 * record length and as many records as fit (length 0 when there are none), F8 01 empties RAM and
 * F8 02 the flash. F7 05 sets its clock from seven BCD bytes (ccyymmddhhmmss); a date out of range is refused.
 */
package readersim.handheld;

import java.util.ArrayList;
import java.util.List;

import readersim.Hex;
import readersim.p1.P1Reader;

public class RpanReader extends P1Reader {
    public final List<byte[]> ram = new ArrayList<>();
    public final List<byte[]> flash = new ArrayList<>();
    public final byte[] clock = new byte[7];

    public RpanReader() {
        product = new byte[] { 0x20, 0x00, 0x01 };
        on(0x00F8, r -> one(r.params.length == 1 ? answer(r.cmd, 0, records()) : answer(r.cmd, STA_PARAMETER, new byte[0])));
        on(0x01F8, r -> clear(r, ram));
        on(0x02F8, r -> clear(r, flash));
        on(0x05F7, r -> {
            int[] max = { 99, 99, 12, 31, 23, 59, 59 }, min = { 0, 0, 1, 1, 0, 0, 0 };
            boolean ok = r.params.length == 7;
            for (int i = 0; ok && i < 7; i++) {
                int hi = r.u8(i) >> 4, lo = r.u8(i) & 0x0F;
                ok = hi < 10 && lo < 10 && hi * 10 + lo >= min[i] && hi * 10 + lo <= max[i];
            }
            if (ok)
                System.arraycopy(r.params, 0, clock, 0, 7);
            return one(answer(r.cmd, ok ? 0 : STA_PARAMETER, new byte[0]));
        });
    }

    /** Stores records (hex) as if scanned earlier: in RAM and flash. */
    public void store(String... hex) {
        for (String h : hex) {
            ram.add(Hex.decode(h));
            flash.add(Hex.decode(h));
        }
    }

    private byte[] records() {
        if (ram.isEmpty())
            return new byte[1];
        int len = ram.get(0).length;
        int n = Math.min(ram.size(), 240 / len);
        byte[] d = new byte[1 + n * len];
        d[0] = (byte) len;
        for (int i = 0; i < n; i++)
            System.arraycopy(ram.get(i), 0, d, 1 + i * len, len);
        return d;
    }

    private List<byte[]> clear(Request r, List<byte[]> store) {
        if (r.params.length != 0)
            return one(answer(r.cmd, STA_PARAMETER, new byte[0]));
        store.clear();
        return one(answer(r.cmd, 0, new byte[0]));
    }
}
