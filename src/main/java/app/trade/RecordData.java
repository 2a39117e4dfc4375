package app.trade;

import java.util.Calendar;

/**
 * Outline product on which all trade records must be based
 */
public interface RecordData extends BaseRecord {

	/**
	 * Get the sub-record [if applicable]
	 * 
	 * @return {@link SubRecord}
	 */
	SubRecord getSubRecord();

	/**
	 * Get the payload of the record [if applicable]. Payload is the
	 * data associated with the record
	 * 
	 * @return
	 */
	String getPayload();


	/**
	 * Get the alpha factor of the trade record
	 * 
	 * @return alpha value
	 */
	String getAlpha();

	/**
	 * Get the beta security data for the record
	 * 
	 * @return the beta value
	 */
	String getBeta();

	/**
	 * Get the delta of the option security
	 * 
	 * @return returns the delta value <i>incase it is an option</i>
	 */
	String getDelta();

	/**
	 * Get the epsilon character of the record
	 * 
	 * @return the epsilon value
	 */
	String getEpsilon();

	/**
	 * Obtain the frame characteristics for the trade record
	 * 
	 * @return the ordered position
	 */
	long getFrame();

	/**
	 * Retrieve the index of the trade from the universe
	 * 
	 * @return index assigned
	 */
	int getIndex();

	/**
	 * Look for the series number of the security if part of a tuple
	 * 
	 * @return the series as string
	 */
	String getSeries();

	/**
	 * Obtain the marker code for this
	 * record
	 * 
	 * @return the marker character assigned to this record
	 */
	char getMarker();

	/**
	 * Retrieve sequence number of the record as listed in
	 * the market
	 * 
	 * @return numeric sequence
	 */
	long getSequence();

	/**
	 * Obtain the time stamp for the {@link RecordData}
	 * 
	 * @return {@linkplain Calendar} object representing the time stamp
	 */
	Calendar getStamp();

	/**
	 * Computes the offset of the trade from the parent
	 * product. The offset is calculated as a factor comparing
	 * to a standard value
	 * 
	 * @return the float number representing the value
	 */
	float getOffset();
}
