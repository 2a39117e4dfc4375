package app.quote;

/**
 * Plain text holder for one security's code, market, name, type, sector and status. All fields are
 * null until set.
 */
public class SecurityInfo {
    private String code;
    private String market;
    private String longName;
    private String type;
    private String sector;
    private String status;

    public String getType() {
        return this.type;
    }

    public String getLongName() {
        return this.longName;
    }

    public String getCode() {
        return this.code;
    }

    public String getSector() {
        return this.sector;
    }

    public String getMarket() {
        return this.market;
    }

    public String getStatus() {
        return this.status;
    }

    public void setType(String v) {
        this.type = v;
    }

    public void setLongName(String v) {
        this.longName = v;
    }

    public void setCode(String v) {
        this.code = v;
    }

    public void setSector(String v) {
        this.sector = v;
    }

    public void setMarket(String v) {
        this.market = v;
    }

    public void setStatus(String v) {
        this.status = v;
    }

    /**
     * The argument is discarded; no field stores it.
     */
    public void setReserved(String v) {
    }
}
