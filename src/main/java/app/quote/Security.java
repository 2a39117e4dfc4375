/*
 * Represents one IPO row parsed from a ';'-separated string in one of two layouts, chosen by
 * subtype. Subtypes "31" and "32" fill the offering fields: dates, offering price, lot size, entry
 * fee and grey market price. Every other subtype fills the listing-performance fields: issue
 * price, rates, price changes and last update. The three format methods add '+' to positive values
 * and write the result back into the field, so repeated calls return the same text.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class Security {
	private String category, type, symbol, name, issuePrice, overSubscriptionRate, note;
	private String oneLotSuccessRate, perChangeOnListDate, lastPrice, accPerChange, change, perChange;
	private String offeringDate, listDate, lotSize, offeringPrice, entryFee, greyMarketPrice;
	private String industry, lastUpdate;

    public Security() {
        //Do nothing
    }

    public Security(String row, String subtype) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(row, ";");
		// Subtype is compared with equals, so a null subtype throws. Fields outside the chosen
		// branch stay null, and category, type, note and lastTime are never set here.
		if (subtype.equals("31") || subtype.equals("32")) {
			this.symbol = tokenizer.nextToken();
			this.name = tokenizer.nextToken();
			this.industry = tokenizer.nextToken();
			this.offeringDate = tokenizer.nextToken();
			this.offeringPrice = tokenizer.nextToken();
			this.lotSize = tokenizer.nextToken();
			this.entryFee = tokenizer.nextToken();
			// An entry fee of "0" becomes N/A; anything else gets a dollar prefix, e.g. "12.5"
			// becomes "$12.5".
			if (this.entryFee.equals("0"))
				this.entryFee = "N/A";
			// A token that already equals "N/A" also stays without the dollar prefix.
			if (!this.entryFee.equals("N/A"))
				this.entryFee = "$" + this.entryFee;
			this.listDate = tokenizer.nextToken();
			this.greyMarketPrice = tokenizer.nextToken();
		} else {
			this.symbol = tokenizer.nextToken();
			this.name = tokenizer.nextToken();
			this.industry = tokenizer.nextToken();
			this.issuePrice = tokenizer.nextToken();
			this.overSubscriptionRate = tokenizer.nextToken();
			this.oneLotSuccessRate = tokenizer.nextToken();
			this.perChangeOnListDate = tokenizer.nextToken();
			this.accPerChange = tokenizer.nextToken();
			this.lastPrice = tokenizer.nextToken();
			this.change = tokenizer.nextToken();
			this.perChange = tokenizer.nextToken();
			this.lastUpdate = tokenizer.nextToken();
		}
	}
	
	/**
	 * Strips '%', prefixes '+' when the number is positive and the text lacks one, then appends
	 * '%' again: "12.3%" becomes "+12.3%", and "-4%" stays "-4%". Text that fails to parse counts
	 * as 0 and only gets '%' back. A null field, as after the "31"/"32" layout, throws.
	 */
	public String formatPercent() {
		if (!this.accPerChange.equals("N/A")) {
			float value;
			this.accPerChange = this.accPerChange.replace("%", "");
			
			try {
				value = Float.parseFloat(this.accPerChange);
			} catch(Exception ignore) {
				value = 0.0F;
			}
			
			if (value < 0.0F)
				this.accPerChange = "" + this.accPerChange;
			else if (value > 0.0F)
				this.accPerChange = (!this.accPerChange.startsWith("+") ? "+" : "") + this.accPerChange;
			
			this.accPerChange = this.accPerChange + "%";
		}
		return this.accPerChange;
	}
	
	/**
	 * Applies the same sign rule without any '%': "0.25" becomes "+0.25". Negative, zero and
	 * unparsable text stay unchanged, and "N/A" is returned as is.
	 */
	public String formatChange() {
		if (!this.change.equals("N/A")) {
			float value;
			
			try {
				value = Float.parseFloat(this.change);
			} catch(Exception ignore) {
				value = 0.0F;
			}
			
			if (value < 0.0F)
				this.change = "" + this.change;
			else if (value > 0.0F)
				this.change = (!this.change.startsWith("+") ? "+" : "") + this.change;
		}
		return this.change;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getName() {
		return name;
	}
	
	public String getEntryFee() {
		return entryFee;
	}
	
	public String getGreyMarketPrice() {
		return greyMarketPrice;
	}
	
	public String getIndustry() {
		return industry;
	}
	
	public String getIssuePrice() {
		return issuePrice;
	}
	
	public String getLastPrice() {
		return lastPrice;
	}
	
	public String getType() {
		return type;
	}
	
	public String getLastUpdate() {
		return lastUpdate;
	}
	
	public String getListDate() {
		return listDate;
	}
	
	public String getLotSize() {
		return lotSize;
	}
	
	public String getOfferingDate() {
		return offeringDate;
	}
	
	public String getOfferingPrice() {
		return offeringPrice;
	}
	
	public String getOneLotSuccessRate() {
		return oneLotSuccessRate;
	}
	
	public String getOverSubscriptionRate() {
		return overSubscriptionRate;
	}
	
	public String formatYield() {
		if (!this.perChange.equals("N/A")) {
			// Keeps only the text before the first '%', so a value without '%' makes substring
			// throw, and this method does not catch it. After the first call the field ends in
			// '%', so later calls pass this step.
			this.perChange = this.perChange.substring(0, this.perChange.indexOf("%"));
			
			float value;
			try {
				value = Float.parseFloat(this.perChange);
			} catch(Exception ignore) {
				value = 0.0F;
			}
			
			if (value < 0.0F)
				this.perChange = "" + this.perChange;
			else if (value > 0.0F)
				this.perChange = (!this.perChange.startsWith("+") ? "+" : "") + this.perChange;
			
			this.perChange = this.perChange + "%";
		}
		return this.perChange;
	}	
	
	public String getPerChangeOnListDate() {
		return perChangeOnListDate;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setCategory(String category) {
		this.category = category;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setListDate(String listDate) {
		this.listDate = listDate;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	@Override
	public String toString() {
		// Null parts print as "null" through string concatenation.
		return this.symbol + " " + this.name;
	}

	// Listed-IPO replies ("33") carry a last-update time in their header row.
	private String lastTime;

	public String getLastTime() {
		return lastTime;
	}

	public void setLastTime(String lastTime) {
		this.lastTime = lastTime;
	}
}
