/*
 * Part of the reader stand-in: one networked reader as ReaderDiscover finds it, given as
 * "mac=02-00-00-00-00-01,ip=192.168.1.10,mask=255.255.255.0,gw=192.168.1.1". It answers the
 * broadcast protocol ("gzandea." 00 00 00 cmd: 01 find -> 02, 03 set IP -> 04) and the multicast
 * one ("ei88" len16 id cmd status data: 0x20 find, 0x21 set IP) from these settings; a set IP
 * addressed to its MAC changes them.
 */
package readersim.discovery;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class NetDevice {
    static final byte[] GZ = "gzandea.".getBytes(StandardCharsets.US_ASCII);
    static final byte[] EI = "ei88".getBytes(StandardCharsets.US_ASCII);
    /** Multicast status for a command the device does not know. */
    public static final int STA_UNKNOWN_COMMAND = 0x01;
    private static final byte[] NONE = new byte[0];

    public final byte[] mac = new byte[6];
    public final byte[] ip = new byte[4];
    public final byte[] mask = new byte[4];
    public final byte[] gw = new byte[4];
    /** A faulty device: each of its replies loses this many bytes at the end. */
    public int lostBytes;

    public static NetDevice parse(String spec) {
        NetDevice d = new NetDevice();
        for (String kv : spec.split(",")) {
            String[] p = kv.split("=", 2);
            boolean isMac = p[0].equals("mac");
            byte[] to = isMac ? d.mac : p[0].equals("ip") ? d.ip : p[0].equals("mask") ? d.mask
                    : p[0].equals("gw") ? d.gw : null;
            if (to == null)
                throw new IllegalArgumentException("a device has mac, ip, mask and gw: " + spec);
            String[] parts = p[1].split(isMac ? "-" : "\\.");
            for (int i = 0; i < to.length; i++)
                to[i] = (byte) Integer.parseInt(parts[i], isMac ? 16 : 10);
        }
        return d;
    }

    /** A request of the broadcast way (port 6010); returns the reply, empty for none. */
    public synchronized byte[] broadcast(byte[] d, int len) {
        if (len < 12 || !at(d, 0, GZ))
            return NONE;
        switch (d[11]) {
        case 0x01:
            return reply(GZ, new byte[] { 0, 0, 0, 0x02 }, mac, new byte[2], ip, mask, gw);
        case 0x03:
            // mac8 dest-ip4 new-ip4 mask4 gw4; the SDK pads a 6-byte MAC with two zeros
            if (len < 36 || !at(d, 12, mac))
                return NONE;
            byte[] old = ip.clone();
            set(d, 24);
            return reply(GZ, new byte[] { 0, 0, 0, 0x04 }, mac, new byte[2], old, ip, mask, gw);
        default:
            // these frames have no status field: a command the device does not know goes unanswered
            return NONE;
        }
    }

    /** A request of the multicast way (port 9800); returns the reply, empty for none. */
    public synchronized byte[] multicast(byte[] d, int len) {
        if (len < 9 || !at(d, 0, EI))
            return NONE;
        int dlen = (d[4] & 0xFF) | (d[5] & 0xFF) << 8;
        if (dlen < 5 || dlen + 4 > len)
            return NONE;
        byte id = d[6];
        switch (d[7]) {
        case 0x20:
            return ei(id, 0x20, 0, mac, ip, mask, gw);
        case 0x21:
            // mac6 new-ip4 mask4 gw4
            if (dlen < 5 + 18 || !at(d, 9, mac))
                return NONE;
            set(d, 15);
            return ei(id, 0x21, 0, mac, ip, mask, gw);
        default:
            return ei(id, d[7], STA_UNKNOWN_COMMAND);
        }
    }

    private void set(byte[] d, int off) {
        System.arraycopy(d, off, ip, 0, 4);
        System.arraycopy(d, off + 4, mask, 0, 4);
        System.arraycopy(d, off + 8, gw, 0, 4);
    }

    private byte[] ei(byte id, int cmd, int status, byte[]... data) {
        int n = 0;
        for (byte[] b : data)
            n += b.length;
        return reply(EI, new byte[] { (byte) (5 + n), (byte) ((5 + n) >> 8), id, (byte) cmd, (byte) status }, concat(data));
    }

    private byte[] reply(byte[]... parts) {
        byte[] r = concat(parts);
        return Arrays.copyOf(r, Math.max(0, r.length - lostBytes));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] b : parts)
            o.write(b, 0, b.length);
        return o.toByteArray();
    }

    private static boolean at(byte[] d, int off, byte[] want) {
        return Arrays.equals(Arrays.copyOfRange(d, off, off + want.length), want);
    }
}
