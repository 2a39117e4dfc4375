/*
 * Holds the ';'-separated tokens of a string as a list that parse rebuilds in place, together with
 * a loaded flag that each parse sets.
 */
package app.quote;

import java.util.List;
import java.util.Vector;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class TokenList {

	private boolean loaded;
	
	private List<String> items;

	public TokenList(final String aTokenString) {
		loaded = false;
		items = new Vector<String>();
		parse(aTokenString);
	}

	public List<String> getItems() {
		return items;
	}

	public boolean isLoaded() {
		return loaded;
	}
	
	public void parse(final String aTokenString) {
		loaded = true;
		items.clear();
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		// Input with any tokens starts the list with "+0"; after that, "+", "-", "0", empty and
		// null tokens are skipped, e.g. "1;+;2;0" gives ["+0","1","2"].
		if (tokenizer.hasMoreTokens()) {
			items.add("+0");
		}
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if ((token != null) && (!token.equals("+")) && (!token.equals("-")) && (!token.equals("")) && (!token.equals("0"))) {
				items.add(token);
			}
		}
	}

	public void setLoaded(final boolean isLoaded) {
		loaded = isLoaded;
	}
}
