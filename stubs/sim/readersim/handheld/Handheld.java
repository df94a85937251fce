/*
 * Part of the reader stand-in: what the HDT01 and HDT01UHF handhelds hold beyond their reader
 * family, and their one-letter commands. The scan key (A), the stored records (B fetches them,
 * asking with a field mask; C empties RAM, D the flash), low power (E), and the device mode with
 * the tag type it reads (F, the type only in mode 4). In active mode a press of the scan key
 * scans what is in the field into RAM and flash; in host mode it changes only the key state.
 */
package readersim.handheld;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class Handheld {
    public static final int STA_BAD_PARAMETER = 0x02;
    /** What a scan would read now (tags or codes in range). */
    public final List<ScanRecord> field = new ArrayList<>();
    public final List<ScanRecord> ram = new ArrayList<>();
    public final List<ScanRecord> flash = new ArrayList<>();
    public boolean keyDown;
    public int lowPower;
    public int deviceMode = 1;
    public int tagType;
    /** Room in one answer for the count and the records. */
    public int room = 240;

    /** Adds records as if scanned earlier: in RAM and flash. */
    public void store(String... specs) {
        for (String s : specs) {
            ScanRecord r = ScanRecord.parse(s);
            ram.add(r);
            flash.add(r);
        }
    }

    /** The scan key pressed or let go; a press in active mode scans the field. */
    public void key(boolean down, boolean active) {
        keyDown = down;
        if (down && active) {
            ram.addAll(field);
            flash.addAll(field);
        }
    }

    /** Runs command letter cmd: status then data, or null for a command that is not one of A-F. */
    public byte[] handle(int cmd, byte[] p) {
        if (cmd < 'A' || cmd > 'F')
            return null;
        if ((cmd == 'B' || cmd == 'E') != (p.length == 1))
            return new byte[] { STA_BAD_PARAMETER };
        switch (cmd) {
        case 'A':
            return new byte[] { 0, (byte) (keyDown ? 1 : 0) };
        case 'B':
            return fetch(p[0] & 0xFF);
        case 'C':
            ram.clear();
            return new byte[1];
        case 'D':
            flash.clear();
            return new byte[1];
        case 'E':
            lowPower = p[0];
            return new byte[] { 0, (byte) lowPower };
        default:
            return deviceMode == 4 ? new byte[] { 0, 4, (byte) tagType } : new byte[] { 0, (byte) deviceMode };
        }
    }

    /** Status 0, the count and as many records (from the first) as fit. */
    private byte[] fetch(int mask) {
        ByteArrayOutputStream d = new ByteArrayOutputStream();
        int n = 0;
        for (ScanRecord r : ram) {
            byte[] b = r.encode(mask);
            if (d.size() + b.length > room - 1)
                break;
            d.write(b, 0, b.length);
            n++;
        }
        byte[] a = new byte[2 + d.size()];
        a[1] = (byte) n;
        System.arraycopy(d.toByteArray(), 0, a, 2, d.size());
        return a;
    }
}
