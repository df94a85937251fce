/*
 * Part of the reader stand-in: hex text to bytes and back.
 */
package readersim;

public final class Hex {
    private Hex() {
    }

    public static byte[] decode(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++)
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    public static String encode(byte[] b, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
            sb.append(String.format("%02X", b[off + i] & 0xFF));
        return sb.toString();
    }
}
