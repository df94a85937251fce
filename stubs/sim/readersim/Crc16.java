/*
 * Part of the reader stand-in: CRC-16/MCRF4XX (reflected 0x8408, init 0xFFFF, no final xor),
 * the check of every framing the readers use.
 */
package readersim;

public final class Crc16 {
    private Crc16() {
    }

    public static int mcrf4xx(byte[] data, int off, int len) {
        int crc = 0xFFFF;
        if (len == 0)
            return 0;
        for (int i = 0; i < len; i++) {
            crc ^= data[off + i] & 0xFF;
            for (int j = 0; j < 8; j++)
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0x8408 : crc >> 1;
        }
        return crc;
    }
}
