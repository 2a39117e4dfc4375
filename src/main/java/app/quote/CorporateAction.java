package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

/**
 * One corporate action record. Only the fields of its record type are filled; the others stay
 * null.
 */
public class CorporateAction {
    private String symbol;
    private String recordType;
    private String reference;
    private String date;
    private String description;
    private String crRatio;
    private String crPrice;
    private String crShares;
    private String raValue;
    private String daAmount;
    private String daDate;
    private String daRatio;
    private String sssmLabel;

    public String getDaRatio() {
        return this.daRatio;
    }

    public String getRaValue() {
        return this.raValue;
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

    public String getCrShares() {
        return this.crShares;
    }

    public String getCrRatio() {
        return this.crRatio;
    }

    public String getDaAmount() {
        return this.daAmount;
    }

    public String getDaDate() {
        return this.daDate;
    }

    public String getCrPrice() {
        return this.crPrice;
    }

    public String getSssmLabel() {
        return this.sssmLabel;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getReference() {
        return this.reference;
    }

    public void setRaValue(String v) {
        this.raValue = v;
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

    public void setReference(String v) {
        this.reference = v;
    }

    public CorporateAction() {
    }

    public CorporateAction(String data) {
        Tokenizer2 tkn = Tokenizers.tokenize(data, ";");
        // Each pass overwrites the same fields, so after several records only the last one's
        // values remain.
        while (tkn.hasMoreTokens()) {
            this.recordType = tkn.nextToken();
            this.reference = tkn.nextToken();
            this.date = tkn.nextToken();
            // ".HK" is appended to every symbol read here.
            this.symbol = tkn.nextToken().concat(".HK");
            this.description = tkn.nextToken();
            String str = this.recordType;
            // Token layout after the five common fields depends on the type. CR reads ratio, price
            // and shares, then skips two tokens. DA skips two tokens, then reads amount, date and
            // ratio. Any other type reads nothing more.
            if (str.equals("CR")) {
                this.crRatio = tkn.nextToken();
                this.crPrice = tkn.nextToken();
                this.crShares = tkn.nextToken();
                tkn.nextToken();
                tkn.nextToken();
            } else if (str.equals("RA")) {
                this.raValue = tkn.nextToken();
            } else if (str.equals("DA")) {
                tkn.nextToken();
                tkn.nextToken();
                this.daAmount = tkn.nextToken();
                this.daDate = tkn.nextToken();
                this.daRatio = tkn.nextToken();
            } else if (str.equals("SSSM")) {
                this.sssmLabel = tkn.nextToken();
                // replace swaps every "C:" or "S:" in the label, not just the prefix. For example,
                // "C:10:1" becomes "Consolidation:10:1".
                if (this.sssmLabel.startsWith("C:")) {
                    this.sssmLabel = this.sssmLabel.replace("C:", "Consolidation:");
                } else if (this.sssmLabel.startsWith("S:")) {
                    this.sssmLabel = this.sssmLabel.replace("S:", "Split:");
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
