/*
 * Reports bytes that pass through the array read method to a StreamTracker, which forwards them to
 * the given StreamListener. The single-byte read inherited from FilterInputStream goes straight to
 * the wrapped stream and is not tracked.
 */
package app.stream;

import app.core.util.StreamTracker;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TrackingInputStream extends FilterInputStream {
    private final StreamTracker tracker;
    /**
     * Starts true so that the first read call, even one that hits end of stream, triggers onStart
     * exactly once.
     */
    private boolean started = true;

    public TrackingInputStream(InputStream in, boolean compress, StreamListener handler) {
        super(in);
        this.tracker = new StreamTracker(compress, -1);
        this.tracker.setListener(handler);
    }

    @Override
    public int read(byte[] buffer, int offset, int count) throws IOException {
        if (started) {
            tracker.onStart();
            started = false;
        }

        try {
            int len = super.read(buffer, offset, count);
            // Every read that returns -1 calls onFinish, so repeated reads at end of stream report
            // finish again each time.
            if (len == -1) {
                tracker.onFinish();
            } else {
                tracker.onData(buffer, offset, offset + len);
            }
            return len;
        } catch (IOException e) {
            // Read errors go to the tracker and are then rethrown unchanged.
            tracker.onError(e);
            throw e;
        }
    }
}
