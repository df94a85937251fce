/*
 * Part of the reader stand-in: a reader of the RD5200 family (RD5200, HDT01). Its own commands
 * are P2, cmd(0xNNAA, u16 LE) PID params, answered cmd status PID data in the same 0x05 frames;
 * the P1 commands the driver also uses (online check, RF on, login, select, the transparent
 * frames) come from P1Reader. P2 here: reader info, RF, outputs, config blocks (P1's 8-byte
 * config read/write act on their first 8 bytes), inventory with its pulled reports, tag access on
 * one or many tags, relocation, presence check, and P1's DetectTags on the tags' antennas.
 * Tags lie on antennas: add("uid=...,ant=1+3,rssi=40+70,type=1") places one tag on antennas 1
 * and 3 with those RSSI values (type is the hard tag type it reports, 1 = ICODE SLI).
 */
package readersim.rd5200;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import readersim.Iso15693Tag;
import readersim.p1.P1Reader;
import readersim.rd5200.TagOps.Cursor;

public class Rd5200Reader extends P1Reader {
    /** Largest payload one 0x05 frame carries (its LEN byte counts payload + 4). */
    static final int MAX_PAYLOAD = 251;

    /** One tag lying on one antenna. */
    public static final class Placed {
        public final Iso15693Tag tag;
        public final int ant;
        public final int rssi;

        Placed(Iso15693Tag tag, int ant, int rssi) {
            this.tag = tag;
            this.ant = ant;
            this.rssi = rssi;
        }
    }

    public final List<Placed> field = new ArrayList<>();
    public final TagOps ops = new TagOps();
    public byte[] firmware = { 0x01, 0x02, 0x03 };
    public byte[] hardware = { 0x01, 0x00, 0x00 };
    public int antennaCount = 4;
    public int inputs = 2;
    public int outputCount = 2;
    public byte[] comm = { 0x01, 0x00 };
    public byte[] aipInfo = { 0x01, 0x00 };
    /** Output number -> {mode, frequency, active, inactive}, as the last AA 06 set them. */
    public final java.util.Map<Integer, int[]> outputs = new java.util.HashMap<>();
    /** Config blocks (14 bytes) in use and as saved, by number. */
    public final java.util.Map<Integer, byte[]> cfg = new java.util.HashMap<>();
    public final java.util.Map<Integer, byte[]> savedCfg = new java.util.HashMap<>();
    /** Added to the PID of every P2 answer; nonzero plays a reader answering another request. */
    public int pidSkew;
    private final List<byte[]> pending = new ArrayList<>();
    public final St25dv st25dv = new St25dv(this);

    public Rd5200Reader() {
        on(0x0AAA, r -> p2(r, this::info));
        on(0x01AA, r -> p2(r, c -> {
            c.u8();
            int no = c.u8();
            return concat(new byte[] { 1, 14, (byte) no }, cfgBlock(no));
        }));
        on(0x02AA, r -> p2(r, this::writeCfg));
        // P1's config read F1 00 no and write F1 01 no data8: the first 8 bytes of the same block
        on(0x00F1, r -> r.params.length < 1 || r.u8(0) >= 16 ? status(r, STA_PARAMETER)
                : one(answer(r.cmd, 0, java.util.Arrays.copyOf(cfgBlock(r.u8(0)), 8))));
        on(0x01F1, r -> {
            if (r.params.length < 9 || r.u8(0) >= 16)
                return status(r, STA_PARAMETER);
            System.arraycopy(r.params, 1, cfgBlock(r.u8(0)), 0, 8);
            return status(r, 0);
        });
        on(0x08AA, r -> p2(r, c -> {
            rfOn = c.u8() != 0;
            return new byte[0];
        }));
        on(0x06AA, r -> p2(r, this::setOutput));
        on(0x31AA, this::inventory);
        on(0x32AA, r -> p2(r, c -> nextReports(c.u8())));
        // P1 uses AA 35 too, for DetectTags: cnt {01 acnt asel16 08 UID8}
        on(0x35AA, r -> r.params.length > 13 && r.params.length == 1 + 13 * r.u8(0)
                && r.u8(5) == 8 ? detect(r) : p2(r, this::accessOne));
        on(0x33AA, r -> p2(r, this::accessMany));
        on(0x40AA, r -> p2(r, this::relocate));
        on(0x41AA, r -> p2(r, this::relocateGroups));
        on(0x42AA, r -> p2(r, this::checkExist));
        // fridge inventory: AA 20 mode starts it, AA 21 opt pulls the next batch
        on(0x20AA, r -> p2(r, c -> {
            c.u8();
            fridgeLeft.clear();
            fridgeLeft.addAll(field);
            return concat(new byte[] { (byte) fridgeLeft.size(), (byte) (fridgeLeft.size() >> 8) }, fridgeBatch());
        }));
        on(0x21AA, r -> p2(r, c -> {
            c.u8();
            return fridgeBatch();
        }));
        for (int n = 0; n < 256; n++)
            if (!handlers.containsKey(n << 8 | 0xAA))
                on(n << 8 | 0xAA, r -> one(reply(r.cmd, STA_UNKNOWN_COMMAND, r.params.length > 0 ? r.u8(0) : 0, new byte[0])));
    }

    /** Tags a fridge inventory has yet to report, and how many one answer carries. */
    private final List<Placed> fridgeLeft = new ArrayList<>();
    public int fridgeBatchSize = 20;

    /** n, record length 9, then n records {antenna, UID LSB first}. */
    private byte[] fridgeBatch() {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int n = Math.min(fridgeBatchSize, fridgeLeft.size());
        o.write(n);
        o.write(9);
        for (int i = 0; i < n; i++) {
            Placed p = fridgeLeft.remove(0);
            o.write(p.ant);
            o.write(p.tag.uidLsbFirst(), 0, 8);
        }
        return o.toByteArray();
    }

    Handler handlerFor(int cmd) {
        return handlers.get(cmd);
    }

    /** Places a tag (see the class comment); a tag already in the field keeps its state. */
    public Iso15693Tag add(String spec) {
        Iso15693Tag t = Iso15693Tag.parse(spec);
        for (Iso15693Tag old : tags)
            if (java.util.Arrays.equals(old.uid, t.uid))
                t = old;
        if (!tags.contains(t))
            tags.add(t);
        String[] ants = { "1" }, rssi = { "50" };
        int type = 1;
        for (String kv : spec.split(",")) {
            String[] p = kv.split("=", 2);
            if (p[0].equals("ant"))
                ants = p[1].split("\\+");
            else if (p[0].equals("rssi"))
                rssi = p[1].split("\\+");
            else if (p[0].equals("type"))
                type = Integer.parseInt(p[1]);
        }
        ops.extra(t).type = type;
        for (int i = 0; i < ants.length; i++)
            field.add(new Placed(t, Integer.parseInt(ants[i]), Integer.parseInt(rssi[Math.min(i, rssi.length - 1)])));
        return t;
    }

    interface Body {
        byte[] run(Cursor c);
    }

    /** Answers a P2 request: the body's data with status 0, or STA_PARAMETER if it fails to parse. */
    private List<byte[]> p2(Request r, Body body) {
        if (r.params.length < 1)
            return one(answer(r.cmd, STA_PARAMETER, new byte[0]));
        int pid = r.u8(0);
        byte[] data;
        int sta = 0;
        try {
            data = body.run(new Cursor(r.params, 1, r.params.length));
        } catch (IllegalArgumentException e) {
            data = new byte[0];
            sta = STA_PARAMETER;
        }
        return one(reply(r.cmd, sta, pid, data));
    }

    byte[] reply(int cmd, int sta, int pid, byte[] data) {
        return answer(cmd, sta, concat(new byte[] { (byte) (pid + pidSkew) }, data));
    }

    private byte[] info(Cursor c) {
        int mask = c.u8() & 0x3F;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(mask);
        o.write(0);
        if ((mask & 0x01) != 0) {
            o.write(product, 0, 3);
            o.write(firmware, 0, 3);
            o.write(hardware, 0, 3);
            o.write(serial, 0, 5);
        }
        if ((mask & 0x02) != 0)
            o.write(antennaCount);
        if ((mask & 0x04) != 0) {
            o.write(inputs);
            o.write(outputCount);
        }
        if ((mask & 0x08) != 0)
            o.write(0);
        if ((mask & 0x10) != 0)
            o.write(comm, 0, 2);
        if ((mask & 0x20) != 0)
            o.write(aipInfo, 0, 2);
        return o.toByteArray();
    }

    private byte[] cfgBlock(int no) {
        if (no >= 16)
            throw new IllegalArgumentException("no such config block");
        return cfg.computeIfAbsent(no, k -> new byte[14]);
    }

    /** AA 02: flag(opt in bits 6-7) no [mask16 data14]; opt 2 saves the block. */
    private byte[] writeCfg(Cursor c) {
        int opt = c.u8() >> 6;
        int no = c.u8();
        byte[] b = cfgBlock(no);
        if (opt == 2) {
            savedCfg.put(no, b.clone());
            return new byte[0];
        }
        int mask = c.u16();
        byte[] d = c.bytes(14);
        for (int i = 0; i < 14; i++)
            if ((mask >> i & 1) != 0)
                b[i] = d[i];
        return new byte[0];
    }

    private byte[] setOutput(Cursor c) {
        int n = c.u8();
        List<int[]> set = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            int no = c.u8();
            int m = c.u8();
            int mode = m & 0x03;
            int[] v = { mode, mode == 3 ? m >> 2 : 0, mode == 1 || mode == 3 ? c.u16() : 0, mode == 3 ? c.u16() : 0, no };
            if (no < 1 || no > outputCount)
                throw new IllegalArgumentException("no such output");
            set.add(v);
        }
        for (int[] v : set)
            outputs.put(v[4], java.util.Arrays.copyOf(v, 4));
        return new byte[0];
    }

    /** Antenna selection as the driver encodes it: 0xC0|id, 0x80|n ids, or max-id then a bitmap. */
    static List<Integer> antennas(Cursor c) {
        List<Integer> ants = new ArrayList<>();
        int b = c.u8();
        if ((b & 0xC0) == 0xC0)
            ants.add(b & 0x3F);
        else if ((b & 0x80) != 0)
            for (int i = 0; i < (b & 0x7F); i++)
                ants.add(c.u8());
        else {
            byte[] map = c.bytes((b + 7) / 8);
            for (int a = 1; a <= b; a++)
                if ((map[(a - 1) / 8] & 1 << (a - 1) % 8) != 0)
                    ants.add(a);
        }
        return ants;
    }

    private boolean answers(Placed p, List<Integer> ants) {
        return (ants == null || ants.contains(p.ant)) && !ops.extra(p.tag).destroyed && !ops.extra(p.tag).privacy;
    }

    /** AA 31: PID flag [antennas] [01 aipflag [AFI] [slot] [start16 cnt8] [n cmds]] [timeout32]. */
    private List<byte[]> inventory(Request r) {
        int pid = r.params.length > 0 ? r.u8(0) : 0;
        Cursor c = new Cursor(r.params, 1, r.params.length);
        List<byte[]> records = new ArrayList<>();
        try {
            int flag = c.u8();
            List<Integer> ants = (flag & 0x02) != 0 ? antennas(c) : null;
            int aipFlag = 0, afi = 0, readStart = 0, readCnt = 0;
            List<int[]> cmds = new ArrayList<>();
            if ((flag & 0x04) != 0) {
                if (c.u8() != 0x01)
                    throw new IllegalArgumentException("not ISO15693");
                aipFlag = c.u8();
                if ((aipFlag & 0x01) != 0)
                    afi = c.u8();
                if ((aipFlag & 0x02) != 0)
                    c.u8();
                if ((aipFlag & 0x04) != 0) {
                    readStart = c.u16();
                    readCnt = c.u8();
                }
                if ((aipFlag & 0x08) != 0)
                    for (int n = c.u8(); n > 0; n--)
                        cmds.add(c.command());
            }
            if ((flag & 0x08) != 0)
                c.u32();
            for (Placed p : field) {
                if (!answers(p, ants) || afi != 0 && p.tag.afi != afi)
                    continue;
                ByteArrayOutputStream o = new ByteArrayOutputStream();
                int rflag = 0x1F | ((aipFlag & 0x04) != 0 ? 0x20 : 0) | ((aipFlag & 0x08) != 0 ? 0x40 : 0);
                o.write(rflag);
                int type = ops.extra(p.tag).type;
                o.write(type);
                o.write(type >> 8);
                o.write(9);
                o.write(p.tag.uidLsbFirst(), 0, 8);
                o.write(p.tag.dsfid);
                o.write(p.rssi);
                o.write(p.rssi >> 8);
                o.write(p.ant);
                o.write(1);
                if ((rflag & 0x20) != 0) {
                    byte[] d = TagOps.readBytes(p.tag, readStart, readCnt);
                    o.write(d.length);
                    o.write(d, 0, d.length);
                }
                if ((rflag & 0x40) != 0) {
                    int res = 0;
                    for (int i = 0; i < cmds.size(); i++) {
                        int[] cmd = cmds.get(i);
                        if (!ops.run(p.tag, cmd[0], c.sub(cmd[1], cmd[2])).error)
                            res |= 1 << i;
                    }
                    o.write(res);
                }
                records.add(o.toByteArray());
            }
        } catch (IllegalArgumentException e) {
            return one(reply(r.cmd, STA_PARAMETER, pid, new byte[0]));
        }
        if (records.isEmpty())
            return one(reply(r.cmd, 0, pid, new byte[0]));
        pending.clear();
        pending.addAll(records);
        int total = records.size();
        byte[] batch = takeReports(MAX_PAYLOAD - 7);
        return one(reply(r.cmd, 0, pid, concat(new byte[] { (byte) total, (byte) (total >> 8),
                (byte) (total - pending.size()) }, batch)));
    }

    /** AA 32: the reports an inventory reply had no room for: left16 n records. */
    private byte[] nextReports(int opt) {
        int before = pending.size();
        byte[] batch = takeReports(MAX_PAYLOAD - 7);
        int left = pending.size();
        return concat(new byte[] { (byte) left, (byte) (left >> 8), (byte) (before - left) }, batch);
    }

    private byte[] takeReports(int room) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        while (!pending.isEmpty() && o.size() + pending.get(0).length <= room) {
            byte[] rec = pending.remove(0);
            o.write(rec, 0, rec.length);
        }
        return o.toByteArray();
    }

    /** The tag an access addresses on the given antennas (null: any), or null if none answers. */
    private Iso15693Tag target(int am, byte[] uidLsb, List<Integer> ants) {
        for (Placed p : field) {
            if (!answers(p, ants))
                continue;
            if (am == 0 || am == 2 && p.tag.selected || (am == 1 || am == 3) && p.tag.matchesLsbFirst(uidLsb, 0)) {
                if (am == 3) {
                    for (Iso15693Tag t : tags)
                        t.selected = false;
                    p.tag.selected = true;
                }
                return p.tag;
            }
        }
        return null;
    }

    /** Runs n commands on tag t (none when it is null): OR_CNT {idx STA data}. */
    private void runAll(Iso15693Tag t, List<int[]> cmds, Cursor c, ByteArrayOutputStream o) {
        if (t == null) {
            o.write(0);
            return;
        }
        o.write(cmds.size());
        for (int i = 0; i < cmds.size(); i++) {
            int[] cmd = cmds.get(i);
            TagOps.Result res = ops.run(t, cmd[0], c.sub(cmd[1], cmd[2]));
            o.write(i);
            o.write(res.data.length << 1 | (res.error ? 1 : 0));
            o.write(res.data, 0, res.data.length);
        }
    }

    private static List<int[]> commands(Cursor c, int n) {
        List<int[]> cmds = new ArrayList<>();
        for (int i = 0; i < n; i++)
            cmds.add(c.command());
        return cmds;
    }

    /** P1's DetectTags: cnt {01 acnt asel16 08 UID8}, asel bit a-1 antenna a -> cnt {idx found}. */
    private List<byte[]> detect(Request r) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(r.u8(0));
        for (int i = 0, pos = 1; i < r.u8(0); i++, pos += 13) {
            int asel = r.u8(pos + 2) | r.u8(pos + 3) << 8;
            List<Integer> ants = new ArrayList<>();
            for (int a = 1; a <= 16; a++)
                if ((asel >> (a - 1) & 1) != 0)
                    ants.add(a);
            boolean found = false;
            for (Placed p : field)
                found |= rfOn && answers(p, ants) && p.tag.matchesLsbFirst(r.params, pos + 5);
            o.write(i);
            o.write(found ? 1 : 0);
        }
        return one(answer(r.cmd, 0, o.toByteArray()));
    }

    /** AA 35: FLAG [delay16] [antennas, unless bit 5] hardId am [UID8] {TAG_CMD len params}. */
    private byte[] accessOne(Cursor c) {
        int flag = c.u8();
        if ((flag & 0x80) != 0)
            c.u16();
        List<Integer> ants = (flag & 0x20) == 0 ? antennas(c) : null;
        c.u8();
        int am = c.u8();
        byte[] uid = am == 1 || am == 3 ? c.bytes(8) : null;
        List<int[]> cmds = commands(c, flag & 0x07);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        runAll(target(am, uid, ants), cmds, c, o);
        return o.toByteArray();
    }

    /** AA 33: TAG_C [delay16] {am [UID8] FLG_INH [hardId] [antennas] [cmds]}; bits 5-7 inherit. */
    private byte[] accessMany(Cursor c) {
        int tagc = c.u8();
        if ((tagc & 0x80) != 0)
            c.u16();
        List<Integer> ants = null;
        List<int[]> cmds = new ArrayList<>();
        List<Object[]> todo = new ArrayList<>();
        for (int k = 0; k < (tagc & 0x1F); k++) {
            int am = c.u8();
            byte[] uid = am == 1 || am == 3 ? c.bytes(8) : null;
            int inh = c.u8();
            if ((inh & 0x20) == 0)
                c.u8();
            if ((inh & 0x40) == 0)
                ants = (tagc & 0x20) == 0 ? antennas(c) : null;
            if ((inh & 0x80) == 0)
                cmds = commands(c, inh & 0x07);
            todo.add(new Object[] { am, uid, ants, cmds });
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(todo.size());
        for (Object[] t : todo) {
            @SuppressWarnings("unchecked")
            List<Integer> a = (List<Integer>) t[2];
            @SuppressWarnings("unchecked")
            List<int[]> cs = (List<int[]>) t[3];
            runAll(target((Integer) t[0], (byte[]) t[1], a), cs, c, o);
        }
        return o.toByteArray();
    }

    /** The strongest antenna among ants on which the tag (UID LSB first) lies, or null. */
    private Placed strongest(byte[] uidLsb, List<Integer> ants) {
        Placed best = null;
        for (Placed p : field)
            if (answers(p, ants) && p.tag.matchesLsbFirst(uidLsb, 0) && (best == null || p.rssi > best.rssi))
                best = p;
        return best;
    }

    private static List<Integer> list(byte[] ants) {
        List<Integer> l = new ArrayList<>();
        for (byte a : ants)
            l.add(a & 0xFF);
        return l;
    }

    /** AA 40: n ants uidLen tagCount UIDs -> count {uidIdx ant}. */
    private byte[] relocate(Cursor c) {
        List<Integer> ants = list(c.bytes(c.u8()));
        int ulen = c.u8();
        int n = c.u8();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int found = 0;
        for (int i = 0; i < n; i++) {
            Placed p = strongest(c.bytes(ulen), ants);
            if (p != null) {
                o.write(i);
                o.write(p.ant);
                found++;
            }
        }
        return concat(new byte[] { (byte) found }, o.toByteArray());
    }

    /** AA 41: groups {n ants count UID8s} -> count {group tag ant rssi16}. */
    private byte[] relocateGroups(Cursor c) {
        int groups = c.u8();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        int found = 0;
        for (int g = 0; g < groups; g++) {
            List<Integer> ants = list(c.bytes(c.u8()));
            int n = c.u8();
            for (int i = 0; i < n; i++) {
                Placed p = strongest(c.bytes(8), ants);
                if (p != null) {
                    o.write(g);
                    o.write(i);
                    o.write(p.ant);
                    o.write(p.rssi);
                    o.write(p.rssi >> 8);
                    found++;
                }
            }
        }
        return concat(new byte[] { (byte) found }, o.toByteArray());
    }

    /** AA 42: count {0x40 | 0x80|n ants, uidLen, UID LSB first} -> count {idx found}. */
    private byte[] checkExist(Cursor c) {
        int n = c.u8();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(n);
        for (int i = 0; i < n; i++) {
            int a = c.u8();
            List<Integer> ants = (a & 0x80) != 0 ? list(c.bytes(a & 0x7F)) : null;
            byte[] uid = c.bytes(c.u8());
            boolean found = false;
            for (Placed p : field)
                if (answers(p, ants) && uid.length == 8 && p.tag.matchesLsbFirst(uid, 0))
                    found = true;
            o.write(i);
            o.write(found ? 1 : 0);
        }
        return o.toByteArray();
    }
}
