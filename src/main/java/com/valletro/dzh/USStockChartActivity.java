/*
 * Shows a chart image for a US stock symbol inside a WebView. The period, chart style, indicator
 * and sub-chart settings are kept in a ReportLayout that ChartSettingsStore loads and saves.
 * onCreate picks the symbol from the launching intent, the stored settings or a fixed default,
 * then wires the bars and listeners. After that, each size report from the ChartWebView listener
 * leads to loadChart, which asks DataFeed for a URL and shows it as an img page. Quick buttons
 * change one field, save it at once and reload. The settings popup and its dialogs only edit
 * report in memory until OK saves everything or Cancel reloads it from the store.
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.valletro.abci.hk.R;
import com.valletro.android.view.ChartSettingPopup;
import com.valletro.android.view.ChartTypeMenuBar;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.IndicesBar;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.ParamDialog;
import com.valletro.android.view.StockChartMenuBar;
import com.valletro.android.view.TitleBar;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.quote.ReportLayout;

import java.util.List;

/**
 * One instance is the listener for the dialogs, the views, the touch events, the number pad and
 * the code field, so each callback tells its sources apart by view id or by dialogMode.
 */
public class USStockChartActivity extends BaseActivity implements AdapterView.OnItemClickListener
        , DialogInterface.OnClickListener, View.OnClickListener, NumPadDialog.OnSearchListener
        , ChartWebView.ChartWebViewEventListener, View.OnTouchListener, View.OnKeyListener {

    // Object
    private ChartWebView webView;
    /**
     * Null until the settings button is first pressed; showPopupWindow creates it and then reuses
     * it for every later show or hide.
     */
    private ChartSettingPopup settingPopup;
    private StockChartMenuBar stockChartMenuBar;
    private ChartTypeMenuBar chartTypeMenuBar;
    /**
     * Hidden in onCreate and toggled by the menu key or by a tap on the chart.
     */
    private View btnPopWindowBar;
    private View btnSetting;
    /**
     * The parameter field that was tapped last; onSearch writes the number-pad result into it.
     */
    private EditText param1;
    private EditText codeEditText;

    // Container
    private AlertDialog alertDialog;

    // Value
    private int chartWidth, chartHeight;
    /**
     * In-memory chart settings that every handler reads and edits; Cancel in the settings popup
     * replaces it with a fresh copy from the store.
     */
    private ReportLayout report;
    private ParamDialog paramDialog;
    /**
     * Created on the first tap on a parameter field and reused after that.
     */
    private NumPadDialog searchDialog;

    // Touch Control
    private double secondDownY;
    private double moveY0;
    private double moveY1;
    /**
     * Position of the second finger at ACTION_POINTER_DOWN; used with downX/downY to get the
     * starting two-finger distance.
     */
    private double secondDownX;
    private double moveX0;
    private double moveX1;
    /**
     * Position of the first finger at ACTION_DOWN.
     */
    private double downX;
    private double downY;

    /**
     * Set when the finger has moved more than 10 px vertically since ACTION_DOWN, so lifting it is
     * not treated as a tap.
     */
    private boolean flag = false;
    /**
     * Y of the first finger at ACTION_DOWN, stored as an int for the move threshold check.
     */
    private int starty;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner mWinner = (MWinner) getApplication();
        // Without a server address the main menu is opened with request code 101 and none of the
        // views below are set up, so the view fields stay null.
        if (mWinner.getServerAddress() == null) {
            AppUtils.openMainMenu(USStockChartActivity.this, 101, false);
        } else {
            // Set Content View
            setContentView(R.layout.us_stock_chart);
            super.initViews();
            // Settings come from the store first; the symbol logic below only overrides the
            // secondary name.
            report = ChartSettingsStore.load(this);
            Bundle mBundle = getIntent().getBundleExtra("bundle");
            // Symbols passed in get the suffix if they lack it, e.g. "AAPL" becomes "AAPL.US" and
            // "AAPL.US" is kept as is. The check is case-sensitive.
            if (mBundle != null && mBundle.getString("symbol") != null) {
                String temp = mBundle.getString("symbol");
                if (!temp.contains(".US")) {
                    temp += ".US";
                }
                report.setSecondaryName(temp);
                ChartSettingsStore.saveSymbol(USStockChartActivity.this, report);
                // The symbol is cleared from the bundle and written back into the intent. When the
                // activity is recreated with the same intent, the stored symbol is used instead of
                // forcing this one again.
                mBundle.putString("symbol", null);
                getIntent().putExtra("bundle", mBundle);
            } else if (report.getSecondaryName() == null) {
                report.setSecondaryName("IBM.US");
                ChartSettingsStore.saveSymbol(this, report);
            }

            // Init
            paramDialog = new ParamDialog(this, this);

            // Get Layout
            IndicesBar indicesBar = (IndicesBar) findViewById(R.id.layout_indices_bar);
            // Orientation 2 is landscape. stockChartMenuBar is assigned only in the portrait
            // branch and stays null in landscape.
            if (orientation == 2) {
                // Landscape Mode : Hide TitleBar, Hide IndicesBar
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                TitleBar titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
                titleBar.setVisibility(View.GONE);
                indicesBar.setVisibility(View.GONE);
            } else {
                // Portrait Mode : Show Period Bar
                stockChartMenuBar = (StockChartMenuBar) findViewById(R.id.layout_chart_period_button);
                stockChartMenuBar.setVisibility(View.VISIBLE);
                stockChartMenuBar.setOnClickListener(this);
                // The level index marks the period button (0, 5 or 7 in onClick) and offsetY marks
                // the chart style button (5, 2 or 1).
                stockChartMenuBar.checkPeriod(report.getLevelIndex());
                stockChartMenuBar.checkChartType(report.getOffsetY());
            }

            // Init Userinfo
            mWinner.getUserInfo().getSelectedIndex();

            // Set Chart WebView
            webView = (ChartWebView) findViewById(R.id.webView_chart);
            webView.setBackgroundColor(getResources().getColor(
                    R.color.black_color));
            webView.setHorizontalScrollBarEnabled(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // Size changes of the WebView arrive through onViewSizeChanged, which is where the
            // chart is loaded.
            webView.setChartWebViewEventListener(this);
            // Taps and pinches on the chart are read in onTouch, which always returns false so the
            // WebView still gets the events.
            webView.setOnTouchListener(this);


            // Find Chart Type Bar
            chartTypeMenuBar = (ChartTypeMenuBar) findViewById(R.id.layout_chatType);
            // The chart type bar may be missing from the layout, so it is only set up when found.
            if (chartTypeMenuBar != null) {
                chartTypeMenuBar.setOnClickListener(this);
                // The end index marks the range button, height marks the price style and margin
                // marks the indicator, with the values that onClick assigns.
                chartTypeMenuBar.checkRange(report.getEndIndex());
                chartTypeMenuBar.checkType(report.getHeight());
                chartTypeMenuBar.checkIndicator(report.getMargin());
            }

            btnSetting = findViewById(R.id.button_setting);
            if (btnSetting != null) {
                btnSetting.setOnClickListener(this);
            }
            btnPopWindowBar = findViewById(R.id.layout_popwindows_bar);
            if (btnPopWindowBar != null) {
                btnPopWindowBar.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            View v = findViewById(R.id.button_indices);
            if (v != null) {
                v.setVisibility(View.INVISIBLE);
            }


            codeEditText = (EditText) findViewById(R.id.editText_code);
            // Enter in this field is handled in onKey, which sets the symbol and reloads the
            // chart.
            codeEditText.setOnKeyListener(this);
            codeEditText.setHint(getString(R.string.edittext_text));


        }


    }

    /**
     * In landscape the height is set to the width, e.g. a reported 800x480 becomes an 800x800
     * chart. In portrait, 800x480 is used as reported. Every size change reloads the chart with
     * the new dimensions.
     */
    @Override
    public void onViewSizeChanged(int width, int height) {
        int chartType = orientation;
        chartWidth = width;
        if (chartType == 2) {
            chartHeight = width;
        } else {
            chartHeight = height;
        }
        // Reload chart
        loadChart();
    }


    @Override
    public void onDataReceived(String code, List<?> rowData) {

    }


    /**
     * htmlEncode keeps quotes in the URL from ending the src attribute. An "&" becomes "&amp;" in
     * the markup, and the WebView decodes it back, so the requested URL is unchanged.
     */
    private String buildImageHtml(String url) {
        // Zero margins and a black body match the black background set on the WebView, so only the
        // image shows.
        return "<html><head></head><body topmargin=\"0\" leftmargin=\"0\" bgcolor=\"#000000\">"
                + "<img src=\"" + TextUtils.htmlEncode(url) + "\">"
                + "</body></html>";
    }

    /**
     * The landscape URL is built from the whole report plus a true flag. The portrait URL uses
     * only the symbol, level index, size, language, offsetY and 0. So popup settings shape the
     * landscape chart, and the portrait bar fields shape the portrait one.
     */
    private void loadChart() {

        String url;
        if (orientation == 2) {
            // Landscape Mode
            url = DataFeed.getStockChartUrl((MWinner) getApplication(),
                    chartWidth, chartHeight, settings.getLanguage(),
                    report.getSecondaryName(), report, true);
        } else {
            // Portrait Mode
            url = DataFeed.getStockChartUrl((MWinner) getApplication(),
                    report.getSecondaryName(), report.getLevelIndex(), chartWidth,
                    chartHeight, settings.getLanguage(),
                    report.getOffsetY(), 0);
        }
        AppUtils.noopContext(USStockChartActivity.this,
                AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), true, false, false) + "chart");
        // With a null base URL, the page can only load the image through the absolute URL put into
        // the img tag.
        webView.loadDataWithBaseURL(null, buildImageHtml(url), "text/html", "utf-8", null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long Id) {

    }

    /**
     * Tells the shared callbacks what the current dialog edits: 1 index symbol, 2 period, 3 main
     * chart, 4 to 6 the three sub charts, 7 period type. The parameter dialog reuses 3 to 6.
     */
    private int dialogMode;

    /**
     * Any dialog still showing is dismissed first, so alertDialog always holds the one on screen.
     * currentPos is the item shown as selected.
     */
    private void showChoiceDialog(int mode, int titleId, int arrayId, int currentPos) {
        dialogMode = mode;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(USStockChartActivity.this);
        builder.setTitle(titleId);
        builder.setSingleChoiceItems(getResources().getStringArray(arrayId),
                currentPos, USStockChartActivity.this);
        builder.setNegativeButton(R.string.cancel, null);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The list shown depends on the group of the current end index: findGroupIndex with 0 picks
     * the row of periodListArrays. The caller passes the position inside that group as currentPos.
     */
    private void showPeriodDialog(int currentPos) {
        dialogMode = 2;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        int size = AppUtils.findGroupIndex(report.getEndIndex(), 0);

        int arrayId = ResourceMappings.periodListArrays[size];
        AlertDialog.Builder builder = new AlertDialog.Builder(
                USStockChartActivity.this).setSingleChoiceItems(
                getResources().getStringArray(arrayId), currentPos,
                USStockChartActivity.this);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setTitle(R.string.period_textView);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * which is the position tapped in the single-choice list, and dialogMode decides which setting
     * it maps to.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (dialogMode) {
            // Unlike the other modes, a symbol choice is saved and drawn at once, without OK. The
            // value list is read at the same position as the displayed index list.
            case 1:
                String[] ii = getResources().getStringArray(R.array.index_value_list);
                report.setSecondaryName(ii[which]);
                ChartSettingsStore.saveSymbol(USStockChartActivity.this, report);
                int currentOrientation = orientation;
                loadChart();
                dialog.dismiss();
                // Puts the hint string into the code field as text after an index is chosen.
                codeEditText.setText(getString(R.string.edittext_text));

                // The row index is saved, so the index dialog preselects this entry next time.
                report.setRowIndex(which);
                ChartSettingsStore.saveRowIndex(USStockChartActivity.this, report);


                // Returns here because the dialog is already dismissed above.
                return;
            case 2:
                // The row of periodOptionsA comes from the group of the current end index and the
                // column comes from the tapped position. The result only updates report and the
                // popup until OK.
                int size = AppUtils.findGroupIndex(report.getEndIndex(), 0);
                int period = ResourceMappings.periodOptionsA[size][which];
                report.setEndIndex(period);
                settingPopup.setPeriodType(report.getEndIndex());
                break;
            case 3:
                // periodIndexes maps the list position to the main chart type. updateFirstSetting
                // then shows that type's parameters from the body rows.
                int type = ResourceMappings.periodIndexes[which];
                report.setMargin(type);
                settingPopup.setMainChartType(report
                        .getMargin());
                settingPopup.updateFirstSetting(
                        report.getMargin(),
                        report.getBodyRows());
                break;
            case 4:
                // numberSequence maps the position to a sub-chart type. The updateSetting slots 3,
                // 4 and 5 pair each sub chart with its own parameter table.
                type = ResourceMappings.numberSequence[which];
                report.setHeightHint(type);
                settingPopup.setSubChartTypes(report
                        .getHeightHint(),
                        report.getSelectedRow(),
                        report.getGroupCount());
                settingPopup.updateSetting(
                        3,
                        report
                                .getHeightHint(),
                        report.getRowsLevel2());
                break;
            case 5:
                type = ResourceMappings.numberSequence[which];
                report.setSelectedRow(type);
                settingPopup.setSubChartTypes(report
                        .getHeightHint(),
                        report.getSelectedRow(),
                        report.getGroupCount());
                settingPopup.updateSetting(
                        4,
                        report
                                .getSelectedRow(),
                        report.getRightColumns());
                break;
            case 6:
                type = ResourceMappings.numberSequence[which];
                report.setGroupCount(type);
                settingPopup.setSubChartTypes(report
                        .getHeightHint(),
                        report.getSelectedRow(),
                        report.getGroupCount());
                settingPopup.updateSetting(
                        5,
                        report
                                .getGroupCount(),
                        report.getAltRows());
                break;
            case 7:
                // Choosing a period type takes the first period of that row, so switching groups
                // resets the period to the start of the new group.
                int id = ResourceMappings.periodOptionsA[which][0];
                report.setEndIndex(id);
                settingPopup.setPeriodType(report.getEndIndex());
                break;
            default:
                // Unknown modes leave the dialog open.
                return;
        }
        // Modes 2 to 7 all end here with the dialog dismissed.
        dialog.dismiss();
    }

    /**
     * Shows or hides the popup passed in, which onClick always passes as settingPopup. If it is
     * null, it is created and shown. If it is showing, it is hidden. Otherwise its widgets are
     * refilled from report before it is shown again.
     */
    private void showPopupWindow(int mLayoutId, int width, int height,
                                 int gravity, PopupWindow mPopupWindow) {
        if (mPopupWindow != null) {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                // The refresh runs before each show, so edits made after the last OK or Cancel are
                // reflected in the widgets.
                if (mLayoutId == R.layout.setting_popwindows) {
                    settingPopup
                            .setPeriodType(report.getEndIndex());
                    settingPopup.setCheckedIndex(report.getHeight());
                    settingPopup.setVolumeChecked(report
                            .isEnabled());
                    settingPopup
                            .setMainChartType(report.getMargin());
                    settingPopup.setSubChartTypes(
                            report.getHeightHint(),
                            report.getSelectedRow(),
                            report.getGroupCount());
                    settingPopup.updateFirstSetting(
                            report.getMargin(),
                            report.getBodyRows());
                    settingPopup.updateSetting(
                            3,
                            report.getHeightHint(),
                            report.getRowsLevel2());
                    settingPopup.updateSetting(
                            4,
                            report.getSelectedRow(),
                            report.getRightColumns());
                    settingPopup.updateSetting(
                            5,
                            report.getGroupCount(),
                            report.getAltRows());
                }
                mPopupWindow.showAtLocation(
                        (View) findViewById(R.id.chart), gravity, 0,
                        0);
                mPopupWindow
                        .setAnimationStyle(32768);
            }
        } else {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupWindows = layoutInflater.inflate(mLayoutId, null);
            if (mLayoutId == R.layout.setting_popwindows) {
                // The popup gets report at creation, and this activity handles its buttons, so OK
                // and Cancel come back to onClick.
                settingPopup = new ChartSettingPopup(this,
                        popupWindows, width, height, report,
                        true);
                settingPopup.setButtonsClickListener(this);
                settingPopup.showAtLocation(
                        (View) findViewById(R.id.chart), gravity, 0,
                        0);
                settingPopup
                        .setAnimationStyle(32768);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity handles its shared buttons first; the switch below handles the chart ones.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.button_period:
                // The preselected position inside the group comes from findGroupIndex with 1.
                // showPeriodDialog picks the group itself with 0.
                int endIndex = AppUtils.findGroupIndex(report
                        .getEndIndex(), 1);
                showPeriodDialog(endIndex);
                break;
            case R.id.button_period_type:
                int typeIndex = AppUtils.findGroupIndex(report
                        .getEndIndex(), 0);
                showChoiceDialog(7, R.string.period_textView,
                        R.array.period_type_list, typeIndex);
                break;
            case R.id.button_indices:
                showChoiceDialog(1, R.string.index_text, R.array.index_list, report
                        .getRowIndex());
                break;
            // Saves every setting, closes the popup, syncs the chart type bar and redraws.
            case R.id.button_ok:
                ChartSettingsStore.saveAll(USStockChartActivity.this, report);
                settingPopup.dismiss();
                chartTypeMenuBar.checkRange(report.getEndIndex());
                chartTypeMenuBar.checkType(report.getHeight());
                chartTypeMenuBar.checkIndicator(report.getMargin());
                loadChart();
                break;
            // Unsaved popup edits are dropped by reloading report from the store. The popup is not
            // refilled until it is shown again.
            case R.id.button_cancel: {
                report = ChartSettingsStore.load(USStockChartActivity.this);
                settingPopup.dismiss();
                break;
            }
            // The settings button shows the popup, or hides it if it is already showing.
            case R.id.button_setting:
                showPopupWindow(R.layout.setting_popwindows,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        Gravity.BOTTOM | Gravity.RIGHT, settingPopup);
                break;


            // Each choice dialog opens with the current type preselected, found from the matching
            // report field.
            case R.id.button_type1:
                showChoiceDialog(3, R.string.main_chart_textView,
                        R.array.main_chart_type,
                        AppUtils.findOrderIndex(report
                                .getMargin()));
                break;
            case R.id.button_type2:
                showChoiceDialog(4, R.string.subchart_textView_one,
                        R.array.sub_chart_type,
                        AppUtils.findSecondaryIndex(report
                                .getHeightHint()));
                break;
            case R.id.button_type3:
                showChoiceDialog(5, R.string.subchart_textView_two,
                        R.array.sub_chart_type,
                        AppUtils.findSecondaryIndex(report
                                .getSelectedRow()));
                break;
            case R.id.button_type4:
                showChoiceDialog(6,
                        R.string.subchart_textView_three,
                        R.array.sub_chart_type,
                        AppUtils.findSecondaryIndex(report
                                .getGroupCount()));
                break;
            // The portrait period buttons set level index 0, 5 or 7, save it and redraw at once.
            case R.id.button_1day:
                report.setLevelIndex(0);
                ChartSettingsStore.saveLevelIndex(USStockChartActivity.this, report);
                stockChartMenuBar.checkPeriod(0);
                loadChart();
                break;
            case R.id.button_1M:
                report.setLevelIndex(5);
                ChartSettingsStore.saveLevelIndex(USStockChartActivity.this, report);
                stockChartMenuBar.checkPeriod(5);
                loadChart();
                break;
            case R.id.button_3M:
                report.setLevelIndex(7);
                ChartSettingsStore.saveLevelIndex(USStockChartActivity.this, report);
                stockChartMenuBar.checkPeriod(7);
                loadChart();
                break;
            // The range buttons set end index 0, 5, 7, 6 or 9, save it and redraw at once.
            case R.id.button_type_1D:
                report.setEndIndex(0);
                ChartSettingsStore.saveEndIndex(USStockChartActivity.this, report);
                chartTypeMenuBar.checkRange(report.getEndIndex());
                loadChart();
                break;
            case R.id.button_type_1M:
                report.setEndIndex(5);
                ChartSettingsStore.saveEndIndex(USStockChartActivity.this, report);
                chartTypeMenuBar.checkRange(report.getEndIndex());
                loadChart();
                break;
            case R.id.button_type_3M:
                report.setEndIndex(7);
                ChartSettingsStore.saveEndIndex(USStockChartActivity.this, report);
                chartTypeMenuBar.checkRange(report.getEndIndex());
                loadChart();
                break;
            case R.id.button_type_6M:
                report.setEndIndex(6);
                ChartSettingsStore.saveEndIndex(USStockChartActivity.this, report);
                chartTypeMenuBar.checkRange(report.getEndIndex());
                loadChart();
                break;
            case R.id.button_type_1Y:
                report.setEndIndex(9);
                ChartSettingsStore.saveEndIndex(USStockChartActivity.this, report);
                chartTypeMenuBar.checkRange(report.getEndIndex());
                loadChart();
                break;
            // The style buttons set offsetY 5, 2 or 1, which also marks the button on
            // stockChartMenuBar.
            case R.id.button_line:
                report
                        .setOffsetY(5);
                ChartSettingsStore.saveOffsetY(USStockChartActivity.this, report);
                stockChartMenuBar.checkChartType(5);
                loadChart();
                break;
            case R.id.button_double:
                report
                        .setOffsetY(2);
                ChartSettingsStore.saveOffsetY(USStockChartActivity.this, report);
                stockChartMenuBar.checkChartType(2);
                loadChart();
                break;
            case R.id.button_yingyang:
                report
                        .setOffsetY(1);
                ChartSettingsStore.saveOffsetY(USStockChartActivity.this, report);
                stockChartMenuBar.checkChartType(1);
                loadChart();
                break;
            // The indicator buttons set margin 9, 1 or 3.
            case R.id.button_type_bb:
                report.setMargin(9);
                ChartSettingsStore.saveMargin(USStockChartActivity.this, report);
                chartTypeMenuBar.checkIndicator(report.getMargin());
                loadChart();
                break;
            case R.id.button_type_sma:
                report.setMargin(1);
                ChartSettingsStore.saveMargin(USStockChartActivity.this, report);
                chartTypeMenuBar
                        .checkIndicator(report.getMargin());
                loadChart();
                break;
            case R.id.button_type_ema:
                report.setMargin(3);
                ChartSettingsStore.saveMargin(USStockChartActivity.this, report);
                chartTypeMenuBar
                        .checkIndicator(report.getMargin());
                loadChart();
                break;
            // The price style buttons set height 2, 1 or 5, the same values the popup's check
            // views use.
            case R.id.button_type_candle:
                report.setHeight(2);
                ChartSettingsStore.saveHeight(USStockChartActivity.this, report);
                chartTypeMenuBar.checkType(report
                        .getHeight());
                loadChart();
                break;
            case R.id.button_type_ohlc:
                report.setHeight(1);
                ChartSettingsStore.saveHeight(USStockChartActivity.this, report);
                chartTypeMenuBar.checkType(report
                        .getHeight());
                loadChart();
                break;
            case R.id.button_type_line:
                report.setHeight(5);
                ChartSettingsStore.saveHeight(USStockChartActivity.this, report);
                chartTypeMenuBar.checkType(report
                        .getHeight());
                loadChart();
                break;
            // Volume is only copied into report here; it is saved with OK.
            case R.id.toggleButton_volume:
                boolean volume = settingPopup
                        .isVolumeChecked();
                report.setEnabled(volume);
                break;

            // The index from the main chart type picks both the title and the parameter row.
            // dialogMode 3 tells param_ok to write back into the body rows. Dismissing first lets
            // the dialog be shown again with new content.
            case R.id.button_setting1:
                dialogMode = 3;
                paramDialog.dismiss();
                int index = AppUtils.findOrderIndex(
                        report.getMargin());
                String title = getResources().getStringArray(R.array.main_chart_type)[index];
                paramDialog.setTitleAndParams(title, report.getBodyRows()[index]);
                paramDialog.show();
                break;
            // Same flow for the three sub charts. Modes 4, 5 and 6 point param_ok at the rows
            // level 2, right columns and alt rows tables.
            case R.id.button_setting2:
                dialogMode = 4;
                paramDialog.dismiss();
                int index1 = AppUtils.findSecondaryIndex(report.getHeightHint());
                String title1 = getResources().getStringArray(R.array.sub_chart_type)[index1];
                paramDialog.setTitleAndParams(title1,
                        report.getRowsLevel2()[index1]);
                paramDialog.show();
                break;
            case R.id.button_setting3:
                dialogMode = 5;
                paramDialog.dismiss();
                int index2 = AppUtils.findSecondaryIndex(report.getSelectedRow());
                String title2 = getResources().getStringArray(R.array.sub_chart_type)[index2];
                paramDialog.setTitleAndParams(title2,
                        report.getRightColumns()[index2]);
                paramDialog.show();
                break;
            case R.id.button_setting4:
                dialogMode = 6;
                paramDialog.dismiss();
                int index3 = AppUtils.findSecondaryIndex(report
                        .getGroupCount());
                String title3 = getResources().getStringArray(
                        R.array.sub_chart_type)[index3];
                paramDialog.setTitleAndParams(title3, report
                        .getAltRows()[index3]);
                paramDialog.show();
                break;
            // The check views change report and the popup only; nothing is saved before OK.
            case R.id.checkView_line:
                report
                        .setHeight(5);
                settingPopup.setCheckedIndex(5);
                break;
            case R.id.checkView_ohlc:
                report
                        .setHeight(1);
                settingPopup.setCheckedIndex(1);
                break;
            case R.id.checkView_candle:
                report
                        .setHeight(2);
                settingPopup.setCheckedIndex(2);
                break;

            case R.id.param_cancel:
                paramDialog.dismiss();
                break;

            // Replaces row id of the table chosen by dialogMode with the edited parameters, then
            // passes the table back to report. With any other mode, nothing is written but the
            // dialog still closes.
            case R.id.param_ok:
                int id = 0;
                String[][] altParam;
                switch (dialogMode) {
                    case 3:
                        id = AppUtils.findOrderIndex(report.getMargin());
                        altParam = report.getBodyRows();
                        altParam[id] = paramDialog.getParams();
                        report.setBodyRows(altParam);
                        break;
                    case 4:
                        id = AppUtils.findSecondaryIndex(report.getHeightHint());
                        altParam = report.getRowsLevel2();
                        altParam[id] = paramDialog.getParams();
                        report.setRowsLevel2(altParam);
                        break;
                    case 5:
                        id = AppUtils.findSecondaryIndex(report.getSelectedRow());
                        altParam = report.getRightColumns();
                        altParam[id] = paramDialog.getParams();
                        report.setRightColumns(altParam);
                        break;
                    case 6:
                        id = AppUtils.findSecondaryIndex(report.getGroupCount());
                        altParam = report.getAltRows();
                        altParam[id] = paramDialog.getParams();
                        report.setAltRows(altParam);
                        break;
                }
                paramDialog.dismiss();
                break;

        }

        // Parameter fields take their values from a number pad. param1 remembers which field to
        // fill when onSearch is called.
        if (v.getId() == R.id.editText_param1
                || v.getId() == R.id.editText_param2
                || v.getId() == R.id.editText_param3
                || v.getId() == R.id.editText_param4
                || v.getId() == R.id.editText_param5
                ) {
            param1 = (EditText) v;
            if (searchDialog == null) {
                searchDialog = new NumPadDialog(this);
                searchDialog.setTitle(R.string.input_stock_symbol);
                searchDialog.setOnSearchListener(this);
            }

            searchDialog.show();
        }


    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog and popup, so no window outlives the activity.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (paramDialog != null) {
            paramDialog.dismiss();
        }
        if (settingPopup != null) {
            settingPopup.dismiss();
        }
    }





    /**
     * Flips the bar between VISIBLE and GONE; it is called from the menu key and from chart taps.
     */
    private void toggleMenuBar() {
        if (btnPopWindowBar.getVisibility() == View.VISIBLE) {
            btnPopWindowBar.setVisibility(View.GONE);
        } else {
            btnPopWindowBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed here, so BaseActivity never sees it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleMenuBar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A lift counts as a tap only when the chart view had no vertical move above 10 px. Flag
        // is reset for the next gesture.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap without vertical movement toggles the menu bar
            if (!flag && v.getId() == R.id.webView_chart) {
                toggleMenuBar();
            }
            flag = false;
            return false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            starty = (int) event.getY();
            downX = event.getX();
            downY = event.getY();
            flag = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only vertical movement is measured, so a horizontal drag still ends as a tap.
            if (Math.abs(starty - event.getY()) > 10) {
                flag = true;
            }
        }
        // The second finger's start point is read at its own action index.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            secondDownX = event.getX(event.getActionIndex());
            secondDownY = event.getY(event.getActionIndex());
        }
        // Closes the chart when the two fingers end closer than they started
        if ((event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
            moveX0 = event.getX(0);
            moveX1 = event.getX(1);
            moveY0 = event.getY(0);
            moveY1 = event.getY(1);
            // The start distance is measured from the first finger at ACTION_DOWN to the second at
            // ACTION_POINTER_DOWN. For example, (100,100) and (300,100) give 200, and ending at
            // (150,100) and (250,100) gives 100, so the activity finishes. At POINTER_UP the event
            // still holds the lifting pointer, so indexes 0 and 1 both exist.
            double oldD = Math.sqrt((downX - secondDownX)
                    * (downX - secondDownX) + (downY - secondDownY)
                    * (downY - secondDownY));
            double Dm = Math.sqrt((moveX0 - moveX1) * (moveX0 - moveX1)
                    + (moveY0 - moveY1) * (moveY0 - moveY1));
            if (Dm < oldD) {
                finish();
            }
        }

        return false;
    }

    @Override
    public boolean onSearch(int which) {

        // The number picked on the pad replaces the text of the last tapped parameter field.
        // Returning false leaves the dialog's own handling as is.
        param1.setText(String.valueOf(which));


        return false;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Only a key-up of Enter in the code field is handled; other keys pass through.
        if (v.getId() == R.id.editText_code && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                // Report gets the raw text while the field shows it in upper case. For example,
                // "aapl" sets the symbol to "aapl.US" and shows "AAPL.US". This symbol is not
                // saved to the store.
                if (codeEditText.getText().toString().contains(".US")) {
                    report.setSecondaryName(codeEditText.getText().toString());
                    codeEditText.setText(codeEditText.getText().toString().toUpperCase());
                } else {
                    report.setSecondaryName(codeEditText.getText().toString() + ".US");
                    codeEditText.setText(codeEditText.getText().toString().toUpperCase() + ".US");
                }


                // The keyboard is hidden before the chart reloads with the new symbol.
                AppUtils.hideKeyboard(this, codeEditText);

                loadChart();

                // Returning true consumes Enter, so no other key handler sees it.
                return true;
            }
        }
        return false;
    }

}
