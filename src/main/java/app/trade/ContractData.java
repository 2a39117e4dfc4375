package app.trade;

/**
 * Records which hold product related information
 */
public interface ContractData extends BaseRecord {

	/** Find out what is the category of the product specified 
	 * @return the category
	 */
	String getCategory();

	/**Obtain the designation of the product 
	 * @return the code for the product
	 */
	String getDesignation();

	/**Look for the option code of the product
	 * @return the applicable option value
	 */
	String getOption();

	/** Retrieve the quantity in the format of String
	 * @return the number of quantity as string
	 */
	String getQuantityText();

	/** Obtain the base code of the derivitive product
	 * @return base code of underlying product
	 */
	String getUnderlying();

	/** What is the weight assigned to the product
	 * @return product weight
	 */
	String getWeight();

	/** Returns the symbol characters of a product
	 * @return array of chars representing a product
	 */
	char[] getSymbolChars();

	/** Obtain the details of the product
	 * @return product details
	 */
	String getDetail();

	/**Look for the delivery date attached to the product
	 * @return string representing a delivery date
	 */
	String getDeliveryDate();

	/**Get the expiry date of product record
	 * @return expiration date of product
	 */
	String getExpiry();

	/** What is the holder code attached to this product
	 * @return holder code in string
	 */
	String getHolder();

	/** Look for the identifier attached to the product
	 * @return identifier in string
	 */
	String getIdentifier();

	/**Get the qualifier code of the product 
	 * @return qualifier id of product
	 */
	String getQualifierCode();

	/** Obtain the version code attached to the product
	 * @return get version string id code for the product
	 */
	String getVersion();

	/**Examine the warning flag attached to the product
	 * @return warning flag for the product
	 */
	String getWarning();

	/**Query the extra fields available to the product
	 * @return the token string attached to product
	 */
	String getExtra();

	/**
	 * Obtains the location of a commodity
	 * 
	 * @return Location <i>only applicable to commodity contracts<i/>
	 */
	String getZone();
}
