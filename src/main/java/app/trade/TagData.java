package app.trade;

/**
 * Tag data, which comprise of string categorization for records separated by delimiters
 */
public interface TagData extends BaseRecord {
	
	/**Examine tag value for the trade record
	 * 
	 * @return string representing applicable tag
	 */
	String getTag();
}
