/*
 * Part of the reader stand-in: a G302 (P4 over a serial port or UDP). It holds its buffered
 * reads, its outputs and 8-byte config blocks; block 3 holds the infrared switch (byte 0) and the
 * in/out reversal (byte 2). A config write changes only the bytes its mask selects (bit n, byte n);
 * the factory default (0x0401) sets every block back to its default, all zero.
 */
package readersim.lsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import readersim.Hex;

public class G302Reader extends P4Device {
    public byte[] info = Hex.decode("0102685422000000302A"); // version 2, product 3, serial 5
    public final List<Report> reports = new ArrayList<>();
    public final byte[][] cfg = new byte[16][8];
    /** The last output operation: output bit mask, count, active and inactive time (x100 ms). */
    public int outputs, outputCount, outputActive, outputInactive;

    public G302Reader() {
        on(0x0001, p -> info);
        on(0x08f3, p -> fetchReports(p, reports));
        on(0x04f3, p -> {
            p.u8();
            return cfg[block(p)].clone();
        });
        on(0x03f3, p -> {
            int mask = p.u8(), b = block(p);
            byte[] data = p.bytes(8);
            for (int i = 0; i < 8; i++)
                if ((mask & 1 << i) != 0)
                    cfg[b][i] = data[i];
            return new byte[0];
        });
        on(0x0401, p -> {
            for (byte[] b : cfg)
                Arrays.fill(b, (byte) 0);
            return new byte[0];
        });
        on(0x05f3, p -> {
            int mask = p.u8(), count = p.u8(), active = p.u8(), inactive = p.u8();
            if (count == 0 || active == 0)
                throw new Refused(STA_BAD_PARAMETER);
            outputs = mask;
            outputCount = count;
            outputActive = active;
            outputInactive = inactive;
            return new byte[0];
        });
    }

    private int block(Params p) {
        int b = p.u8();
        if (b >= cfg.length)
            throw new Refused(STA_BAD_PARAMETER);
        return b;
    }
}
