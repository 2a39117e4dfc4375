/*
 * Shows a stock or index price chart as an image inside a web view, and lets the user change the
 * symbol, period, chart type, indicators and sub-chart parameters through popups and dialogs.
 * Every change updates the shared chartSettings object, usually saves it through
 * ChartSettingsStore, and then calls refreshChart. refreshChart builds a chart URL from those
 * settings and from the view size reported by the web view, and loads it as an image page. The
 * chart is first drawn only when the web view reports its size through onViewSizeChanged.
 * Single-choice dialogs and the parameter dialog report back through the shared dialogType field,
 * which records which setting the open dialog edits.
 */
package com.valletro.dzh;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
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
 * One activity object acts as the listener for view clicks, dialog choices, numpad searches, web
 * view size events and touches, so onClick(View) and onClick(DialogInterface, int) both route by
 * id or by dialogType.
 */
public class StockChartActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        DialogInterface.OnClickListener, View.OnClickListener, NumPadDialog.OnSearchListener,
        ChartWebView.ChartWebViewEventListener, View.OnTouchListener {

    private EditText codeEditText;
    private EditText paramEditText;
    private StockChartMenuBar periodMenuBar;
    private View indicesButton;
    private PopupWindow mainPopupWindow;
    private ChartSettingPopup settingWindow;
    private AlertDialog alertDialog;
    private Button settingButton;
    private ChartTypeMenuBar chartTypeMenuBar;
    private ReportLayout chartSettings;
    private ChartWebView chartWebView;
    private ParamDialog chartTypeDialog;
    /**
     * Sizes passed to the chart URL builder, set from onViewSizeChanged; both stay 0 until the web
     * view first reports its size.
     */
    private int mainValue;
    private int subValue;
    /**
     * Which setting the current dialog edits: 1 index, 2 period within a group, 3 main chart type,
     * 4 to 6 the three sub charts, 7 period group. It must be set before a dialog is shown,
     * because the choice and param_ok handlers read it afterwards.
     */
    private int dialogType;
    /**
     * Static, so the page id from the last launch bundle is shared by every instance and survives
     * recreation; it is also read when popups are inflated.
     */
    private static int pageId;
    /**
     * Decides whether the next numpad result fills paramEditText or replaces the stock code.
     */
    private boolean isParamMode = true;
    private NumPadDialog stockInputDialog;
    /**
     * A tap on the chart opens the main popup only if the finger moved no more than 10 pixels
     * vertically since ACTION_DOWN; isDragging records a larger move.
     */
    private int touchStartY;
    private boolean isDragging;
    /**
     * Positions of the first and second finger at their down events, and of both fingers at the
     * pointer-up event, used to detect an inward pinch.
     */
    private double firstDownX;
    private double firstDownY;
    private double currentX1;
    private double currentY1;
    private double secondDownX;
    private double secondDownY;
    private double currentX2;
    private double currentY2;

    /**
     * Wraps the chart image URL in a black, margin-free HTML page so the image sits at the
     * top-left of the web view.
     */
    private String buildHtml(String imageUrl) {
        return "<html><head></head><body topmargin=\"0\" leftmargin=\"0\" bgcolor=\"#000000\"><img src=\"" + imageUrl
                + "\"></body></html>";
    }

    /**
     * Builds the chart URL from chartSettings, the current language and mainValue/subValue, then
     * loads it into the web view. It reads chartWebView and chartSettings, so it needs onCreate to
     * have finished its full setup.
     */
    private void refreshChart() {
        String chartUrl;
        // The two orientations use different DataFeed overloads: when orientation is 2 only the
        // code and whole settings object are passed, otherwise the period (column index) and chart
        // type (offsetX) are passed explicitly with a trailing 0.
        if (orientation == 2) {
            chartUrl = DataFeed.getStockChartUrl((MWinner) super.getApplication(), mainValue, subValue,
                    settings.getLanguage(), chartSettings.getPrimaryName(), chartSettings);
        } else {
            chartUrl = DataFeed.getStockChartUrl((MWinner) super.getApplication(), chartSettings.getPrimaryName(), chartSettings.getColumnIndex(),
                    mainValue, subValue, settings.getLanguage(), chartSettings.getOffsetX(), 0);
        }
        String layoutMarker = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), true, false, false) + "chart";
        AppUtils.noopContext(this, layoutMarker);
        // A null base URL is passed, so the page has no origin and the image URL is used exactly
        // as built.
        chartWebView.loadDataWithBaseURL(null, buildHtml(chartUrl), "text/html",
                "utf-8", null);
    }

    /**
     * Wires the main popup's controls to this activity and marks the saved range, chart type and
     * indicator on its menu bar.
     */
    private void bindPopupViews(PopupWindow popup) {
        settingButton = (Button) popup.getContentView().findViewById(R.id.button_setting);
        if (settingButton != null) {
            settingButton.setOnClickListener(this);
        }
        // Looked up through the mainPopupWindow field rather than the popup argument; the only
        // caller passes that same field.
        chartTypeMenuBar = (ChartTypeMenuBar) mainPopupWindow.getContentView().findViewById(R.id.layout_chatType);
        if (chartTypeMenuBar != null) {
            chartTypeMenuBar.setOnClickListener(this);
            chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
            chartTypeMenuBar.checkType(chartSettings.getWidth());
            chartTypeMenuBar.checkIndicator(chartSettings.getPadding());
        }
        // The code field and the indices button are used without null checks, so the inflated
        // layout must contain both.
        codeEditText = (EditText) popup.getContentView().findViewById(R.id.editText_code);
        codeEditText.setOnClickListener(this);
        codeEditText.setText(getString(R.string.edittext_text));
        indicesButton = popup.getContentView().findViewById(R.id.button_indices);
        indicesButton.setOnClickListener(this);
    }

    /**
     * Shows a single-choice list from an array resource with checkedIndex preselected; the result
     * arrives in onClick(DialogInterface, int) routed by the type stored here.
     */
    private void showSingleChoiceDialog(int type, int titleId, int itemsId, int checkedIndex) {
        dialogType = type;
        // Only one alert dialog is kept at a time; a still-visible one is closed before its
        // reference is replaced.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        alertDialog = new AlertDialog.Builder(this).setTitle(titleId)
                .setSingleChoiceItems(getResources().getStringArray(itemsId),
                        checkedIndex, this).setNegativeButton(R.string.cancel, null).create();
        alertDialog.show();
    }

    /**
     * Lists the periods of the group that the current start index belongs to, choosing the string
     * array by that group index.
     */
    private void showPeriodDialog(int checkedIndex) {
        dialogType = 2;
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // The group index selects which periodListArrays entry to show; the same lookup in the
        // type 2 choice handler maps the picked row back to a start index.
        int groupIndex = AppUtils.findGroupIndex(chartSettings.getStartIndex(), 0);
        int itemsId = ResourceMappings.periodListArrays[groupIndex];
        alertDialog = new AlertDialog.Builder(this).setSingleChoiceItems(getResources().getStringArray(itemsId), checkedIndex, this)
                .setNegativeButton(R.string.cancel, null).setTitle(R.string.period_textView).create();
        alertDialog.show();
    }

    /**
     * Toggles one of the two popups. An existing popup is dismissed if showing, or refreshed and
     * shown if not; a null popup is inflated, created, stored in its field and shown. Only the
     * main bar and settings layouts are handled.
     */
    private void showPopupWindow(int layoutId, int width, int height, int gravity, PopupWindow popup) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                // The settings popup is re-filled from chartSettings on every show, so edits
                // dropped by Cancel or made elsewhere are reflected.
                if (layoutId == R.layout.setting_popwindows) {

                    settingWindow.setPeriodType(chartSettings.getStartIndex());
                    settingWindow.setCheckedIndex(chartSettings.getWidth());
                    settingWindow.setVolumeChecked(chartSettings.isVisible());
                    settingWindow.setMainChartType(chartSettings.getPadding());
                    settingWindow.setSubChartTypes(chartSettings.getWidthHint(), chartSettings.getPageIndex(), chartSettings.getSectionCount());
                    settingWindow.updateFirstSetting(chartSettings.getPadding(), chartSettings.getHeaderRows());
                    settingWindow.updateSetting(3, chartSettings.getWidthHint(), chartSettings.getRowsLevel1());
                    settingWindow.updateSetting(4, chartSettings.getPageIndex(), chartSettings.getLeftColumns());
                    settingWindow.updateSetting(5, chartSettings.getSectionCount(), chartSettings.getExtraRows());
                }
                popup.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
                popup.setAnimationStyle(32768);
            }
        } else {
            // First use: inflate the layout once; later calls reuse the stored window.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = inflater.inflate(layoutId, null);
            // For page 50 the quote chart menu is hidden when orientation is 2, and the whole
            // content is hidden when it is 1.
            if (pageId == 50 && orientation == 2) {
                View view = content.findViewById(R.id.linear_layout_quote_chart_menu);
                view.setVisibility(View.GONE);
            } else if (pageId == 50 && orientation == 1) {
                content.setVisibility(View.GONE);
            }
            // The new window is stored in its field here; assigning the local popup only affects
            // the animation call below.
            if (layoutId == R.layout.main_popwindows_bar) {
                mainPopupWindow = new PopupWindow(content, width, height);
                bindPopupViews(mainPopupWindow);
                mainPopupWindow.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
                popup = mainPopupWindow;
            } else if (layoutId == R.layout.setting_popwindows) {
                settingWindow = new ChartSettingPopup(this, content, width, height, chartSettings);
                settingWindow.setButtonsClickListener(this);
                settingWindow.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
                popup = settingWindow;
            } else {
                // Any other layout is inflated but neither stored nor shown.
                return;
            }
            popup.setAnimationStyle(32768);
        }
    }

    @Override
    public void onViewSizeChanged(int value1, int value2) {
        // The second value is ignored when orientation is 2, where both sizes take value1. Every
        // size change reloads the chart.
        int ScreenType = orientation;
        mainValue = value1;
        if (ScreenType == 2) {
            subValue = value1;
        } else {
            subValue = value2;
        }
        refreshChart();
    }

    @Override
    public void onDataReceived(String code, List<?> data) {
        return;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Applies the row picked in a single-choice dialog according to dialogType.
        switch (dialogType) {
            case 1:
                // Index choice: the row position maps to the code in index_value_list and is also
                // saved as the row index for preselecting next time.
                String indexName = getResources().getStringArray(R.array.index_value_list)[which];
                chartSettings.setPrimaryName(indexName);
                ChartSettingsStore.saveStockCode(this, chartSettings);
                int ScreenType = orientation;
                refreshChart();
                dialog.dismiss();
                codeEditText.setText(getString(R.string.edittext_text));
                chartSettings.setRowIndex(which);
                ChartSettingsStore.saveRowIndex(this, chartSettings);
                // Returns here because this case already dismissed the dialog.
                return;
            case 2:
                // Period within the current group. If the group index is g and the user picks the
                // second row, the start index becomes periodOptionsA[g][1]. This only edits the
                // settings popup, which needs OK to be saved.
                int periodIndex = AppUtils.findGroupIndex(chartSettings.getStartIndex(), 0);
                chartSettings.setStartIndex(ResourceMappings.periodOptionsA[periodIndex][which]);
                settingWindow.setPeriodType(chartSettings.getStartIndex());
                break;
            case 3:
                // Main chart type: the row maps through periodIndexes to the stored padding value,
                // and the popup's first parameter line is redrawn with that type's parameters.
                chartSettings.setPadding(ResourceMappings.periodIndexes[which]);
                settingWindow.setMainChartType(chartSettings.getPadding());
                settingWindow.updateFirstSetting(chartSettings.getPadding(), chartSettings.getHeaderRows());
                break;
            case 4:
                // Cases 4 to 6 map the row through numberSequence into one of the three sub-chart
                // slots and refresh that slot's label and parameter line, using setting slots 3, 4
                // and 5.
                chartSettings.setWidthHint(ResourceMappings.numberSequence[which]);
                settingWindow.setSubChartTypes(chartSettings.getWidthHint(), chartSettings.getPageIndex(), chartSettings.getSectionCount());
                settingWindow.updateSetting(3, chartSettings.getWidthHint(), chartSettings.getRowsLevel1());
                break;
            case 5:
                chartSettings.setPageIndex(ResourceMappings.numberSequence[which]);
                settingWindow.setSubChartTypes(chartSettings.getWidthHint(), chartSettings.getPageIndex(), chartSettings.getSectionCount());
                settingWindow.updateSetting(4, chartSettings.getPageIndex(), chartSettings.getLeftColumns());
                break;
            case 6:
                chartSettings.setSectionCount(ResourceMappings.numberSequence[which]);
                settingWindow.setSubChartTypes(chartSettings.getWidthHint(), chartSettings.getPageIndex(), chartSettings.getSectionCount());
                settingWindow.updateSetting(5, chartSettings.getSectionCount(), chartSettings.getExtraRows());
                break;
            case 7:
                // Period group: the start index becomes the first option of the chosen group, so a
                // later period dialog lists that group.
                chartSettings.setStartIndex(ResourceMappings.periodOptionsA[which][0]);
                settingWindow.setPeriodType(chartSettings.getStartIndex());
                break;
            // Unknown types return without dismissing the dialog.
            default:
                return;
        }
        // Cases 2 to 7 share this dismiss.
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The base activity handles the click first, then the ids below; several ids can come from
        // different popups sharing this listener.
        super.onClick(v);
        switch (v.getId()) {
            // Period bar buttons store the column index (0, 5 or 7), save it, mark it on the bar
            // and reload. periodMenuBar exists only when orientation is not 2.
            case R.id.button_1M:
                chartSettings.setColumnIndex(5);
                ChartSettingsStore.savePeriod(this, chartSettings);
                periodMenuBar.checkPeriod(5);
                refreshChart();
                break;
            case R.id.button_1day:
                chartSettings.setColumnIndex(0);
                ChartSettingsStore.savePeriod(this, chartSettings);
                periodMenuBar.checkPeriod(0);
                refreshChart();
                break;
            case R.id.button_3M:
                chartSettings.setColumnIndex(7);
                ChartSettingsStore.savePeriod(this, chartSettings);
                periodMenuBar.checkPeriod(7);
                refreshChart();
                break;
            // Cancel drops every unsaved edit made in the settings popup by reloading the settings
            // from the store.
            case R.id.button_cancel:
                chartSettings = ChartSettingsStore.load(this);
                settingWindow.dismiss();
                break;
            // Chart type buttons store offsetX (1, 2 or 5), which the non-2 orientation URL uses.
            case R.id.button_double:
                chartSettings.setOffsetX(2);
                ChartSettingsStore.saveChartType(this, chartSettings);
                periodMenuBar.checkChartType(2);
                refreshChart();
                break;
            case R.id.button_indices:
                showSingleChoiceDialog(1, R.string.index_text, R.array.index_list, chartSettings.getRowIndex());
                break;
            case R.id.button_line:
                chartSettings.setOffsetX(5);
                ChartSettingsStore.saveChartType(this, chartSettings);
                periodMenuBar.checkChartType(5);
                refreshChart();
                break;
            // OK saves all settings edited in the popup, then brings the main menu bar in line
            // with them before reloading.
            case R.id.button_ok:
                ChartSettingsStore.saveAll(this, chartSettings);
                settingWindow.dismiss();
                chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
                chartTypeMenuBar.checkType(chartSettings.getWidth());
                chartTypeMenuBar.checkIndicator(chartSettings.getPadding());
                refreshChart();
                break;
            case R.id.button_yingyang:
                chartSettings.setOffsetX(1);
                ChartSettingsStore.saveChartType(this, chartSettings);
                periodMenuBar.checkChartType(1);
                refreshChart();
                break;
            case R.id.editText_code:
                // Tapping the code field makes the next numpad result a stock code. Tapping a
                // parameter field switches back to parameter input.
                isParamMode = false;
                break;
            case R.id.toggleButton_volume:
                // Volume visibility is only kept in memory until OK saves it.
                chartSettings.setVisible(settingWindow.isVolumeChecked());
                break;
            case R.id.button_period:
                // Preselects the row returned by findGroupIndex with second argument 1.
                showPeriodDialog(AppUtils.findGroupIndex(chartSettings.getStartIndex(), 1));
                break;
            case R.id.button_period_type:
                showSingleChoiceDialog(7, R.string.period_textView, R.array.period_type_list, AppUtils.findGroupIndex(
                        chartSettings.getStartIndex(), 0));
                break;
            case R.id.button_setting:
                showPopupWindow(R.layout.setting_popwindows, LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT,
                        Gravity.BOTTOM | Gravity.RIGHT, settingWindow);
                break;
            case R.id.button_setting1:
                // The four parameter buttons reuse one ParamDialog: it is closed, retitled with
                // the chosen type's name and filled with that type's saved parameter row, then
                // shown again. The dialogType set here tells param_ok which row to write.
                dialogType = 3;
                chartTypeDialog.dismiss();
                int value1Id = AppUtils.findOrderIndex(chartSettings.getPadding());
                String title1 = getResources().getStringArray(R.array.main_chart_type)[value1Id];
                chartTypeDialog.setTitleAndParams(title1, chartSettings.getHeaderRows()[value1Id]);
                chartTypeDialog.show();
                break;
            case R.id.button_setting2:
                dialogType = 4;
                chartTypeDialog.dismiss();
                int value2Id = AppUtils.findSecondaryIndex(chartSettings.getWidthHint());
                String title2 = getResources().getStringArray(R.array.sub_chart_type)[value2Id];
                chartTypeDialog.setTitleAndParams(title2, chartSettings.getRowsLevel1()[value2Id]);
                chartTypeDialog.show();
                break;
            case R.id.button_setting3:
                dialogType = 5;
                chartTypeDialog.dismiss();
                int value3Id = AppUtils.findSecondaryIndex(chartSettings.getPageIndex());
                String title3 = getResources().getStringArray(R.array.sub_chart_type)[value3Id];
                chartTypeDialog.setTitleAndParams(title3, chartSettings.getLeftColumns()[value3Id]);
                chartTypeDialog.show();
                break;
            case R.id.button_setting4:
                dialogType = 6;
                chartTypeDialog.dismiss();
                int value4Id = AppUtils.findSecondaryIndex(chartSettings.getSectionCount());
                String title4 = getResources().getStringArray(R.array.sub_chart_type)[value4Id];
                chartTypeDialog.setTitleAndParams(title4, chartSettings.getExtraRows()[value4Id]);
                chartTypeDialog.show();
                break;
            // The four type buttons open the matching single-choice list with the current value
            // preselected through the index lookups.
            case R.id.button_type1:
                showSingleChoiceDialog(3, R.string.main_chart_textView, R.array.main_chart_type,
                        AppUtils.findOrderIndex(chartSettings.getPadding()));
                break;
            case R.id.button_type2:
                showSingleChoiceDialog(4, R.string.subchart_textView_one, R.array.sub_chart_type,
                        AppUtils.findSecondaryIndex(chartSettings.getWidthHint()));
                break;
            case R.id.button_type3:
                showSingleChoiceDialog(5, R.string.subchart_textView_two, R.array.sub_chart_type,
                        AppUtils.findSecondaryIndex(chartSettings.getPageIndex()));
                break;
            case R.id.button_type4:
                showSingleChoiceDialog(6, R.string.subchart_textView_three, R.array.sub_chart_type,
                        AppUtils.findSecondaryIndex(chartSettings.getSectionCount()));
                break;
            // Range buttons set and save the start index (0, 5, 6, 7 or 9) and reload immediately,
            // unlike the settings popup, which waits for OK.
            case R.id.button_type_1D:
                chartSettings.setStartIndex(0);
                ChartSettingsStore.saveRangeType(this, chartSettings);
                chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
                refreshChart();
                break;
            case R.id.button_type_1M:
                chartSettings.setStartIndex(5);
                ChartSettingsStore.saveRangeType(this, chartSettings);
                chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
                refreshChart();
                break;
            case R.id.button_type_1Y:
                chartSettings.setStartIndex(9);
                ChartSettingsStore.saveRangeType(this, chartSettings);
                chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
                refreshChart();
                break;
            case R.id.button_type_3M:
                chartSettings.setStartIndex(7);
                ChartSettingsStore.saveRangeType(this, chartSettings);
                chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
                refreshChart();
                break;
            case R.id.button_type_6M:
                chartSettings.setStartIndex(6);
                ChartSettingsStore.saveRangeType(this, chartSettings);
                chartTypeMenuBar.checkRange(chartSettings.getStartIndex());
                refreshChart();
                break;
            // Indicator buttons store padding 1, 3 or 9, the same field the main chart type choice
            // writes.
            case R.id.button_type_bb:
                chartSettings.setPadding(9);
                ChartSettingsStore.saveIndicatorType(this, chartSettings);
                chartTypeMenuBar.checkIndicator(chartSettings.getPadding());
                refreshChart();
                break;
            case R.id.button_type_ema:
                chartSettings.setPadding(3);
                ChartSettingsStore.saveIndicatorType(this, chartSettings);
                chartTypeMenuBar.checkIndicator(chartSettings.getPadding());
                refreshChart();
                break;
            case R.id.button_type_sma:
                chartSettings.setPadding(1);
                ChartSettingsStore.saveIndicatorType(this, chartSettings);
                chartTypeMenuBar.checkIndicator(chartSettings.getPadding());
                refreshChart();
                break;
            // Main chart type buttons store width 1, 2 or 5 and save it at once.
            case R.id.button_type_candle:
                chartSettings.setWidth(2);
                ChartSettingsStore.saveMainChartType(this, chartSettings);
                chartTypeMenuBar.checkType(chartSettings.getWidth());
                refreshChart();
                break;
            case R.id.button_type_line:
                chartSettings.setWidth(5);
                ChartSettingsStore.saveMainChartType(this, chartSettings);
                chartTypeMenuBar.checkType(chartSettings.getWidth());
                refreshChart();
                break;
            case R.id.button_type_ohlc:
                chartSettings.setWidth(1);
                ChartSettingsStore.saveMainChartType(this, chartSettings);
                chartTypeMenuBar.checkType(chartSettings.getWidth());
                refreshChart();
                break;
            // Check views in the settings popup change the width in memory only, so Cancel can
            // still undo them.
            case R.id.checkView_candle:
                chartSettings.setWidth(2);
                settingWindow.setCheckedIndex(2);
                break;
            case R.id.checkView_line:
                chartSettings.setWidth(5);
                settingWindow.setCheckedIndex(5);
                break;
            case R.id.checkView_ohlc:
                chartSettings.setWidth(1);
                settingWindow.setCheckedIndex(1);
                break;
            case R.id.param_ok:
                // Writes the dialog's parameters back into the row of the currently selected type,
                // found the same way as when the dialog was opened.
                switch (dialogType) {
                    case 3:
                        int N3 = AppUtils.findOrderIndex(chartSettings.getPadding());
                        String[][] rows3 = chartSettings.getHeaderRows();
                        // The row array is changed in place and then set back on the settings
                        // object.
                        rows3[N3] = chartTypeDialog.getParams();
                        chartSettings.setHeaderRows(rows3);
                        break;
                    case 4:
                        int N4 = AppUtils.findSecondaryIndex(chartSettings.getWidthHint());
                        String[][] rows4 = chartSettings.getRowsLevel1();
                        rows4[N4] = chartTypeDialog.getParams();
                        chartSettings.setRowsLevel1(rows4);
                        break;
                    case 5:
                        int N5 = AppUtils.findSecondaryIndex(chartSettings.getPageIndex());
                        String[][] rows5 = chartSettings.getLeftColumns();
                        rows5[N5] = chartTypeDialog.getParams();
                        chartSettings.setLeftColumns(rows5);
                        break;
                    case 6:
                        int N6 = AppUtils.findSecondaryIndex(chartSettings.getSectionCount());
                        String[][] rows6 = chartSettings.getExtraRows();
                        rows6[N6] = chartTypeDialog.getParams();
                        chartSettings.setExtraRows(rows6);
                        break;
                    default:
                        break;
                }
                chartTypeDialog.dismiss();
                break;
            // Closes the parameter dialog and leaves the parameter rows unchanged.
            case R.id.param_cancel:
                chartTypeDialog.dismiss();
                break;
            default:
                break;
        }
        // Any parameter field or the code field opens the shared numpad, created on first use with
        // this activity as its search listener.
        if (v.getId() == R.id.editText_param1 || v.getId() == R.id.editText_param2 || v.getId() == R.id.editText_param3
                || v.getId() == R.id.editText_param4 || v.getId() == R.id.editText_param5
                || v.getId() == R.id.editText_code) {
            if (stockInputDialog == null) {
                stockInputDialog = new NumPadDialog(this);
                stockInputDialog.setTitle(R.string.input_stock_symbol);
                stockInputDialog.setOnSearchListener(this);
            }
            // The tapped field decides the mode, and for a parameter field it becomes the target
            // of onSearch.
            isParamMode = v.getId() != R.id.editText_code;
            if (isParamMode) {
                paramEditText = (EditText) v;
            }
            stockInputDialog.show();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no server address the activity only opens the main menu and skips the rest of
        // setup, so views, dialogs and chartSettings stay null.
        MWinner app = (MWinner) getApplication();
        if (app.getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.stock_chart);
            super.initViews();
            chartSettings = ChartSettingsStore.load(this);
            Bundle bundle = getIntent().getBundleExtra("bundle");
            // A launch bundle with a symbol overrides the saved code. Page 50 gets ".US" appended;
            // otherwise a numeric symbol is formatted with the pattern "000000" before ".HK" is
            // added, and a non-numeric one is kept unchanged.
            if ((bundle != null) && (bundle.getString("symbol") != null)) {
                String code = bundle.getString("symbol");
                pageId = bundle.getInt("page_id");
                if (pageId != 50) {
                    try {
                        code = AppUtils.formatDouble(Integer.parseInt(code), "000000") + ".HK";
                    } catch (NumberFormatException e) {
                        // ignore
                    }
                } else {
                    code += ".US";
                }
                chartSettings.setPrimaryName(code);
                ChartSettingsStore.saveStockCode(this, chartSettings);
                // The symbol is cleared and the bundle put back in the intent, so a later onCreate
                // with the same intent uses the stored code instead of applying the symbol again.
                bundle.putString("symbol", null);
                getIntent().putExtra("bundle", bundle);
            } else if (chartSettings.getPrimaryName() == null) {
                chartSettings.setPrimaryName("HSI.HK");
                ChartSettingsStore.saveStockCode(this, chartSettings);
            }
            // Created once here and reused by the parameter buttons; this activity receives its
            // button clicks.
            chartTypeDialog = new ParamDialog(this, this);
            IndicesBar bar = (IndicesBar) findViewById(R.id.layout_indices_bar);
            // When orientation is 2 the window goes full screen and the title and indices bars are
            // hidden; otherwise the period bar is shown and marked with the saved period and chart
            // type.
            if (orientation == 2) {
                getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
                TitleBar titleBar = (TitleBar) findViewById(R.id.layout_title_bar);
                titleBar.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
            } else {
                periodMenuBar = (StockChartMenuBar) findViewById(R.id.layout_chart_period_button);
                periodMenuBar.setVisibility(View.VISIBLE);
                periodMenuBar.setOnClickListener(this);
                periodMenuBar.checkPeriod(chartSettings.getColumnIndex());
                periodMenuBar.checkChartType(chartSettings.getOffsetX());
            }
            app.getUserInfo().getSelectedIndex();
            chartWebView = (ChartWebView) findViewById(R.id.webView_chart);
            chartWebView.setBackgroundColor(getResources().getColor(R.color.black_color));
            chartWebView.setHorizontalScrollBarEnabled(false);
            chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // The size listener drives the first chart load; the touch listener opens the menu on
            // tap and closes the activity on pinch.
            chartWebView.setChartWebViewEventListener(this);
            chartWebView.setOnTouchListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Every dialog and popup that may still be showing is dismissed as the activity is
        // destroyed, so none outlives it.
        super.onDestroy();
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        if (chartTypeDialog != null) {
            chartTypeDialog.dismiss();
        }
        if (mainPopupWindow != null) {
            mainPopupWindow.dismiss();
        }
        if (settingWindow != null) {
            settingWindow.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the main popup bar and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showPopupWindow(R.layout.main_popwindows_bar, LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, mainPopupWindow);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A single finger lifted without dragging on the chart toggles the main popup; the drag
        // flag is cleared on every up and down.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (!isDragging && (v.getId() == R.id.webView_chart)) {
                showPopupWindow(R.layout.main_popwindows_bar, LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, Gravity.BOTTOM, mainPopupWindow);
            }
            isDragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = (int) event.getY();
            firstDownX = event.getX();
            firstDownY = event.getY();
            isDragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Only vertical movement counts toward the drag threshold.
            if (Math.abs(touchStartY - event.getY()) > 10) {
                isDragging = true;
            }
        }
        // Pointer-down records where the second finger landed, using the index of the pointer that
        // caused the event.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            secondDownX = event.getX(event.getActionIndex());
            secondDownY = event.getY(event.getActionIndex());
        }
        // Closing the chart when two fingers pinch inwards
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
            // At pointer-up the distance between pointers 0 and 1 is compared with the distance
            // between the two down points. For example, fingers that started 300 pixels apart and
            // lift at 120 apart finish the activity.
            currentX1 = event.getX(0);
            currentX2 = event.getX(1);
            currentY1 = event.getY(0);
            currentY2 = event.getY(1);
            double oldDist = Math.sqrt((firstDownX - secondDownX) * (firstDownX - secondDownX)
                    + (firstDownY - secondDownY) * (firstDownY - secondDownY));
            double newDist = Math.sqrt((currentX1 - currentX2) * (currentX1 - currentX2)
                    + (currentY1 - currentY2) * (currentY1 - currentY2));
            if (newDist < oldDist) {
                finish();
            }
        }
        // Returns false so the web view still receives every touch.
        return false;
    }

    @Override
    public boolean onSearch(int value) {
        // In parameter mode the number goes into the tapped field; otherwise it becomes a
        // six-digit HK code that is saved, shown and charted at once.
        if (isParamMode) {
            paramEditText.setText(String.valueOf(value));
        } else {
            chartSettings.setPrimaryName(AppUtils.formatDouble(value, "000000") + ".HK");
            ChartSettingsStore.saveStockCode(this, chartSettings);
            codeEditText.setText(chartSettings.getPrimaryName());
            refreshChart();
        }
        // Always returns false.
        return false;
    }
}
