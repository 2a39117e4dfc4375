/*
 * Parses one dividend line into text fields by position and carries two paging values, more and
 * totalPage, that only setters change. Objects can be built empty or from a line; after that, no
 * setter touches the parsed fields, which only getters expose. Serializable is declared, and every
 * field is a String, boolean or int.
 */
package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import java.io.Serializable;

/**
 * One dividend parsed from a ';' separated line. more starts false and totalPage starts 0 until set.
 */
public class StockListing implements Serializable {
    private boolean more;
    /**
     * totalPage has no range check; setTotalPage(-1) is stored as -1.
     */
    private int totalPage;
    private String symbol;
    private String displayName;
    private String announcedDate;
    private String event;
    private String yearEnd;
    private String type;
    private String particular;
    private String exDate;
    private String bookCloseDate;
    private String payableDate;

    public String getBookCloseDate() {
        return this.bookCloseDate;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public String getEvent() {
        return this.event;
    }

    public String getExDate() {
        return this.exDate;
    }

    public String getParticular() {
        return this.particular;
    }

    public String getPayableDate() {
        return this.payableDate;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public int getTotalPage() {
        return this.totalPage;
    }

    public String getType() {
        return this.type;
    }

    public String getYearEnd() {
        return this.yearEnd;
    }

    public boolean isMore() {
        return this.more;
    }

    public void setMore(boolean v) {
        this.more = v;
    }

    public void setTotalPage(int v) {
        this.totalPage = v;
    }

    public String getAnnouncedDate() {
        return this.announcedDate;
    }

    /**
     * Leaves every text field null, so getters on an empty listing return null rather than empty
     * strings.
     */
    public StockListing() {
        this.more = false;
    }

    public StockListing(String data) {
        this.more = false;
        // A line such as "S;N;D1;E;Y;T;P;X;B" fills nine fields and leaves payableDate empty; an
        // eleventh token or beyond is never read.
        Tokenizer2 tkn = Tokenizers.tokenize(data, ";");
        // Nine fields are read in a fixed order:
        // symbol;displayName;announcedDate;event;yearEnd;type;particular;exDate;bookCloseDate.
        this.symbol = tkn.nextToken();
        this.displayName = tkn.nextToken();
        this.announcedDate = tkn.nextToken();
        this.event = tkn.nextToken();
        this.yearEnd = tkn.nextToken();
        this.type = tkn.nextToken();
        this.particular = tkn.nextToken();
        this.exDate = tkn.nextToken();
        this.bookCloseDate = tkn.nextToken();
        // The tenth field is optional. When it is absent, payableDate becomes "" rather than null.
        this.payableDate = tkn.hasMoreTokens() ? tkn.nextToken() : "";
    }
}
