/*
 * Wraps an output stream and reports array writes to a StreamTracker: one start before the first
 * write, each range once written, any write failure, and finish after close.
 */
package app.stream;

import app.core.util.StreamTracker;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TrackingOutputStream extends FilterOutputStream {
    private final StreamTracker tracker;
    /**
     * Stays true until the first array write triggers onStart.
     */
    private boolean started = true;

    public TrackingOutputStream(OutputStream in, boolean compress, StreamListener handler) {
        super(in);
        this.tracker = new StreamTracker(compress, -1);
        this.tracker.setListener(handler);
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        if (started) {
            tracker.onStart();
            started = false;
        }

        try {
            super.write(buffer, offset, count);
            // Passes an exclusive end index, so offset 4 and count 10 give 14.
            tracker.onData(buffer, offset, count + offset);
        } catch (IOException e) {
            tracker.onError(e);
            throw e;
        }
    }

    @Override
    public void close() throws IOException {
        // If closing throws, onFinish is skipped.
        super.close();
        tracker.onFinish();
    }
}
