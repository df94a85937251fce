/*
 * Part of the reader stand-in: an LS405 people-counting gate (P4 over UDP). It holds the in/out
 * counters, today's and the history passing records, the infrared counters and cover status, its
 * buffered reads, 8-byte config blocks (the EAS/AFI/DSFID alarm switches live in 0x24-0x26), its
 * outputs and its clock.
 */
package readersim.lsg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntFunction;

import readersim.Hex;

public class LS405Gate extends P4Device {
    /** One of today's passings: direction, count and 6 time bytes. */
    public static final class Today {
        final int direction, count;
        final byte[] time;

        public Today(int direction, int count, byte[] time) {
            this.direction = direction;
            this.count = count;
            this.time = time;
        }
    }

    /** One day's totals: in, out and 3 date bytes. */
    public static final class Day {
        final int in, out;
        final byte[] date;

        public Day(int in, int out, byte[] date) {
            this.in = in;
            this.out = out;
            this.date = date;
        }
    }

    public byte[] info = Hex.decode("0104474026000000042A"); // version 2, product 3, serial 5
    /** The gate's number, echoed in passing-data answers. */
    public int gateAddr = 1;
    public long in, out;
    /** In and out swapped: each reverse command flips it. */
    public boolean reversed;
    public final List<Today> today = new ArrayList<>();
    public final List<Day> history = new ArrayList<>();
    public long[] irCounters = {};
    public int irCover;
    public final List<Report> reports = new ArrayList<>();
    public final byte[][] cfg = new byte[0x40][8];
    public final byte[][] saved = new byte[0x40][];
    public int outputs;

    public LS405Gate() {
        on(0x0001, p -> info);
        on(0x07F5, p -> concat(le(in, 4), le(out, 4)));
        on(0x08F5, p -> {
            int flag = p.u8();
            if ((flag & ~0x03) != 0)
                throw new Refused(STA_BAD_PARAMETER);
            in = (flag & 0x01) != 0 ? 0 : in;
            out = (flag & 0x02) != 0 ? 0 : out;
            return new byte[0];
        });
        on(0x10F5, p -> {
            reversed = !reversed;
            return new byte[0];
        });
        on(0x11F5, p -> passings(p, today.size(), i -> {
            Today t = today.get(i);
            return concat(new byte[] { (byte) t.direction }, le(t.count, 2), t.time);
        }));
        on(0x12F5, p -> passings(p, history.size(), i -> {
            Day d = history.get(i);
            return concat(le(d.in, 2), le(d.out, 2), d.date);
        }));
        on(0x21F5, p -> {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            b.write(irCounters.length);
            for (long c : irCounters)
                b.write(le(c, 4), 0, 4);
            return b.toByteArray();
        });
        on(0x22F5, p -> new byte[] { (byte) irCounters.length, (byte) irCover });
        on(0x09F5, p -> Arrays.copyOfRange(clock, 1, 7));
        on(0x0501, this::setClock);
        on(0x03F5, p -> {
            outputs = p.u8();
            return new byte[0];
        });
        on(0x00F1, p -> cfg[block(p)].clone());
        on(0x01F1, p -> {
            int b = block(p);
            cfg[b] = p.bytes(8);
            return new byte[0];
        });
        on(0x02F1, p -> {
            int b = block(p);
            saved[b] = cfg[b].clone();
            return new byte[0];
        });
        on(0x01F5, p -> fetchReports(p, reports));
    }

    private int block(Params p) {
        int b = p.u8();
        if (b >= cfg.length)
            throw new Refused(STA_BAD_PARAMETER);
        return b;
    }

    /** Answers flag, gate number, at most n: the gate number, a count and the records. */
    private byte[] passings(Params p, int size, IntFunction<byte[]> record) {
        p.u8();
        int gate = p.u8(), n = Math.min(p.u8(), size);
        if (gate != gateAddr)
            throw new Refused(STA_BAD_PARAMETER);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(gateAddr);
        b.write(n);
        for (int i = 0; i < n; i++) {
            byte[] r = record.apply(i);
            b.write(r, 0, r.length);
        }
        return b.toByteArray();
    }
}
