/*
 * Parses one ';'-separated quote row into display strings and two floats: base, the numeric value,
 * and delta, the change. Special rows compute delta and percent from the value and a reference
 * denominator; other rows read the change and percent directly. Any exception during parsing is
 * printed, and the text fields are reset to defaults. computeDiff then compares base with another
 * position's value.
 */
package app.quote;

import app.common.AppUtils;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class Position {
	private float base, delta;
	private String code, type, value, formatted;
	private String percent, diff, status;
	private String unit, sign, denominator;
	private boolean special = false;
	
	/**
	 * These are the same text defaults the parsing constructor's catch restores. Sign, unit and
	 * denominator stay null here.
	 */
	public Position() {
		this.code = "110000";
		this.type = "I";
		this.value = "0";
		this.formatted = "0";
		this.percent = "0";
		this.diff = "0";
		this.status = "0";
		this.base = 0.0F;
		this.delta = 0.0F;
		this.special = false;
	}

	public Position(String data) {
		this(data, false, null);
	}

	public Position(String data, boolean special, String type) {
		this.special = special;
		try {
			if (special) {
				Tokenizer2 tokenizer = Tokenizers.tokenize(data, ";");
				// A null type means the row carries its own code as the first token, followed by
				// two skipped tokens. A non-null type supplies the code, and the value is the
				// first token.
				if (type == null) {
					this.code = tokenizer.nextToken();
					tokenizer.nextToken();
					tokenizer.nextToken();
				} else
					this.code = type;
				this.value = AppUtils.formatString(tokenizer.nextToken(), "0.00");
				
				try {
					this.base = Float.parseFloat(this.value);
				} catch (Exception ignore) {
					this.base = 0.0F;
				}
				
				// Code "221000" rows show the value without decimals and continue with: skip,
				// unit, skip, denominator. Other rows continue with: status, denominator, skip.
				if (this.code.equals("221000")) {
					try {
						this.value =  AppUtils.formatString(this.value, "0");
					} catch (Exception ignored) { }

					tokenizer.nextToken();
					this.unit = tokenizer.nextToken();
					tokenizer.nextToken();
					this.denominator = tokenizer.nextToken();
				} else {
					this.status = tokenizer.nextToken();
					this.denominator = tokenizer.nextToken();
					tokenizer.nextToken();
				}
				
				// Delta is base minus the denominator; for example, base 105.5 and denominator
				// "100" give 5.5. A zero base or an unparsable denominator gives 0.
				try {
					if (this.base == 0.0F)
						this.delta = 0.0F;
					else
						this.delta = this.base - Float.parseFloat(this.denominator);
				} catch (Exception ignore) {
					this.delta = 0.0F;
				}
								
				if (this.delta < 0.0F)
					this.sign = "";
				else if (this.delta > 0.0F)
					this.sign = "+";
				else
					this.sign = "";
				
				if (this.code.equals("221000"))
					this.formatted = AppUtils.formatDouble(this.delta, "0");
				else
					this.formatted = AppUtils.formatDouble(this.delta, "0.00");
				// Percent is delta divided by the denominator, times 100; with the numbers above,
				// 5.5 / 100 * 100 = 5.5 before formatting. A denominator that fails to parse
				// throws here and lands in the outer catch.
				this.percent = AppUtils.formatDouble(this.delta / Float.parseFloat(this.denominator) * 100.0F, "0.00") + "%";
			} else {
				Tokenizer2 tokenizer = Tokenizers.tokenize(data, ";");
				this.code = tokenizer.nextToken();
				// Keeps the code up to its last '.', so "ABC.X" becomes "ABC". A code with no '.'
				// makes substring throw and sends the whole row to the outer catch.
				this.code = code.substring(0, this.code.lastIndexOf("."));
				this.type = tokenizer.nextToken();
				tokenizer.nextToken();
				this.value = AppUtils.formatString(tokenizer.nextToken().replace(",", ""), "0.00");

				try {
					this.base = Float.parseFloat(this.value);
				} catch (Exception ignore) {
					this.base = 0.0F;
				}
				
				this.formatted = AppUtils.formatString(tokenizer.nextToken().replace(",", ""), "0.00");
				// A type ending in "I" carries a percent token, which is stripped of '%' and
				// commas, reformatted, and given '%' again. Any other type carries a raw diff
				// token instead.
				if (this.type.endsWith("I"))
					this.percent = AppUtils.formatString(tokenizer.nextToken().replace("%", "").replace(",", ""), "0.00") + "%";
				else
					this.diff = tokenizer.nextToken();

				this.status = tokenizer.nextToken().replace(",", "");
				
				try {
					this.delta = Float.parseFloat(this.formatted);
				} catch(Exception ignore) {
					this.delta = 0.0F;
				}
				
				if (this.delta < 0.0F)
					this.sign = "";
				else if (this.delta > 0.0F)
					this.sign = "+";
				else
					this.sign = "";
			}
		}catch (Exception ignore) {
			// The reset leaves base, sign, unit and denominator as they were when the failure
			// happened.
			ignore.printStackTrace();
			this.code = "110000";
			this.type = "I";
			this.value = "0";
			this.formatted = "0";
			this.percent = "0";
			this.diff = "0";
			this.status = "0";
			this.delta = 0.0F;
		}
	}
	
	public String getFormattedValue() {
		return this.formatted;
	}
	
	public String getSign() {
		return this.sign;
	}
	
	public float getDelta() {
		return this.delta;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public float getBase() {
		return this.base;
	}

	public String getUnit() {
		return unit;
	}

	public String getPercent() {
		return this.percent;
	}
	
	public String getDiff() {
		return this.diff;
	}
	
	public String getDenominator() {
		return denominator;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public String getStatus() {
		return this.status;
	}
	
	public boolean isSpecial() {
		return this.special;
	}

	/**
	 * Sets diff to the rounded difference between the other position's value and this base; for
	 * example, other value "103.6" with base 100 gives "4". A zero other value falls back to its
	 * denominator, and a zero base yields "". Parse failures propagate to the caller.
	 */
	public void computeDiff(Position second) {
		if(this.base == 0.0F)
			this.diff = "";
		else {
			float secondValue =  Float.parseFloat(second.getValue());
			if( secondValue == 0.0F)
				secondValue = Float.parseFloat(second.getDenominator());
			this.diff = "" + Math.round( secondValue - this.base );
		}		
	}
}
