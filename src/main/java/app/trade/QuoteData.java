package app.trade;

/**
 * Records containing quote data in tables
 */
public interface QuoteData extends BaseRecord {

	/** Get the bid price
	 * @return double bid
	 */
	double getBid();

	/** Get size of the bid 
	 * @return double bid size
	 */
	double getBidSize();

	/** Get the asking price
	 * @return double ask
	 */
	double getAsk();

	/** Get size of the asking quantity
	 * @return double ask size
	 */
	double getAskSize();

	/** Get the uncleared cash
	 * @return uncleared cash
	 */
	double getUnclearedCash();

	/**
	 * Get the symbol for the quote
	 * @return symbol 
	 */
	String getSymbol();

	/** Retrieve the trade volume 
	 * @return number value representing traded volume
	 */
	double getVolume();

	/** Retrieve the Exchange tag of the quote
	 * @return string tag representing the exchange
	 */
	String getExchange();

	/**	The net traded price change of the record
	 * @return the change occurred since last traded price
	 */
	double getChange();

	/** Retrieve the high price for the quote
	 * @return double Price High
	 */
	double getHigh();

	/** Retrieve the low price for the quote
	 * @return double Price Low
	 */
	double getLow();
}
