/*
 * Binds Stock items to industry top-ten rows. getView reuses or inflates the row and fills name,
 * symbol, market cap and PE ratio. Where the row has them, it also fills last price, change and
 * percentage change texts, then picks the change arrow background and text colours from two
 * separate signs. The daily change value drives the arrow, the last price colour and the today
 * percentage colour, while getChange10Value drives only the colour of the pctChange10 text. Theme
 * and up/down colour indices are read from Setting once, at construction.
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

public class IndustryTopTenAdapter extends ArrayAdapter<Stock> {
	public static final String TAG = "IndustryTopTenAdapter";

	private LayoutInflater inflater;
	private int mLanguageId;
	private int mThemeId;
	private int mUpDownColor;

	public IndustryTopTenAdapter(Context context, List<Stock> stockList, Setting setting) {
		super(context, 0, stockList);
		this.inflater = LayoutInflater.from(context);
		this.mLanguageId = setting.getLanguage();
		this.mThemeId = setting.getTheme();
		this.mUpDownColor = setting.getUpDownColor();
	}

	public View getView(int position, View industyTopTenListItemView, ViewGroup parent) {
		// A recycled view is reused only if its root id is this layout's, so the lookups below
		// find their children.
		if (industyTopTenListItemView == null || industyTopTenListItemView.getId() != R.id.layout_list_item_industry_top_ten) {
			industyTopTenListItemView = inflater.inflate(R.layout.list_item_industry_top_ten, parent, false);
		}
		
		Stock stock = getItem(position);

		TextView name = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_name);
		name.setText(stock.getDesp());

		TextView code = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_code);
		code.setText(stock.getSymbol());

		TextView marketCap = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_market_cap);
		marketCap.setText(stock.getMarketCap());

		TextView pe = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_pe);
		pe.setText(stock.getPeRatio());

		// findViewById returns null when the inflated row has no such view, so last, change,
		// percentage change, today percentage and the change layout are each checked before use;
		// name, code, market cap, PE and pctChange10 are not checked and must be present.
		TextView last = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_last);
		if (last != null) {
			last.setText(stock.getLast());
		}

		TextView change = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_change);
		if (change != null) {
			change.setText(stock.getChangeSymbol() + stock.getChange());
		}

		TextView pctChange = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_pct_change);
		if (pctChange != null) {
			// No "%" is appended here, and the today percentage below omits the change symbol as
			// well.
			pctChange.setText(stock.getChangeSymbol() + stock.getPctChange());
		}

		TextView pctChangeToday = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_pct_change_today);
		if (pctChangeToday != null) {
			pctChangeToday.setText(stock.getPctChange());
		}

		TextView pctChange10 = (TextView) industyTopTenListItemView.findViewById(R.id.text_view_pct_change_10);
		pctChange10.setText(stock.getPctChange10());

		final View changeView = industyTopTenListItemView.findViewById(R.id.layout_change);
		// The sign of the change value picks one of three styles: positive takes the up arrow and
		// up colour, negative the down arrow and down colour, and zero the gray arrow drawable and
		// the theme's COLOR_BLACK entry. Arrow images are indexed by the up/down setting only,
		// colours by theme and up/down setting.
		if (stock.getChangeValue() > 0) {
			if (changeView != null) {
				changeView.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_UP[mUpDownColor]);
			}
			if (last != null) {
				last.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			}
			if (pctChangeToday != null) {
				pctChangeToday.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			}
		} else if (stock.getChangeValue() < 0) {
			if (changeView != null) {
				changeView.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_DOWN[mUpDownColor]);
			}
			if (last != null) {
				last.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			}
			if (pctChangeToday != null) {
				pctChangeToday.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			}
		} else {
			if (changeView != null) {
				changeView.setBackgroundResource(R.drawable.watch_list_arrow_gray);
			}
			if (last != null) {
				last.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			}
			if (pctChangeToday != null) {
				pctChangeToday.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			}
		}

		// The ten-value change is judged on its own sign, so a row can show a rising daily arrow
		// beside a pctChange10 text in the down colour.
		if (stock.getChange10Value() > 0) {
			pctChange10.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (stock.getChange10Value() < 0) {
			pctChange10.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			pctChange10.setTextColor(industyTopTenListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		return industyTopTenListItemView;
	}

}
