package app.quote;

/**
 * Rating holder; unlike the quote classes it is not Serializable.
 */
public class Rating {
	private String createTime;
	private String currency, tranType;
    private String status;
	private float amount;
	
	/**
	 * amount is a primitive float, so this never returns null and reads 0 until set; the value is
	 * boxed on return.
	 */
	public Float getAmount() {
		return amount;
	}
	
	public String getCreateTime() {
		return createTime;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public String getStatus() {
        return status;
    }

    public String getTranType() {
		return tranType;
	}
	
	public void setAmount(float value) {
		this.amount = value;
	}
	
	public void setPlaceholderA(String value) {
		// Value is ignored.
	}
	
	public void setPlaceholderB(String value) {
		// Value is ignored.
	}
	
	public void setCreateTime(String value) {
		this.createTime = value;
	}
	
	public void setPlaceholderC(String value) {
		// Value is ignored.
	}
	
	public void setCurrency(String value) {
		this.currency = value;
	}
	
	public void setPlaceholderD(String value) {
		// Value is ignored.
	}
	
	public void setPlaceholderE(String value) {
		// Value is ignored.
	}
	
	public void setStatus(String value) {
        this.status = value;
    }

    public void setTranType(String value) {
		this.tranType = value;
	}
}
