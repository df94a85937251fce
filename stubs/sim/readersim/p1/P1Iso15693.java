/*
 * Part of the reader stand-in: the ISO15693 commands of the M201 family (P1), run on the tags in
 * the reader's field: inventory, select, system info, block read/write/lock, AFI and DSFID, reset,
 * ICODE EAS, transparent tag frames and the tag presence check. `am [UID8]` in a request is the
 * address mode, with the UID (LSB first) only when am is 1.
 */
package readersim.p1;

import static readersim.p1.P1Reader.STA_NO_TAG;
import static readersim.p1.P1Reader.STA_PARAMETER;
import static readersim.p1.P1Reader.STA_TAG_LOCKED;
import static readersim.p1.P1Reader.answer;
import static readersim.p1.P1Reader.one;
import static readersim.p1.P1Reader.status;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import readersim.Iso15693Tag;
import readersim.p1.P1Reader.Handler;
import readersim.p1.P1Reader.Request;

final class P1Iso15693 {
    /** IC reference that system info reports. */
    static final int IC_REF = 0x01;

    private final P1Reader rd;
    /** Tags reported since the last new inventory (a continued one skips them). */
    private final Set<Iso15693Tag> reported = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<Iso15693Tag> easLocked = Collections.newSetFromMap(new IdentityHashMap<>());

    private P1Iso15693(P1Reader rd) {
        this.rd = rd;
    }

    static void install(P1Reader rd) {
        P1Iso15693 c = new P1Iso15693(rd);
        rd.on(0x01F0, c::inventory);
        rd.on(0x25F0, r -> {
            Iso15693Tag t = r.params.length >= 9 && r.u8(0) == 1 ? rd.tagFor(1, r.params, 1) : null;
            if (t == null)
                return status(r, STA_NO_TAG);
            for (Iso15693Tag o : rd.tags)
                o.selected = o == t;
            return status(r, 0);
        });
        rd.on(0x26F0, r -> {
            for (Iso15693Tag o : rd.tags)
                o.selected = o.quiet = false;
            return status(r, 0);
        });
        rd.on(0x2BF0, c.onTag(0, (r, t, p) -> one(answer(r.cmd, 0, P1Reader.concat(new byte[] { 0x0F },
                t.uidLsbFirst(), new byte[] { (byte) t.dsfid, (byte) t.afi, (byte) (t.blocks.length - 1),
                        (byte) (t.blockSize - 1), IC_REF })))));
        rd.on(0x20F0, c.onTag(2, (r, t, p) -> {
            if (!inRange(t, p))
                return status(r, STA_PARAMETER);
            return one(answer(r.cmd, 0, P1Reader.concat(new byte[] { (byte) (t.blockSize - 1) }, records(t, p))));
        }));
        rd.on(0x23F0, c.onTag(2, (r, t, p) -> {
            if (!inRange(t, p))
                return status(r, STA_PARAMETER);
            List<byte[]> l = one(answer(r.cmd, 0, P1Reader.concat(t.uidLsbFirst(),
                    new byte[] { (byte) (t.blockSize - 1), (byte) (p[1] & 0xFF) }, records(t, p))));
            l.add(answer(r.cmd, 0, new byte[0]));
            return l;
        }));
        rd.on(0x24F0, c.onTag(2, (r, t, p) -> {
            int start = p[0] & 0xFF, n = (p[1] & 0xFF) + 1;
            if (!inRange(t, p) || p.length != 2 + n * t.blockSize)
                return status(r, STA_PARAMETER);
            for (int i = start; i < start + n; i++)
                if (t.locked[i])
                    return status(r, STA_TAG_LOCKED);
            for (int i = 0; i < n; i++)
                System.arraycopy(p, 2 + i * t.blockSize, t.blocks[start + i], 0, t.blockSize);
            return status(r, 0);
        }));
        rd.on(0x22F0, c.onTag(2, (r, t, p) -> {
            if (!inRange(t, p))
                return status(r, STA_PARAMETER);
            // A block that is already locked is locked again here without complaint, whereas an
            // ISO15693 tag refuses Lock Block on an already locked block with error 0x11.
            for (int i = p[0] & 0xFF; i <= (p[0] & 0xFF) + (p[1] & 0xFF); i++)
                t.locked[i] = true;
            return status(r, 0);
        }));
        rd.on(0x27F0, c.onTag(1, (r, t, p) -> {
            if (t.afiLocked)
                return status(r, STA_TAG_LOCKED);
            t.afi = p[0] & 0xFF;
            return status(r, 0);
        }));
        rd.on(0x28F0, c.onTag(0, (r, t, p) -> {
            if (t.afiLocked)
                return status(r, STA_TAG_LOCKED);
            t.afiLocked = true;
            return status(r, 0);
        }));
        rd.on(0x29F0, c.onTag(1, (r, t, p) -> {
            if (t.dsfidLocked)
                return status(r, STA_TAG_LOCKED);
            t.dsfid = p[0] & 0xFF;
            return status(r, 0);
        }));
        rd.on(0x2AF0, c.onTag(0, (r, t, p) -> {
            if (t.dsfidLocked)
                return status(r, STA_TAG_LOCKED);
            t.dsfidLocked = true;
            return status(r, 0);
        }));
        rd.on(0xA2FA, c.eas((r, t) -> t.eas = true));
        rd.on(0xA3FA, c.eas((r, t) -> t.eas = false));
        rd.on(0xA4FA, c.eas((r, t) -> c.easLocked.add(t)));
        rd.on(0xA5FA, r -> {
            Iso15693Tag t = c.easTag(r);
            if (t == null)
                return status(r, STA_NO_TAG);
            byte[] head = { r.params[0], r.params[1], (byte) (t.eas ? 1 : 0) };
            return one(answer(r.cmd, 0, t.eas ? P1Reader.concat(head, new byte[32]) : head));
        });
        rd.on(0x02FC, c::transparent);
        rd.on(0x01FC, c::transparent);
        rd.on(0x35AA, c::detect);
    }

    /** A tag command's work once its tag is found: p holds the parameters after am [UID8]. */
    interface TagCommand {
        List<byte[]> run(Request r, Iso15693Tag t, byte[] p);
    }

    interface EasChange {
        void apply(Request r, Iso15693Tag t);
    }

    /** Wraps a command of the form `am [UID8] params` (at least min parameter bytes). */
    Handler onTag(int min, TagCommand cmd) {
        return r -> {
            if (r.params.length < 1)
                return status(r, STA_PARAMETER);
            int am = r.u8(0), off = am == 1 ? 9 : 1;
            if (r.params.length < off + min)
                return status(r, STA_PARAMETER);
            Iso15693Tag t = rd.tagFor(am, r.params, 1);
            if (t == null)
                return status(r, STA_NO_TAG);
            return cmd.run(r, t, Arrays.copyOfRange(r.params, off, r.params.length));
        };
    }

    private Iso15693Tag easTag(Request r) {
        // 04 (NXP) 01, then am [UID8]
        if (r.params.length < 3 || r.u8(0) != 0x04)
            return null;
        Iso15693Tag t = rd.tagFor(r.u8(2), r.params, 3);
        return t != null && (t.uid[1] & 0xFF) == 0x04 ? t : null;
    }

    private Handler eas(EasChange change) {
        return r -> {
            Iso15693Tag t = easTag(r);
            if (t == null)
                return status(r, STA_NO_TAG);
            if (easLocked.contains(t))
                return status(r, STA_TAG_LOCKED);
            change.apply(r, t);
            return status(r, 0);
        };
    }

    private static boolean inRange(Iso15693Tag t, byte[] p) {
        return p.length >= 2 && (p[0] & 0xFF) + (p[1] & 0xFF) < t.blocks.length;
    }

    /** {security status, data} for blocks p[0] .. p[0]+p[1]. */
    private static byte[] records(Iso15693Tag t, byte[] p) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        for (int i = p[0] & 0xFF; i <= (p[0] & 0xFF) + (p[1] & 0xFF); i++) {
            d.write(t.locked[i] ? 1 : 0);
            d.write(t.blocks[i], 0, t.blockSize);
        }
        return d.toByteArray();
    }

    /** `mode [01 AFI]`: one frame per tag found, then the end frame. */
    private List<byte[]> inventory(Request r) {
        int mode = r.params.length > 0 ? r.u8(0) : 0;
        boolean afi = (mode & 0x02) != 0;
        if (afi && r.params.length < 3)
            return status(r, STA_PARAMETER);
        if ((mode & 0x01) == 0)
            reported.clear();
        List<byte[]> l = new ArrayList<>();
        for (Iso15693Tag t : rd.rfOn ? rd.tags : new ArrayList<Iso15693Tag>()) {
            if (t.quiet || reported.contains(t) || afi && r.u8(2) != 0 && r.u8(2) != t.afi)
                continue;
            reported.add(t);
            l.add(answer(r.cmd, 0, P1Reader.concat(new byte[] { (byte) t.dsfid }, t.uidLsbFirst(), new byte[] { 1 })));
        }
        l.add(answer(r.cmd, 0, new byte[0]));
        return l;
    }

    /**
     * `flags len frame [delay]`: the frame goes to the tag as it is (ISO15693 request flags,
     * command, UID when flag 0x20, parameters). The tag answers read single block (0x20) and write
     * single block (0x21); other commands get the tag's error 0x01 (not supported).
     */
    private List<byte[]> transparent(Request r) {
        if (r.params.length < 2 || r.params.length < 2 + r.u8(1) || r.u8(1) < 2)
            return status(r, STA_PARAMETER);
        byte[] f = Arrays.copyOfRange(r.params, 2, 2 + r.u8(1));
        int flags = f[0] & 0xFF, cmd = f[1] & 0xFF;
        int off = 2 + (cmd >= 0xA0 ? 1 : 0);
        int am = (flags & 0x20) != 0 ? 1 : (flags & 0x10) != 0 ? 2 : 0;
        Iso15693Tag t = rd.tagFor(am, f, off);
        if (t == null)
            return status(r, STA_NO_TAG);
        int p = off + (am == 1 ? 8 : 0);
        byte[] reply;
        if ((cmd == 0x20 || cmd == 0x21) && f.length > p && (f[p] & 0xFF) >= t.blocks.length) {
            reply = new byte[] { 1, 0x10 };
        } else if (cmd == 0x20 && f.length > p) {
            int b = f[p] & 0xFF;
            byte[] sec = (flags & 0x40) != 0 ? new byte[] { (byte) (t.locked[b] ? 1 : 0) } : new byte[0];
            reply = P1Reader.concat(new byte[] { 0 }, sec, t.blocks[b]);
        } else if (cmd == 0x21 && f.length >= p + 1 + t.blockSize) {
            int b = f[p] & 0xFF;
            if (t.locked[b]) {
                reply = new byte[] { 1, 0x12 };
            } else {
                System.arraycopy(f, p + 1, t.blocks[b], 0, t.blockSize);
                reply = new byte[] { 0 };
            }
        } else {
            reply = new byte[] { 1, 0x01 };
        }
        return one(answer(r.cmd, 0, reply));
    }

    /** `cnt {flag acnt asel16 len uid}`: whether each tag is in the field at antenna 1. */
    private List<byte[]> detect(Request r) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        int n = r.params.length > 0 ? r.u8(0) : 0;
        d.write(n);
        int pos = 1;
        for (int i = 0; i < n; i++) {
            if (r.params.length < pos + 5 || r.params.length < pos + 5 + r.u8(pos + 4))
                return status(r, STA_PARAMETER);
            int asel = r.u8(pos + 2) | r.u8(pos + 3) << 8, len = r.u8(pos + 4);
            boolean found = len == 8 && (asel & 1) != 0 && rd.tagFor(1, r.params, pos + 5) != null;
            d.write(i);
            d.write(found ? 1 : 0);
            pos += 5 + len;
        }
        return one(answer(r.cmd, 0, d.toByteArray()));
    }
}
