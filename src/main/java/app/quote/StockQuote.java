/*
 * Parses a stock quote from ten ';'-separated tokens and derives three floats, each with a
 * matching '+' sign; symbol, shortName, industry and market are not in the token string and stay
 * null until their setters run.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class StockQuote {

	private String symbol;

	private String ticker;

	private String name;

	private String shortName;

	private String exchange;

	private String volume;

	private String turnover;

	private String industry;

	private String market;

	private String price;

	private String priceText;

	private String changeText;

	private String ratioSign;

	private String changeSign;

	private String changePctSign;

	private String lotSize;

	private String currency;

	/**
	 * Derived once in the constructor; the getters return these stored values and never re-parse
	 * the token strings.
	 */
	private float change;

	private float ratio;

	private float changePct;

	public StockQuote(final String aTokenString) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		ticker = tokenizer.nextToken();
		name = tokenizer.nextToken();
		exchange = tokenizer.nextToken();
		priceText = tokenizer.nextToken();
		price = tokenizer.nextToken();
		volume = tokenizer.nextToken();
		turnover = tokenizer.nextToken();
		changeText = tokenizer.nextToken();
		currency = tokenizer.nextToken();
		lotSize = tokenizer.nextToken();
		// change is parsed from priceText, the fourth token, not from the fifth token price; any
		// parse failure gives 0.
		try {
			change = Float.parseFloat(priceText);
		} catch (Exception e) {
			change = 0;
		}
		// Sign rule shared by all three values: "+" only above zero and "" for negative or zero,
		// e.g. 0.8 gives "+" and -0.8 gives "".
		if (change < 0) {
			changeSign = "";
		} else if (change > 0) {
			changeSign = "+";
		} else {
			changeSign = "";
		}
		// changePct comes from changeText, the eighth token.
		try {
			changePct = Float.parseFloat(changeText);
		} catch (Exception e) {
			changePct = 0;
		}
		if (changePct < 0) {
			changePctSign = "";
		} else if (changePct > 0) {
			changePctSign = "+";
		} else {
			changePctSign = "";
		}
		// ratio comes from lotSize, the last token, with the same fallback to 0 and the same sign
		// rule.
		try {
			ratio = Float.parseFloat(lotSize);
		} catch (Exception e) {
			ratio = 0;
		}
		if (ratio < 0) {
			ratioSign = "";
		} else if (ratio > 0) {
			ratioSign = "+";
		} else {
			ratioSign = "";
		}
	}

	public float getChange() {
		return change;
	}

	public float getChangePct() {
		return changePct;
	}

	public String getChangeSign() {
		return changeSign;
	}

	public String getChangePctSign() {
		return changePctSign;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTicker() {
		return ticker;
	}

	public String getShortName() {
		return shortName;
	}

	public String getExchange() {
		return exchange;
	}

	public String getVolume() {
		return volume;
	}

	public String getTurnover() {
		return turnover;
	}

	public String getIndustry() {
		return industry;
	}

	public String getMarket() {
		return market;
	}

	public String getPriceText() {
		return priceText;
	}

	public String getChangeText() {
		return changeText;
	}

	public String getLotSize() {
		return lotSize;
	}

	public String getRatioSign() {
		return ratioSign;
	}

	public float getRatio() {
		return ratio;
	}

	public String getName() {
		return name;
	}

	public String getPrice() {
		return price;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setShortName(final String aName) {
		shortName = aName;
	}

	public void setIndustry(final String anIndustry) {
		industry = anIndustry;
	}

	public void setMarket(final String name) {
		market = name;
	}

	public void setSymbol(final String aSymbol) {
		symbol = aSymbol;
	}

	@Override
	public String toString() {
		return name + " " + price + " " + ticker;
	}
}
