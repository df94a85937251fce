/*
 * Part of the reader stand-in (see README): a simulated reader on loopback, for the tests and the
 * example. A Link is one simulated device's byte side: it takes what the SDK sent and returns
 * what the device answers.
 */
package readersim;

public interface Link {
    /** The bytes the SDK sent (len of data); returns the device's answer, empty for none. */
    byte[] receive(byte[] data, int len);
}
