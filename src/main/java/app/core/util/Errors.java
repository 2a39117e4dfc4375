/*
 * Turns a path the program does not support into an UnsupportedOperationException that carries the
 * given message.
 */
package app.core.util;

public final class Errors {

    private Errors() {
    }

    /** Always throws; callers write {@code Errors.fail(msg); throw null;}. */
    public static void fail(String message) {
        throw new UnsupportedOperationException(message);
    }
}
