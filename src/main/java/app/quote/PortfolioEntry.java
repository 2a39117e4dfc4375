package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

/**
 * One portfolio line with every value kept as text. No number is parsed here, so formatting and
 * empty fields pass through unchanged.
 */
public class PortfolioEntry {
    private String tag;
    private String ticker;
    private String name;
    private String quantity;
    private String costBasis;
    private String marketValue;
    private String lastPrice;
    private String change;
    private String changePercent;
    private String volume;
    private String marketCap;
    private String notes;

    public String getLastPrice() {
        return this.lastPrice;
    }

    public String getMarketValue() {
        return this.marketValue;
    }

    public String getChange() {
        return this.change;
    }

    public String getChangePercent() {
        return this.changePercent;
    }

    public String getCostBasis() {
        return this.costBasis;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public String getTag() {
        return this.tag;
    }

    public String getTicker() {
        return this.ticker;
    }

    public String getNotes() {
        return this.notes;
    }

    public String getVolume() {
        return this.volume;
    }

    public String getMarketCap() {
        return this.marketCap;
    }

    public String getName() {
        return this.name;
    }

    public void setTag(String v) {
        this.tag = v;
    }

    public void setNotes(String v) {
        this.notes = v;
    }

    public PortfolioEntry(String dataLine) {
        // Fields are read by position in this fixed order:
        // ticker;name;quantity;costBasis;marketValue;lastPrice;change;changePercent;volume;marketCap.
        // Tag and notes never come from the line; only their setters fill them.
        Tokenizer2 tkn = Tokenizers.tokenize(dataLine, ";");
        this.ticker = tkn.nextToken();
        this.name = tkn.nextToken();
        this.quantity = tkn.nextToken();
        this.costBasis = tkn.nextToken();
        this.marketValue = tkn.nextToken();
        this.lastPrice = tkn.nextToken();
        this.change = tkn.nextToken();
        this.changePercent = tkn.nextToken();
        this.volume = tkn.nextToken();
        this.marketCap = tkn.nextToken();
    }
}
