/*
 * Holds a key and value, either set directly or taken from a ';' separated line.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class KeyValueRecord {
    private String key;
    private String value;

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public KeyValueRecord() {
    }

    public KeyValueRecord(String dataLine) {
        Tokenizer2 tkn = Tokenizers.tokenize(dataLine, ";");
        // The first token is skipped, so "T;rate;5;x" gives key "rate" and value "5"; tokens after
        // the third are ignored.
        tkn.nextToken();
        this.key = tkn.nextToken();
        this.value = tkn.nextToken();
    }
}
