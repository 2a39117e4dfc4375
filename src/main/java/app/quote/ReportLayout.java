/*
 * Holds a report layout's grids, names and position and size values as independent fields, each
 * written by a setter and returned by its getter with no checks or derived values. The header,
 * body and footer grids start with six null rows and the other nine grids with fourteen, but a
 * setter replaces the whole array, so those sizes hold only until one is set. Scalars start at
 * zero, booleans false and names null.
 */
package app.quote;

public class ReportLayout {
    private int pageIndex;
    private int selectedRow;
    private int selectedColumn;
    private int sectionCount;
    private int groupCount;
    private int itemCount;
    /**
     * new ReportLayout().getHeaderRows() has length 6 with every row null, so a row must be
     * created before cells are written into it.
     */
    private String[][] headerRows = new String[6][];
    private String[][] bodyRows = new String[6][];
    private String[][] footerRows = new String[6][];
    /**
     * Fourteen outer slots each, rows null; an index of 14 or more throws
     * ArrayIndexOutOfBoundsException until a larger array is set.
     */
    private String[][] rowsLevel1 = new String[14][];
    private String[][] rowsLevel2 = new String[14][];
    private String[][] rowsLevel3 = new String[14][];
    private String[][] leftColumns = new String[14][];
    private String[][] rightColumns = new String[14][];
    private String[][] centerColumns = new String[14][];
    private String[][] extraRows = new String[14][];
    private String[][] altRows = new String[14][];
    private String[][] summaryRows = new String[14][];
    private int widthHint;
    private int heightHint;
    private int scale;
    private String primaryName;
    private String secondaryName;
    private String tertiaryName;
    private String codeName;
    private int rowIndex;
    private int columnIndex;
    private int levelIndex;
    private int depth;
    private int offsetX;
    private int offsetY;
    private int cellCount;
    private int startIndex;
    private int endIndex;
    private int totalLength;
    private int width;
    private int height;
    private int flags;
    private boolean visible;
    private boolean enabled;
    private boolean selectable;
    private int padding;
    private int margin;
    private int spacing;

    /**
     * Hint values are stored as given; nothing here relates widthHint or heightHint to width and
     * height.
     */
    public int getWidthHint() {
        return this.widthHint;
    }

    /**
     * The array is kept by reference, not copied, so later changes the caller makes to it show
     * through getRightColumns.
     */
    public void setRightColumns(String[][] v) {
        this.rightColumns = v;
    }

    public int getScale() {
        return this.scale;
    }

    public void setPageIndex(int v) {
        this.pageIndex = v;
    }

    public int getHeightHint() {
        return this.heightHint;
    }

    public void setSelectedColumn(int v) {
        this.selectedColumn = v;
    }

    /**
     * Returns the stored array itself, so writing getLeftColumns()[0] = row changes this layout.
     */
    public String[][] getLeftColumns() {
        return this.leftColumns;
    }

    public void setSelectedRow(int v) {
        this.selectedRow = v;
    }

    public String[][] getCenterColumns() {
        return this.centerColumns;
    }

    public void setExtraRows(String[][] v) {
        this.extraRows = v;
    }

    public String[][] getRightColumns() {
        return this.rightColumns;
    }

    public void setSummaryRows(String[][] v) {
        this.summaryRows = v;
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public void setAltRows(String[][] v) {
        this.altRows = v;
    }

    public int getSelectedColumn() {
        return this.selectedColumn;
    }

    /**
     * sectionCount, groupCount and itemCount are not tied to the length of any grid; setting
     * itemCount to 3 does not resize rows.
     */
    public void setSectionCount(int v) {
        this.sectionCount = v;
    }

    public int getSelectedRow() {
        return this.selectedRow;
    }

    public void setItemCount(int v) {
        this.itemCount = v;
    }

    public String[][] getExtraRows() {
        return this.extraRows;
    }

    public void setGroupCount(int v) {
        this.groupCount = v;
    }

    public String[][] getSummaryRows() {
        return this.summaryRows;
    }

    public String[][] getAltRows() {
        return this.altRows;
    }

    public int getSectionCount() {
        return this.sectionCount;
    }

    public int getItemCount() {
        return this.itemCount;
    }

    public int getGroupCount() {
        return this.groupCount;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public boolean isSelectable() {
        return this.selectable;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * startIndex, endIndex and totalLength are stored separately; nothing ensures start is at most
     * end or end within totalLength.
     */
    public void setStartIndex(int v) {
        this.startIndex = v;
    }

    public void setTotalLength(int v) {
        this.totalLength = v;
    }

    public void setEndIndex(int v) {
        this.endIndex = v;
    }

    public void setWidth(int v) {
        this.width = v;
    }

    /**
     * flags is an int kept as set; no bit is read or tested here.
     */
    public void setFlags(int v) {
        this.flags = v;
    }

    public void setHeight(int v) {
        this.height = v;
    }

    /**
     * visible, enabled and selectable start false and change only through their setters.
     */
    public void setVisible(boolean v) {
        this.visible = v;
    }

    public void setSelectable(boolean v) {
        this.selectable = v;
    }

    public int getStartIndex() {
        return this.startIndex;
    }

    public void setEnabled(boolean v) {
        this.enabled = v;
    }

    public int getTotalLength() {
        return this.totalLength;
    }

    /**
     * Passing null is accepted, after which getHeaderRows returns null instead of the six-row
     * default.
     */
    public void setHeaderRows(String[][] v) {
        this.headerRows = v;
    }

    public int getEndIndex() {
        return this.endIndex;
    }

    public void setFooterRows(String[][] v) {
        this.footerRows = v;
    }

    public int getWidth() {
        return this.width;
    }

    public void setBodyRows(String[][] v) {
        this.bodyRows = v;
    }

    public int getFlags() {
        return this.flags;
    }

    /**
     * padding, margin and spacing are independent ints; none is added into width or height here.
     */
    public void setPadding(int v) {
        this.padding = v;
    }

    public int getHeight() {
        return this.height;
    }

    public void setSpacing(int v) {
        this.spacing = v;
    }

    public String[][] getHeaderRows() {
        return this.headerRows;
    }

    public void setMargin(int v) {
        this.margin = v;
    }

    public String[][] getFooterRows() {
        return this.footerRows;
    }

    public void setColumnIndex(int v) {
        this.columnIndex = v;
    }

    public String[][] getBodyRows() {
        return this.bodyRows;
    }

    /**
     * depth and levelIndex are separate fields; setting one leaves the other unchanged.
     */
    public void setDepth(int v) {
        this.depth = v;
    }

    public int getPadding() {
        return this.padding;
    }

    public void setLevelIndex(int v) {
        this.levelIndex = v;
    }

    public int getSpacing() {
        return this.spacing;
    }

    /**
     * Offsets may be negative; no clamping is applied.
     */
    public void setOffsetX(int v) {
        this.offsetX = v;
    }

    public int getMargin() {
        return this.margin;
    }

    public void setCellCount(int v) {
        this.cellCount = v;
    }

    public int getColumnIndex() {
        return this.columnIndex;
    }

    public void setOffsetY(int v) {
        this.offsetY = v;
    }

    public int getDepth() {
        return this.depth;
    }

    public void setRowIndex(int v) {
        this.rowIndex = v;
    }

    public int getLevelIndex() {
        return this.levelIndex;
    }

    /**
     * The four names start null and are stored without trimming or empty checks.
     */
    public void setPrimaryName(String v) {
        this.primaryName = v;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public void setTertiaryName(String v) {
        this.tertiaryName = v;
    }

    public int getCellCount() {
        return this.cellCount;
    }

    public void setCodeName(String v) {
        this.codeName = v;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public void setSecondaryName(String v) {
        this.secondaryName = v;
    }

    public int getRowIndex() {
        return this.rowIndex;
    }

    /**
     * Replacing one level array leaves the other two levels untouched; each keeps its own
     * fourteen-slot default until set.
     */
    public void setRowsLevel1(String[][] v) {
        this.rowsLevel1 = v;
    }

    public String getPrimaryName() {
        return this.primaryName;
    }

    public void setRowsLevel3(String[][] v) {
        this.rowsLevel3 = v;
    }

    public String getTertiaryName() {
        return this.tertiaryName;
    }

    public void setRowsLevel2(String[][] v) {
        this.rowsLevel2 = v;
    }

    public String getCodeName() {
        return this.codeName;
    }

    public void setWidthHint(int v) {
        this.widthHint = v;
    }

    public String getSecondaryName() {
        return this.secondaryName;
    }

    public void setScale(int v) {
        this.scale = v;
    }

    public String[][] getRowsLevel1() {
        return this.rowsLevel1;
    }

    public void setHeightHint(int v) {
        this.heightHint = v;
    }

    public String[][] getRowsLevel3() {
        return this.rowsLevel3;
    }

    /**
     * Like every grid setter, this accepts an array of any length, including zero.
     */
    public void setLeftColumns(String[][] v) {
        this.leftColumns = v;
    }

    public String[][] getRowsLevel2() {
        return this.rowsLevel2;
    }

    public void setCenterColumns(String[][] v) {
        this.centerColumns = v;
    }
}
