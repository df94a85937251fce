/*
 * Part of the reader stand-in: what the people-counting gates of the P4 family (LS405Gate,
 * LsgControlCenter and so QbChannel) share, since the LSG drivers extend DriverLS405: the LS405
 * commands for the in/out reversal, today's and the history passings (from each device's own
 * records), the infrared counters and cover status; and the config blocks (saved copies kept
 * apart), whose size and commands are each device's own.
 */
package readersim.lsg;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.function.Function;

public class CountingGate extends P4Device {
    /** The gate's number, echoed in passing-data answers. */
    public int gateAddr = 1;
    /** In and out swapped: each reverse command flips it. */
    public boolean reversed;
    public long[] irCounters = {};
    public int irCover;
    public final byte[][] cfg;
    public final byte[][] saved = new byte[0x40][];

    protected CountingGate(int blockSize) {
        cfg = new byte[0x40][blockSize];
        on(0x10F5, p -> {
            reversed = !reversed;
            return new byte[0];
        });
        on(0x21F5, p -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(irCounters.length);
            for (long c : irCounters)
                b.write(le(c, 4), 0, 4);
            return b.toByteArray();
        });
        on(0x22F5, p -> new byte[] { (byte) irCounters.length, (byte) irCover });
    }

    /**
     * Answers today's passings (0x11F5) and the history (0x12F5) from these lists, each record
     * given in the LS405 shape: today direction, count (u16), 6 BCD time bytes (year first); a
     * day in (u16), out (u16), 3 BCD date bytes.
     */
    protected <T, D> void passings(List<T> today, Function<T, byte[]> t, List<D> history, Function<D, byte[]> d) {
        on(0x11F5, p -> passings(p, today, t));
        on(0x12F5, p -> passings(p, history, d));
    }

    protected int block(Params p) {
        int b = p.u8();
        if (b >= cfg.length)
            throw new Refused(STA_BAD_PARAMETER);
        return b;
    }

    /** Answers flag, gate number, at most n: the gate number, a count and the records. */
    private <R> byte[] passings(Params p, List<R> records, Function<R, byte[]> encode) {
        p.u8();
        int gate = p.u8(), n = Math.min(p.u8(), records.size());
        if (gate != gateAddr)
            throw new Refused(STA_BAD_PARAMETER);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(gateAddr);
        b.write(n);
        for (R r : records.subList(0, n)) {
            byte[] e = encode.apply(r);
            b.write(e, 0, e.length);
        }
        return b.toByteArray();
    }
}
