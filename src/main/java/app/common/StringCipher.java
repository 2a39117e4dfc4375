/*
 * Hands callers the plain text of a hidden string literal; decode returns the very reference it
 * receives, so a null stays null.
 */
package app.common;

/**
 * STAND-IN. The original decoder of the project's hidden strings is not part of this source and
 * is deliberately not rebuilt: {@link #decode} returns its argument unchanged. The trade protocol
 * therefore uses the literal itself as its key seed; a server must be given the same key.
 */
public final class StringCipher {

    private StringCipher() {
    }

    public static String decode(String hidden) {
        return hidden;
    }
}
