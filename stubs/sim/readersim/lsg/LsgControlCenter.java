/*
 * Part of the reader stand-in: an LSG control center (P4 over TCP, commands 0xNNaa). It holds the
 * total and today's in/out counters, the gates' alarm records (with tag UIDs and user data), the
 * per-day history, today's realtime passings, the anti-theft detection status and its clock. It
 * answers the LS405 commands that its driver inherits (CountingGate) from these records, and its
 * 14-byte config blocks (0x01aa read; 0x02aa option 01 writes the whole block, as the LS405 gate
 * does, whatever its 16-bit mask; option 81 saves).
 */
package readersim.lsg;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import readersim.Hex;

public class LsgControlCenter extends CountingGate {
    /** One alarm or read record: gate, 7 BCD time bytes, event type, direction, UID, user data. */
    public static final class Alarm {
        public final int sid, type, direction;
        public final byte[] time, uid, user;

        public Alarm(int sid, byte[] time, int type, int direction, byte[] uid, byte[] user) {
            this.sid = sid;
            this.time = time;
            this.type = type;
            this.direction = direction;
            this.uid = uid;
            this.user = user;
        }

        byte[] encode() {
            int flag = type << 4 | direction << 2 | (uid != null ? 1 : 0) | (user != null ? 2 : 0);
            return concat(new byte[] { (byte) sid }, time, new byte[] { (byte) flag },
                    uid != null ? concat(new byte[] { (byte) uid.length }, uid) : new byte[0],
                    user != null ? concat(new byte[] { (byte) user.length }, user) : new byte[0]);
        }
    }

    /** One day's totals: 4 BCD date bytes, in, out. */
    public static final class Day {
        final byte[] date;
        final long in, out;

        public Day(byte[] date, long in, long out) {
            this.date = date;
            this.in = in;
            this.out = out;
        }
    }

    /** One realtime passing of today: 7 BCD time bytes, direction (0 in, 1 out), count. */
    public static final class Passing {
        final byte[] time;
        final int direction;
        final long count;

        public Passing(byte[] time, int direction, long count) {
            this.time = time;
            this.direction = direction;
            this.count = count;
        }
    }

    public byte[] product = Hex.decode("474028"), version = Hex.decode("0203"), hardware = Hex.decode("0100"),
            serial = Hex.decode("0000000007");
    public long inTotal, outTotal, inDay, outDay;
    public final List<Alarm> alarms = new ArrayList<>();
    public final List<Day> history = new ArrayList<>();
    public final List<Passing> today = new ArrayList<>();
    /** The anti-theft detection count last started; the status reads 1 (detecting) unless 0. */
    public int detects;

    public LsgControlCenter() {
        super(14);
        on(0x08aa, p -> {
            p.u8();
            return concat(new byte[] { 1 }, product, version, hardware, serial);
        });
        on(0x10aa, p -> {
            inTotal = p.u32();
            outTotal = p.u32();
            return new byte[0];
        });
        on(0x1daa, p -> {
            inDay = p.u32();
            outDay = p.u32();
            return new byte[0];
        });
        on(0x0aaa, p -> clock.clone());
        on(0x0baa, this::setClock);
        on(0x21aa, p -> {
            detects = p.u8();
            return new byte[0];
        });
        on(0x11aa, this::records);
        passings(today, t -> concat(new byte[] { (byte) t.direction }, le(t.count, 2), Arrays.copyOfRange(t.time, 1, 7)),
                history, d -> concat(le(d.in, 2), le(d.out, 2), Arrays.copyOfRange(d.date, 1, 4)));
        on(0x01aa, p -> {
            if (p.u8() != 0x01)
                throw new Refused(STA_BAD_PARAMETER);
            int b = block(p);
            return concat(new byte[] { 1, 14, (byte) b }, cfg[b]);
        });
        on(0x02aa, p -> {
            int option = p.u8(), b = block(p);
            if (option == 0x81)
                saved[b] = cfg[b].clone();
            else if (option == 0x01) {
                p.u16(); // the mask: the driver reads the block first and writes it back whole
                cfg[b] = p.bytes(14);
            }
            else
                throw new Refused(STA_BAD_PARAMETER);
            return new byte[0];
        });
    }

    /**
     * Answers a record request. Action bits: 01 totals, 02 alarms, 04 history, 08 today, 10 delete
     * what is returned, 20 alarms of one gate only (gate number follows), 40 today's counters, 80
     * detection status (an extension byte follows). The answer is a flag of the sections sent,
     * then the sections in flag-bit order: 01 totals, 02 alarms, 04 history, 08 today, 10 today's
     * counters, 20 detection status.
     */
    private byte[] records(Params p) {
        int action = p.u8();
        int gid = (action & 0x20) != 0 ? p.u8() : -1;
        if ((action & 0x80) != 0)
            p.u8();
        boolean del = (action & 0x10) != 0;
        int flag = 0;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        if ((action & 0x01) != 0) {
            flag |= 0x01;
            b.write(concat(le(inTotal, 4), le(outTotal, 4)), 0, 8);
        }
        if ((action & 0x02) != 0) {
            flag |= 0x02;
            List<Alarm> sent = new ArrayList<>();
            for (Alarm a : alarms)
                if ((gid < 0 || a.sid == gid) && sent.size() < 255)
                    sent.add(a);
            b.write(sent.size());
            for (Alarm a : sent) {
                byte[] r = a.encode();
                b.write(r, 0, r.length);
            }
            if (del)
                alarms.removeAll(sent);
        }
        if ((action & 0x04) != 0) {
            flag |= 0x04;
            int n = Math.min(history.size(), 255);
            b.write(n);
            for (Day d : history.subList(0, n)) {
                byte[] r = concat(d.date, le(d.in, 4), le(d.out, 4));
                b.write(r, 0, r.length);
            }
            if (del)
                history.subList(0, n).clear();
        }
        if ((action & 0x08) != 0) {
            flag |= 0x08;
            int n = Math.min(today.size(), 255);
            b.write(n);
            for (Passing t : today.subList(0, n)) {
                byte[] r = concat(t.time, new byte[] { (byte) t.direction }, le(t.count, 4));
                b.write(r, 0, r.length);
            }
            if (del)
                today.subList(0, n).clear();
        }
        if ((action & 0x40) != 0) {
            flag |= 0x10;
            b.write(concat(le(inDay, 4), le(outDay, 4)), 0, 8);
        }
        if ((action & 0x80) != 0) {
            flag |= 0x20;
            b.write(detects > 0 ? 1 : 0);
        }
        byte[] r = b.toByteArray();
        r[0] = (byte) flag;
        return r;
    }
}
