package app.trade;

/**
 * Records represented in table format for Execution records
 */
public interface ExecutionData extends BaseRecord {

	/** Get the account number to which this record belongs to
	 * @return string ID representing the account
	 */
	String getAccountNo();

	/** Obtain the destination of the execution
	 * @return string ID representing destination
	 */
	String getDestination();

	/** Reflects the handler appended to the execution
	 * @return string handler
	 */
	String getHandler();

	/** Return the journal attached to this execution
	 * @return string journal reference
	 */
	String getJournal();

	/** Obtain the journal reference of this execution
	 * @return returns journal ref ID
	 */
	String getJournalRef();

	/** Examine the route assigned to the order
	 * @return the route value attached to this order
	 */
	String getRoute();

	/** Obtain the settlement date for the execution
	 * @return the settle date
	 */
	String getSettleDate();

	/** Returns the venue where order was performed 
	 * @return string route code
	 */
	String getVenue();

	/** Obtain the execution's trading alias
	 * @return the alias of the trade
	 */
	String getAlias();

	/** Return the broker representing the order
	 * @return the broker representing the order
	 */
	String getBroker();

	/**Examine trade code assigned to the order
	 * 
	 * @return code assigned to the order
	 */
	String getCode();

	/** Obtain the group attached by the trade 
	 * @return trade group category 
	 */
	String getGroup();

	/**Find the 'kind' of the trade execution
	 * @return trade kind set
	 */
	String getKind();

	/** Obtain the qualifier of the trade
	 * @return qualifier code for this trade record
	 */
	String getQualifier();

	/** Examine the remark appended to the record
	 * @return the comment attached to the order
	 */
	String getRemark();

	/** Returns the trade reference code assigned to order 
	 * @return unique code representing the trade record
	 */
	String getReference();

	/** Examine the source of the trade record
	 * @return trade source code 
	 */
	String getSource();

	/** Obtain the criteria unit attached to the trade
	 * @return string trading unit
	 */
	String getUnit();

	/** Retrieve the exchange code assigned to the trade
	 * @return the venue of the trade 
	 */
	String getExchangeCode();

	/** 
	 * Retrieve the yield value on the traded product 
	 * 
	 * @return the yield applied
	 */
	String getYield();
}
