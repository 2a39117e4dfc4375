/*
 * Persists the app's state in four SharedPreferences files: app settings in "MWinner", per-market
 * chart settings in "MWinnerChart", the login in "MWinnerUser" and broker names in "BrokerInfo".
 * Each loader builds a fresh ViewState, ReportLayout or ChartSettings with a default for every
 * missing key; each small saver writes the one to three keys a screen has just changed and commits
 * at once, leaving the other keys as stored. Keys and setter names do not match, so a new field
 * needs its key in both the loader and its saver. Code lists are stored as comma text, indicator
 * parameters as rows joined by '|' and ';'.
 */
package app.common;

import android.content.Context;
import android.content.SharedPreferences;

import app.quote.ChartSettings;
import app.quote.ReportLayout;
import app.quote.ViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the app settings (ViewState), the chart settings (ReportLayout), the login of the user
 * (ChartSettings) and the broker names. Each saveX writes only the value(s) the caller has just set.
 */
public class ChartSettingsStore
{
  /**
   * All members are static; an instance holds no state.
   */
  public ChartSettingsStore()
  {
  }
  
  private static SharedPreferences settings(Context context)
  {
    // Mode 0 is Context.MODE_PRIVATE; every ViewState key, the indices and the ad cookie share
    // this file.
    return context.getSharedPreferences("MWinner", 0);
  }
  
  private static SharedPreferences chart(Context context)
  {
    // Holds only chart keys, all of which load reads and saveAll writes.
    return context.getSharedPreferences("MWinnerChart", 0);
  }
  
  // App settings. Theme and up/down colour start at -1, which makes SwitchActivity open their setup screens.
  public static ViewState loadViewState(Context context)
  {
    ViewState settings = new ViewState();
    SharedPreferences sharedPreferences = settings(context);
    // Each key read here is written by one saver further down (e.g. "migration" by
    // saveSelectedIndex), so a key renamed in one place must be renamed in the other.
    settings.setSelectedIndex(sharedPreferences.getInt("migration", 0));
    settings.setLanguage(sharedPreferences.getInt("language", 0));
    settings.setTheme(sharedPreferences.getInt("theme", -1));
    settings.setUpDownColor(sharedPreferences.getInt("up_down_color", -1));
    settings.setAutoRefresh(sharedPreferences.getBoolean("power_saving", false));
    // data_flash defaults to 1, unlike most ints here, which default to 0.
    settings.setTabIndex(sharedPreferences.getInt("data_flash", 1));
    settings.setZoom(sharedPreferences.getInt("font_scale", -1));
    settings.setFontSize(sharedPreferences.getInt("font_size", 3));
    settings.setDisplayMode(sharedPreferences.getInt("version_code", 0));
    settings.setFlagged(sharedPreferences.getBoolean("tc_agreed", false));
    // A long that stays 0 until commit(Context, ViewState) stores one.
    settings.setLastSync(sharedPreferences.getLong("first_use_time", 0L));
    settings.setRetryCount(sharedPreferences.getInt("portfolio_tip_count", 0));
    settings.setScrollPos(sharedPreferences.getInt("home_tab", 0));
    // Read through loadIndices so its default of -1 is the same for callers that need only this
    // value.
    settings.setLineWidth(loadIndices(context));
    // toCodes throws NumberFormatException on a part that is no integer, which stops this whole
    // load.
    settings.setRecentCodes(toCodes(sharedPreferences.getString("recent_codes", "")));
    settings.setFavoriteCodes(toCodes(sharedPreferences.getString("portfolio_codes", "")));
    settings.setLastQuery(sharedPreferences.getString("portfolio_name", ""));
    // The three signal values default to 5 each and are saved together by saveSignalSelection.
    settings.setLeftMargin(sharedPreferences.getInt("signal_direction", 5));
    settings.setTopMargin(sharedPreferences.getInt("bullish_pattern", 5));
    settings.setBottomMargin(sharedPreferences.getInt("bearish_pattern", 5));
    settings.setColumnWidth(sharedPreferences.getInt("industry_index", 0));
    settings.setLastIndex(sharedPreferences.getInt("etf_index", 0));
    settings.setSizeHint(sharedPreferences.getInt("index_constituent_index", 0));
    settings.setSortMode(sharedPreferences.getInt("teletext_tab", 0));
    // Defaults to 388 until saveDualQuoteSymbol stores a value.
    settings.setOffset(sharedPreferences.getInt("dual_quote_symbol", 388));
    settings.setSoundOn(sharedPreferences.getBoolean("show_broker_name", false));
    settings.setShowBrokerInterchangeTip(sharedPreferences.getBoolean("teletext_tip", true));
    settings.setShowBrokerScrollTip(sharedPreferences.getBoolean("brokers_tip", true));
    settings.setTimestamp(sharedPreferences.getLong("broker_update_time", 0L));
    // Null until syncPrefs stores a symbol.
    settings.setSelectedCode(sharedPreferences.getString("us_last_symbol", null));
    return settings;
  }
  
  public static int loadIndices(Context context)
  {
    return settings(context).getInt("indices", -1);
  }
  
  public static void saveSelectedIndex(Context context, ViewState settings)
  {
    // commit writes synchronously on the calling thread; its boolean result is not checked
    // anywhere in this class.
    settings(context).edit().putInt("migration", settings.getSelectedIndex()).commit();
  }
  
  public static void savePageSize(Context context, ViewState settings)
  {
    // Stores getLanguage under "language", the key loadViewState reads with default 0.
    settings(context).edit().putInt("language", settings.getLanguage()).commit();
  }
  
  public static void saveTheme(Context context, ViewState settings)
  {
    settings(context).edit().putInt("theme", settings.getTheme()).commit();
  }
  
  public static void saveSettings(Context context, ViewState settings)
  {
    // Writes only "up_down_color"; no other key in the file changes.
    settings(context).edit().putInt("up_down_color", settings.getUpDownColor()).commit();
  }
  
  // Power saving, the article zoom and the news font size
  public static void save(Context context, ViewState settings)
  {
    // The three keys change in one commit, so they are stored together.
    settings(context).edit().putBoolean("power_saving", settings.isAutoRefresh())
        .putInt("font_scale", settings.getZoom()).putInt("font_size", settings.getFontSize()).commit();
  }
  
  public static void saveDataUpdateMode(Context context, ViewState settings)
  {
    settings(context).edit().putInt("data_flash", settings.getTabIndex()).commit();
  }
  
  public static void saveDisplayMode(Context context, ViewState settings)
  {
    settings(context).edit().putInt("version_code", settings.getDisplayMode()).commit();
  }
  
  public static void saveFlagged(Context context, ViewState settings)
  {
    settings(context).edit().putBoolean("tc_agreed", settings.isFlagged()).commit();
  }
  
  public static void commit(Context context, ViewState settings)
  {
    // Stores getLastSync as the long "first_use_time".
    settings(context).edit().putLong("first_use_time", settings.getLastSync()).commit();
  }
  
  public static void saveWinner(Context context, ViewState settings)
  {
    // Stores getRetryCount as "portfolio_tip_count".
    settings(context).edit().putInt("portfolio_tip_count", settings.getRetryCount()).commit();
  }
  
  public static void saveState(Context context, ViewState settings)
  {
    // Stores getScrollPos as "home_tab".
    settings(context).edit().putInt("home_tab", settings.getScrollPos()).commit();
  }
  
  public static void saveIndices(Context context, ViewState settings)
  {
    // Pairs with loadIndices; a caller reading only that key sees -1 until this runs.
    settings(context).edit().putInt("indices", settings.getLineWidth()).commit();
  }
  
  public static void saveRecentCodes(Context context, ViewState settings)
  {
    // toText(ArrayList) joins with commas, e.g. [5, 700] becomes "5,700"; an empty list stores "".
    settings(context).edit().putString("recent_codes", toText(settings.getRecentCodes())).commit();
  }
  
  public static void saveFavorites(Context context, ViewState settings)
  {
    settings(context).edit().putString("portfolio_codes", toText(settings.getFavoriteCodes())).commit();
  }
  
  public static void savePortfolioName(Context context, ViewState settings)
  {
    settings(context).edit().putString("portfolio_name", settings.getLastQuery()).commit();
  }
  
  public static void saveSignalSelection(Context context, ViewState settings)
  {
    // The three values go in one commit; loadViewState defaults each to 5.
    settings(context).edit().putInt("signal_direction", settings.getLeftMargin())
        .putInt("bullish_pattern", settings.getTopMargin()).putInt("bearish_pattern", settings.getBottomMargin()).commit();
  }
  
  public static void saveIndustryIndex(Context context, ViewState settings)
  {
    // Stores getColumnWidth as "industry_index".
    settings(context).edit().putInt("industry_index", settings.getColumnWidth()).commit();
  }
  
  public static void saveEtfIndex(Context context, ViewState settings)
  {
    // Stores getLastIndex as "etf_index".
    settings(context).edit().putInt("etf_index", settings.getLastIndex()).commit();
  }
  
  public static void saveIndexConstituentIndex(Context context, ViewState settings)
  {
    // Stores getSizeHint as "index_constituent_index".
    settings(context).edit().putInt("index_constituent_index", settings.getSizeHint()).commit();
  }
  
  public static void saveTeletextTab(Context context, ViewState settings)
  {
    // Stores getSortMode as "teletext_tab".
    settings(context).edit().putInt("teletext_tab", settings.getSortMode()).commit();
  }
  
  public static void saveDualQuoteSymbol(Context context, ViewState settings)
  {
    settings(context).edit().putInt("dual_quote_symbol", settings.getOffset()).commit();
  }
  
  public static void saveShowBrokerName(Context context, ViewState settings)
  {
    // isSoundOn is stored under "show_broker_name", which loadViewState reads back into
    // setSoundOn.
    settings(context).edit().putBoolean("show_broker_name", settings.isSoundOn()).commit();
  }
  
  public static void saveTeletextTip(Context context, ViewState settings)
  {
    // Both tip flags load as true until one of these savers stores false.
    settings(context).edit().putBoolean("teletext_tip", settings.isShowBrokerInterchangeTip()).commit();
  }
  
  public static void saveBrokersTip(Context context, ViewState settings)
  {
    settings(context).edit().putBoolean("brokers_tip", settings.isShowBrokerScrollTip()).commit();
  }
  
  public static void saveUpdateTime(Context context, ViewState settings)
  {
    // A long, 0 on load until saved.
    settings(context).edit().putLong("broker_update_time", settings.getTimestamp()).commit();
  }
  
  public static void syncPrefs(Context context, ViewState settings)
  {
    // Putting a null string removes the key, so loadViewState gets its null default again.
    settings(context).edit().putString("us_last_symbol", settings.getSelectedCode()).commit();
  }
  
  // Cookie of the ad zone, "" until one is saved
  public static String loadCookie(Context context)
  {
    // "" until saveCookie stores a value; saving null removes the key, which brings "" back.
    return settings(context).getString("adzone_cookie", "");
  }
  
  public static void saveCookie(Context context, String cookie)
  {
    settings(context).edit().putString("adzone_cookie", cookie).commit();
  }
  
  // Broker id to broker name
  public static HashMap<String, String> loadBrokerMap(Context context)
  {
    HashMap<String, String> brokerMap = new HashMap<String, String>();
    for (Map.Entry<String, ?> entry : context.getSharedPreferences("BrokerInfo", 0).getAll().entrySet()) {
      // String.valueOf turns whatever type is stored into text.
      brokerMap.put(entry.getKey(), String.valueOf(entry.getValue()));
    }
    return brokerMap;
  }
  
  public static void saveBrokerMap(Context context, HashMap<String, String> brokerMap)
  {
    // clear() in the same editor is applied before the puts when committed, so the file ends up
    // holding exactly brokerMap and brokers missing from it are removed.
    SharedPreferences.Editor editor = context.getSharedPreferences("BrokerInfo", 0).edit().clear();
    for (Map.Entry<String, String> entry : brokerMap.entrySet()) {
      editor.putString(entry.getKey(), entry.getValue());
    }
    editor.commit();
  }
  
  // Login of the user: id, password hash and auto login
  public static ChartSettings loadChartSettings(Context context)
  {
    ChartSettings userInfo = new ChartSettings();
    SharedPreferences sharedPreferences = context.getSharedPreferences("MWinnerUser", 0);
    // Missing keys give an empty id and password and auto login off.
    userInfo.setPrefix(sharedPreferences.getString("user_id", ""));
    userInfo.setSuffix(sharedPreferences.getString("password", ""));
    userInfo.setAnimated(sharedPreferences.getBoolean("auto_login", false));
    return userInfo;
  }
  
  public static void saveChartSettings(Context context, ChartSettings userInfo)
  {
    // All three keys change in one commit.
    context.getSharedPreferences("MWinnerUser", 0).edit().putString("user_id", userInfo.getPrefix())
        .putString("password", userInfo.getSuffix()).putBoolean("auto_login", userInfo.isAnimated()).commit();
  }
  
  // Called before sharing; nothing is prepared or opened beyond what the screen sends itself
  public static void prepareShare(Context context)
  {
  }
  
  public static void openShare(Context context)
  {
  }
  
  // Chart settings of the HK (StockChartActivity), US and A-share charts; the menu chart type starts at 1
  // (candle), a type the period bar has a button for. Indicator parameters start
  // from ResourceMappings.intervalOptions (main chart) and indicatorParams (sub charts).
  public static ReportLayout load(Context context)
  {
    ReportLayout layout = new ReportLayout();
    SharedPreferences sharedPreferences = chart(context);
    // Default parameter text is built once and shared by all three markets: each array entry
    // becomes one row whose values are its ';'-separated parts, and an empty entry becomes a null
    // row.
    String mainParams = join(ResourceMappings.intervalOptions, "|");
    String subParams = join(ResourceMappings.indicatorParams, "|");
    // The HK symbol loads as null until saveStockCode or saveAll stores one.
    layout.setPrimaryName(sharedPreferences.getString("hk_symbol", null));
    layout.setColumnIndex(sharedPreferences.getInt("hk_menu_period", 0));
    layout.setOffsetX(sharedPreferences.getInt("hk_menu_type", 1));
    layout.setStartIndex(sharedPreferences.getInt("hk_period", 0));
    layout.setWidth(sharedPreferences.getInt("hk_type", 0));
    layout.setVisible(sharedPreferences.getBoolean("hk_volume", false));
    layout.setPadding(sharedPreferences.getInt("hk_main", 0));
    layout.setWidthHint(sharedPreferences.getInt("hk_sub1", 0));
    layout.setPageIndex(sharedPreferences.getInt("hk_sub2", 0));
    layout.setSectionCount(sharedPreferences.getInt("hk_sub3", 0));
    layout.setHeaderRows(toRows(sharedPreferences.getString("hk_main_params", mainParams)));
    layout.setRowsLevel1(toRows(sharedPreferences.getString("hk_sub1_params", subParams)));
    layout.setLeftColumns(toRows(sharedPreferences.getString("hk_sub2_params", subParams)));
    layout.setExtraRows(toRows(sharedPreferences.getString("hk_sub3_params", subParams)));
    // The US block mirrors the HK one with "us_" keys, and its symbol loads as null as well.
    layout.setSecondaryName(sharedPreferences.getString("us_symbol", null));
    layout.setLevelIndex(sharedPreferences.getInt("us_menu_period", 0));
    layout.setOffsetY(sharedPreferences.getInt("us_menu_type", 1));
    layout.setEndIndex(sharedPreferences.getInt("us_period", 0));
    layout.setHeight(sharedPreferences.getInt("us_type", 0));
    layout.setEnabled(sharedPreferences.getBoolean("us_volume", false));
    layout.setMargin(sharedPreferences.getInt("us_main", 0));
    layout.setHeightHint(sharedPreferences.getInt("us_sub1", 0));
    layout.setSelectedRow(sharedPreferences.getInt("us_sub2", 0));
    layout.setGroupCount(sharedPreferences.getInt("us_sub3", 0));
    layout.setBodyRows(toRows(sharedPreferences.getString("us_main_params", mainParams)));
    layout.setRowsLevel2(toRows(sharedPreferences.getString("us_sub1_params", subParams)));
    layout.setRightColumns(toRows(sharedPreferences.getString("us_sub2_params", subParams)));
    layout.setAltRows(toRows(sharedPreferences.getString("us_sub3_params", subParams)));
    // Same fallback symbols as AQuoteActivity
    layout.setTertiaryName(sharedPreferences.getString("sh_symbol", "600000.SH"));
    layout.setCodeName(sharedPreferences.getString("sz_symbol", "000001.SZ"));
    // The A-share block mirrors the HK one with "a_" keys; only its two symbols have non-null
    // defaults.
    layout.setDepth(sharedPreferences.getInt("a_menu_period", 0));
    layout.setCellCount(sharedPreferences.getInt("a_menu_type", 1));
    layout.setTotalLength(sharedPreferences.getInt("a_period", 0));
    layout.setFlags(sharedPreferences.getInt("a_type", 0));
    layout.setSelectable(sharedPreferences.getBoolean("a_volume", false));
    layout.setSpacing(sharedPreferences.getInt("a_main", 0));
    layout.setScale(sharedPreferences.getInt("a_sub1", 0));
    layout.setSelectedColumn(sharedPreferences.getInt("a_sub2", 0));
    layout.setItemCount(sharedPreferences.getInt("a_sub3", 0));
    layout.setFooterRows(toRows(sharedPreferences.getString("a_main_params", mainParams)));
    layout.setRowsLevel3(toRows(sharedPreferences.getString("a_sub1_params", subParams)));
    layout.setCenterColumns(toRows(sharedPreferences.getString("a_sub2_params", subParams)));
    layout.setSummaryRows(toRows(sharedPreferences.getString("a_sub3_params", subParams)));
    // "index_choice" is one value for all markets; saveRowIndex writes it alone.
    layout.setRowIndex(sharedPreferences.getInt("index_choice", 0));
    return layout;
  }
  
  public static void saveAll(Context context, ReportLayout layout)
  {
    // Writes every key load reads in one editor and one commit; each params array goes through
    // toText(String[][]), the inverse of toRows.
    chart(context).edit()
        .putString("hk_symbol", layout.getPrimaryName()).putInt("hk_menu_period", layout.getColumnIndex())
        .putInt("hk_menu_type", layout.getOffsetX()).putInt("hk_period", layout.getStartIndex())
        .putInt("hk_type", layout.getWidth()).putBoolean("hk_volume", layout.isVisible())
        .putInt("hk_main", layout.getPadding()).putInt("hk_sub1", layout.getWidthHint())
        .putInt("hk_sub2", layout.getPageIndex()).putInt("hk_sub3", layout.getSectionCount())
        .putString("hk_main_params", toText(layout.getHeaderRows())).putString("hk_sub1_params", toText(layout.getRowsLevel1()))
        .putString("hk_sub2_params", toText(layout.getLeftColumns())).putString("hk_sub3_params", toText(layout.getExtraRows()))
        .putString("us_symbol", layout.getSecondaryName()).putInt("us_menu_period", layout.getLevelIndex())
        .putInt("us_menu_type", layout.getOffsetY()).putInt("us_period", layout.getEndIndex())
        .putInt("us_type", layout.getHeight()).putBoolean("us_volume", layout.isEnabled())
        .putInt("us_main", layout.getMargin()).putInt("us_sub1", layout.getHeightHint())
        .putInt("us_sub2", layout.getSelectedRow()).putInt("us_sub3", layout.getGroupCount())
        .putString("us_main_params", toText(layout.getBodyRows())).putString("us_sub1_params", toText(layout.getRowsLevel2()))
        .putString("us_sub2_params", toText(layout.getRightColumns())).putString("us_sub3_params", toText(layout.getAltRows()))
        .putString("sh_symbol", layout.getTertiaryName()).putString("sz_symbol", layout.getCodeName())
        .putInt("a_menu_period", layout.getDepth()).putInt("a_menu_type", layout.getCellCount())
        .putInt("a_period", layout.getTotalLength()).putInt("a_type", layout.getFlags())
        .putBoolean("a_volume", layout.isSelectable()).putInt("a_main", layout.getSpacing())
        .putInt("a_sub1", layout.getScale()).putInt("a_sub2", layout.getSelectedColumn())
        .putInt("a_sub3", layout.getItemCount()).putString("a_main_params", toText(layout.getFooterRows()))
        .putString("a_sub1_params", toText(layout.getRowsLevel3())).putString("a_sub2_params", toText(layout.getCenterColumns()))
        .putString("a_sub3_params", toText(layout.getSummaryRows())).putInt("index_choice", layout.getRowIndex())
        .commit();
  }
  
  public static void saveRowIndex(Context context, ReportLayout layout)
  {
    // Writes only "index_choice".
    chart(context).edit().putInt("index_choice", layout.getRowIndex()).commit();
  }
  
  public static void saveStockCode(Context context, ReportLayout layout)
  {
    // Only the HK symbol; every other HK key keeps its stored value.
    chart(context).edit().putString("hk_symbol", layout.getPrimaryName()).commit();
  }
  
  public static void savePeriod(Context context, ReportLayout layout)
  {
    // getColumnIndex is stored as "hk_menu_period", which load reads into setColumnIndex.
    chart(context).edit().putInt("hk_menu_period", layout.getColumnIndex()).commit();
  }
  
  public static void saveChartType(Context context, ReportLayout layout)
  {
    // getOffsetX is stored as "hk_menu_type", whose load default is 1.
    chart(context).edit().putInt("hk_menu_type", layout.getOffsetX()).commit();
  }
  
  public static void saveRangeType(Context context, ReportLayout layout)
  {
    // getStartIndex is stored as "hk_period".
    chart(context).edit().putInt("hk_period", layout.getStartIndex()).commit();
  }
  
  public static void saveMainChartType(Context context, ReportLayout layout)
  {
    // getWidth is stored as "hk_type".
    chart(context).edit().putInt("hk_type", layout.getWidth()).commit();
  }
  
  public static void saveIndicatorType(Context context, ReportLayout layout)
  {
    // getPadding is stored as "hk_main".
    chart(context).edit().putInt("hk_main", layout.getPadding()).commit();
  }
  
  public static void saveSymbol(Context context, ReportLayout layout)
  {
    // Only the US symbol; null removes the key and load returns null again.
    chart(context).edit().putString("us_symbol", layout.getSecondaryName()).commit();
  }
  
  public static void saveLevelIndex(Context context, ReportLayout layout)
  {
    chart(context).edit().putInt("us_menu_period", layout.getLevelIndex()).commit();
  }
  
  public static void saveOffsetY(Context context, ReportLayout layout)
  {
    // getOffsetY is stored as "us_menu_type", whose load default is 1.
    chart(context).edit().putInt("us_menu_type", layout.getOffsetY()).commit();
  }
  
  public static void saveEndIndex(Context context, ReportLayout layout)
  {
    chart(context).edit().putInt("us_period", layout.getEndIndex()).commit();
  }
  
  public static void saveHeight(Context context, ReportLayout layout)
  {
    // getHeight is stored as "us_type".
    chart(context).edit().putInt("us_type", layout.getHeight()).commit();
  }
  
  public static void saveMargin(Context context, ReportLayout layout)
  {
    chart(context).edit().putInt("us_main", layout.getMargin()).commit();
  }
  
  // Shanghai and Shenzhen symbols of the A-share chart
  public static void saveCode(Context context, ReportLayout layout)
  {
    // Both symbols go in one commit; a null removes its key, so load falls back to that key's
    // default code.
    chart(context).edit().putString("sh_symbol", layout.getTertiaryName()).putString("sz_symbol", layout.getCodeName()).commit();
  }
  
  public static void saveDepth(Context context, ReportLayout layout)
  {
    chart(context).edit().putInt("a_menu_period", layout.getDepth()).commit();
  }
  
  public static void saveCellCount(Context context, ReportLayout layout)
  {
    // getCellCount is stored as "a_menu_type", whose load default is 1.
    chart(context).edit().putInt("a_menu_type", layout.getCellCount()).commit();
  }
  
  public static void saveTotalLength(Context context, ReportLayout layout)
  {
    chart(context).edit().putInt("a_period", layout.getTotalLength()).commit();
  }
  
  public static void saveFlags(Context context, ReportLayout layout)
  {
    // getFlags is stored as "a_type".
    chart(context).edit().putInt("a_type", layout.getFlags()).commit();
  }
  
  public static void saveSpacing(Context context, ReportLayout layout)
  {
    chart(context).edit().putInt("a_main", layout.getSpacing()).commit();
  }
  
  // "1,2,3" <-> codes
  private static ArrayList<Integer> toCodes(String text)
  {
    ArrayList<Integer> codes = new ArrayList<Integer>();
    // "".split(",") still yields one empty part, which the check skips, so "" gives an empty list
    // and ",5" gives [5]; a part that is no integer throws NumberFormatException.
    for (String code : text.split(",")) {
      if (!code.equals("")) {
        codes.add(Integer.valueOf(code));
      }
    }
    return codes;
  }
  
  private static String toText(ArrayList<Integer> codes)
  {
    StringBuilder text = new StringBuilder();
    for (Integer code : codes) {
      // A comma goes before every code except the first: [1, 2, 3] gives "1,2,3".
      text.append(text.length() == 0 ? "" : ",").append(code);
    }
    return text.toString();
  }
  
  // Rows joined by '|', values by ';'; a null row is an empty part
  private static String[][] toRows(String text)
  {
    // Limit -1 keeps trailing empty parts, so the row count survives: "1;2||3" gives [[1, 2],
    // null, [3]] and "a|" gives two rows, the second null.
    String[] parts = text.split("\\|", -1);
    String[][] rows = new String[parts.length][];
    for (int i = 0; i < parts.length; i++) {
      // Within a row, -1 keeps empty values too, so "5;;" is three values, the last two "".
      rows[i] = parts[i].equals("") ? null : parts[i].split(";", -1);
    }
    return rows;
  }
  
  private static String toText(String[][] rows)
  {
    String[] parts = new String[rows.length];
    for (int i = 0; i < rows.length; i++) {
      // A null row is written as "" and loads back as null; an empty array, or a row holding one
      // empty value, also becomes "" and so loads back as null.
      parts[i] = rows[i] == null ? null : join(rows[i], ";");
    }
    return join(parts, "|");
  }
  
  private static String join(String[] items, String separator)
  {
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < items.length; i++) {
      // Null items are written as empty text, which is how toText(String[][]) marks a null row.
      text.append(i == 0 ? "" : separator).append(items[i] == null ? "" : items[i]);
    }
    return text.toString();
  }
}
