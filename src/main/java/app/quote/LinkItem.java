package app.quote;

/**
 * Plain holder for one currency's name, cash balance and current available amount. All fields
 * are null until set.
 */
public class LinkItem {
    private String name;
    private String value;
    private String currentAvailable;

    public String getCurrentAvailable() {
        return this.currentAvailable;
    }

    public String getName() {
        return this.name;
    }

    public String getValue() {
        return this.value;
    }

    public void setCurrentAvailable(String v) {
        this.currentAvailable = v;
    }

    public void setName(String v) {
        this.name = v;
    }

    public void setValue(String v) {
        this.value = v;
    }
}
