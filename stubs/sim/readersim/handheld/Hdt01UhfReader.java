/*
 * Part of the reader stand-in: the HDT01UHF handheld, an M60-family UHF reader (product 690100)
 * with the handheld's one-letter commands (see Handheld). Config block 6 byte 4 is its report
 * mode: 0 host, 1 active.
 */
package readersim.handheld;

import readersim.m60.M60Reader;

public class Hdt01UhfReader extends M60Reader {
    public final Handheld handheld = new Handheld();

    public Hdt01UhfReader(boolean modbus) {
        super("M60", modbus);
        product = new byte[] { 0x69, 0x01, 0x00 };
    }

    /** The scan key pressed or let go (in active mode a press scans the field). */
    public synchronized void key(boolean down) {
        handheld.key(down, config[6][4] == 1);
    }

    @Override
    protected byte[] handle(int cmd, byte[] params) {
        byte[] r = handheld.handle(cmd, params);
        return r != null ? r : super.handle(cmd, params);
    }
}
