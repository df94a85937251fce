/*
 * Part of the reader stand-in: the ST25DV04K commands an RD5200 passes to a tag in the P1
 * transparent frames (FC 02 read, FC 01 write: flags len frame [delay]). The frame is ISO15693:
 * flags cmd [02 (ST)] [UID8 when flag 0x20] params, answered 00 data or 01 error. Extended block
 * commands (30 read, 31 write, 32 lock, 33 read multiple) take 16-bit block numbers; A0/A1 read
 * and write a static register, which needs password 0 presented (B3) first; AD/AE read and write
 * a dynamic register; A9 sets the GPO. Other frames go to the P1 handler.
 */
package readersim.rd5200;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import readersim.Iso15693Tag;
import readersim.p1.P1Reader;
import readersim.p1.P1Reader.Handler;
import readersim.p1.P1Reader.Request;

public final class St25dv {
    /** One ST25DV04K's registers, GPO and passwords. */
    public static final class Regs {
        public final Map<Integer, Integer> config = new HashMap<>();
        public final Map<Integer, Integer> dynamic = new HashMap<>();
        public int gpo;
        public final Map<Integer, byte[]> passwords = new HashMap<>();
        boolean session;
    }

    private final Rd5200Reader rd;
    private final Map<Iso15693Tag, Regs> regs = new HashMap<>();

    St25dv(Rd5200Reader rd) {
        this.rd = rd;
        for (int cmd : new int[] { 0x02FC, 0x01FC }) {
            Handler p1 = rd.handlerFor(cmd);
            rd.on(cmd, r -> frame(r, p1));
        }
    }

    public Regs regs(Iso15693Tag t) {
        return regs.computeIfAbsent(t, k -> {
            Regs g = new Regs();
            g.passwords.put(0, new byte[8]);
            return g;
        });
    }

    private List<byte[]> frame(Request r, Handler p1) {
        int len = r.params.length >= 2 ? r.u8(1) : -1;
        int cmd = len >= 2 && r.params.length >= 2 + len ? r.u8(3) : -1;
        if (!(cmd >= 0x30 && cmd <= 0x33 || cmd == 0xA0 || cmd == 0xA1 || cmd == 0xA9 || cmd == 0xAD
                || cmd == 0xAE || cmd == 0xB3))
            return p1 != null ? p1.handle(r) : P1Reader.one(P1Reader.answer(r.cmd, P1Reader.STA_UNKNOWN_COMMAND, new byte[0]));
        TagOps.Cursor c = new TagOps.Cursor(r.params, 2, 2 + len);
        int flags = c.u8();
        c.u8();
        if (cmd >= 0xA0)
            c.u8();
        byte[] uid = (flags & 0x20) != 0 ? c.bytes(8) : null;
        Iso15693Tag t = null;
        for (Rd5200Reader.Placed p : rd.field)
            if (uid == null ? (flags & 0x10) == 0 || p.tag.selected : p.tag.matchesLsbFirst(uid, 0))
                t = t == null ? p.tag : t;
        if (t == null)
            return P1Reader.one(P1Reader.answer(r.cmd, Rd5200Reader.STA_NO_TAG, new byte[0]));
        return P1Reader.one(P1Reader.answer(r.cmd, 0, run(t, cmd, (flags & 0x40) != 0, c)));
    }

    private byte[] run(Iso15693Tag t, int cmd, boolean sec, TagOps.Cursor c) {
        Regs g = regs(t);
        TagOps.Result res;
        switch (cmd) {
        case 0x30:
            res = TagOps.readBlocks(t, sec, c.u16(), 1);
            break;
        case 0x31:
            res = TagOps.writeBlocks(t, c.u16(), 1, c.rest());
            break;
        case 0x32: {
            int b = c.u16();
            res = b >= t.blocks.length ? TagOps.err(0x10) : t.locked[b] ? TagOps.err(0x11) : TagOps.ok();
            if (!res.error)
                t.locked[b] = true;
            break;
        }
        case 0x33: {
            int start = c.u16();
            res = TagOps.readBlocks(t, sec, start, c.u16() + 1);
            break;
        }
        case 0xA0:
            res = TagOps.ok((byte) (int) g.config.getOrDefault(c.u8(), 0));
            break;
        case 0xA1:
            res = g.session ? TagOps.ok() : TagOps.err(0x12);
            if (g.session)
                g.config.put(c.u8(), c.u8());
            break;
        case 0xAD:
            res = TagOps.ok((byte) (int) g.dynamic.getOrDefault(c.u8(), 0));
            break;
        case 0xAE:
            g.dynamic.put(c.u8(), c.u8());
            res = TagOps.ok();
            break;
        case 0xA9:
            g.gpo = c.u8();
            res = TagOps.ok();
            break;
        default: { // 0xB3 present password: idx pwd8
            int idx = c.u8();
            boolean good = Arrays.equals(g.passwords.get(idx), c.bytes(8));
            if (idx == 0)
                g.session = good;
            res = good ? TagOps.ok() : TagOps.err(0x0F);
            break;
        }
        }
        return res.error ? new byte[] { 1, res.data[0] } : P1Reader.concat(new byte[] { 0 }, res.data);
    }
}
