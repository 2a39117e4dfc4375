/*
 * Binds PortfolioAnywhereDetail items to holding rows. getView fills description, symbol with
 * ".HK", a position icon, last, share, entry, principal, change, percentage change, market cap,
 * industry and a combined profit text. It then colours the profit and picks the change arrow.
 * addAll replaces the adapter's contents instead of appending. Theme and up/down colour indices
 * are read from Setting once, at construction.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.model.PortfolioAnywhereDetail;
import com.valletro.android.model.Setting;

import java.util.List;

public class PortfolioAnywhereDetailAdapter extends ArrayAdapter<PortfolioAnywhereDetail> {
	public static final String TAG = "PortfolioAnywhereDetailAdapter";

	private LayoutInflater inflater;
	private int mLanguageId;
	private int mThemeId;
	private int mUpDownColor;

	public PortfolioAnywhereDetailAdapter(Context context, List<PortfolioAnywhereDetail> portfolioAnywhereDetailList, Setting setting) {
		super(context, 0, portfolioAnywhereDetailList);
		this.inflater = LayoutInflater.from(context);
		this.mLanguageId = setting.getLanguage();
		this.mThemeId = setting.getTheme();
		this.mUpDownColor = setting.getUpDownColor();
	}

	/**
	 * This overload takes a List, so calls with a List argument land here and clear the adapter
	 * first; a call whose argument is typed as a plain Collection still reaches ArrayAdapter's
	 * appending addAll. Items are then added one at a time, in list order.
	 */
	public void addAll(List<PortfolioAnywhereDetail> portfolioAnywherDetailList) {
		super.clear();

		for (PortfolioAnywhereDetail portfolioAnywhereDetail : portfolioAnywherDetailList) {
			super.add(portfolioAnywhereDetail);
		}
	}

	public View getView(int position, View portfolioAnywhereDetailListItemView, ViewGroup parent) {
		// Any non-null recycled view is reused without checking its id, so the list must only hand
		// back rows of this layout.
		if (portfolioAnywhereDetailListItemView == null) {
			portfolioAnywhereDetailListItemView = inflater.inflate(R.layout.list_item_portfolio_anywhere_detail, parent, false);
		}
		
		PortfolioAnywhereDetail detail = super.getItem(position);

		TextView name = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_name);
		name.setText(detail.getStockDesp());

		TextView symbol = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_symbol);
		// A symbol of "5" is shown as "5.HK".
		symbol.setText(detail.getSymbol() + ".HK");

		ImageView pos = (ImageView) portfolioAnywhereDetailListItemView.findViewById(R.id.image_view_pos);
		// Only the exact string "0" picks column 0 of the icon table; any other value picks column
		// 1, and a null position throws.
		if (detail.getPos().equals("0")) {
			pos.setImageResource(C.PORTFOLIO_ANYWHERE_BUY_SELL_ICON[mUpDownColor][0]);
		} else {
			pos.setImageResource(C.PORTFOLIO_ANYWHERE_BUY_SELL_ICON[mUpDownColor][1]);
		}

		TextView last = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_last);
		last.setText(detail.getLast());

		TextView share = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_share);
		share.setText(detail.getShare());

		TextView entry = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_entry);
		entry.setText(detail.getEntry());

		TextView cost = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_cost);
		cost.setText(detail.getPrincipal());

		TextView change = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_change);
		change.setText(detail.getChange());

		TextView pctChange = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_pct_change);
		pctChange.setText(detail.getPctChange());

		TextView marketCap = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_market_cap);
		marketCap.setText(detail.getMarketCap());

		TextView industry = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_industry);
		industry.setText(detail.getIndustryDesp());

		TextView profit = (TextView) portfolioAnywhereDetailListItemView.findViewById(R.id.text_view_profit);
		// If the profit symbol is "+", the profit "100" and the percentage "2.5", the text reads
		// "+100/+2.5%".
		profit.setText(detail.getProfitChangeSymbol() + detail.getProfit() + "/" + detail.getProfitChangeSymbol() + detail.getProfitPctChange() + "%");
		// Any non-empty symbol selects the up colour. With no symbol, the first character of the
		// profit decides: '-' gives the down colour and anything else the black entry. In that
		// case the profit must be non-empty, or charAt throws.
		if (detail.getProfitChangeSymbol().length() > 0) {
			profit.setTextColor(portfolioAnywhereDetailListItemView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else {
			if (detail.getProfit().charAt(0) == '-') {
				profit.setTextColor(portfolioAnywhereDetailListItemView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else {
				profit.setTextColor(portfolioAnywhereDetailListItemView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			}
		}

		final View changeView = portfolioAnywhereDetailListItemView.findViewById(R.id.layout_change);
		// Here the change symbol is numeric, and its sign alone picks the up arrow, the down arrow
		// or the gray drawable; the change texts themselves are not coloured.
		if (detail.getChangeSymbol() > 0) {
			changeView.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_UP[mUpDownColor]);
		} else if (detail.getChangeSymbol() < 0) {
			changeView.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_DOWN[mUpDownColor]);
		} else {
			changeView.setBackgroundResource(R.drawable.watch_list_arrow_gray);
		}

		return portfolioAnywhereDetailListItemView;
	}

}
