/*
 * Part of the reader stand-in: an RD5100 on a serial line, a reader of the M201 family (P1 payloads
 * in 0x05 frames) with its own commands: RF on `69 00 ant` and outputs `01 03 flag select status`
 * (select/status bit 7 = buzzer, output 1; bit 0 = relay, output 2; flag 1 = flashing).
 */
package readersim.ssr100;

import readersim.p1.P1Reader;

public class Rd5100Reader extends P1Reader {
    public int antennaCount = 4;
    public int rfAntenna;
    /** State of outputs 1 and 2 (index 0 unused). */
    public final boolean[] outputOn = new boolean[3];
    public boolean flashing;

    public Rd5100Reader() {
        product = new byte[] { 0x68, 0x05, 0x30 };
        on(0x0069, r -> {
            int ant = r.params.length == 1 ? r.u8(0) : 0;
            if (ant < 1 || ant > antennaCount)
                return status(r, STA_PARAMETER);
            rfOn = true;
            rfAntenna = ant;
            return status(r, 0);
        });
        on(0x0301, r -> {
            if (r.params.length != 3 || r.u8(0) > 1)
                return status(r, STA_PARAMETER);
            int sel = r.u8(1), sta = r.u8(2);
            if ((sel & 0x80) != 0)
                outputOn[1] = (sta & 0x80) != 0;
            if ((sel & 0x01) != 0)
                outputOn[2] = (sta & 0x01) != 0;
            flashing = r.u8(0) == 1;
            return status(r, 0);
        });
    }
}
