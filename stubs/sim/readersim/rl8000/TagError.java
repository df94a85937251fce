/*
 * Part of the reader stand-in: a tag command refused with a status the RL8000 reports back.
 */
package readersim.rl8000;

public final class TagError extends Exception {
    private static final long serialVersionUID = 1L;
    public static final int NOT_SUPPORTED = 0x01;
    public static final int OUT_OF_RANGE = 0x10;
    public static final int LOCKED = 0x12;
    public static final int AUTH_FAILED = 0x20;
    public static final int NOT_AUTHENTICATED = 0x21;
    public static final int NOT_VALUE_BLOCK = 0x22;

    public final int status;

    public TagError(int status) {
        super("tag status " + status);
        this.status = status;
    }
}
