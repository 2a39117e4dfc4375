/*
 * Parses a '#'-separated portfolio string into a title and name, an optional detail section, and
 * an optional section of either single items or groups, then derives a '+' sign from the summary.
 * Sections are read in order, and each later one is read only when the earlier one was present and
 * not blank. The string constructor creates empty item and group lists; the no-argument one leaves
 * them null.
 */
package app.quote;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class Portfolio implements Serializable {

	private String title;

	private String name;

	private String date;

	private String summary;

	private String sign;

	private String marketValue;

	private String status;

	private String type;

	private String remark;

	private String reference;

	private List<PortfolioItem> items;

	private List<PortfolioGroup> groups;

	public Portfolio() {
	}
	
	/**
	 * The int type decides how entries of the third section are built and is separate from the
	 * String type field read from the detail section.
	 */
	public Portfolio(final String aTokenString, final int type) {
		items = new Vector<PortfolioItem>();
		groups = new Vector<PortfolioGroup>();

		Tokenizer2 tokenTokenizer = Tokenizers.tokenize(aTokenString, "#");
		Tokenizer2 basicTokenizer = Tokenizers.tokenize(tokenTokenizer.nextToken(), ";");
		title = basicTokenizer.nextToken();
		name = basicTokenizer.nextToken();
		if (tokenTokenizer.hasMoreTokens()) {
			String string = tokenTokenizer.nextToken();
			if (string.trim().length() > 0) {
				Tokenizer2 detailTokenizer = Tokenizers.tokenize(string, ";");
				date = detailTokenizer.nextToken();
				summary = detailTokenizer.nextToken();
				this.type = detailTokenizer.nextToken();
				marketValue = detailTokenizer.nextToken();
				remark = detailTokenizer.nextToken();
				if (tokenTokenizer.hasMoreTokens()) {
					string = tokenTokenizer.nextToken();
					if (string.trim().length() > 0) {
						// The third section is split on '|': the first chunk holds reference and
						// status, and each later chunk is one entry.
						Tokenizer2 tokenTokenizer2 = Tokenizers.tokenize(string, "|");
						Tokenizer2 statusTokenizer = Tokenizers.tokenize(tokenTokenizer2.nextToken(), ";");
						reference = statusTokenizer.nextToken();
						status = statusTokenizer.nextToken();
						// 0: entries are single items, 1: entries are groups
						if (type == 0) {
							while (tokenTokenizer2.hasMoreTokens()) {
								items.add(new PortfolioItem(tokenTokenizer2.nextToken()));
							}
						} else if (type == 1) {
							while (tokenTokenizer2.hasMoreTokens()) {
								PortfolioGroup group = new PortfolioGroup(tokenTokenizer2.nextToken());
								// Groups whose count is 0, including ones whose count token does
								// not parse, are dropped.
								if (group.getCount() > 0) {
									groups.add(group);
								}
							}
						}
					}
				}
				// sign stays null when the detail section is absent or blank; otherwise it is "+"
				// only if the summary with commas removed parses above zero, e.g. "1,234.5" gives
				// 1234.5 and "+", while "-12" or "n/a" give "".
				sign = "";
				try {
					float summaryNum = Float.parseFloat(summary.replaceAll(",", ""));
					if (summaryNum > 0) {
						sign = "+";
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	public String getDate() {
		return date;
	}

	public String getReference() {
		return reference;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public String getSummary() {
		return summary;
	}

	public String getSign() {
		return sign;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public List<PortfolioItem> getItems() {
		return items;
	}

	public List<PortfolioGroup> getGroups() {
		return groups;
	}

	public void setTitle(final String aTitle) {
		title = aTitle;
	}
	
	public void setName(final String aName) {
		name = aName;
	}
	
	@Override
	public String toString() {
		return name;
	}
	
	public String getRemark() {
		return remark;
	}
}
