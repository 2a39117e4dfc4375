/*
 * maps one row of the record built for code 602 onto ProductData. Columns 1 to 10 of the current
 * row are read, and each backs exactly one getter. All values are Strings except getMultiplier,
 * which reads column 3 through getFloat.
 */
package app.order.feed;

import app.trade.ProductData;

final class MarketInfo extends ResponseRecord implements ProductData {
    public MarketInfo() {
        super(11);
    }

    @Override
    public String getIsin() {
        return (String) super.getValue(super.getRecordIndex(), 10);
    }

    @Override
    public String getKeyCode() {
        return (String) super.getValue(super.getRecordIndex(), 8);
    }

    @Override
    public String getLeg() {
        return (String) super.getValue(super.getRecordIndex(), 6);
    }

    @Override
    public String getCusip() {
        return (String) super.getValue(super.getRecordIndex(), 2);
    }

    @Override
    public String getDescription() {
        return (String) super.getValue(super.getRecordIndex(), 4);
    }

    @Override
    public String getJurisdiction() {
        return (String) super.getValue(super.getRecordIndex(), 9);
    }

    @Override
    public float getMultiplier() {
        // the value comes from getFloat; the other getters cast their cell to String and throw
        // ClassCastException if it holds another type
        return super.getFloat(super.getRecordIndex(), 3);
    }

    @Override
    public String getOwner() {
        return (String) super.getValue(super.getRecordIndex(), 7);
    }

    @Override
    public String getPortfolio() {
        return (String) super.getValue(super.getRecordIndex(), 5);
    }

    @Override
    public String getParentId() {
        return (String) super.getValue(super.getRecordIndex(), 1);
    }
}
