/*
 * reads one row of the record built for code 608 and returns its columns through OrderData getters
 * as Strings. Every getter reads at getRecordIndex(), so the row returned depends on where the
 * record points before the call. Getter names and column numbers follow no shared order.
 */
package app.order.feed;

import app.trade.OrderData;

final class AccountDetail extends ResponseRecord implements OrderData {
    public AccountDetail() {
        super(11);
    }

    @Override
    public String getOrderId() {
        // the String cast passes a null cell through as null but throws ClassCastException if the
        // cell holds another type
        return (String) super.getValue(super.getRecordIndex(), 9);
    }

    @Override
    public String getSide() {
        return (String) super.getValue(super.getRecordIndex(), 4);
    }

    @Override
    public String getOrderType() {
        return (String) super.getValue(super.getRecordIndex(), 5);
    }

    @Override
    public String getStatus() {
        return (String) super.getValue(super.getRecordIndex(), 8);
    }

    @Override
    public String getTimeInForce() {
        return (String) super.getValue(super.getRecordIndex(), 2);
    }

    @Override
    public String getClientId() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }

    @Override
    public String getSecurityId() {
        return (String) super.getValue(super.getRecordIndex(), 6);
    }

    @Override
    public String getCurrency() {
        return (String) super.getValue(super.getRecordIndex(), 3);
    }

    @Override
    public String getNote() {
        return (String) super.getValue(super.getRecordIndex(), 7);
    }
}
