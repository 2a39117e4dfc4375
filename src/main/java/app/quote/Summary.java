/*
 * Holds one e-IPO application result as plain Strings, set and read field by field. Nothing is
 * derived among them: refundAmount, loanAmount and interestCharged are each stored as given, not
 * computed from the subscription or allotment figures. Every getter returns null until its setter
 * runs, and setReserved stores nothing.
 */
package app.quote;

import java.io.Serializable;

/**
 * Serializable e-IPO application row. Quantities and amounts are stored as the Strings given,
 * unchecked.
 */
public class Summary implements Serializable {
	/**
	 * appliedQuantity and actualAllottedQuantity are separate texts; nothing keeps the allotted
	 * figure at or below the applied one.
	 */
	private String name, appliedQuantity, subscriptionAmount;
	private String loanAmount, interestCharged, totalHandlingFee, actualAllottedQuantity;
	private String refundAmount;
	
	public Summary() { }
	
	public String getTotalHandlingFee() {
		return totalHandlingFee;
	}

	public void setSubscriptionAmount(String value) {
		this.subscriptionAmount = value;
	}
	
	public String getLoanAmount() {
		return loanAmount;
	}
	
	public void setReserved(String date) {
		// Value is ignored.
	}
	
	public String getInterestCharged() {
		return interestCharged;
	}
	
	public void setInterestCharged(String value) {
		this.interestCharged = value;
	}
	
	public void setLoanAmount(String value) {
		this.loanAmount = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public String getRefundAmount() {
		return refundAmount;
	}
	
	public void setAppliedQuantity(String value) {
		this.appliedQuantity = value;
	}
	
	public String getAppliedQuantity() {
		return appliedQuantity;
	}
	
	public void setRefundAmount(String value) {
		this.refundAmount = value;
	}
	
	public String getName() {
		return name;
	}
	
	public void setTotalHandlingFee(String value) {
		this.totalHandlingFee = value;
	}
	
	public String getSubscriptionAmount() {
		return subscriptionAmount;
	}
	
	public String getActualAllottedQuantity() {
		return actualAllottedQuantity;
	}
	
	public void setActualAllottedQuantity(String value) {
		this.actualAllottedQuantity = value;
	}
}
