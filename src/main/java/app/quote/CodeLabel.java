/*
 * Pairs a code with its display label, built from the two values or from a ';' separated record,
 * and shows as the label through toString.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class CodeLabel {
    private String code;
    private String label;

    /**
     * Records "1" or "2", after trimming, give empty code and label; otherwise "A;B" gives code
     * "A" and label "B", and a missing token leaves its field null.
     */
    public CodeLabel(String recordData) {
        if (recordData.trim().equals("1") || recordData.trim().equals("2")) {
            this.code = "";
            this.label = "";
            return;
        }
        Tokenizer2 tkn = Tokenizers.tokenize(recordData, ";");
        if (tkn.hasMoreTokens()) {
            this.code = tkn.nextToken();
        }
        if (tkn.hasMoreTokens()) {
            this.label = tkn.nextToken();
        }
    }

    public CodeLabel(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return this.code;
    }

    public String getLabel() {
        return this.label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
