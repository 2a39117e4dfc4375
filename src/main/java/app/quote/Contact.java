package app.quote;

/**
 * One forex rate, kept exactly as given: the texts get no format checks, and every field is null
 * until set.
 */
public class Contact {
	private String desp, lastUpdate, bid;
	private String ask, high, low;
	
	public String getAsk() {
		return ask;
	}
	
	public String getBid() {
		return bid;
	}
	
	public String getDesp() {
		return desp;
	}
	
	public String getHigh() {
		return high;
	}
	
	public String getLastUpdate() {
		return lastUpdate;
	}
	
	public String getLow() {
		return low;
	}
	
	public void setAsk(String ask) {
		this.ask = ask;
	}
	
	public void setBid(String value) {
		this.bid = value;
	}
	
	public void setDesp(String value) {
		this.desp = value;
	}
	
	public void setHigh(String value) {
		this.high = value;
	}
	
	public void setLastUpdate(String value) {
		this.lastUpdate = value;
	}
	
	public void setLow(String value) {
		this.low = value;
	}
	
	public void setPlaceholder(String date) {
		// Value is ignored.
	}
}
