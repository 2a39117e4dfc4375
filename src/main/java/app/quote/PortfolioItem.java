/*
 * Parses one portfolio holding from fourteen ';'-separated tokens kept as display strings, and
 * derives a numeric change rate and a '+' profit sign that the detail list rows read.
 */
package app.quote;

import java.io.Serializable;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class PortfolioItem implements Serializable {

	private String code;

	private String name;

	private String lastPrice;

	private String change;
	
	private String changePctText;

	private String entryPrice;

	private String shares;

	private String side;

	private String cost;

	private String profit;

	private String profitSign;

	private String profitPct;

	private String marketCap;

	private String industry;

	private String remark;

	private float changeRate;

	public PortfolioItem(final String aTokenString) {
		Tokenizer2 tokenizer = Tokenizers.tokenize(aTokenString, ";");
		// Token order is fixed: side comes eighth, and profitPct follows profit.
		code = tokenizer.nextToken();
		name = tokenizer.nextToken();
		lastPrice = tokenizer.nextToken();
		change = tokenizer.nextToken();
		changePctText = tokenizer.nextToken();
		entryPrice = tokenizer.nextToken();
		shares = tokenizer.nextToken();
		side = tokenizer.nextToken();
		cost = tokenizer.nextToken();
		profit = tokenizer.nextToken();
		profitPct = tokenizer.nextToken();
		marketCap = tokenizer.nextToken();
		industry = tokenizer.nextToken();
		remark = tokenizer.nextToken();
		// changeRate is change with commas removed, e.g. "1,200.5" gives 1200.5; it stays 0 when
		// the text does not parse, so such rows count as unchanged.
		changeRate = 0;
		try {
			changeRate = Float.parseFloat(change.replaceAll(",", ""));
		} catch (Exception e) {
		}
		// profitSign is "+" only when profit parses above zero after comma removal; negative, zero
		// and unparseable profits leave it "", and the detail adapter then inspects the profit's
		// first character.
		profitSign = "";
		try {
			float profitNum = Float.parseFloat(profit.replaceAll(",", ""));
			if (profitNum > 0) {
				profitSign = "+";
			}
		} catch (Exception e) {
		}
	}

	public float getChangeRate() {
		return changeRate;
	}

	public String getEntryPrice() {
		return entryPrice;
	}

	public String getIndustry() {
		return industry;
	}

	public String getLastPrice() {
		return lastPrice;
	}

	public String getMarketCap() {
		return marketCap;
	}

	public String getChangePctText() {
		return changePctText;
	}
	
	public String getSide() {
		return side;
	}

	public String getCost() {
		return cost;
	}

	public String getProfit() {
		return profit;
	}

	public String getProfitSign() {
		return profitSign;
	}

	public String getProfitPct() {
		return profitPct;
	}

	public String getRemark() {
		return remark;
	}

	public String getShares() {
		return shares;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getChange() {
		return change;
	}
}
