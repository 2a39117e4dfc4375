package app.quote;

/**
 * Rating holder; unlike the quote classes it is not Serializable.
 */
public class Rating {
	private String source;
	private String name, status;
    private String label;
	private float ratio;
	
	/**
	 * ratio is a primitive float, so this never returns null and reads 0 until set; the value is
	 * boxed on return.
	 */
	public Float getRatio() {
		return ratio;
	}
	
	public String getSource() {
		return source;
	}
	
	public String getName() {
		return name;
	}
	
	public String getLabel() {
        return label;
    }

    public String getStatus() {
		return status;
	}
	
	public void setRatio(float value) {
		this.ratio = value;
	}
	
	public void setPlaceholderA(String value) {
		// Value is ignored.
	}
	
	public void setPlaceholderB(String value) {
		// Value is ignored.
	}
	
	public void setSource(String value) {
		this.source = value;
	}
	
	public void setPlaceholderC(String value) {
		// Value is ignored.
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public void setPlaceholderD(String value) {
		// Value is ignored.
	}
	
	public void setPlaceholderE(String value) {
		// Value is ignored.
	}
	
	public void setLabel(String value) {
        this.label = value;
    }

    public void setStatus(String value) {
		this.status = value;
	}
}
