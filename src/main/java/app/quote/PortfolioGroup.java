/*
 * Parses a group string of code, title and count, followed by count code/label pairs that become
 * Annotation positions; each position code is trimmed but its label is not.
 */
package app.quote;

import java.util.List;
import java.util.Vector;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class PortfolioGroup {

	private String code;
	
	private String title;

	private int count;

	private List<Annotation> positions;

	public PortfolioGroup(final String aTokenString) {
		positions = new Vector<Annotation>();
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		code = tokenizer.nextToken();
		title = tokenizer.nextToken();
		// count stays 0 when its token does not parse, so no positions are read and Portfolio
		// drops the group.
		count = 0;
		try {
			count = Integer.parseInt(tokenizer.nextToken());
		} catch (Exception e) {
		}
		// e.g. "G;T;2;a;b;c;d" yields positions (a,b) and (c,d).
		for (int i = 0; i < count; i++) {
			Annotation position = new Annotation();
			position.setCode(tokenizer.nextToken().trim());
			position.setLabel(tokenizer.nextToken());
			positions.add(position);
		}
	}
	
	public String getTitle() {
		return title;
	}

	public List<Annotation> getPositions() {
		return positions;
	}

	public int getCount() {
		return count;
	}

	public String getCode() {
		return code;
	}
}
