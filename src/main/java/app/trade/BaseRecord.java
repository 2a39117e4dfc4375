package app.trade;

import java.io.PrintStream;
import java.io.Serializable;

/**
 * Interface base for all trade transaction records
 */
public interface BaseRecord extends Serializable {

	/**
	 * Return name of the trade record
	 * @return name of record
	 */
	String getName();

	/**
	 * Payload to be delivered with the data-record
	 */
	void setPayload(Object payload);

	/**
	 * The nummber of transactions available for the trade record
	 * @return number of trades
	 */
	int getCount();

	/**
	 * Computation of record score, based on how the score has been evolved
	 * from the start <i>full score</i>
	 * 
	 * @param startVal Start point of the record score  
	 * @param endVal Where score ends
	 * 
	 * @return score assigned to the trade 
	 */
	double computeScore(int startVal, int endVal);

	/**
	 * Log an exception for the trade record with minimal description
	 * @param e the exception to be logged
	 */
	void logFailure(String main, String minor, Exception e);

	/**
	 * Dump the contents of the trade record on a stream
	 * @param out the stream to which the contents must be dumped on
	 */
	void dump(PrintStream out);

	/**
	 * Return the summary string for trade record
	 * @return record summary in string format
	 */
	String getSummary();

	/**
	 * Reflects if the record is affected by any other trade item
	 * or if updates from a previous series is still applicable
	 * @return boolean status for current trade item
	 */
	boolean isDirty();

	/**
	 * Set the record data in table format
	 * @param table table in array format
	 */
	void setTable(Object[][] table);

	/**
	 * Return the value for the trade record
	 * @return the object representing the value
	 */
	Object getValue();

	/**
	 * Return message in localization compatible string
	 * @return the text representation of the record
	 */
	String getLocalizedMessage();

	/**
	 * Obtain the text of the message contained in the trade message
	 * @return text representing the record message
	 */
	String getText();

	/**
	 * Return the trade message represented in string format 
	 * @return text representation of trade record message
	 */
	String getMessage();


	/**
	 * Set the level of the trade record, starting from the top 
	 * of level tree
	 * @param level number representing the current level 
	 */
	void setLevel(int level);

	/**
	 * Set the name of the record in current object
	 * @param name name of the trade record
	 */
	void setName(String name);
}
