package app.trade;

/**
 * Records containing position data in tables
 */
public interface PositionData extends BaseRecord {

	/** Get the number of trade position record
	 * @return double quantity
	 */
	double getQuantity();

	/** Obtain the account ID for the position
	 * @return string representing the account
	 */
	String getAccount();

	/** Exanine the position cost
	 * @return double cost of position
	 */
	double getCost();

	/** Value of the position in terms of amount
	 * @return double value for the position
	 */
	double getMarketValue();

	/** Inspect the P&L value for the position
	 * @return double value as pnl
	 */
	double getPnl();
}
