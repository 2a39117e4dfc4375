package app.trade;

/**
 * An interface which has been loaded to the service to ascertain the behavior of trade record 
 */
public interface TradeHandlerFactory {

	/**
	 * Return a new instance of {@linkplain TradeRequest} to be 
	 * used by the implementation
	 * @param cbHandler the callback to be forwarded
	 * @return return the trade request
	 */
	TradeRequest createRequest(TradeRequest.TradeCallback cbHandler);

	/**
	 * Returns the initial trade number for a given security type and its
	 * implementation debug level
	 * @return numeric component of the trade
	 */
	byte computeCode(short t, TradeRequest oRequest);
	/**
	 * General options which must be followed by the trade entity
	 */
	static interface TradeOptions{}
}
