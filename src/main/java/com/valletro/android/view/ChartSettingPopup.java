/*
 * Builds a chart-settings popup over a caller-supplied content view and fills its labels and
 * button states from a ReportLayout. The constructor finds every child view by id, then reads one
 * of three groups of ReportLayout values. The label setters turn an int code into a row of a
 * string-array resource through the AppUtils index helpers. updateFirstSetting and updateSetting
 * enable or grey out a setting button depending on whether the matching row of a String[][] is
 * null. No click handling is wired in the constructor, so callers must call
 * setButtonsClickListener afterwards and tell the clicked views apart themselves.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.common.AppUtils;
import app.quote.ReportLayout;

import java.util.HashMap;

public class ChartSettingPopup extends PopupWindow {
	/**
	 * Slot layout is 0 ok, 1 cancel, 2 to 5 the four setting buttons; updateFirstSetting always
	 * targets slot 2 and callers pass 3 to 5 to updateSetting, so reordering these slots breaks
	 * both.
	 */
	private Button[] buttons = new Button[6];
	/**
	 * Slot 0 shows the main chart type and slots 1 to 3 the three sub chart types; each must
	 * contain a child with id text for the label setters.
	 */
	private View[] typeButtons = new View[4];
	private View[] periodButtons = new View[2];
	private CheckedTextView[] checkViews = new CheckedTextView[3];
	private ToggleButton volumeToggle;
	/**
	 * Maps a chart style code to its position in checkViews: 1 to ohlc at 0, 5 to line at 1, 2 to
	 * candle at 2; any other code leaves all three unchecked.
	 */
	private HashMap<Integer, Integer> checkIndexMap;
	
	public ChartSettingPopup(Context context, View contentView, int w, int h, ReportLayout param) {
		this(context, contentView, w, h, param, false);
	}
	
	public ChartSettingPopup(Context context, View contentView, int w, int h, ReportLayout param, boolean tablet) {
		this(context, contentView, w, h, param, tablet, false);
	}
	
	/**
	 * Every id looked up below must exist in contentView, because a missing view stays null and
	 * the setters called next dereference it, throwing NullPointerException.
	 */
	public ChartSettingPopup(Context context, View contentView, int w, int h, ReportLayout param, boolean tablet, boolean android) {
		super(contentView, w, h);
		
		buttons[0] = (Button) contentView.findViewById(R.id.button_ok);
		buttons[1] = (Button) contentView.findViewById(R.id.button_cancel);
		buttons[2] = (Button) contentView.findViewById(R.id.button_setting1);
		buttons[3] = (Button) contentView.findViewById(R.id.button_setting2);
		buttons[4] = (Button) contentView.findViewById(R.id.button_setting3);
		buttons[5] = (Button) contentView.findViewById(R.id.button_setting4);
		typeButtons[0] = contentView.findViewById(R.id.button_type1);
		typeButtons[1] = contentView.findViewById(R.id.button_type2);
		typeButtons[2] = contentView.findViewById(R.id.button_type3);
		typeButtons[3] = contentView.findViewById(R.id.button_type4);
		checkViews[0] = (CheckedTextView) contentView.findViewById(R.id.checkView_ohlc);
		checkViews[1] = (CheckedTextView) contentView.findViewById(R.id.checkView_line);
		checkViews[2] = (CheckedTextView) contentView.findViewById(R.id.checkView_candle);
		periodButtons[0] = contentView.findViewById(R.id.button_period_type);
		periodButtons[1] = contentView.findViewById(R.id.button_period);
		volumeToggle = (ToggleButton) contentView.findViewById(R.id.toggleButton_volume);
		checkIndexMap = new HashMap<Integer, Integer>();
		checkIndexMap.put(1, 0);
		checkIndexMap.put(5, 1);
		checkIndexMap.put(2, 2);
		
		// The android flag wins over tablet. Each branch reads its own group of ReportLayout
		// getters, so the three sets of settings stay independent.
		if (android) {
			setPeriodType(param.getTotalLength());
			setCheckedIndex(param.getFlags());
			setVolumeChecked(param.isSelectable());
			setMainChartType(param.getSpacing());
			setSubChartTypes(param.getScale(), param.getSelectedColumn(), param.getItemCount());
			updateFirstSetting(param.getSpacing(), param.getFooterRows());
			updateSetting(3, param.getScale(), param.getRowsLevel3());
			updateSetting(4, param.getSelectedColumn(), param.getCenterColumns());
			updateSetting(5, param.getItemCount(), param.getSummaryRows());
		}
		else if (tablet) {
			setPeriodType(param.getEndIndex());
			setCheckedIndex(param.getHeight());
			setVolumeChecked(param.isEnabled());
			setMainChartType(param.getMargin());
			setSubChartTypes(param.getHeightHint(), param.getSelectedRow(), param.getGroupCount());
			updateFirstSetting(param.getMargin(), param.getBodyRows());
			updateSetting(3, param.getHeightHint(), param.getRowsLevel2());
			updateSetting(4, param.getSelectedRow(), param.getRightColumns());
			updateSetting(5, param.getGroupCount(), param.getAltRows());
		}
		else {
			setPeriodType(param.getStartIndex());
			setCheckedIndex(param.getWidth());
			setVolumeChecked(param.isVisible());
			setMainChartType(param.getPadding());
			setSubChartTypes(param.getWidthHint(), param.getPageIndex(), param.getSectionCount());	
			updateFirstSetting(param.getPadding(), param.getHeaderRows());
			updateSetting(3, param.getWidthHint(), param.getRowsLevel1());
			updateSetting(4, param.getPageIndex(), param.getLeftColumns());
			updateSetting(5, param.getSectionCount(), param.getExtraRows());
		}
	}
	
	/**
	 * Exactly one view ends up checked; an index outside 0 to 2 never matches the loop, so all
	 * three are cleared.
	 */
	private void checkOnlyIndex(int index) {
		for (int i = 0; i < checkViews.length; i++) {
			if (i == index) {
				checkViews[i].setChecked(true);
			}
			else {
				checkViews[i].setChecked(false);
			}
		}
		
	}
	
	/**
	 * Uses findOrderIndex, the same helper setMainChartType uses, to choose the row. A null row
	 * disables the button and shows the disabled drawable in grey; otherwise it is enabled in
	 * white. The row index must be below volume.length, or the lookup throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void updateFirstSetting(int type, String[][] volume) {
		if (volume[AppUtils.findOrderIndex(type)] == null) {
			buttons[2].setEnabled(false);
			buttons[2].setBackgroundResource(R.drawable.chartsetting_setnum_disabled);
			buttons[2].setTextColor(Color.GRAY);
		}
		else {
			buttons[2].setEnabled(true);
			buttons[2].setBackgroundResource(R.drawable.chartsetting_setnum);
			buttons[2].setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * Same as updateFirstSetting but chooses the row with findSecondaryIndex, matching
	 * setSubChartTypes, so setting buttons 3 to 5 pair with type buttons 1 to 3.
	 */
	public void updateSetting(int index, int type, String[][] volume) {
		if (volume[AppUtils.findSecondaryIndex(type)] == null) {
			buttons[index].setEnabled(false);
			buttons[index].setBackgroundResource(R.drawable.chartsetting_setnum_disabled);
			buttons[index].setTextColor(Color.GRAY);
		}
		else {
			buttons[index].setEnabled(true);
			buttons[index].setBackgroundResource(R.drawable.chartsetting_setnum);
			buttons[index].setTextColor(Color.WHITE);
		}
	}
	
	public boolean isVolumeChecked() {
		return volumeToggle.isChecked();
	}

	/**
	 * One listener receives clicks from all 16 views: six buttons, four type buttons, three check
	 * views, two period buttons and the volume toggle. It must tell them apart by the clicked
	 * view.
	 */
	public void setButtonsClickListener(View.OnClickListener listener) {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setOnClickListener(listener);
		}
		for (int i = 0; i < typeButtons.length; i++) {
			typeButtons[i].setOnClickListener(listener);
		}
		for (int i = 0; i < checkViews.length; i++) {
			checkViews[i].setOnClickListener(listener);
		}
		for (int i = 0; i < periodButtons.length; i++) {
			periodButtons[i].setOnClickListener(listener);
		}
		volumeToggle.setOnClickListener(listener);
	}
	
	public void setMainChartType(int type) {
		// The index returned for type must be within the main_chart_type array, or the lookup
		// below throws.
		int index = AppUtils.findOrderIndex(type);
		TextView textView = (TextView) typeButtons[0].findViewById(R.id.text);
		String[] values = this.getContentView().getResources().getStringArray(R.array.main_chart_type);
		textView.setText(values[index]);
	}
	
	/**
	 * Two-level lookup: group 0 of the code picks the period-type label and also which string
	 * array holds the period values; group 1 then picks the entry in that array.
	 */
	public void setPeriodType(int type) {
		int index = AppUtils.findGroupIndex(type, 0);
		TextView textView = (TextView) periodButtons[0].findViewById(R.id.text);
		String[] values = this.getContentView().getResources().getStringArray(R.array.period_type_list);
		textView.setText(values[index]);
		
		// period value
		int resource = ResourceMappings.periodListArrays[index];
		index = AppUtils.findGroupIndex(type, 1);
		textView = (TextView) periodButtons[1].findViewById(R.id.text);
		values = this.getContentView().getResources().getStringArray(resource);
		textView.setText(values[index]);
	}
	
	/**
	 * Each of the three codes is looked up on its own in the same sub_chart_type array and written
	 * to type buttons 1, 2 and 3.
	 */
	public void setSubChartTypes(int type1, int type2, int type3) {
		int index = AppUtils.findSecondaryIndex(type1);
		TextView textView = (TextView) typeButtons[1].findViewById(R.id.text);
		String[] values = this.getContentView().getResources().getStringArray(R.array.sub_chart_type);
		textView.setText(values[index]);
		
		index = AppUtils.findSecondaryIndex(type2);
		textView = (TextView) typeButtons[2].findViewById(R.id.text);
		values = this.getContentView().getResources().getStringArray(R.array.sub_chart_type);
		textView.setText(values[index]);
		
		index = AppUtils.findSecondaryIndex(type3);
		textView = (TextView) typeButtons[3].findViewById(R.id.text);
		values = this.getContentView().getResources().getStringArray(R.array.sub_chart_type);
		textView.setText(values[index]);
	}
	
	public void setCheckedIndex(int index) {
		// Example: a code of 5 maps to 1, so only the line view is checked; a code of 3 has no
		// entry, so all three are unchecked.
		Integer value = checkIndexMap.get(index);
		
		if (value == null) {
			for (int i = 0; i < checkViews.length; i++) {
				checkViews[i].setChecked(false);
			}
		}
		else {
			checkOnlyIndex(value.intValue());
		}
	}
	
	/**
	 * Sets only the starting state; isVolumeChecked later returns the toggle's current state,
	 * including any change the user made.
	 */
	public void setVolumeChecked(boolean value) {
		volumeToggle.setChecked(value);
	}
}
