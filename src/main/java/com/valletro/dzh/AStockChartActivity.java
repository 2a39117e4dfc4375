/*
 * Shows a stock chart image for a Shanghai or Shenzhen symbol in a web view and lets the user
 * change the chart's settings. onCreate loads the saved settings into chartParams and sends a
 * snapshot quote request that onDataReceived checks. onViewSizeChanged feeds the view size into
 * loadChartPage, which builds the chart URL from chartParams. Menu-key presses and taps on the
 * chart open a bottom bar, a settings popup, choice dialogs and a number pad. The shared
 * dialogMode field tells the single dialog listener which setting a choice belongs to.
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
import android.view.ViewGroup;
import android.view.WindowManager;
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
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.quote.ChartSettings;
import app.quote.MarketQuote2;
import app.quote.ReportLayout;

import java.util.List;

public class AStockChartActivity extends BaseActivity implements
		AdapterView.OnItemClickListener,
		DialogInterface.OnClickListener, View.OnClickListener,
		NumPadDialog.OnSearchListener, ChartWebView.ChartWebViewEventListener,
		View.OnTouchListener {

	/**
	 * Touch state for onTouch. touchScrolled marks a vertical drag of more than 10 pixels, and the
	 * other fields hold the finger positions used to measure a two-finger pinch.
	 */
	private boolean touchScrolled;
	private int touchStartY;
	private double touchDownX, secondTouchDownX;
	private double touchDownY, secondTouchDownY;
	private double pinchX1;
	private double pinchX2;
	private double pinchY1;
	private double pinchY2;

	/**
	 * Set only by onViewSizeChanged and passed to both chart URL builders, so they stay 0 until
	 * the web view reports a size.
	 */
	private int dataFrom, dataTo;
	private EditText codeEditText;
	private Button settingButton;
	private ChartWebView chartWebView;
	private ChartSettingPopup settingPopup;
	private PopupWindow mainPopup;
	private AlertDialog choiceDialog;
	private ParamDialog paramDialog;
	private ChartTypeMenuBar chartTypeBar;
	private StockChartMenuBar periodMenuBar;
	private NumPadDialog symbolDialog;

	/**
	 * Says which setting the open choice dialog or parameter dialog edits: 1 index, 2 period, 3
	 * main chart, 4 to 6 the three sub-charts, and 7 period type.
	 */
	private int dialogMode;
	private EditText paramEditText;
	private ReportLayout chartParams;
	/**
	 * True when the number pad fills paramEditText; false when it sets the stock code. onClick
	 * sets it before the pad is shown.
	 */
	private boolean isParamInput = true;
	/**
	 * True only when the bundle's page_id is 59. It picks the Shenzhen snapshot URL, the code name
	 * field and the ".SZ" suffix instead of the Shanghai ones.
	 */
	private boolean isShenzhen = false;

	/**
	 * Wraps the chart URL in a black, zero-margin page holding a single img tag, so the web view
	 * shows the server-rendered chart image and nothing else.
	 */
	private String wrapImageInHtml(String url) {

		return new StringBuilder("<html><head></head>")
				.append("<body topmargin=\"0\" leftmargin=\"0\" bgcolor=\"#000000\">")
				.append("<img src=\"").append(url).append("\">")
				.append("</body></html>").toString();
	}

	/**
	 * Orientation value 2 is the full-screen layout that onCreate sets up, and it uses the builder
	 * that takes the whole chartParams. The other layout passes depth and cell count, which come
	 * from the period menu bar. The symbol comes from codeName for Shenzhen and from tertiaryName
	 * for Shanghai, matching where onSearch stores it.
	 */
	private void loadChartPage() {

		String chartUrl;

		if (orientation == 2) {
			chartUrl = DataFeed.getStockChartUrl(((MWinner)getApplication()), dataFrom,
							dataTo, settings.getLanguage(),
							isShenzhen ? chartParams.getCodeName() : chartParams.getTertiaryName(),
							chartParams, false, true);
		} else {
			chartUrl = DataFeed.getStockChartUrl(((MWinner)getApplication()),
							isShenzhen ? chartParams.getCodeName() : chartParams.getTertiaryName(),
							chartParams.getDepth(),
							dataFrom, dataTo,
							settings.getLanguage(),
							chartParams.getCellCount(), 0);
		}

		AppUtils.noopContext(this, AppUtils.getLayoutSuffix(getApplication(),
				settings.getLanguage(), true, false, false) + "chart");

		// A null base URL is enough because the page only references the absolute chart URL.
		chartWebView.loadDataWithBaseURL(null, wrapImageInHtml(chartUrl),
				"text/html", "utf-8", null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onViewSizeChanged(int w, int h) {

		// In orientation 2 the width is used for both bounds. For example, an 800x480 view gives
		// dataFrom=800 and dataTo=800, while in the other layout it gives 800 and 480. The chart
		// is then reloaded at the new size.
		int mode = this.orientation;
		this.dataFrom = w;
		if (mode == 2) {
			this.dataTo = w;
		} else {
			this.dataTo = h;
		}
		this.loadChartPage();
	}

	/**
	 * Sends a snapshot quote request for the current market. The "60" tag in the task arguments is
	 * the type that onDataReceived matches on.
	 */
	private void requestChartData() {
		requestTask = new RequestTask();

		ChartSettings localChartSetting = ((MWinner)getApplication()).getUserInfo();
		String snapshotUrl = isShenzhen ? DataFeed.getSnapshotQuoteSZUrl(localChartSetting, settings.getLanguage(), "0")
										: DataFeed.getSnapshotQuoteShUrl(localChartSetting, settings.getLanguage(), "0");

		// 0:requestType, 1: url
		requestTask.execute(new String[] { "60", snapshotUrl });
	}

	/**
	 * Binds the bottom bar's controls to this activity and marks the saved range, chart type and
	 * indicator. It resets the code field to its placeholder text and hides the indices button. It
	 * expects to be called on mainPopup.
	 */
	private void initMainPopupContent(PopupWindow popup) {
		settingButton = (Button) popup.getContentView().findViewById(
				R.id.button_setting);
		if (settingButton != null) {
			settingButton.setOnClickListener(this);
		}

		chartTypeBar = (ChartTypeMenuBar) mainPopup.getContentView()
				.findViewById(R.id.layout_chatType);
		if (chartTypeBar != null) {

			chartTypeBar.setOnClickListener(this);
			chartTypeBar.checkRange(chartParams.getTotalLength());
			chartTypeBar.checkType(chartParams.getFlags());
			chartTypeBar.checkIndicator(chartParams.getSpacing());
		}

		codeEditText = (EditText) popup.getContentView().findViewById(
				R.id.editText_code);
		codeEditText.setOnClickListener(this);
		codeEditText.setText(getString(R.string.edittext_text));

		popup.getContentView().findViewById(R.id.button_indices)
				.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows a single-choice list for one setting and records its mode in dialogMode first, so
	 * onClick(DialogInterface, int) knows how to read the chosen row. Any dialog still open is
	 * dismissed, so only one choice dialog exists at a time.
	 */
	private void showChoiceDialog(int mode, int titleRes, int texts, int index) {

		dialogMode = mode;

		if (choiceDialog != null && choiceDialog.isShowing()) {
			choiceDialog.dismiss();
		}

		choiceDialog = new AlertDialog.Builder(this).setTitle(titleRes)
				.setSingleChoiceItems(getResources().getStringArray(texts),
						index, this).setNegativeButton(R.string.cancel, null)
				.create();
		choiceDialog.show();
	}

	/**
	 * Lists the periods of the group that the current total length belongs to, using
	 * findGroupIndex with 0. The value argument is the row to preselect. onClick mode 2 maps the
	 * chosen row back through periodOptionsA for the same group.
	 */
	private void showPeriodDialog(int value) {
		dialogMode = 2;
		if (choiceDialog != null && choiceDialog.isShowing()) {
			choiceDialog.dismiss();
		}

		int groupIndex = AppUtils.findGroupIndex(chartParams.getTotalLength(),
				0);
		int res = ResourceMappings.periodListArrays[groupIndex];

		choiceDialog = new AlertDialog.Builder(this)
				.setSingleChoiceItems(getResources().getStringArray(res),
						value, this).setNegativeButton(R.string.cancel, null)
				.setTitle(R.string.period_textView).create();
		choiceDialog.show();
	}

	/**
	 * The caller passes the current popup field. While it is null, the first call inflates and
	 * shows the popup and stores it in mainPopup or settingPopup. Later calls only toggle it.
	 */
	private void togglePopupWindow(int viewId, int w, int h, int gravity,
			PopupWindow popup) {

		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			} else {

				// Before the settings popup is shown again, every control is refreshed from
				// chartParams. A cancel may have reloaded chartParams from the store since the
				// last time it was shown.
				if (viewId == R.layout.setting_popwindows) {

					settingPopup.setPeriodType(chartParams.getTotalLength());
					settingPopup.setCheckedIndex(chartParams.getFlags());
					settingPopup.setVolumeChecked(chartParams.isSelectable());
					settingPopup.setMainChartType(chartParams.getSpacing());
					settingPopup.setSubChartTypes(chartParams.getScale(),
							chartParams.getSelectedColumn(),
							chartParams.getItemCount());
					settingPopup.updateFirstSetting(chartParams.getSpacing(),
							chartParams.getFooterRows());
					settingPopup.updateSetting(3, chartParams.getScale(),
							chartParams.getRowsLevel3());
					settingPopup.updateSetting(4,
							chartParams.getSelectedColumn(),
							chartParams.getCenterColumns());
					settingPopup.updateSetting(5,
							chartParams.getItemCount(),
							chartParams.getSummaryRows());

				}
				popup.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
				popup.setAnimationStyle(32768);

			}
		} else {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(viewId, null);

			if (viewId == R.layout.main_popwindows_bar) {
				mainPopup = new PopupWindow(view, w, h);
				initMainPopupContent(mainPopup);
				mainPopup.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
				mainPopup.setAnimationStyle(32768);
			} else if (viewId == R.layout.setting_popwindows) {
				settingPopup = new ChartSettingPopup(this, view, w, h, chartParams,
								false, true);
				settingPopup.setButtonsClickListener(this);
				settingPopup.showAtLocation((View) findViewById(R.id.chart), gravity, 0, 0);
				settingPopup.setAnimationStyle(32768);

			}
		}
	}

	/**
	 * Shows the "quote unavailable" message and closes the activity when it is dismissed. It
	 * always returns false, so the caller in onCreate always returns early after showing it.
	 */
	private boolean showQuoteUnavailable() {

		AlertDialog dialog;
		dialog = AppUtils.createMessageDialog(this,
						getString(R.string.stock_quote_unavailable),
						getString(R.string.ok), null);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
		return false;
	}

	/**
	 * Handles only type "60" responses with at least one item, reading the first item as a
	 * MarketQuote2. If the user info has height or depth exactly 1 and the quote's sequence is 0,
	 * the activity shows the unavailable message and then closes.
	 */
	@Override
	public void onDataReceived(String type, List<?> data) {
		
		if (type.equals("60")) {
			if (data != null && data.size() > 0) {
				MarketQuote2 item = (MarketQuote2) data.get(0);

				ChartSettings local = ((MWinner)getApplication()).getUserInfo();
				if (local != null && (local.getHeight() == 1 || local.getDepth() == 1)) {
					if (item.getSequence() == 0) {
						showQuoteUnavailable();
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * One listener serves every choice dialog, and which is the index of the chosen row. Mode 1
	 * saves the index code and row index at once and reloads the chart. Modes 2 to 7 only change
	 * chartParams in memory and update settingPopup, so they need the settings popup to exist
	 * already. Those changes are saved by button_ok or dropped by button_cancel.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (dialogMode) {
		case 1:
			String[] list = getResources().getStringArray(
					R.array.index_value_list);
			chartParams.setTertiaryName(list[which]);
			ChartSettingsStore.saveCode(this, chartParams);

			loadChartPage();
			dialog.dismiss();
			codeEditText.setText(getString(R.string.edittext_text));
			chartParams.setRowIndex(which);
			ChartSettingsStore.saveRowIndex(this, chartParams);
			break;
		case 2:
			int groupIndex = AppUtils.findGroupIndex(
					chartParams.getTotalLength(), 0);
			// The chosen row indexes the period values of the group that the current total length
			// is in.
			int[] values = ResourceMappings.periodOptionsA[groupIndex];
			chartParams.setTotalLength(values[which]);
			settingPopup.setPeriodType(chartParams.getTotalLength());
			dialog.dismiss();
			break;
		case 3:
			chartParams.setSpacing(ResourceMappings.periodIndexes[which]);
			settingPopup.setMainChartType(chartParams.getSpacing());
			settingPopup.updateFirstSetting(chartParams.getSpacing(),
					chartParams.getFooterRows());
			dialog.dismiss();
			break;
		case 4:

			chartParams.setScale(ResourceMappings.numberSequence[which]);
			settingPopup.setSubChartTypes(chartParams.getScale(),
					chartParams.getSelectedColumn(), chartParams.getItemCount());
			settingPopup.updateSetting(3, chartParams.getScale(),
					chartParams.getRowsLevel3());
			dialog.dismiss();
			break;
		case 5:

			chartParams.setSelectedColumn(ResourceMappings.numberSequence[which]);
			settingPopup.setSubChartTypes(chartParams.getScale(),
					chartParams.getSelectedColumn(), chartParams.getItemCount());
			settingPopup.updateSetting(4, chartParams.getSelectedColumn(),
					chartParams.getCenterColumns());
			dialog.dismiss();
			break;
		case 6:

			chartParams.setItemCount(ResourceMappings.numberSequence[which]);
			settingPopup.setSubChartTypes(chartParams.getScale(),
					chartParams.getSelectedColumn(), chartParams.getItemCount());
			settingPopup.updateSetting(5, chartParams.getItemCount(),
					chartParams.getSummaryRows());
			dialog.dismiss();
			break;

		case 7:
			// Choosing a period type sets the total length to the first value in that group. A
			// later period dialog then lists that group's options.
			chartParams.setTotalLength(ResourceMappings.periodOptionsA[which][0]);
			settingPopup.setPeriodType(chartParams.getTotalLength());
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Called when a view has been clicked.
	 * @param v The view that was clicked.
	 */
	@Override
	public void onClick(View v) {
		// Buttons fall into three kinds. Period-bar and bottom-bar buttons change one setting,
		// save it at once and reload the chart. Settings-popup controls change chartParams only,
		// until button_ok saves everything. Editable fields open the number pad.
		super.onClick(v);

		boolean loadRequired = false;
		switch (v.getId()) {
		// The period-bar buttons set depth (0, 5 or 7) or cell count (1, 2 or 5). Those are the
		// values the non-full-screen URL builder reads. periodMenuBar is assigned only in that
		// layout.
		case R.id.button_1day:
			chartParams.setDepth(0);
			ChartSettingsStore.saveDepth(this, chartParams);
			periodMenuBar.checkPeriod(0);
			loadRequired = true;
			break;
		case R.id.button_1M:
			chartParams.setDepth(5);
			ChartSettingsStore.saveDepth(this, chartParams);
			periodMenuBar.checkPeriod(5);
			loadRequired = true;
			break;
		case R.id.button_3M:
			chartParams.setDepth(7);
			ChartSettingsStore.saveDepth(this, chartParams);
			periodMenuBar.checkPeriod(7);
			loadRequired = true;
			break;
		case R.id.button_yingyang:
			chartParams.setCellCount(1);
			ChartSettingsStore.saveCellCount(this, chartParams);
			periodMenuBar.checkChartType(1);
			loadRequired = true;
			break;
		case R.id.button_double:
			chartParams.setCellCount(2);
			ChartSettingsStore.saveCellCount(this, chartParams);
			periodMenuBar.checkChartType(2);
			loadRequired = true;
			break;
		case R.id.button_line:
			chartParams.setCellCount(5);
			ChartSettingsStore.saveCellCount(this, chartParams);
			periodMenuBar.checkChartType(5);
			loadRequired = true;
			break;
		case R.id.button_type_1M:
			chartParams.setTotalLength(5);
			ChartSettingsStore.saveTotalLength(this, chartParams);
			chartTypeBar.checkRange(chartParams.getTotalLength());
			loadRequired = true;
			break;
		case R.id.button_type_3M:
			chartParams.setTotalLength(7);
			ChartSettingsStore.saveTotalLength(this, chartParams);
			chartTypeBar.checkRange(chartParams.getTotalLength());
			loadRequired = true;
			break;
		case R.id.button_type_6M:
			chartParams.setTotalLength(6);
			ChartSettingsStore.saveTotalLength(this, chartParams);
			chartTypeBar.checkRange(chartParams.getTotalLength());
			loadRequired = true;
			break;
		case R.id.button_type_1Y:
			chartParams.setTotalLength(9);
			ChartSettingsStore.saveTotalLength(this, chartParams);
			chartTypeBar.checkRange(chartParams.getTotalLength());
			loadRequired = true;
			break;
		case R.id.button_type_1D:
			chartParams.setTotalLength(0);
			ChartSettingsStore.saveTotalLength(this, chartParams);
			chartTypeBar.checkRange(chartParams.getTotalLength());
			loadRequired = true;
			break;
		case R.id.button_type_line:
			chartParams.setFlags(5);
			ChartSettingsStore.saveFlags(this, chartParams);
			chartTypeBar.checkType(chartParams.getFlags());
			loadRequired = true;
			break;
		case R.id.button_type_ohlc:
			chartParams.setFlags(1);
			ChartSettingsStore.saveFlags(this, chartParams);
			chartTypeBar.checkType(chartParams.getFlags());
			loadRequired = true;
			break;
		case R.id.button_type_candle:
			chartParams.setFlags(2);
			ChartSettingsStore.saveFlags(this, chartParams);
			chartTypeBar.checkType(chartParams.getFlags());
			loadRequired = true;
			break;
		case R.id.button_type_sma:
			chartParams.setSpacing(1);
			ChartSettingsStore.saveSpacing(this, chartParams);
			chartTypeBar.checkIndicator(chartParams.getSpacing());
			loadRequired = true;
			break;
		case R.id.button_type_ema:
			chartParams.setSpacing(3);
			ChartSettingsStore.saveSpacing(this, chartParams);
			chartTypeBar.checkIndicator(chartParams.getSpacing());
			loadRequired = true;
			break;
		case R.id.button_type_bb:
			chartParams.setSpacing(9);
			ChartSettingsStore.saveSpacing(this, chartParams);
			chartTypeBar.checkIndicator(chartParams.getSpacing());
			loadRequired = true;
			break;
		// The preselected row comes from findGroupIndex with 1, while the list itself is picked
		// with 0.
		case R.id.button_period:
			showPeriodDialog(AppUtils.findGroupIndex(chartParams.getTotalLength(), 1));
			break;
		// Only clears the flag here. The number pad is opened by the editable-field check after
		// the switch.
		case R.id.editText_code:
			isParamInput = false;
			break;
		case R.id.button_setting:
			togglePopupWindow(R.layout.setting_popwindows,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT
							| Gravity.BOTTOM, settingPopup);
			break;
		case R.id.button_period_type:
			showChoiceDialog(7, R.string.period_textView, R.array.period_type_list,
					AppUtils.findGroupIndex(chartParams.getTotalLength(), 0));

			break;
		case R.id.button_indices:

			showChoiceDialog(1, R.string.index_text, R.array.index_list,
					chartParams.getRowIndex());

			break;
		case R.id.button_type1:

			showChoiceDialog(3, R.string.main_chart_textView,
					R.array.main_chart_type,
					(AppUtils.findOrderIndex(chartParams.getSpacing())));

			break;
		case R.id.button_type2:

			showChoiceDialog(4, R.string.subchart_textView_one,
					R.array.sub_chart_type,
					(AppUtils.findSecondaryIndex(chartParams.getScale())));

			break;
		case R.id.button_type3:

			showChoiceDialog(5, R.string.subchart_textView_two,
					R.array.sub_chart_type,
					(AppUtils.findSecondaryIndex(chartParams.getSelectedColumn())));

			break;
		case R.id.button_type4:

			showChoiceDialog(6, R.string.subchart_textView_three,
					R.array.sub_chart_type,
					(AppUtils.findSecondaryIndex(chartParams.getItemCount())));

			break;
		// Each parameter button records its mode, then fills the shared ParamDialog with the
		// selected indicator's title and the row of parameters stored for it in chartParams.
		case R.id.button_setting1:
			dialogMode = 3;
			paramDialog.dismiss();
			int index = AppUtils.findOrderIndex(chartParams.getSpacing());
			String title = getResources().getStringArray(R.array.main_chart_type)[index];
			paramDialog.setTitleAndParams(title, chartParams.getFooterRows()[index]);
			paramDialog.show();
			break;
		case R.id.button_setting2:
			dialogMode = 4;
			paramDialog.dismiss();
			int index2 = AppUtils.findSecondaryIndex(chartParams.getScale());
			title = getResources().getStringArray(R.array.sub_chart_type)[index2];
			paramDialog.setTitleAndParams(title, chartParams.getRowsLevel3()[index2]);
			paramDialog.show();
			break;
		case R.id.button_setting3:
			dialogMode = 5;
			paramDialog.dismiss();
			int index3 = AppUtils.findSecondaryIndex(chartParams
					.getSelectedColumn());
			title = getResources().getStringArray(R.array.sub_chart_type)[index3];
			paramDialog.setTitleAndParams(title, chartParams.getCenterColumns()[index3]);
			paramDialog.show();
			break;
		case R.id.button_setting4:
			dialogMode = 6;
			paramDialog.dismiss();
			int index4 = AppUtils.findSecondaryIndex(chartParams.getItemCount());
			title = getResources().getStringArray(R.array.sub_chart_type)[index4];
			paramDialog.setTitleAndParams(title, chartParams.getSummaryRows()[index4]);
			paramDialog.show();
			break;
		// Writes the edited parameters into the row of the table for the indicator selected in the
		// current mode. There is no break, so it falls through to param_cancel and the dialog is
		// dismissed either way.
		case R.id.param_ok:
			switch (dialogMode) {
			case 3:
				int index5 = AppUtils.findOrderIndex(chartParams.getSpacing());
				String[][] rows = chartParams.getFooterRows();
				rows[index5] = paramDialog.getParams();
				chartParams.setFooterRows(rows);
				break;
			case 4:
				int index6 = AppUtils.findSecondaryIndex(chartParams.getScale());
				String[][] rows3 = chartParams.getRowsLevel3();
				rows3[index6] = paramDialog.getParams();
				chartParams.setRowsLevel3(rows3);
				break;
			case 5:
				int index7 = AppUtils.findSecondaryIndex(chartParams.getSelectedColumn());
				String[][] rows2 = chartParams.getCenterColumns();
				rows2[index7] = paramDialog.getParams();
				chartParams.setCenterColumns(rows2);
				break;
			case 6:
				int index8 = AppUtils.findSecondaryIndex(chartParams.getItemCount());
				String[][] rows1 = chartParams.getSummaryRows();
				rows1[index8] = paramDialog.getParams();
				chartParams.setSummaryRows(rows1);
				break;
			}
		case R.id.param_cancel:
			paramDialog.dismiss();
			break;

		// Discards the unsaved popup edits by reloading the saved settings. This is why
		// togglePopupWindow refreshes the popup from chartParams when it is shown again.
		case R.id.button_cancel:
			chartParams = ChartSettingsStore.load(this);
			settingPopup.dismiss();
			break;
		// Saves every popup edit at once, syncs the bottom bar's checks with the result and
		// reloads the chart.
		case R.id.button_ok:
			ChartSettingsStore.saveAll(this, chartParams);
			settingPopup.dismiss();
			chartTypeBar.checkRange(chartParams.getTotalLength());
			chartTypeBar.checkType(chartParams.getFlags());
			chartTypeBar.checkIndicator(chartParams.getSpacing());
			loadRequired = true;
			break;
			
		// The volume toggle and the check views change chartParams only. Nothing is saved or
		// reloaded until button_ok.
		case R.id.toggleButton_volume:

			chartParams.setSelectable(settingPopup.isVolumeChecked());
			break;
		case R.id.checkView_line:
			chartParams.setFlags(5);
			settingPopup.setCheckedIndex(5);
			break;
		case R.id.checkView_candle:
			chartParams.setFlags(2);
			settingPopup.setCheckedIndex(2);
			break;
		case R.id.checkView_ohlc:
			chartParams.setFlags(1);
			settingPopup.setCheckedIndex(1);
			break;
		}

		if (loadRequired) {
			this.loadChartPage();
		}
		
		// A single NumPadDialog is created lazily and reused for the code field and all five
		// parameter fields. A parameter field also becomes the target that onSearch writes into.
		if (v.getId() == R.id.editText_param1||v.getId() == R.id.editText_param2||
				         v.getId() == R.id.editText_param3||v.getId() == R.id.editText_param4||
				         v.getId() == R.id.editText_param5||v.getId() == R.id.editText_code) {
			if (v.getId() != R.id.editText_code) {
				isParamInput = true;
				paramEditText = (EditText) v;
			}
			if (symbolDialog == null) {
				symbolDialog = new NumPadDialog(this, true);
				symbolDialog.setTitle(R.string.input_stock_symbol);
				symbolDialog.setOnSearchListener(this);
			}
			symbolDialog.show();
		}
		
	}

	/**
	 * Called when the activity is first created.
	 * @param savedInstanceState If the activity is being re-initialized after
	 *            previously being shut down then this Bundle contains the data
	 *            it most recently supplied in onSaveInstanceState(Bundle). Note
	 *            : Otherwise it is null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// With no server address, the activity opens the main menu and skips all setup. In that
		// case every view field stays null.
		super.onCreate(savedInstanceState);

		MWinner app = (MWinner)super.getApplication();
		if(app.getServerAddress() == null){
			AppUtils
				.openMainMenu(this, 101, false);
		}else{
			
			setContentView(R.layout.stock_chart);

			Bundle b = this.getIntent().getBundleExtra("bundle");

			if (b != null) {
				
				super.setTitleById(b.getInt("page_id",
						57));
				// The page id defaults to 57. Only 59 selects Shenzhen, and the same id sets the
				// title.
				isShenzhen = (b.getInt("page_id", 57) == 59) ? true : false;

			} else {
				super.initViews();
			}

			chartParams = ChartSettingsStore.load(this);
			paramDialog = new ParamDialog(this, this);
			final IndicesBar indicesBar = (IndicesBar) findViewById(R.id.layout_indices_bar);

			// Orientation value 2 gives a full-screen window with the title and indices bars
			// hidden. The other layout shows the period menu bar and marks the saved depth and
			// cell count on it.
			if (orientation == 2) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

				TitleBar tb = (TitleBar) findViewById(R.id.layout_title_bar);
				tb.setVisibility(View.GONE);
				indicesBar.setVisibility(View.GONE);

			} else {

				periodMenuBar = (StockChartMenuBar) findViewById(R.id.layout_chart_period_button);
				periodMenuBar.setVisibility(View.VISIBLE);
				periodMenuBar.setOnClickListener(this);

				periodMenuBar.checkPeriod(chartParams.getDepth());
				periodMenuBar.checkChartType(chartParams.getCellCount());

			}

			app.getUserInfo().getSelectedIndex();

			chartWebView = (ChartWebView) findViewById(R.id.webView_chart);
			chartWebView.setBackgroundColor(getResources().getColor(R.color.black_color));
			chartWebView.setHorizontalScrollBarEnabled(false);
			chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			chartWebView.setOnTouchListener(this);

			ChartSettings userInfo = app.getUserInfo();
			// The snapshot is requested only when the user info reports height or depth of at
			// least 1. Otherwise the unavailable message is shown and onCreate returns before the
			// chart listener is attached.
			if ((userInfo != null
					&& (userInfo.getHeight() >= 1 || userInfo.getDepth() >= 1))) {
				this.requestChartData();
			} else if (!showQuoteUnavailable()) {
				return;
			}

			chartWebView.setChartWebViewEventListener(this);

		}

	}

	@Override
	protected void onDestroy() {
		// Dismisses every dialog and popup that was created, so none outlives the activity's
		// window.
		super.onDestroy();
		if (choiceDialog != null) {
			choiceDialog.dismiss();
		}
		if (paramDialog != null) {
			paramDialog.dismiss();
		}
		if (mainPopup != null) {
			mainPopup.dismiss();
		}
		if (settingPopup != null) {
			settingPopup.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key toggles the bottom bar and consumes the event. Other keys go to the base
		// class.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			togglePopupWindow(R.layout.main_popwindows_bar,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM,
					mainPopup);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {

		// A finger lift on the chart with no vertical drag of more than 10 pixels counts as a tap
		// and toggles the bottom bar.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (!touchScrolled) {
				if (v.getId() == R.id.webView_chart) {

					togglePopupWindow(R.layout.main_popwindows_bar,
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.BOTTOM, mainPopup);
				}
			}
			touchScrolled = false;
		} else if (e.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartY = (int) e.getY();
			this.touchDownX = e.getX();
			this.touchDownY = e.getY();
			touchScrolled = false;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE) {
			if (Math.abs(touchStartY - e.getY()) > 10) {
				touchScrolled = true;
			}
		}

		// The second finger's position is stored when it goes down. The first finger's position
		// was stored at ACTION_DOWN.
		if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			this.secondTouchDownX = e.getX(e.getActionIndex());
			this.secondTouchDownY = e.getY(e.getActionIndex());
		}
		if ((e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			this.pinchX1 = e.getX(0);
			this.pinchX2 = e.getX(1);
			this.pinchY1 = e.getY(0);
			this.pinchY2 = e.getY(1);

			// Compares the distance between the two fingers when the second one went down with
			// their distance when one of them lifts. For example, fingers at (100,100) and
			// (300,100) give a start length of 200. If they end at (150,100) and (250,100), the
			// end length is 100, which is smaller, so the activity closes.
			double startLength = Math.sqrt((double) ((this.touchDownX - this.secondTouchDownX) * (this.touchDownX - this.secondTouchDownX) + (this.touchDownY - this.secondTouchDownY) * (this.touchDownY - this.secondTouchDownY)));
			double endLength = Math.sqrt((double) ((pinchX1 - pinchX2) * (pinchX1 - pinchX2) + (pinchY1 - pinchY2) * (pinchY1 - pinchY2)));

			// pinching in closes the chart
			if (endLength < startLength) {
				finish();
			}
		}

		// Returning false lets the web view handle every touch as well.
		return false;
	}

	/**
	 * Called with the number entered in the number pad.
	 * @param value The number entered.
	 */
	@Override
	public boolean onSearch(int value) {

		// In parameter mode the number is only copied into the field chosen in onClick. Otherwise
		// it becomes the stock code: it is formatted with the "000000" pattern, suffixed ".SZ" or
		// ".SH" by market, saved, shown in the code field, and then the chart is reloaded.
		if (isParamInput) {
			paramEditText.setText(String.valueOf(value));
		} else {
			if(isShenzhen){
				chartParams
					.setCodeName(AppUtils.formatDouble(value, "000000") + ".SZ");
				ChartSettingsStore.saveCode(this, chartParams);
				codeEditText.setText(chartParams.getCodeName());
			}else{
				chartParams
					.setTertiaryName(AppUtils.formatDouble(value, "000000") + ".SH");
				ChartSettingsStore.saveCode(this, chartParams);
				codeEditText.setText(chartParams.getTertiaryName());
			}
			
			this.loadChartPage();
		}
		return false;
	}
}
