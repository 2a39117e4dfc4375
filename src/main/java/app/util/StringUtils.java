/*
 * Null-tolerant checks on strings.
 */
package app.util;

public final class StringUtils {

    private StringUtils() {
    }

    /** True when the text is null or has no characters. */
    public static boolean isEmpty(String text) {
        // The null test comes first, so length is never called on null.
        return text == null || text.length() == 0;
    }
}
