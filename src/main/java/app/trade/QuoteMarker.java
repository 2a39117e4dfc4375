package app.trade;

/**
 * Implementation of marker class to indicate quotes
 */
public interface QuoteMarker extends BaseRecord {

}
