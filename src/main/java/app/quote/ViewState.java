/*
 * Holds view preferences and two bounded code lists, recent codes and favourites. Nearly every
 * member is a plain setter or getter that stores or returns one field unchecked; addRecentCode and
 * addFavorite are the only methods with logic, each moving a code to the front of its list. Both
 * lists stay null until setRecentCodes or setFavoriteCodes supplies one, and they are kept and
 * returned by reference, not copied.
 */
package app.quote;

import java.util.ArrayList;

public class ViewState {
    private boolean autoRefresh;
    private String lastQuery;
    private String sortOrder;
    private String selectedCode;
    private String token;
    private boolean flagged;
    private int displayMode;
    /**
     * lastSync and timestamp are longs kept as given; no unit or clock is read here.
     */
    private long lastSync;
    private int selectedIndex;
    private int language;
    private int theme;
    private int upDownColor;
    private int tabIndex;
    private int fontSize;
    /**
     * Numeric settings start at zero and are stored without range checks, so setZoom(-5) keeps -5.
     */
    private int zoom;
    private int lineWidth;
    private int scrollPos;
    private int refreshSeconds;
    /**
     * Lists of int codes, newest first once the add methods have run; their 50-entry limits are
     * literals in those methods and do not read maxCount.
     */
    private ArrayList<Integer> recentCodes;
    private ArrayList<Integer> favoriteCodes;
    private int maxCount;
    private long timestamp;
    private boolean soundOn;
    private boolean showBrokerInterchangeTip;
    private boolean showBrokerScrollTip;
    private int sortMode;
    private int offset;
    private int retryCount;
    private int columnWidth;
    private int sizeHint;
    private int lastIndex;
    private int leftMargin;
    private int topMargin;
    private int bottomMargin;

    public int getRefreshSeconds() {
        return this.refreshSeconds;
    }

    public int getTheme() {
        return this.theme;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public int getUpDownColor() {
        return this.upDownColor;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public boolean isAutoRefresh() {
        return this.autoRefresh;
    }

    public boolean isShowBrokerInterchangeTip() {
        return this.showBrokerInterchangeTip;
    }

    public boolean isSoundOn() {
        return this.soundOn;
    }

    public boolean isShowBrokerScrollTip() {
        return this.showBrokerScrollTip;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setSelectedCode(String v) {
        this.selectedCode = v;
    }

    public void setLegacyFlag(int v) {
    }

    public void setSelectedIndex(int v) {
        this.selectedIndex = v;
    }

    public void setTabIndex(int v) {
        this.tabIndex = v;
    }

    public void setSortMode(int v) {
        this.sortMode = v;
    }

    public void setLineWidth(int v) {
        this.lineWidth = v;
    }

    public void setScrollPos(int v) {
        this.scrollPos = v;
    }

    public void setFontSize(int v) {
        this.fontSize = v;
    }

    public void setLanguage(int v) {
        this.language = v;
    }

    public void setLastSync(long v) {
        this.lastSync = v;
    }

    public void setMaxCount(int v) {
        this.maxCount = v;
    }

    /**
     * The list is stored by reference, so later edits by the caller and by addRecentCode act on
     * the same object.
     */
    public void setRecentCodes(ArrayList<Integer> v) {
        this.recentCodes = v;
    }

    public void setBottomMargin(int v) {
        this.bottomMargin = v;
    }

    public void setTopMargin(int v) {
        this.topMargin = v;
    }

    public void setLeftMargin(int v) {
        this.leftMargin = v;
    }

    public void setFavoriteCodes(ArrayList<Integer> v) {
        this.favoriteCodes = v;
    }

    /**
     * Calling this before setRecentCodes throws NullPointerException, since recentCodes starts
     * null.
     */
    public boolean addRecentCode(int code) {
        // indexOf boxes the code and compares by equals; since idx is an int, remove(idx) deletes
        // by position, not by value.
        int idx = this.recentCodes.indexOf(code);
        if (idx != -1) {
            this.recentCodes.remove(idx);
        }
        // Moving a repeat to the front keeps each code once: with [5, 7, 9], adding 7 gives [7, 5,
        // 9].
        this.recentCodes.add(0, Integer.valueOf(code));
        // At most one entry was added, so trimming the single oldest entry keeps a list that held
        // 50 or fewer at 50 or fewer.
        if (this.recentCodes.size() > 50) {
            this.recentCodes.remove(this.recentCodes.size() - 1);
        }
        // Always true; a full list drops its oldest code instead of refusing the new one.
        return true;
    }

    public void setOffset(int v) {
        this.offset = v;
    }

    /**
     * Needs setFavoriteCodes first, as favoriteCodes starts null.
     */
    public boolean addFavorite(int code) {
        // The size check comes before the duplicate check, so with 50 favourites even a code
        // already present is refused and its position stays put.
        if (this.favoriteCodes.size() >= 50) {
            return false;
        }
        // Below the limit a repeated code moves to the front: [3, 8] plus 8 gives [8, 3], while a
        // new code grows the list by one.
        int idx = this.favoriteCodes.indexOf(code);
        if (idx != -1) {
            this.favoriteCodes.remove(idx);
        }
        this.favoriteCodes.add(0, Integer.valueOf(code));
        return true;
    }

    public void setLastQuery(String v) {
        this.lastQuery = v;
    }

    public String getSelectedCode() {
        return this.selectedCode;
    }

    public void setZoom(int v) {
        this.zoom = v;
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void setAutoRefresh(boolean v) {
        this.autoRefresh = v;
    }

    public int getTabIndex() {
        return this.tabIndex;
    }

    public void setRetryCount(int v) {
        this.retryCount = v;
    }

    public int getSortMode() {
        return this.sortMode;
    }

    public void setSizeHint(int v) {
        this.sizeHint = v;
    }

    public int getLineWidth() {
        return this.lineWidth;
    }

    public void setColumnWidth(int v) {
        this.columnWidth = v;
    }

    public int getScrollPos() {
        return this.scrollPos;
    }

    public void setLastIndex(int v) {
        this.lastIndex = v;
    }

    public int getFontSize() {
        return this.fontSize;
    }

    public void setShowBrokerInterchangeTip(boolean v) {
        this.showBrokerInterchangeTip = v;
    }

    public int getLanguage() {
        return this.language;
    }

    public void setSoundOn(boolean v) {
        this.soundOn = v;
    }

    public long getLastSync() {
        return this.lastSync;
    }

    public void setShowBrokerScrollTip(boolean v) {
        this.showBrokerScrollTip = v;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setTimestamp(long v) {
        this.timestamp = v;
    }

    /**
     * Returns the live list; callers that modify it change this state directly.
     */
    public ArrayList<Integer> getRecentCodes() {
        return this.recentCodes;
    }

    public void setFlagged(boolean v) {
        this.flagged = v;
    }

    public int getBottomMargin() {
        return this.bottomMargin;
    }

    public void setRefreshSeconds(int v) {
        this.refreshSeconds = v;
    }

    public int getTopMargin() {
        return this.topMargin;
    }

    public void setTheme(int v) {
        this.theme = v;
    }

    public int getLeftMargin() {
        return this.leftMargin;
    }

    public void setSortOrder(String v) {
        this.sortOrder = v;
    }

    /**
     * Same live list that addFavorite edits; removing from it frees room below the 50 limit.
     */
    public ArrayList<Integer> getFavoriteCodes() {
        return this.favoriteCodes;
    }

    public void setUpDownColor(int v) {
        this.upDownColor = v;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setDisplayMode(int v) {
        this.displayMode = v;
    }

    public String getLastQuery() {
        return this.lastQuery;
    }

    public int getZoom() {
        return this.zoom;
    }

    public String getToken() {
        return this.token;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public int getSizeHint() {
        return this.sizeHint;
    }

    public int getColumnWidth() {
        return this.columnWidth;
    }

    public int getLastIndex() {
        return this.lastIndex;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Called after addFavorite. The favourites list is the only form the portfolio is kept in, and
     * addFavorite has already changed it, so there is nothing left to bring up to date.
     */
    public void updatePortfolio() {
    }
}
