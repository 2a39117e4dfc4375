package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import java.io.Serializable;

/**
 * One listing parsed from a ';' separated line. selected starts false and rank starts 0 until set.
 */
public class StockListing implements Serializable {
    private boolean selected;
    private int rank;
    private String symbol;
    private String displayName;
    private String market;
    private String currency;
    private String type;
    private String board;
    private String lotSize;
    private String tickSize;
    private String isinCode;
    private String remark;

    public String getIsinCode() {
        return this.isinCode;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getTickSize() {
        return this.tickSize;
    }

    public String getLotSize() {
        return this.lotSize;
    }

    public String getRemark() {
        return this.remark;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public int getRank() {
        return this.rank;
    }

    public String getBoard() {
        return this.board;
    }

    public String getType() {
        return this.type;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean v) {
        this.selected = v;
    }

    public void setRank(int v) {
        this.rank = v;
    }

    public String getMarket() {
        return this.market;
    }

    /**
     * Leaves every text field null.
     */
    public StockListing() {
        this.selected = false;
    }

    public StockListing(String data) {
        this.selected = false;
        Tokenizer2 tkn = Tokenizers.tokenize(data, ";");
        // Nine fields are read in a fixed order:
        // symbol;displayName;market;currency;type;board;lotSize;tickSize;isinCode.
        this.symbol = tkn.nextToken();
        this.displayName = tkn.nextToken();
        this.market = tkn.nextToken();
        this.currency = tkn.nextToken();
        this.type = tkn.nextToken();
        this.board = tkn.nextToken();
        this.lotSize = tkn.nextToken();
        this.tickSize = tkn.nextToken();
        this.isinCode = tkn.nextToken();
        // The tenth field is optional. When it is absent, remark becomes "" rather than null.
        this.remark = tkn.hasMoreTokens() ? tkn.nextToken() : "";
    }
}
