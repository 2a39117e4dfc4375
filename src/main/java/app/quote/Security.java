package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class Security {
	private String category, type, symbol, name, sector, industry, note;
	private String marketCap, peRatio, dividend, changePercent, changeText, yieldText;
	private String price, low, high, volume, priceDisplay, range;
	private String exchange, lastUpdate;

    public Security() {
        //Do nothing
    }

    /**
     * Builds from one ';'-separated row. Subtypes 31 and 32 read a nine-field price layout; any
     * other subtype reads a twelve-field profile layout. Fields of the other layout stay null, so
     * the format methods need a profile row. A null subtype throws.
     */
    public Security(String row, String subtype) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(row, ";");
		if (subtype.equals("31") || subtype.equals("32")) {
			this.symbol = tokenizer.nextToken();
			this.name = tokenizer.nextToken();
			this.exchange = tokenizer.nextToken();
			this.price = tokenizer.nextToken();
			this.volume = tokenizer.nextToken();
			this.high = tokenizer.nextToken();
			this.priceDisplay = tokenizer.nextToken();
			// A display price of "0" becomes N/A; anything else gets a dollar prefix, e.g. "12.5"
			// becomes "$12.5".
			if (this.priceDisplay.equals("0"))
				this.priceDisplay = "N/A";
			if (!this.priceDisplay.equals("N/A"))
				this.priceDisplay = "$" + this.priceDisplay;
			this.low = tokenizer.nextToken();
			this.range = tokenizer.nextToken();
		} else {
			this.symbol = tokenizer.nextToken();
			this.name = tokenizer.nextToken();
			this.exchange = tokenizer.nextToken();
			this.sector = tokenizer.nextToken();
			this.industry = tokenizer.nextToken();
			this.marketCap = tokenizer.nextToken();
			this.peRatio = tokenizer.nextToken();
			this.changePercent = tokenizer.nextToken();
			this.dividend = tokenizer.nextToken();
			this.changeText = tokenizer.nextToken();
			this.yieldText = tokenizer.nextToken();
			this.lastUpdate = tokenizer.nextToken();
		}
	}
	
	/**
	 * Strips every %, adds + only to a positive value lacking one, then appends %. Example: "1.5%"
	 * becomes "+1.5%" and "-0.3" becomes "-0.3%". Text that fails to parse counts as zero and gets
	 * no sign. The field is rewritten in place, and a repeat call gives the same text because an
	 * existing + is kept.
	 */
	public String formatPercent() {
		if (!this.changePercent.equals("N/A")) {
			float value;
			this.changePercent = this.changePercent.replace("%", "");
			
			try {
				value = Float.parseFloat(this.changePercent);
			} catch(Exception ignore) {
				value = 0.0F;
			}
			
			// Negative values already carry their minus sign.
			if (value < 0.0F)
				this.changePercent = "" + this.changePercent;
			else if (value > 0.0F)
				this.changePercent = (!this.changePercent.startsWith("+") ? "+" : "") + this.changePercent;
			
			this.changePercent = this.changePercent + "%";
		}
		return this.changePercent;
	}
	
	/**
	 * Same sign rule as formatPercent, with no % handling.
	 */
	public String formatChange() {
		if (!this.changeText.equals("N/A")) {
			float value;
			
			try {
				value = Float.parseFloat(this.changeText);
			} catch(Exception ignore) {
				value = 0.0F;
			}
			
			if (value < 0.0F)
				this.changeText = "" + this.changeText;
			else if (value > 0.0F)
				this.changeText = (!this.changeText.startsWith("+") ? "+" : "") + this.changeText;
		}
		return this.changeText;
	}
	
	public String getCategory() {
		return category;
	}
	
	public String getName() {
		return name;
	}
	
	public String getPriceDisplay() {
		return priceDisplay;
	}
	
	public String getRange() {
		return range;
	}
	
	public String getExchange() {
		return exchange;
	}
	
	public String getSector() {
		return sector;
	}
	
	public String getDividend() {
		return dividend;
	}
	
	public String getType() {
		return type;
	}
	
	public String getLastUpdate() {
		return lastUpdate;
	}
	
	public String getLow() {
		return low;
	}
	
	public String getHigh() {
		return high;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getVolume() {
		return volume;
	}
	
	public String getMarketCap() {
		return marketCap;
	}
	
	public String getIndustry() {
		return industry;
	}
	
	public String formatYield() {
		if (!this.yieldText.equals("N/A")) {
			// Keeps only the text before the first %. Any value other than N/A must contain a %,
			// or substring throws.
			this.yieldText = this.yieldText.substring(0, this.yieldText.indexOf("%"));
			
			float value;
			try {
				value = Float.parseFloat(this.yieldText);
			} catch(Exception ignore) {
				value = 0.0F;
			}
			
			if (value < 0.0F)
				this.yieldText = "" + this.yieldText;
			else if (value > 0.0F)
				this.yieldText = (!this.yieldText.startsWith("+") ? "+" : "") + this.yieldText;
			
			this.yieldText = this.yieldText + "%";
		}
		return this.yieldText;
	}	
	
	public String getPeRatio() {
		return peRatio;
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
	
	public void setLow(String low) {
		this.low = low;
	}
	
	public void setNote(String note) {
		this.note = note;
	}
	
	@Override
	public String toString() {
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
