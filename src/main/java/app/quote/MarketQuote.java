/*
 * Parses a quote string into paired H and A fields plus a premium, and for each of change H,
 * change A and premium derives a float and a display sign. The constructor does all the parsing.
 * dataType, exchangeRate and the two update times are filled separately through setters. toString
 * joins both symbols and the description.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

/**
 * Quote parsed from ';'-separated tokens in fixed order: desp, symbolH, lastH, changeH,
 * pctChangeH, symbolA, lastA, changeA, pctChangeA, premium.
 */
public class MarketQuote {

	private String dataType;

	private String desp;

	private String symbolH;

	private String exchangeRate;

	private String lastH;

	private String lastA;

	private String pctChangeA;

	private String pctChangeH;
	
	private String lastUpdateA;
	
	private String symbolA;

	private String lastUpdateH;

	private String premiumSymbol;

	private String changeH;
	
	private String changeA;
	
	private String changeSymbolH;

	private String changeSymbolA;

	private String premium;

	/**
	 * Numeric forms of changeH, premium and changeA; each is 0 when its token does not parse as a
	 * float.
	 */
	private float changeValueH;

	private float premiumValue;

	private float changeValueA;

	/**
	 * Tokens are taken strictly by position, so a field missing in the middle shifts every later
	 * value into the wrong field.
	 */
	public MarketQuote(final String aTokenString) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		desp = tokenizer.nextToken();
		symbolH = tokenizer.nextToken();
		lastH = tokenizer.nextToken();
		changeH = tokenizer.nextToken();
		pctChangeH = tokenizer.nextToken();
		symbolA = tokenizer.nextToken();
		lastA = tokenizer.nextToken();
		changeA = tokenizer.nextToken();
		pctChangeA = tokenizer.nextToken();
		premium = tokenizer.nextToken();
		// Any exception from parsing falls back to 0, e.g. "abc" gives 0.
		try {
			changeValueH = Float.parseFloat(changeH);
		} catch (Exception e) {
			changeValueH = 0;
		}
		// Only a positive value gets "+"; negatives and zero get "", e.g. "1.25" gives "+" while
		// "-0.3" and "0" both give "".
		if (changeValueH < 0) {
			changeSymbolH = "";
		} else if (changeValueH > 0) {
			changeSymbolH = "+";
		} else {
			changeSymbolH = "";
		}
		try {
			changeValueA = Float.parseFloat(changeA);
		} catch (Exception e) {
			changeValueA = 0;
		}
		// Same rule for the A side, computed from changeA independently of the H side.
		if (changeValueA < 0) {
			changeSymbolA = "";
		} else if (changeValueA > 0) {
			changeSymbolA = "+";
		} else {
			changeSymbolA = "";
		}
		try {
			// Same parsing and sign rule as above, applied to the premium token.
			premiumValue = Float.parseFloat(premium);
		} catch (Exception e) {
			premiumValue = 0;
		}
		if (premiumValue < 0) {
			premiumSymbol = "";
		} else if (premiumValue > 0) {
			premiumSymbol = "+";
		} else {
			premiumSymbol = "";
		}
	}

	public String getChangeA() {
		return changeA;
	}

	public String getChangeH() {
		return changeH;
	}

	public String getChangeSymbolA() {
		return changeSymbolA;
	}

	public String getChangeSymbolH() {
		return changeSymbolH;
	}

	public float getChangeValueA() {
		return changeValueA;
	}

	public float getChangeValueH() {
		return changeValueH;
	}

	public String getDesp() {
		return desp;
	}

	public String getExchangeRate() {
		return exchangeRate;
	}

	public String getLastA() {
		return lastA;
	}

	public String getLastH() {
		return lastH;
	}

	public String getLastUpdateA() {
		return lastUpdateA;
	}
	
	public String getPctChangeH() {
		return pctChangeH;
	}

	public String getLastUpdateH() {
		return lastUpdateH;
	}

	public String getPctChangeA() {
		return pctChangeA;
	}

	public String getPremium() {
		return premium;
	}

	public String getPremiumSymbol() {
		return premiumSymbol;
	}

	public float getPremiumValue() {
		return premiumValue;
	}

	public String getSymbolA() {
		return symbolA;
	}

	public String getSymbolH() {
		return symbolH;
	}

	/**
	 * dataType, exchangeRate, lastUpdateA and lastUpdateH come only from setters and are null until set.
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * Each setter overwrites only its own field and never touches the values parsed in the
	 * constructor.
	 */
	public void setExchangeRate(final String aName) {
		exchangeRate = aName;
	}

	public void setLastUpdateA(final String aText) {
		this.lastUpdateA = aText;
	}
	
	public void setLastUpdateH(final String aText) {
		lastUpdateH = aText;
	}

	public void setDataType(final String aSymbol) {
		dataType = aSymbol;
	}

	@Override
	public String toString() {
		return symbolH + " " + symbolA + " " + desp;
	}
}
