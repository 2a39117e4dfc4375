package app.trade;

/**
 * Records with Meta representation of data
 */
public interface MetaData extends BaseRecord {

	/**Examine the Meta of the trade record
	 * @return Meta string applicable to the trade record
	 */
	String getMeta();
}
