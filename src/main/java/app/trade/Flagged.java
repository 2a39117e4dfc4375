package app.trade;

/**
 * Interface to flag trade records for custom status
 */
public interface Flagged extends BaseRecord {

	/**
	 * Obtain the status
	 * 
	 * @return <code>true</code> if the status is flagged
	 */
	boolean isFlagged();
}
