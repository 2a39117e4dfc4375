/*
 * Parses a ';'-separated string into code, description and detail, with a count that is set
 * separately and starts at 0.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import java.io.Serializable;

public class Token implements Serializable {
	private int count;
	private String code, description, detail;
	
	public Token(String data) {
		Tokenizer2 t = Tokenizers.tokenize(data, ";");
		// If any of the three reads throws, all three fields become "", discarding tokens already
		// read. The tokenize call sits outside the try, so its failures reach the caller.
		try {
			this.code = t.nextToken();
			this.description = t.nextToken();
			this.detail = t.nextToken();
		} catch(Exception ignore) {
			this.code = "";
			this.description = "";
			this.detail = "";
		}	
	}
	
	public int getCount() {
		return count;
	}
	
	public String getDetail() {
		return detail;
	}
	
	public String getCode() {
		return code;
	}
	
	public void setPlaceholderA(String value) {
		// Value is ignored.
	}
	
	public void setCount(int value) {
		this.count = value;
	}
	
	public void setPlaceholderB(String value) {
		// Value is ignored.
	}
	
	public String getDescription() {
		return description;
	}
}
