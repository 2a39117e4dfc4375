/*
 * Lets other packages reach Tokenizer2's package-private constructor; each call gets a fresh
 * cursor at the start of the text.
 */
package app.core.text;

/**
 * Creates the {@link Tokenizer2} that splits server replies.
 */
public final class Tokenizers {
    private Tokenizers() {
    }

    public static Tokenizer2 tokenize(String text, String delimiter) {
        return new Tokenizer2(text, delimiter);
    }
}
