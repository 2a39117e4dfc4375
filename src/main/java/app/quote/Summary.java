package app.quote;

import java.io.Serializable;

/**
 * Serializable summary row. Volumes, changes and last trade are stored as the Strings given,
 * unchecked.
 */
public class Summary implements Serializable {
	private String name, symbol, exchange;
	private String lastTrade, change, volume, avgVolume;
	private String note;
	
	/**
	 * Leaves every field null until its setter is called.
	 */
	public Summary() { }
	
	public String getVolume() {
		return volume;
	}

	public void setExchange(String value) {
		this.exchange = value;
	}
	
	public String getLastTrade() {
		return lastTrade;
	}
	
	public void setReserved(String date) {
		// Value is ignored.
	}
	
	public String getChange() {
		return change;
	}
	
	public void setChange(String value) {
		this.change = value;
	}
	
	public void setLastTrade(String value) {
		this.lastTrade = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getNote() {
		return note;
	}
	
	public void setSymbol(String value) {
		this.symbol = value;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public void setNote(String value) {
		this.note = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setVolume(String value) {
		this.volume = value;
	}
	
	public String getExchange() {
		return exchange;
	}
	
	public String getAvgVolume() {
		return avgVolume;
	}
	
	public void setAvgVolume(String value) {
		this.avgVolume = value;
	}
}
