/*
 * Part of the reader stand-in: the HDT01 handheld, an RD5200-family HF reader (product 200008)
 * with the handheld's one-letter commands (see Handheld), each sent as cmd(u16 LE) PID params and
 * answered cmd status PID data. Config block 6 byte 4 is its report mode: 0 host, 1 active.
 */
package readersim.handheld;

import java.util.Arrays;
import java.util.List;

import readersim.rd5200.Rd5200Reader;

public class Hdt01Reader extends Rd5200Reader {
    public final Handheld handheld = new Handheld();

    public Hdt01Reader() {
        product = new byte[] { 0x20, 0x00, 0x08 };
        for (int c = 'A'; c <= 'F'; c++)
            on(c, this::letter);
    }

    /** The scan key pressed or let go (in active mode a press scans the field). */
    public synchronized void key(boolean down) {
        handheld.key(down, cfg.containsKey(6) && cfg.get(6)[4] == 1);
    }

    private List<byte[]> letter(Request r) {
        if (r.params.length < 1)
            return one(answer(r.cmd, STA_PARAMETER, new byte[0]));
        byte[] a = handheld.handle(r.cmd, Arrays.copyOfRange(r.params, 1, r.params.length));
        return one(answer(r.cmd, a[0], concat(new byte[] { r.params[0] }, Arrays.copyOfRange(a, 1, a.length))));
    }
}
