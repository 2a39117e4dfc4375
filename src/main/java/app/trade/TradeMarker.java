package app.trade;

/**
 * Implementation of marker class to indicate trades, typically in quote form
 */
public interface TradeMarker extends BaseRecord {

}
