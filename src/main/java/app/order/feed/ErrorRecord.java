/*
 * Marks an error response: a ResponseRecord subtype that adds no columns, accessors or behaviour.
 */
package app.order.feed;

import app.trade.BaseRecord;

final class ErrorRecord extends ResponseRecord implements BaseRecord {
}
