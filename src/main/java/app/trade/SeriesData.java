/*
 * Declares a BaseRecord giving long points by index, a long length, and head, tail and trail
 * strings for charting.
 */
package app.trade;

/**
 * Test record in series
 */
public interface SeriesData extends BaseRecord {

	long getPoint(int i);

	/**
	 * Get the series head for charting
	 * 
	 * @return current head
	 */
	String getHead();

	/**
	 * Get the series tail for charting
	 * 
	 * @return current tail
	 */
	String getTail();

	/**
	 * Examine the record series length
	 * 
	 * @return the series length range
	 */
	long getLength();

	/**
	 * Return the trailer begin position
	 * 
	 * @return trailer spot
	 */
	String getTrail();
}
