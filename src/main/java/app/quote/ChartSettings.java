/*
 * Holds one chart's display settings and, further down, a set of login reply values, all as
 * independently settable fields with no method reading more than one. Each setter overwrites a
 * single field and the matching getter hands it back unchanged, so calls may come in any order and
 * nothing is validated or derived. Strings other than prefix and the suffix field start null,
 * numbers start at zero, and selectedIndex starts at -1.
 */
package app.quote;

public class ChartSettings {
    private String title;
    private String subtitle;
    private String colorScheme;
    /**
     * Nothing keeps minValue at or below maxValue or tickCount positive; whatever the caller sets
     * is returned as is.
     */
    private int minValue;
    private int maxValue;
    private int tickCount;
    private String xLabel;
    private String yLabel;
    private String legend;
    private String footer;
    private String caption2;
    private int width;
    private int height;
    private int depth;
    /**
     * prefix and caption start as empty strings rather than null, so concatenating them before
     * anything is set adds no text instead of the word null.
     */
    private String prefix = "";
    private String caption = "";
    private boolean animated = false;
    private boolean interactive = false;
    /**
     * Changes only through setSelectedIndex, with no check against any list size.
     */
    private int selectedIndex = -1;

    public void setTitle(String v) {
        this.title = v;
    }

    public void setFooter(String v) {
        this.footer = v;
    }

    /**
     * Suffix text is stored in the field named caption; getSuffix reads the same field, so
     * setSuffix("%") followed by getSuffix() gives "%".
     */
    public void setSuffix(String v) {
        this.caption = v;
    }

    public void setColorScheme(String v) {
        this.colorScheme = v;
    }

    public void setXLabel(String v) {
        this.xLabel = v;
    }

    public void setSubtitle(String v) {
        this.subtitle = v;
    }

    public void setInteractive(boolean v) {
        this.interactive = v;
    }

    public void setReserved(int v) {
    }

    public void setPrefix(String v) {
        this.prefix = v;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public String getCaption() {
        return this.caption2;
    }

    public int getTickCount() {
        return this.tickCount;
    }

    public String getLegend() {
        return this.legend;
    }

    public String getYLabel() {
        return this.yLabel;
    }

    public int getMinValue() {
        return this.minValue;
    }

    public int getMaxValue() {
        return this.maxValue;
    }

    public String getTitle() {
        return this.title;
    }

    public String getFooter() {
        return this.footer;
    }

    public String getSuffix() {
        return this.caption;
    }

    public String getColorScheme() {
        return this.colorScheme;
    }

    public int getHeight() {
        return this.height;
    }

    public int getDepth() {
        return this.depth;
    }

    public String getXLabel() {
        return this.xLabel;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public int getWidth() {
        return this.width;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public boolean isAnimated() {
        return this.animated;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    public void setSelectedIndex(int v) {
        this.selectedIndex = v;
    }

    public void setAnimated(boolean v) {
        this.animated = v;
    }

    public void setTickCount(int v) {
        this.tickCount = v;
    }

    public void setLegend(String v) {
        this.legend = v;
    }

    public void setYLabel(String v) {
        this.yLabel = v;
    }

    public void setMinValue(int v) {
        this.minValue = v;
    }

    public void setMaxValue(int v) {
        this.maxValue = v;
    }

    // Login reply fields (BaseActivity request "13") that no other member holds.
    private String accountId;
    /**
     * valid and errorCode are held as strings, not parsed to a boolean or number, so any test on
     * them is a text comparison.
     */
    private String permissionGroup;
    private String valid;
    private String errorCode;
    private String email;
    /**
     * Both intervals are plain ints with no unit conversion or bounds check here.
     */
    private int refreshInterval;
    private int socketTimeout;

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String v) {
        this.accountId = v;
    }

    public String getPermissionGroup() {
        return this.permissionGroup;
    }

    public void setPermissionGroup(String v) {
        this.permissionGroup = v;
    }

    public String getValid() {
        return this.valid;
    }

    public void setValid(String v) {
        this.valid = v;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(String v) {
        this.errorCode = v;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String v) {
        this.email = v;
    }

    public int getRefreshInterval() {
        return this.refreshInterval;
    }

    public void setRefreshInterval(int v) {
        this.refreshInterval = v;
    }

    public void setSocketTimeout(int v) {
        this.socketTimeout = v;
    }
}
