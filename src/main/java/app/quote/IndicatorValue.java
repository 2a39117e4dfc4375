/*
 * Immutable holder for one labelled indicator with its value, unit, level and order, all set once
 * in the constructor.
 */
package app.quote;

public class IndicatorValue {

	private String label;

	private String value;

	private String unit;

	private int level;

	private int order;

	/**
	 * Arguments arrive as label, level, order, value, unit, which differs from the order the
	 * fields are declared in.
	 */
	public IndicatorValue(final String aLabel, final int aLevel, final int anOrder, final String aValue,
			final String anUnit) {
		this.label = aLabel;
		this.level = aLevel;
		this.order = anOrder;
		this.value = aValue;
		this.unit = anUnit;
	}

	public String getUnit() {
		return unit;
	}

	public String getLabel() {
		return label;
	}

	public int getLevel() {
		return level;
	}

	public String getValue() {
		return value;
	}

	public int getOrder() {
		return order;
	}
}
