package app.trade;

/**
 * Interface to represent a factory creating the trade record implementation
 */
public interface RecordFactory {

	/**
	 * Create a new trade record
	 * 
	 * @param i the value representing factory unique type
	 * 
	 * @return a new instance for the {@link BaseRecord} interface implementation
	 */
	BaseRecord createRecord(short i);
}
