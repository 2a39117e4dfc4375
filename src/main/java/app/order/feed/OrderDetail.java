/*
 * maps one row of the record built for code 606 onto ExecutionData. Each of columns 1 to 20 of the
 * current row backs exactly one String getter, and column 0 is never read. The methods are not in
 * column order, so check the index inside a getter before relying on a position. Every read goes
 * through getRecordIndex(), so the row is whichever one the record points at.
 */
package app.order.feed;

import app.trade.ExecutionData;

final class OrderDetail extends ResponseRecord implements ExecutionData {
    public OrderDetail() {
        super(11);
    }

    @Override
    public String getAccountNo() {
        // getAccountNo reads column 9 and getExchangeCode reads column 10; no constant links these
        // literals, so moving a column means editing each getter that uses it
        return (String) super.getValue(super.getRecordIndex(), 9);
    }

    @Override
    public String getDestination() {
        // the cast throws ClassCastException if the cell holds another type, and a null cell is
        // returned as null
        return (String) super.getValue(super.getRecordIndex(), 20);
    }

    @Override
    public String getHandler() {
        return (String) super.getValue(super.getRecordIndex(), 13);
    }

    @Override
    public String getJournal() {
        return (String) super.getValue(super.getRecordIndex(), 5);
    }

    @Override
    public String getJournalRef() {
        return (String) super.getValue(super.getRecordIndex(), 11);
    }

    @Override
    public String getRoute() {
        return (String) super.getValue(super.getRecordIndex(), 12);
    }

    @Override
    public String getSettleDate() {
        return (String) super.getValue(super.getRecordIndex(), 19);
    }

    @Override
    public String getVenue() {
        return (String) super.getValue(super.getRecordIndex(), 8);
    }

    @Override
    public String getAlias() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }

    @Override
    public String getBroker() {
        return (String) super.getValue(super.getRecordIndex(), 2);
    }

    @Override
    public String getCode() {
        return (String) super.getValue(super.getRecordIndex(), 3);
    }

    @Override
    public String getGroup() {
        return (String) super.getValue(super.getRecordIndex(), 14);
    }

    @Override
    public String getKind() {
        return (String) super.getValue(super.getRecordIndex(), 6);
    }

    @Override
    public String getQualifier() {
        return (String) super.getValue(super.getRecordIndex(), 4);
    }

    @Override
    public String getRemark() {
        return (String) super.getValue(super.getRecordIndex(), 18);
    }

    @Override
    public String getReference() {
        return (String) super.getValue(super.getRecordIndex(), 17);
    }

    @Override
    public String getSource() {
        return (String) super.getValue(super.getRecordIndex(), 15);
    }

    @Override
    public String getUnit() {
        return (String) super.getValue(super.getRecordIndex(), 7);
    }

    @Override
    public String getExchangeCode() {
        return (String) super.getValue(super.getRecordIndex(), 10);
    }

    @Override
    public String getYield() {
        return (String) super.getValue(super.getRecordIndex(), 16);
    }
}
