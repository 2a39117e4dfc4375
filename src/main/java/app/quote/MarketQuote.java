package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

/**
 * Quote parsed from ';'-separated tokens in fixed order: code, name, exchange, priceText,
 * industry, sector, volume, changeText, turnover, lotSize.
 */
public class MarketQuote {

	private String symbol;

	private String code;

	private String name;

	private String shortName;

	private String exchange;

	private String volume;

	private String turnover;

	private String industry;
	
	private String subIndustry;
	
	private String sector;

	private String market;

	private String ratioSign;

	private String priceText;
	
	private String changeText;
	
	private String changeSign;

	private String changePctSign;

	private String lotSize;

	private float changeValue;

	private float ratio;

	private float changePct;

	public MarketQuote(final String aTokenString) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		code = tokenizer.nextToken();
		name = tokenizer.nextToken();
		exchange = tokenizer.nextToken();
		priceText = tokenizer.nextToken();
		industry = tokenizer.nextToken();
		sector = tokenizer.nextToken();
		volume = tokenizer.nextToken();
		changeText = tokenizer.nextToken();
		turnover = tokenizer.nextToken();
		lotSize = tokenizer.nextToken();
		try {
			// An unparsable token falls back to 0, which gives an empty sign.
			changeValue = Float.parseFloat(priceText);
		} catch (Exception e) {
			changeValue = 0;
		}
		// Only positive values get "+"; negative text already carries its own minus, and zero
		// shows no sign.
		if (changeValue < 0) {
			changeSign = "";
		} else if (changeValue > 0) {
			changeSign = "+";
		} else {
			changeSign = "";
		}
		try {
			// Same rule: unparsable means 0 and an empty sign.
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
		try {
			// Same parsing and sign rule as above, applied to the lot size token.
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

	public String getChangeText() {
		return changeText;
	}

	public String getPriceText() {
		return priceText;
	}

	public String getChangePctSign() {
		return changePctSign;
	}

	public String getChangeSign() {
		return changeSign;
	}

	public float getChangePct() {
		return changePct;
	}

	public float getChangeValue() {
		return changeValue;
	}

	public String getCode() {
		return code;
	}

	public String getShortName() {
		return shortName;
	}

	public String getVolume() {
		return volume;
	}

	public String getExchange() {
		return exchange;
	}

	public String getSubIndustry() {
		return subIndustry;
	}
	
	public String getIndustry() {
		return industry;
	}

	public String getMarket() {
		return market;
	}

	public String getTurnover() {
		return turnover;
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

	public String getSector() {
		return sector;
	}

	public String getName() {
		return name;
	}

	/**
	 * symbol, shortName, subIndustry and market come only from setters and are null until set.
	 */
	public String getSymbol() {
		return symbol;
	}

	public void setShortName(final String aName) {
		shortName = aName;
	}

	public void setSubIndustry(final String subIndustry) {
		this.subIndustry = subIndustry;
	}
	
	public void setMarket(final String name) {
		market = name;
	}

	public void setSymbol(final String aSymbol) {
		symbol = aSymbol;
	}

	@Override
	public String toString() {
		return name + " " + sector + " " + code;
	}
}
