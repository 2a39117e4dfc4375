package app.quote;

/**
 * Plain holder for a link's name, url and label. All fields are null until set.
 */
public class LinkItem {
    private String name;
    private String url;
    private String label;

    public String getLabel() {
        return this.label;
    }

    public String getName() {
        return this.name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setLabel(String v) {
        this.label = v;
    }

    public void setName(String v) {
        this.name = v;
    }

    public void setUrl(String v) {
        this.url = v;
    }
}
