/*
 * Parses a ';'-separated string into a header followed by up to ten label/value pairs, held in
 * fixed ten-slot arrays, and keeps a loaded flag that each parse sets to true and setLoaded can
 * clear.
 */
package app.quote;

import app.common.AppUtils;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class DetailSection {

	private String header;

	private String[] labels;

	private String[] values;
	
	private boolean loaded;
	
	public DetailSection(final String aTokenString) {
		labels = new String[10];
		values = new String[10];
		loaded = false;
		parse(aTokenString);
	}
	
	public String[] getLabels() {
		return labels;
	}

	public String getHeader() {
		return header;
	}

	public String[] getValues() {
		return values;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	/**
	 * Refills the same arrays in place, so arrays already returned by the getters see the new
	 * contents; missing tokens become "", each value passes through AppUtils.formatValue, and
	 * tokens after the twenty-first are ignored.
	 */
	public void parse(final String aTokenString) {
		loaded = true;
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		
		if (tokenizer.hasMoreTokens()) {
			header = tokenizer.nextToken();
		} else {
			header = "";
		}
		for (int i = 0; i < 10; i++) {
			if (tokenizer.hasMoreTokens()) {
				labels[i] = tokenizer.nextToken();
			} else {
				labels[i] = "";
			}
			if (tokenizer.hasMoreTokens()) {
				values[i] = AppUtils.formatValue(tokenizer.nextToken());
			} else {
				values[i] = "";
			}
		}
	}
	
	public void setLoaded(final boolean isLoaded) {
		loaded = isLoaded;
	}
}
