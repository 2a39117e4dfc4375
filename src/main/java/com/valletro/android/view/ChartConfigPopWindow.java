/*
 * Shows a chart-settings popup and fills it from a ChartSetting, reading one of three parallel
 * sets of getters: the Sh set when isAChart is true, the Us set when only isUsChart is true, and
 * the unsuffixed set otherwise. The constructor looks up every view from the content view first,
 * then pushes the chosen values through the update and enable methods. Those methods are public so
 * the caller can refresh the same widgets later. setOnClickListener routes every control to one
 * listener, which must tell clicks apart by view.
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
import com.valletro.android.C;
import com.valletro.android.Util;
import com.valletro.android.model.ChartSetting;

import java.util.HashMap;

public class ChartConfigPopWindow extends PopupWindow {

	public static final String TAG = "ChartConfigPopWindow";

	/**
	 * Slots 0 and 1 hold OK and Cancel, slot 2 the main-chart parameter button and slots 3 to 5
	 * the three sub-chart parameter buttons; the enable and disable methods index into this
	 * layout.
	 */
	private Button mButton[] = new Button[6];

	/**
	 * Slot 0 shows the main chart type and slots 1 to 3 the three sub-chart types; each view holds
	 * a child TextView with id text.
	 */
	private View[] mChartTypeButton = new View[4];

	private CheckedTextView[] mDisplayTypeButton = new CheckedTextView[3];

	private View[] mPeriodButton = new View[2];

	private ToggleButton mVolumeButton;

	/**
	 * Keys are chart display type values, and values are indexes into mDisplayTypeButton.
	 */
	private HashMap<Integer, Integer> mTypeMap;

	public ChartConfigPopWindow(Context context, View contentView, int width, int height, ChartSetting chartSetting) {
		this(context, contentView, width, height, chartSetting, false);
	}

	public ChartConfigPopWindow(Context context, View contentView, int width, int height, ChartSetting chartSetting, boolean isUsChart) {
		this(context, contentView, width, height, chartSetting, isUsChart, false);
	}

	/**
	 * All views must be found before the update calls below run, since those calls dereference the
	 * arrays; isAChart is checked before isUsChart, so it wins when both are true.
	 */
	public ChartConfigPopWindow(Context context, View contentView, int width, int height, ChartSetting chartSetting, boolean isUsChart,
			boolean isAChart) {
		super(contentView, width, height);

		mButton[0] = (Button) contentView.findViewById(R.id.button_ok);
		mButton[1] = (Button) contentView.findViewById(R.id.button_cancel);

		mButton[2] = (Button) contentView.findViewById(R.id.button_setting1);
		mButton[3] = (Button) contentView.findViewById(R.id.button_setting2);
		mButton[4] = (Button) contentView.findViewById(R.id.button_setting3);
		mButton[5] = (Button) contentView.findViewById(R.id.button_setting4);

		mChartTypeButton[0] = (View) contentView.findViewById(R.id.button_type1);
		mChartTypeButton[1] = (View) contentView.findViewById(R.id.button_type2);
		mChartTypeButton[2] = (View) contentView.findViewById(R.id.button_type3);
		mChartTypeButton[3] = (View) contentView.findViewById(R.id.button_type4);

		mDisplayTypeButton[0] = (CheckedTextView) contentView.findViewById(R.id.checkView_ohlc);
		mDisplayTypeButton[1] = (CheckedTextView) contentView.findViewById(R.id.checkView_line);
		mDisplayTypeButton[2] = (CheckedTextView) contentView.findViewById(R.id.checkView_candle);

		mPeriodButton[0] = contentView.findViewById(R.id.button_period_type);
		mPeriodButton[1] = contentView.findViewById(R.id.button_period);

		mVolumeButton = (ToggleButton) contentView.findViewById(R.id.toggleButton_volume);

		// chart display type -> index of the OHLC / line / candle check view
		mTypeMap = new HashMap<Integer, Integer>();
		mTypeMap.put(1, 0);
		mTypeMap.put(5, 1);
		mTypeMap.put(2, 2);

		if (isAChart) {
			updateSelectedPeriod(chartSetting.getLandscapeSelectedPeriodTypeSh());
			updateSelectedType(chartSetting.getLandscapeSelectedTypeSh());
			updateVolume(chartSetting.isLandscapeVolumeSh());

			updateSelectedMainChartType(chartSetting.getMainChartSelectedTypeSh());
			updateSelectedSubChartType(chartSetting.getSubChart1SelectedTypeSh(), chartSetting.getSubChart2SelectedTypeSh(),
					chartSetting.getSubChart3SelectedTypeSh());

			enableMainParamButton(chartSetting.getMainChartSelectedTypeSh(), chartSetting.getMainChartParaSh());
			// The first argument is the mButton slot, so sub charts 1, 2 and 3 drive buttons 3, 4
			// and 5.
			enableSubParamButton(3, chartSetting.getSubChart1SelectedTypeSh(), chartSetting.getSubChart1ParaSh());
			enableSubParamButton(4, chartSetting.getSubChart2SelectedTypeSh(), chartSetting.getSubChart2ParaSh());
			enableSubParamButton(5, chartSetting.getSubChart3SelectedTypeSh(), chartSetting.getSubChart3ParaSh());
		} else if (isUsChart) {
			updateSelectedPeriod(chartSetting.getLandscapeSelectedPeriodTypeUs());
			updateSelectedType(chartSetting.getLandscapeSelectedTypeUs());
			updateVolume(chartSetting.isLandscapeVolumeUs());

			updateSelectedMainChartType(chartSetting.getMainChartSelectedTypeUs());
			updateSelectedSubChartType(chartSetting.getSubChart1SelectedTypeUs(), chartSetting.getSubChart2SelectedTypeUs(),
					chartSetting.getSubChart3SelectedTypeUs());

			enableMainParamButton(chartSetting.getMainChartSelectedTypeUs(), chartSetting.getMainChartParaUs());
			enableSubParamButton(3, chartSetting.getSubChart1SelectedTypeUs(), chartSetting.getSubChart1ParaUs());
			enableSubParamButton(4, chartSetting.getSubChart2SelectedTypeUs(), chartSetting.getSubChart2ParaUs());
			enableSubParamButton(5, chartSetting.getSubChart3SelectedTypeUs(), chartSetting.getSubChart3ParaUs());
		} else {
			updateSelectedPeriod(chartSetting.getLandscapeSelectedPeriodType());
			updateSelectedType(chartSetting.getLandscapeSelectedType());
			updateVolume(chartSetting.isLandscapeVolume());

			updateSelectedMainChartType(chartSetting.getMainChartSelectedType());
			updateSelectedSubChartType(chartSetting.getSubChart1SelectedType(), chartSetting.getSubChart2SelectedType(),
					chartSetting.getSubChart3SelectedType());

			enableMainParamButton(chartSetting.getMainChartSelectedType(), chartSetting.getMainChartPara());
			enableSubParamButton(3, chartSetting.getSubChart1SelectedType(), chartSetting.getSubChart1Para());
			enableSubParamButton(4, chartSetting.getSubChart2SelectedType(), chartSetting.getSubChart2Para());
			enableSubParamButton(5, chartSetting.getSubChart3SelectedType(), chartSetting.getSubChart3Para());
		}
	}

	/**
	 * Uses the position from Util.getMainChartPosition as a row index into mainChartPara; a null
	 * row disables button 2 and greys it, and any other row enables it with the normal background
	 * and white text.
	 */
	public void enableMainParamButton(int type, String[][] mainChartPara) {
		int position = Util.getMainChartPosition(type);
		if (mainChartPara[position] == null) {
			mButton[2].setEnabled(false);
			mButton[2].setBackgroundResource(R.drawable.chartsetting_setnum_disabled);
			mButton[2].setTextColor(Color.GRAY);
		} else {
			mButton[2].setEnabled(true);
			mButton[2].setBackgroundResource(R.drawable.chartsetting_setnum);
			mButton[2].setTextColor(Color.WHITE);
		}
	}

	/**
	 * Works like enableMainParamButton, but for the sub-chart button in slot index, using
	 * Util.getSubChartPosition.
	 */
	public void enableSubParamButton(int index, int type, String[][] subChartPara) {
		int position = Util.getSubChartPosition(type);
		if (subChartPara[position] == null) {
			mButton[index].setEnabled(false);
			mButton[index].setBackgroundResource(R.drawable.chartsetting_setnum_disabled);
			mButton[index].setTextColor(Color.GRAY);
		} else {
			mButton[index].setEnabled(true);
			mButton[index].setBackgroundResource(R.drawable.chartsetting_setnum);
			mButton[index].setTextColor(Color.WHITE);
		}
	}

	/**
	 * The position picks the label from the main_chart_type string array, so it must lie within
	 * that array's bounds.
	 */
	public void updateSelectedMainChartType(int type) {
		int position = Util.getMainChartPosition(type);
		TextView textView = (TextView) mChartTypeButton[0].findViewById(R.id.text);
		textView.setText(this.getContentView().getResources().getStringArray(R.array.main_chart_type)[position]);

	}

	/**
	 * Each of the three sub-chart type views gets its label from the sub_chart_type array, at the
	 * position Util.getSubChartPosition gives for its own type.
	 */
	public void updateSelectedSubChartType(int chart1Type, int chart2Type, int chart3Type) {
		int position = Util.getSubChartPosition(chart1Type);
		TextView textView = (TextView) mChartTypeButton[1].findViewById(R.id.text);
		textView.setText(this.getContentView().getResources().getStringArray(R.array.sub_chart_type)[position]);

		position = Util.getSubChartPosition(chart2Type);
		textView = (TextView) mChartTypeButton[2].findViewById(R.id.text);
		textView.setText(this.getContentView().getResources().getStringArray(R.array.sub_chart_type)[position]);

		position = Util.getSubChartPosition(chart3Type);
		textView = (TextView) mChartTypeButton[3].findViewById(R.id.text);
		textView.setText(this.getContentView().getResources().getStringArray(R.array.sub_chart_type)[position]);

	}

	/**
	 * Fills two labels in order: the first position picks the period type label and also selects
	 * which string array in C.PERIOD_TYPE_ARRAY supplies the second label. Swapping the order
	 * would read the second label from the wrong array.
	 */
	public void updateSelectedPeriod(int period) {
		int position = Util.getPeriodTypePosition(period, 0);
		TextView textView = (TextView) mPeriodButton[0].findViewById(R.id.text);
		textView.setText(this.getContentView().getResources().getStringArray(R.array.period_type_list)[position]);

		int stringArrayId = C.PERIOD_TYPE_ARRAY[position];

		position = Util.getPeriodTypePosition(period, 1);
		textView = (TextView) mPeriodButton[1].findViewById(R.id.text);
		textView.setText(this.getContentView().getResources().getStringArray(stringArrayId)[position]);
	}

	/**
	 * A type with no entry in mTypeMap unchecks all three display views. For example, type 5 maps
	 * to index 1, so only the line view ends up checked.
	 */
	public void updateSelectedType(int type) {
		Integer id = mTypeMap.get(type);
		if (id == null) {
			for (int i = 0; i < mDisplayTypeButton.length; i++) {
				mDisplayTypeButton[i].setChecked(false);
			}
		} else {
			setChecked(id);
		}

	}

	public void updateVolume(boolean isOn) {
		mVolumeButton.setChecked(isOn);
	}

	/**
	 * Reads the live toggle state, so it reflects any taps the user made after construction.
	 */
	public boolean isVolumeChecked() {
		return mVolumeButton.isChecked();
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		for (int i = 0; i < mButton.length; i++) {
			mButton[i].setOnClickListener(onClickListener);
		}
		for (int i = 0; i < mChartTypeButton.length; i++) {
			mChartTypeButton[i].setOnClickListener(onClickListener);
		}
		for (int i = 0; i < mDisplayTypeButton.length; i++) {
			mDisplayTypeButton[i].setOnClickListener(onClickListener);
		}
		for (int i = 0; i < mPeriodButton.length; i++) {
			mPeriodButton[i].setOnClickListener(onClickListener);
		}
		mVolumeButton.setOnClickListener(onClickListener);
	}

	/**
	 * Checks exactly the view at index and unchecks the other two, so the three views behave as a
	 * single choice; an index outside 0 to 2 leaves all of them unchecked.
	 */
	private void setChecked(int index) {
		for (int i = 0; i < mDisplayTypeButton.length; i++) {
			if (i == index) {
				mDisplayTypeButton[i].setChecked(true);
			} else {
				mDisplayTypeButton[i].setChecked(false);
			}
		}
	}

	/**
	 * Only indexId 0 disables the main parameter button. Unlike enableMainParamButton, this
	 * changes only the enabled flag and leaves the background and text colour as they were.
	 */
	public void setMainParamBtnDisable(String value, int indexId) {
		boolean enabled = true;
		switch (indexId) {
		case 0:
			enabled = false;
		}
		mButton[2].setEnabled(enabled);
	}

	public void setSubParamBtnDisable(String value, int i, int indexId) {

		boolean enabled = true;
		// indicators without editable parameters
		switch (indexId) {
		case 0:
		case 8:
		case 9:
		case 11:
		case 12:
		case 13:
			enabled = false;
		}
		// Maps sub-chart slot i to its button; for example, i = 1 gives mButton[3].
		mButton[i + 2].setEnabled(enabled);
	}

	/**
	 * Returns the label currently shown in chart type view indexId, where 0 is the main chart and
	 * 1 to 3 are the sub charts.
	 */
	public String getTextValues(int indexId) {
		TextView textView = (TextView) mChartTypeButton[indexId].findViewById(R.id.text);
		return textView.getText().toString();
	}

}
