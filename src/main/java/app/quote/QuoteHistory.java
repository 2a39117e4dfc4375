/*
 * Keeps up to four quote entries, each a code, name, price and change held at one index across
 * four parallel arrays. The constructor fills slots 0 to 3 from a '|' separated line, while
 * pushEntry puts each new entry at slot 0 after shiftSlots moves older ones back. Getters hand out
 * the arrays themselves, so callers see later shifts.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class QuoteHistory {
    private String[] codes;
    private String[] names;
    private String[] prices;
    private String[] changes;
    private boolean loaded;

    public String[] getPrices() {
        return this.prices;
    }

    public String[] getNames() {
        return this.names;
    }

    public String[] getCodes() {
        return this.codes;
    }

    public String[] getChanges() {
        return this.changes;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void pushEntry(String line) {
        // Groups are pushed in order, so for a line with groups X then Y, Y ends in slot 0 and X
        // in slot 1; entries pushed past four fall off slot 3.
        this.loaded = true;
        Tokenizer2 tkn1 = Tokenizers.tokenize(line, "|");
        while (tkn1.hasMoreTokens()) {
            shiftSlots();
            Tokenizer2 tkn2 = Tokenizers.tokenize(tkn1.nextToken(), ";");
            try {
                this.codes[0] = tkn2.nextToken();
                this.names[0] = tkn2.nextToken();
                this.prices[0] = tkn2.nextToken();
                this.changes[0] = tkn2.nextToken();
            } catch (Exception err) {
                this.codes[0] = null;
                this.names[0] = null;
                this.prices[0] = null;
                this.changes[0] = null;
            }
        }
    }

    public void setLoaded(boolean v) {
        this.loaded = v;
    }

    // Moves every entry one slot back, dropping the last and clearing slot 0
    public void shiftSlots() {
        // The loop runs from the back so each slot is copied before it is overwritten; the bound 3
        // assumes arrays of length four.
        for (int i = 3; i > 0; i--) {
            this.codes[i] = this.codes[i - 1];
            this.names[i] = this.names[i - 1];
            this.prices[i] = this.prices[i - 1];
            this.changes[i] = this.changes[i - 1];
        }
        this.codes[0] = null;
        this.names[0] = null;
        this.prices[0] = null;
        this.changes[0] = null;
    }

    public QuoteHistory(String line) {
        this.codes = new String[4];
        this.names = new String[4];
        this.prices = new String[4];
        this.changes = new String[4];
        this.loaded = false;
        // Ends true even when the line holds no entries.
        this.loaded = true;
        Tokenizer2 tkn1 = Tokenizers.tokenize(line, "|");
        for (int i = 0; i < 4; i++) {
            if (tkn1.hasMoreTokens()) {
                Tokenizer2 tkn2 = Tokenizers.tokenize(tkn1.nextToken(), ";");
                try {
                    this.codes[i] = tkn2.nextToken();
                    this.names[i] = tkn2.nextToken();
                    this.prices[i] = tkn2.nextToken();
                    this.changes[i] = tkn2.nextToken();
                } catch (Exception err) {
                    this.codes[i] = null;
                    this.names[i] = null;
                    this.prices[i] = null;
                    this.changes[i] = null;
                }
            } else {
                this.codes[i] = null;
                this.names[i] = null;
                this.prices[i] = null;
                this.changes[i] = null;
            }
        }
    }
}
