package app.trade;

/**
 * Records implied with interest rates
 */
public interface RateData extends BaseRecord {

	/** Obtain the interest rate name
	 * @return String representing the rate
	 */
	String getRateName();

	/** Obtain the internal source of the rate implied
	 * @return string depicting the source
	 */
	String getRateSource();
}
