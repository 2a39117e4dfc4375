/*
 * Holds one account entry parsed from a ';'-separated string read as code, name, then value; the
 * no-argument constructor sets all three to empty strings instead, and toString shows only the
 * code.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class AccountRecord {

	private String code;

	private String name;

	private String value;

	public AccountRecord() {
		name = "";
		code = "";
		value = "";
	}

	public AccountRecord(final String aTokenString) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		code = tokenizer.nextToken();
		name = tokenizer.nextToken();
		value = tokenizer.nextToken();
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return code;
	}
}
