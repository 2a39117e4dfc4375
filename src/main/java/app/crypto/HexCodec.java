/*
 * Converts between bytes and hexadecimal text, two digits per byte with the high nibble first.
 */
package app.crypto;

public final class HexCodec {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexCodec() {
    }

    /** Reads {@code count} bytes, two hex digits each, from {@code hex} at {@code srcOffset} into {@code dst} at {@code dstOffset}. */
    public static void hexToBytes(String hex, byte[] dst, int srcOffset, int dstOffset, int count) {
        for (int i = 0; i < count; i++) {
            int pos = srcOffset + i * 2;
            // Character.digit accepts both cases and returns -1 for anything else, which the check
            // below turns into an error that names the string index.
            int high = Character.digit(hex.charAt(pos), 16);
            int low = Character.digit(hex.charAt(pos + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Not a hex digit at " + pos);
            }
            // For example, "3f" gives high 3 and low 15, so (3 << 4) | 15 = 63.
            dst[dstOffset + i] = (byte) ((high << 4) | low);
        }
    }

    /** Lower-case hex of {@code len} bytes of {@code src} from {@code offset}. */
    public static String bytesToHex(byte[] src, int offset, int len) {
        char[] out = new char[len * 2];
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF undoes sign extension: byte -1 becomes 255 and yields "ff" rather
            // than a negative table index.
            int b = src[offset + i] & 0xFF;
            out[i * 2] = DIGITS[b >> 4];
            out[i * 2 + 1] = DIGITS[b & 0x0F];
        }
        return new String(out);
    }
}
