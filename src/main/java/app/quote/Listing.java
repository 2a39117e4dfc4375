package app.quote;

import java.io.Serializable;

/**
 * Serializable listing record. Strings start null; timestamp, weight, rank, level and count start
 * at zero and active at false.
 */
public class Listing implements Serializable {
	private String symbol, name, exchange, currency;
	private String isin, comment, url;
	private String category, tag;
	/**
	 * Because the numeric fields default to zero, a read cannot tell an unset value from a real
	 * zero. The timestamp is stored as given, with no unit or zone applied here.
	 */
	private long timestamp;
	private float weight;
	private int rank, level, count;
	private boolean active;
	
	public String getSymbol() {
		return symbol;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCategory() {
		return category;
	}
	
	public int getLevel() {
		return level;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getExchange() {
		return exchange;
	}
	
	public String getIsin() {
		return isin;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setActive(boolean value) {
		this.active = value;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setCurrency(String value) {
		this.currency = value;
	}
	
	public void setTag(String value) {
		this.tag = value;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int value) {
		this.count = value;
	}
	
	public void setPlaceholder(String date) {
		// Value is ignored.
	}
	
	public int getRank() {
		return rank;
	}
	
	public void setSymbol(String value) {
		this.symbol = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public void setCategory(String value) {
		this.category = value;
	}

	public void setWeight(float value) {
		this.weight = value;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setRank(int value) {
		this.rank = value;
	}
	
	public void setComment(String value) {
		this.comment = value;
	}

	public void setLevel(int value) {
		this.level = value;
	}

	public float getWeight() {
		return weight;
	}

	public void setUrl(String value) {
		this.url = value;
	}

	public void setExchange(String value) {
		this.exchange = value;
	}

	public void setIsin(String value) {
		this.isin = value;
	}

	public void setTimestamp(long value) {
		this.timestamp = value;
	}
	
	public String getCurrency() {
		return currency;
	}
}
