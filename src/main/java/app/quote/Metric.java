/*
 * Plain holder for a metric's code, label, unit, format and four int settings, set and read field
 * by field. loadFromMap and applyText take input but change no field, so only the individual
 * setters fill it. Strings stay null and ints stay 0 until set.
 */
package app.quote;

import java.util.HashMap;

public class Metric {
	private String code, label, unit, format;
	/**
	 * Nothing keeps min at or below max, or index within count.
	 */
	private int index, count, min, max;

	public int getIndex() {
		return index;
	}
	
	public int getMin() {
		return min;
	}
	
	public int getMax() {
		return max;
	}
	
	public int getCount() {
		return count;
	}

	public String getLabel() {
		return label;
	}

	public String getFormat() {
		return format;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getUnit() {
		return unit;
	}
	
	public void loadFromMap(HashMap<String, String> data) {
		// Map is ignored.
	}

	public void setIndex(int value) {
		this.index = value;
	}
	
	public void applyText(String data) {
		// Value is ignored.
	}

	public void setMin(int value) {
		this.min = value;
	}
	
	public void setMax(int value) {
		this.max = value;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setFormat(String format) {
		this.format = format;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public void setUnit(String unit) {
		this.unit = unit;
	}
}
