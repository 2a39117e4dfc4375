package app.trade;

import java.util.Calendar;

/**
 * Time-based data
 */
public interface ClockData extends BaseRecord {

	/**Get session start time from the clock
	 * @return Start time 
	 */
	String getStart();

	/**Get session end time from the record
	 * @return End time
	 */
	String getEnd();

	/**Get the contract originator trail record
	 * @return representing the contract originator
	 */
	String getFrom();

	/**Get the contract tratransfer agent
	 * @return string repesenting nominee entity
	 */
	String getTo();

	/**Nr of items remaining for the record
	 * @return number of items
	 */
	int getItemCount();

	/**Examine the size factor for contracts remaining
	 * @return numeric factor
	 */
	int getSize();

	/**Session title given by the exchange
	 * @return market title
	 */
	String getTitle();

	/**
	 * Session label assigned by the stock exchange
	 * 
	 * @return string assigned to session
	 */
	String getSuffix();

	/**
	 * Flag included with the record
	 * 
	 * @return flag character
	 */
	char getFlag();

	/**
	 * Obtains the time stamp for the Market session
	 * 
	 * @return {@linkplain Calendar} object
	 */
	Calendar getMoment();

	/**
	 * Ratio between to and from amounts
	 * 
	 * @return computed ratio
	 */
	float getRatio();
}
