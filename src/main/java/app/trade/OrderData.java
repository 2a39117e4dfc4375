package app.trade;

/**
 * Order record implementation for table format records
 * Represent record as a field table
 */
public interface OrderData extends BaseRecord {

	/** Obtain the order ID for a order record
	 * @return the order ID string
	 */
	String getOrderId();

	/** Obtain the side of the trade
	 * @return side of trade
	 */
	String getSide();

	/** Retrive the order type in string format
	 * @return type of orders
	 */
	String getOrderType();

	/** Obtain the order status 
	 * @return status code in string
	 */
	String getStatus();

	/** Examine the validity window of the order
	 * @return applicable time-in-force specification
	 */
	String getTimeInForce();

	/** Obtain the user ID attached to the order record
	 * @return client ID for the order
	 */
	String getClientId();

	/** 
	 * Get the secondary ID for the order
	 * 
	 * @return string ID for the security this order is for
	 */
	String getSecurityId();

	/** 
	 * Get the currency the order is eyeing
	 * 
	 * @return string presenting the currency
	 */
	String getCurrency();

	/** 
	 * Get the note if attached to the order record
	 * 
	 * @return string representing the text in the note
	 */
	String getNote();

}
