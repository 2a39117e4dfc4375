/*
 * Order status record filled field by field through setters and read back through getters. No
 * setter validates or derives anything, so date, time and timestamp are independent and can
 * disagree. setPlaceholder stores nothing.
 */
package app.quote;

import java.io.Serializable;

/**
 * Serializable order status record. Strings start null; timestamp, price, quantity, statusColor
 * and executedQuantity start at zero and buy at false.
 */
public class Listing implements Serializable {
	private String name, orderId, symbol, date;
	private String time, comment, statusMessage;
	private String category, tag;
	/**
	 * Timestamp is a separate long. setDate and setTime do not update it, and setTimestamp does
	 * not update them.
	 */
	private long timestamp;
	/**
	 * Price is a float, so decimal prices such as 0.1 are held only approximately, which matters
	 * when summing or comparing them.
	 */
	private float price;
	/**
	 * All three ints are stored unchanged. executedQuantity is not checked against quantity, so it
	 * can exceed it or be negative.
	 */
	private int quantity, statusColor, executedQuantity;
	/**
	 * Buy defaults to false, so an order whose side was never set reads as not-buy.
	 */
	private boolean buy;
	
	public String getName() {
		return name;
	}
	
	public String getOrderId() {
		return orderId;
	}
	
	public String getCategory() {
		return category;
	}
	
	public int getStatusColor() {
		return statusColor;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public String getSymbol() {
		return symbol;
	}
	
	public String getTime() {
		return time;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public boolean isBuy() {
		return buy;
	}
	
	public void setBuy(boolean value) {
		this.buy = value;
	}
	
	public String getComment() {
		return comment;
	}
	
	public void setDate(String value) {
		this.date = value;
	}
	
	public void setTag(String value) {
		this.tag = value;
	}
	
	public int getExecutedQuantity() {
		return executedQuantity;
	}
	
	public void setExecutedQuantity(int value) {
		this.executedQuantity = value;
	}
	
	public void setPlaceholder(String date) {
		// Value is ignored.
	}
	
	public int getQuantity() {
		return quantity;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public void setOrderId(String value) {
		this.orderId = value;
	}
	
	public void setCategory(String value) {
		this.category = value;
	}

	public void setPrice(float value) {
		this.price = value;
	}
	
	public String getTag() {
		return tag;
	}
	
	public void setQuantity(int value) {
		this.quantity = value;
	}
	
	public void setComment(String value) {
		this.comment = value;
	}

	public void setStatusColor(int value) {
		this.statusColor = value;
	}

	public float getPrice() {
		return price;
	}

	public void setStatusMessage(String value) {
		this.statusMessage = value;
	}

	public void setSymbol(String value) {
		this.symbol = value;
	}

	public void setTime(String value) {
		this.time = value;
	}

	public void setTimestamp(long value) {
		this.timestamp = value;
	}
	
	public String getDate() {
		return date;
	}
}
