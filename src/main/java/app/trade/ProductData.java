package app.trade;

/**
 * Get data regarding a product run in the trade environment
 */
public interface ProductData extends BaseRecord {

	/** Obtain the ISIN tag of the product
	 * @return obtain isin code for the product
	 */
	String getIsin();

	/**Examine the base code of the product
	 * @return the applicable product base code
	 */
	String getKeyCode();

	/** Specify the leg value for the product
	 * @return string representing the leg tag
	 */
	String getLeg();

	/** Obtain the cusip value for the product
	 * @return the CUSIP Code
	 */
	String getCusip();

	/** Examine the description of the product
	 * @return product description
	 */
	String getDescription();

	/** Identify the pricing jurisdiction of the product
	 * @return the brocker jurisdiction for the product
	 */
	String getJurisdiction();

	/** Obtain the multiplier value attached to the product
	 * @return float value representing the multiplier
	 */
	float getMultiplier();

	/**Examine the owner attached to the product 
	 * @return owner's tag as string
	 */
	String getOwner();

	/**Identify the portfolio for the product 
	 * @return the group attached to the product
	 */
	String getPortfolio();

	/** Get the string token for the parent product
	 * @return string representing a parent product
	 */
	String getParentId();
}
