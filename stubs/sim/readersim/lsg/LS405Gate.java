/*
 * Part of the reader stand-in: an LS405 people-counting gate (P4 over UDP). On what CountingGate
 * holds it adds the in/out counters, today's and the history passing records, its buffered reads,
 * its outputs and its clock; its config blocks are 8 bytes (the EAS/AFI/DSFID alarm switches live
 * in 0x24-0x26).
 */
package readersim.lsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import readersim.Hex;

public class LS405Gate extends CountingGate {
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
    public long in, out;
    public final List<Today> today = new ArrayList<>();
    public final List<Day> history = new ArrayList<>();
    public final List<Report> reports = new ArrayList<>();
    public int outputs;

    public LS405Gate() {
        super(8);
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
        passings(today, t -> concat(new byte[] { (byte) t.direction }, le(t.count, 2), t.time),
                history, d -> concat(le(d.in, 2), le(d.out, 2), d.date));
    }
}
