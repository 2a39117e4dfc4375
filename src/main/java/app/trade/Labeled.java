package app.trade;

/**
 * Interface allowing extension by implementation of labels on records
 */
public interface Labeled extends BaseRecord {

	/**
	 * Return the label
	 * 
	 * @return the label
	 */
	String getLabel();
}
