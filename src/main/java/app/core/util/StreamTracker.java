/*
 * Relays a tracked stream's lifecycle to one listener: onStart, then onData for each chunk, then
 * onFinish, while errors reach no one.
 */
package app.core.util;

import app.stream.StreamListener;

import java.io.IOException;

/**
 * Reports the bytes passing through a tracking stream to a {@link StreamListener}.
 */
public class StreamTracker {
    /**
     * Must be set before onStart, onData or onFinish, since each of them calls it directly.
     */
    private StreamListener listener;

    /** Every caller passes compress = false and limit = -1 (no limit), so both only keep the signature. */
    public StreamTracker(boolean compress, int limit) {
    }

    public void setListener(StreamListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        listener.start();
    }

    /** {@code end} is the index after the last byte, not a length. */
    public void onData(byte[] data, int offset, int end) {
        // Converts the end index into a length: offset 4 and end 10 report 6 bytes.
        listener.onData(data, offset, end - offset);
    }

    public void onFinish() {
        listener.onFinish();
    }

    /** The listener has no error callback; the stream rethrows the exception itself. */
    public void onError(IOException e) {
    }
}
