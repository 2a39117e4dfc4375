/*
 * Cuts a text into delimiter-separated fields, read front to back through one cursor. nextToken,
 * nextInt and nextLong all move that cursor. countTokens only scans ahead from it and leaves it
 * where it is.
 */
package app.core.text;

import java.util.NoSuchElementException;

/**
 * Splits a text on a whole-string delimiter. Empty fields between delimiters are returned as "",
 * a trailing delimiter gives no final empty token, and a null text has no tokens. For example,
 * "a;;b;" on ";" gives "a", "" and "b".
 */
public class Tokenizer2 {
    private final String text;
    private final String delimiter;
    private int position;

    Tokenizer2(String text, String delimiter) {
        // A null text becomes empty, so hasMoreTokens is false at once and countTokens returns 0.
        this.text = text == null ? "" : text;
        this.delimiter = delimiter;
    }

    public boolean hasMoreTokens() {
        return position < text.length();
    }

    /**
     * @throws NoSuchElementException when no token is left
     */
    public String nextToken() {
        if (!hasMoreTokens()) {
            throw new NoSuchElementException();
        }
        int end = text.indexOf(delimiter, position);
        if (end < 0) {
            end = text.length();
        }
        String token = text.substring(position, end);
        // Stepping past the delimiter can put position beyond the end of the text. After the token
        // "a" of "a" on ";", position is 2 while the length is 1, and hasMoreTokens treats that as
        // finished. This is also why a trailing delimiter yields no final empty token.
        position = end + delimiter.length();
        return token;
    }

    /** The number of tokens not yet read. */
    public int countTokens() {
        int count = 0;
        // Steps exactly as nextToken does but on a local cursor; each pass of the loop counts one
        // token.
        for (int at = position; at < text.length(); count++) {
            int end = text.indexOf(delimiter, at);
            at = end < 0 ? text.length() : end + delimiter.length();
        }
        return count;
    }

    public int nextInt() {
        // Throws NumberFormatException for a token that is not a decimal int, such as an empty
        // field, and the token is consumed either way.
        return Integer.parseInt(nextToken());
    }

    public long nextLong() {
        return Long.parseLong(nextToken());
    }
}
