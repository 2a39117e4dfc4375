/*
 * Binds Stock items to index rows in a list: getView reuses or inflates the row layout, fills
 * name, last price, change, percentage change and low-high range, and colours the change texts by
 * the sign of the change value. Theme and up/down colour indices are copied from Setting once, in
 * the constructor. setVisibility stores visibilities for the change texts and the range text, and
 * every later getView applies them.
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

public class IndicesAdapter extends ArrayAdapter<Stock> {
	public static final String TAG = "IndicesAdapter";

	private LayoutInflater inflater;
	private int mLanguageId;
	private int mThemeId;
	private int mUpDownColor;

	/**
	 * Defaults until setVisibility replaces them: the range text starts INVISIBLE, which still
	 * keeps its space, and the change texts start VISIBLE.
	 */
	private int HLVisibility = View.INVISIBLE;
	private int chgVisibility = View.VISIBLE;
	/**
	 * When true, the arrow image is set to GONE, so it takes no space in the row.
	 */
	private boolean isWorldIndices;

	public IndicesAdapter(Context context, List<Stock> indicesList, Setting setting, boolean isWorldIndices) {
		super(context, 0, indicesList);
		this.inflater = LayoutInflater.from(context);
		this.mLanguageId = setting.getLanguage();
		this.mThemeId = setting.getTheme();
		this.mUpDownColor = setting.getUpDownColor();
		this.isWorldIndices = isWorldIndices;
	}

	public View getView(int position, View stockListItemView, ViewGroup parent) {
		// A recycled view is reused only when its root id matches this row layout; a view from
		// another layout would lack the child views looked up below.
		if (stockListItemView == null || stockListItemView.getId() != R.id.layout_list_item_indices) {
			stockListItemView = inflater.inflate(R.layout.list_item_indices, parent, false);
		}

		Stock stock = getItem(position);

		if (isWorldIndices) {
			stockListItemView.findViewById(R.id.image_view_arrow).setVisibility(View.GONE);
		} else {
			stockListItemView.findViewById(R.id.image_view_arrow).setVisibility(View.VISIBLE);
		}

		TextView name = (TextView) stockListItemView.findViewById(R.id.text_view_name);
		name.setText(stock.getDesp());

		TextView last = (TextView) stockListItemView.findViewById(R.id.text_view_last);
		last.setText(stock.getLast());

		TextView change = (TextView) stockListItemView.findViewById(R.id.text_view_change);
		change.setText(stock.getChangeSymbol() + stock.getChange());

		TextView pctChange = (TextView) stockListItemView.findViewById(R.id.text_view_pct_change);
		// If the symbol is "+" and the percentage "1.25", this text reads "(+1.25%)".
		pctChange.setText("(" + stock.getChangeSymbol() + stock.getPctChange() + "%)");

		change.setVisibility(chgVisibility);
		pctChange.setVisibility(chgVisibility);

		// A positive change uses the up colour and a negative one the down colour, both picked by
		// theme and up/down setting; zero falls to the theme's COLOR_BLACK entry.
		if (stock.getChangeValue() > 0) {
			change.setTextColor(stockListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			pctChange.setTextColor(stockListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (stock.getChangeValue() < 0) {
			change.setTextColor(stockListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			pctChange.setTextColor(stockListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			change.setTextColor(stockListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			pctChange.setTextColor(stockListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		TextView hl = (TextView) stockListItemView.findViewById(R.id.text_view_hl);
		// Low comes first, so low "10.5" and high "11.2" read "10.5-11.2".
		hl.setText(stock.getLow() + "-" + stock.getHigh());
		hl.setVisibility(HLVisibility);

		return stockListItemView;
	}

	/**
	 * Only stores the values; rows already on screen keep their old visibility until getView binds
	 * them again.
	 */
	public void setVisibility(final int HLVisibility, final int chgVisibility) {
		this.HLVisibility = HLVisibility;
		this.chgVisibility = chgVisibility;
	}

}
