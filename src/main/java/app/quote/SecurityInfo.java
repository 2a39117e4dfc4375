/*
 * Each setter overwrites one field and the matching getter returns it unchanged; no method
 * combines fields, so they can be set in any order.
 */
package app.quote;

/**
 * Plain text holder for one commodity's description, bid, ask, high, low and update time. All
 * fields are null until set.
 */
public class SecurityInfo {
    private String desp;
    /**
     * lastUpdate is kept as text, so no time parsing or format check happens here.
     */
    private String lastUpdate;
    /**
     * Prices stay as supplied text; nothing checks that bid is below ask or that low is below
     * high.
     */
    private String bid;
    private String ask;
    private String high;
    private String low;

    public String getAsk() {
        return this.ask;
    }

    public String getBid() {
        return this.bid;
    }

    public String getDesp() {
        return this.desp;
    }

    public String getHigh() {
        return this.high;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public String getLow() {
        return this.low;
    }

    public void setAsk(String v) {
        this.ask = v;
    }

    public void setBid(String v) {
        this.bid = v;
    }

    public void setDesp(String v) {
        this.desp = v;
    }

    public void setHigh(String v) {
        this.high = v;
    }

    public void setLastUpdate(String v) {
        this.lastUpdate = v;
    }

    public void setLow(String v) {
        this.low = v;
    }

    public void setReserved(String v) {
    }
}
