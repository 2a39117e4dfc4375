/*
 * Serializable holder for a quote and its company details, kept entirely as Strings and filled one
 * field at a time through setters. Nothing is parsed, checked or derived, so prices, volume and
 * market cap come back in whatever text form was stored. Every getter returns null until its
 * setter runs, and setReserved accepts a value but stores nothing.
 */
package app.quote;

import java.io.Serializable;

public class Quote implements Serializable {
	private String id, code, exchange;
	/**
	 * Price, open, high, low and volume are text, so comparing or summing them needs parsing by
	 * the caller. No relation, such as low not exceeding high, is enforced.
	 */
	private String price, open, high, low, volume;
	/**
	 * Date and time are separate strings; setting one never changes the other.
	 */
	private String date, time, previousClose, marketCap;
	private String sector, industry, description, notes;
	/**
	 * Url and website are independent fields with separate setters, so storing one leaves the
	 * other unchanged.
	 */
	private String url, currency, website;
	
	public Quote() { }
	
	public String getVolume() {
		return volume;
	}
	
	public String getWebsite() {
		return website;
	}
	
	public void setUrl(String value) {
		this.url = value;
	}
	
	public String getMarketCap() {
		return marketCap;
	}
	
	public String getPrice() {
		return price;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setDate(String value) {
		this.date = value;
	}
	
	public String getPreviousClose() {
		return previousClose;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public String getLow() {
		return low;
	}
	
	public void setPrice(String value) {
		this.price = value;
	}
	
	public void setReserved(String date) {
		// Value is ignored.
	}
	
	public void setVolume(String value) {
		this.volume = value;
	}
	
	public void setDescription(String value) {
		this.description = value;
	}
	
	public void setWebsite(String value) {
		this.website = value;
	}
	
	public String getId() {
		return id;
	}
	
	public void setMarketCap(String value) {
		this.marketCap = value;
	}

	public String getCode() {
		return code;
	}
	
	public void setPreviousClose(String value) {
		this.previousClose = value;
	}
	
	public void setSector(String value) {
		this.sector = value;
	}
	
	public void setHigh(String value) {
		this.high = value;
	}

	public void setOpen(String value) {
		this.open = value;
	}

	public void setLow(String value) {
		this.low = value;
	}
	
	public String getSector() {
		return sector;
	}

	public void setIndustry(String value) {
		this.industry = value;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setTime(String value) {
		this.time = value;
	}
	
	public String getOpen() {
		return open;
	}

	public void setExchange(String value) {
		this.exchange = value;
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	
	public String getExchange() {
		return exchange;
	}

	public String getUrl() {
		return url;
	}

	public String getNotes() {
		return notes;
	}
	
	public String getIndustry() {
		return industry;
	}

	public String getHigh() {
		return high;
	}
	
	public void setNotes(String value) {
		this.notes = value;
	}
	
	public String getDate() {
		return date;
	}
	
	public String getDescription() {
		return description;
	}
}
