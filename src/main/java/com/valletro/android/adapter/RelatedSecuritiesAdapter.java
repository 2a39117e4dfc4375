/*
 * Binds Stock items to related-security rows. getView reuses or inflates the row and fills
 * description, symbol, last price, change and percentage change. It then styles the row from the
 * sign of the change value. Theme and up/down colour indices are read from Setting once, at
 * construction.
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

public class RelatedSecuritiesAdapter extends ArrayAdapter<Stock> {
	public static final String TAG = "RelatedSecuritiesAdapter";

	private LayoutInflater inflater;
	private int mLanguageId;
	private int mThemeId;
	private int mUpDownColor;

	public RelatedSecuritiesAdapter(Context context, List<Stock> stockList, Setting setting) {
		super(context, 0, stockList);
		this.inflater = LayoutInflater.from(context);
		this.mLanguageId = setting.getLanguage();
		this.mThemeId = setting.getTheme();
		this.mUpDownColor = setting.getUpDownColor();
	}

	public View getView(int position, View relatedListItemView, ViewGroup parent) {
		// A recycled view is reused only if its root id is this layout's; any other view is
		// replaced by a fresh inflate.
		if (relatedListItemView == null || relatedListItemView.getId() != R.id.layout_list_item_related_securities) {
			relatedListItemView = inflater.inflate(R.layout.list_item_related_securities, parent, false);
		}
		
		Stock stock = getItem(position);

		TextView name = (TextView) relatedListItemView.findViewById(R.id.text_view_name);
		name.setText(stock.getDesp());
		
		TextView code = (TextView) relatedListItemView.findViewById(R.id.text_view_code);
		code.setText(stock.getSymbol());
		
		TextView last = (TextView) relatedListItemView.findViewById(R.id.text_view_last);
		last.setText(stock.getLast());
		
		TextView change = (TextView) relatedListItemView.findViewById(R.id.text_view_change);
		change.setText(stock.getChangeSymbol() + stock.getChange());
		
		TextView pctChange = (TextView) relatedListItemView.findViewById(R.id.text_view_pct_change);
		// If the symbol is "-" and the percentage "0.8", this reads "-0.8%".
		pctChange.setText(stock.getChangeSymbol() + stock.getPctChange() + "%");
		
		final View changeView = relatedListItemView.findViewById(R.id.layout_change);
		// A positive change gives the up arrow and the up colour for the last price, a negative
		// change the down pair, and zero the gray arrow with the theme's COLOR_BLACK entry. The
		// change texts are not recoloured.
		if (stock.getChangeValue() > 0) {
			changeView.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_UP[mUpDownColor]);
			last.setTextColor(relatedListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (stock.getChangeValue() < 0) {
			changeView.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_DOWN[mUpDownColor]);
			last.setTextColor(relatedListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			changeView.setBackgroundResource(R.drawable.watch_list_arrow_gray);
			last.setTextColor(relatedListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}
		
		return relatedListItemView;
	}

}
