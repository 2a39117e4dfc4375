/*
 * Callbacks for a byte stream's start, for each data chunk and for its end.
 */
package app.stream;

public interface StreamListener {
    public void start();

    public void onData(byte[] data, int offset, int length);

    public void onFinish();
}
