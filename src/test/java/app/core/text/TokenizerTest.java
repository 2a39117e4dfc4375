/*
 * Checks that Tokenizers.tokenize splits on the whole delimiter string. Empty fields before and
 * between delimiters are kept, and one trailing delimiter adds no empty token. countTokens counts
 * only what is left, reading past the end throws NoSuchElementException, and a null input yields
 * no tokens.
 */
package app.core.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.util.NoSuchElementException;

import org.junit.Test;

public class TokenizerTest {

    @Test
    public void keepsEmptyFieldsAndDropsTrailingDelimiter() {
        Tokenizer2 tk = Tokenizers.tokenize(";a;;b;", ";");
        assertEquals(4, tk.countTokens());
        assertEquals("", tk.nextToken());
        assertEquals("a", tk.nextToken());
        assertEquals("", tk.nextToken());
        assertEquals(1, tk.countTokens());
        assertEquals("b", tk.nextToken());
        assertFalse(tk.hasMoreTokens());
        assertEquals(0, tk.countTokens());
    }

    @Test
    public void splitsOnWholeMultiCharDelimiter() {
        // The input splits only at the exact \r\n pair, giving "1" and "\r2\n", and the final pair
        // counts as the trailing delimiter.
        Tokenizer2 tk = Tokenizers.tokenize("1\r\n\r2\n\r\n", "\r\n");
        assertEquals(1, tk.nextInt());
        assertEquals("\r2\n", tk.nextToken());
        assertFalse(tk.hasMoreTokens());
    }

    @Test
    public void runningPastTheEndThrows() {
        Tokenizer2 tk = Tokenizers.tokenize("100#7#", "#");
        tk.nextToken();
        tk.nextToken();
        try {
            tk.nextToken();
            fail();
        } catch (NoSuchElementException expected) {
        }
        assertFalse(Tokenizers.tokenize(null, "#").hasMoreTokens());
    }
}
