package app.quote;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

/**
 * One IPO sponsor's performance line with every value kept as text. No number is parsed here, so
 * formatting and empty fields pass through unchanged.
 */
public class PortfolioEntry {
    private String lastUpdate;
    private String sponsorName;
    private String ipoCount;
    private String initialRaise;
    private String initialDrop;
    private String averagePercentChange;
    private String averageAccumulatePercentChange;
    private String bestPerformanceCompany;
    private String bestPerformanceCompanyPercentChange;
    private String worstPerformanceCompany;
    private String worstPerformanceCompanyPercentChange;
    private String dataType;

    public String getAverageAccumulatePercentChange() {
        return this.averageAccumulatePercentChange;
    }

    public String getAveragePercentChange() {
        return this.averagePercentChange;
    }

    public String getBestPerformanceCompany() {
        return this.bestPerformanceCompany;
    }

    public String getBestPerformanceCompanyPercentChange() {
        return this.bestPerformanceCompanyPercentChange;
    }

    public String getInitialDrop() {
        return this.initialDrop;
    }

    public String getInitialRaise() {
        return this.initialRaise;
    }

    public String getLastUpdate() {
        return this.lastUpdate;
    }

    public String getSponsorName() {
        return this.sponsorName;
    }

    public String getDataType() {
        return this.dataType;
    }

    public String getWorstPerformanceCompany() {
        return this.worstPerformanceCompany;
    }

    public String getWorstPerformanceCompanyPercentChange() {
        return this.worstPerformanceCompanyPercentChange;
    }

    public String getIpoCount() {
        return this.ipoCount;
    }

    public void setLastUpdate(String v) {
        this.lastUpdate = v;
    }

    public void setDataType(String v) {
        this.dataType = v;
    }

    public PortfolioEntry(String dataLine) {
        // Fields are read by position in this fixed order: sponsor name; IPO count; initial raises;
        // initial drops; average change %; average accumulated change %; best company; its change
        // %; worst company; its change %. lastUpdate and dataType never come from the line; only
        // their setters fill them.
        Tokenizer2 tkn = Tokenizers.tokenize(dataLine, ";");
        this.sponsorName = tkn.nextToken();
        this.ipoCount = tkn.nextToken();
        this.initialRaise = tkn.nextToken();
        this.initialDrop = tkn.nextToken();
        this.averagePercentChange = tkn.nextToken();
        this.averageAccumulatePercentChange = tkn.nextToken();
        this.bestPerformanceCompany = tkn.nextToken();
        this.bestPerformanceCompanyPercentChange = tkn.nextToken();
        this.worstPerformanceCompany = tkn.nextToken();
        this.worstPerformanceCompanyPercentChange = tkn.nextToken();
    }
}
