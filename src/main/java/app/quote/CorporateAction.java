/*
 * Turns one ';' separated corporate action record into fields, with further fields filled by
 * setters for results records. The constructor reads five common fields, then a type-specific tail
 * chosen by the record type code, and getters return the stored text unchanged. Fields a record
 * type does not read stay null.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

public class CorporateAction {
    private String symbol;
    private String recordType;
    private String title;
    private String date;
    private String description;
    private String offerPrice;
    private String rightIssue;
    private String method;
    private String content;
    private String particular;
    private String payableDate;
    private String bookCloseDate;
    private String split;

    public String getBookCloseDate() {
        return this.bookCloseDate;
    }

    public String getContent() {
        return this.content;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDate() {
        return this.date;
    }

    public String getRecordType() {
        return this.recordType;
    }

    public String getMethod() {
        return this.method;
    }

    public String getOfferPrice() {
        return this.offerPrice;
    }

    public String getParticular() {
        return this.particular;
    }

    public String getPayableDate() {
        return this.payableDate;
    }

    public String getRightIssue() {
        return this.rightIssue;
    }

    public String getSplit() {
        return this.split;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getTitle() {
        return this.title;
    }

    public void setContent(String v) {
        this.content = v;
    }

    public void setReserved(String v) {
    }

    public void setDescription(String v) {
        this.description = v;
    }

    public void setDate(String v) {
        this.date = v;
    }

    public void setRecordType(String v) {
        this.recordType = v;
    }

    public void setSymbol(String v) {
        this.symbol = v;
    }

    public void setTitle(String v) {
        this.title = v;
    }

    /**
     * Leaves every field null, for records filled through the setters.
     */
    public CorporateAction() {
    }

    public CorporateAction(String data) {
        Tokenizer2 tkn = Tokenizers.tokenize(data, ";");
        // Each pass overwrites all fields it reads, so if the string holds more than one record
        // only the last one's values remain.
        while (tkn.hasMoreTokens()) {
            this.recordType = tkn.nextToken();
            this.title = tkn.nextToken();
            this.date = tkn.nextToken();
            // ".HK" is appended to the raw code, so token "00005" becomes symbol "00005.HK".
            this.symbol = tkn.nextToken().concat(".HK");
            this.description = tkn.nextToken();
            // Type codes are compared case-sensitively with equals, so "cr" matches no branch.
            String str = this.recordType;
            // Token layout after the five common fields depends on the type. CR reads offer price,
            // right issue and method, then skips two tokens. DA skips two tokens, then reads
            // particular, payable date and book close date. Any other type reads nothing more.
            if (str.equals("CR")) {
                this.offerPrice = tkn.nextToken();
                this.rightIssue = tkn.nextToken();
                this.method = tkn.nextToken();
                // These two tokens are consumed only to keep the position in step for the next
                // pass; their values are discarded.
                tkn.nextToken();
                tkn.nextToken();
            } else if (str.equals("RA")) {
                // RA records carry a single extra field, stored as content.
                this.content = tkn.nextToken();
            } else if (str.equals("DA")) {
                // Dropping these two calls would shift each of the next three fields two places
                // along, so particular would receive a skipped token.
                tkn.nextToken();
                tkn.nextToken();
                this.particular = tkn.nextToken();
                this.payableDate = tkn.nextToken();
                this.bookCloseDate = tkn.nextToken();
            } else if (str.equals("SSSM")) {
                // SSSM records carry one field whose leading "C:" or "S:" tag is spelled out; text
                // with neither prefix is kept as is.
                this.split = tkn.nextToken();
                if (this.split.startsWith("C:")) {
                    // String.replace changes every occurrence, not just the prefix, so "C:1 C:2"
                    // becomes "Consolidation:1 Consolidation:2".
                    this.split = this.split.replace("C:", "Consolidation:");
                } else if (this.split.startsWith("S:")) {
                    this.split = this.split.replace("S:", "Split:");
                }
            }
        }
    }

    // Results-announcement ("38") records: the reply's last-update text, the stock name shown as
    // the list header, and the period and remarks fields.
    private String lastUpdate;
    private String stockName;
    private String period;
    private String remarks;

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public void setLastUpdate(String v) {
        this.lastUpdate = v;
    }

    /**
     * Returns the stock name set through setStockName; the getter name differs from the field it
     * reads.
     */
    public String getHeader() {
        return this.stockName;
    }

    public void setStockName(String v) {
        this.stockName = v;
    }

    public void setPeriod(String v) {
        this.period = v;
    }

    public void setRemarks(String v) {
        this.remarks = v;
    }
}
