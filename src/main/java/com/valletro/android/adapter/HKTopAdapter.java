/*
 * Renders Stock rows for a top-stocks list with name, symbol, last price, change, percentage
 * change, turnover and volume. The constructor copies the language, theme and up/down colour
 * indexes from Setting once, so later Setting changes do not reach an existing adapter.
 * setVisibility stores three visibility flags that every later getView applies to the turnover,
 * volume and change-icon views. getView also picks the arrow background and the last-price colour
 * from the sign of the change value.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.model.Setting;
import com.valletro.android.model.Stock;

import java.util.List;

/**
 * The Class HKTopAdapter.
 */
public class HKTopAdapter extends ArrayAdapter<Stock> {

	/**
	 * The Constant TAG.
	 */
	public static final String TAG = HKTopAdapter.class.getSimpleName();

	/** The inflater. */
	private LayoutInflater inflater;
	
	/** The m theme id. */
	private int mThemeId;

	/** The m up down color. */
	private int mUpDownColor;

	/** The m language id. */
	private int mLanguageId;

	/** The turnover visibility. */
	private int turVisibility = View.VISIBLE;

	/** The change icon visibility. */
	private int chgVisibility = View.INVISIBLE;

	/** The volume visibility. */
	private int volVisibility = View.INVISIBLE;
	
	/**
	 * Instantiates a new HK top adapter.
	 * 
	 * @param context
	 *            the context
	 * @param stockList
	 *            the stock list
	 * @param setting
	 *            	Setting information.
	 */
	public HKTopAdapter(Context context, List<Stock> stockList, Setting setting) {
		super(context, 0, stockList);
		this.inflater = LayoutInflater.from(context);
		mLanguageId = setting.getLanguage();
		mThemeId = setting.getTheme();
		mUpDownColor = setting.getUpDownColor();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows whose root id is not the hktop layout are re-inflated rather than bound, so views
		// from another row type are never written to here.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_hktop) {
			convertView = this.inflater.inflate(R.layout.list_item_hktop, parent, false);
		}

		Stock stock = getItem(position);
		TextView textView;
		
		textView = (TextView) convertView.findViewById(R.id.text_view_name);
		textView.setText(stock.getDesp());
		
		textView = (TextView) convertView.findViewById(R.id.text_view_code);
		textView.setText(stock.getSymbol());
		
		TextView textViewLast = (TextView) convertView.findViewById(R.id.text_view_last);
		textViewLast.setText(stock.getLast());

		textView = (TextView) convertView.findViewById(R.id.text_view_change);
		// The sign string from the Stock is prefixed to both change texts: sign "+", change "1.20"
		// and pct "0.85" give "+1.20" and "+0.85%".
		textView.setText(stock.getChangeSymbol() + stock.getChange());
		
		textView = (TextView) convertView.findViewById(R.id.text_view_pct_change);
		textView.setText(stock.getChangeSymbol() + stock.getPctChange() + "%");
		
		textView = (TextView) convertView.findViewById(R.id.text_view_turnover);
		textView.setText(stock.getTurnover());
		// Visibility is reapplied on every bind, so recycled rows follow the current flags rather
		// than whatever their previous item left.
		textView.setVisibility(turVisibility);

		textView = (TextView) convertView.findViewById(R.id.text_view_vol);
		textView.setText(stock.getVolume());
		textView.setVisibility(volVisibility);

		View view = (View) convertView.findViewById(R.id.layout_change);
		view.setVisibility(chgVisibility);

		// The numeric change value, not the displayed string, decides the branch. Above zero picks
		// the up arrow and up colour, below zero picks the down ones, and exactly zero picks the
		// gray arrow with the theme's neutral colour. Colour tables are indexed by theme first,
		// then by the up/down colour setting.
		if (stock.getChangeValue() > 0) {
			view.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_UP[mUpDownColor]);
			textViewLast.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (stock.getChangeValue() < 0) {
			view.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_DOWN[mUpDownColor]);
			textViewLast.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			view.setBackgroundResource(R.drawable.watch_list_arrow_gray);
			textViewLast.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		return convertView;
	}
	
	/**
	 * Sets the visibility.
	 * 
	 * @param turVisibility
	 *            the turnover visibility
	 * @param chgVisibility
	 *            the change icon visibility
	 * @param volVisibility
	 *            the volume visibility
	 */
	public void setVisibility(int turVisibility, int chgVisibility, int volVisibility) {
		// Only stores the flags; rows already on screen change only after getView binds them
		// again.
		this.turVisibility = turVisibility;
		this.chgVisibility = chgVisibility;
		this.volVisibility = volVisibility;
	}

}
