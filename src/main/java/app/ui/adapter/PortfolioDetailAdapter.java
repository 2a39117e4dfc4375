/*
 * Fills each portfolio holding row with the item's text fields, and colors the profit and the
 * change background by sign. The theme and the up/down color choice are read once from ViewState
 * at construction and used as indexes into the ResourceMappings icon and color tables on every
 * getView.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.common.ResourceMappings;
import app.quote.PortfolioItem;
import app.quote.ViewState;

import com.valletro.abci.hk.R;

import java.util.Iterator;
import java.util.List;

public class PortfolioDetailAdapter extends ArrayAdapter<PortfolioItem> {

	private LayoutInflater inflater;
	/**
	 * Theme index from ViewState.getTheme; it is the first index into the color scheme tables and
	 * the only index into blackWhiteColors.
	 */
	private int mode;
	/**
	 * Up/down color choice from ViewState.getUpDownColor; it picks the icon sets and is the second
	 * index into the color schemes.
	 */
	private int colorIndex;

	public PortfolioDetailAdapter(final Context context, final List<PortfolioItem> items, final ViewState viewState) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		viewState.getLanguage();
		int pageCount = viewState.getTheme();
		int index = viewState.getUpDownColor();
		mode = pageCount;
		colorIndex = index;
	}

	/**
	 * Clears the adapter and adds each given item in order; under ArrayAdapter's default
	 * notify-on-change, observers are told after each change.
	 */
	public void replaceItems(final List<PortfolioItem> items) {
		super.clear();
		Iterator<PortfolioItem> iterator = items.iterator();
		while (iterator.hasNext()) {
			PortfolioItem item = iterator.next();
			super.add(item);
		}
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View contentView = view;
		// A recycled row is reused as is; every field below is set on each call, so no stale
		// values from its previous item remain.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.list_item_portfolio_anywhere_detail, parent, false);
		}
		PortfolioItem item = super.getItem(position);
		TextView nameTextView = (TextView) contentView.findViewById(R.id.text_view_name);
		nameTextView.setText(item.getName());
		TextView symbolTextView = (TextView) contentView.findViewById(R.id.text_view_symbol);
		symbolTextView.setText(item.getCode() + ".HK");
		ImageView imageView = (ImageView) contentView.findViewById(R.id.image_view_pos);
		// Side "0" selects the first icon of the chosen color set, and any other side selects the
		// second.
		if (item.getSide().equals("0")) {
			imageView.setImageResource(ResourceMappings.portfolioAnywhereTradeIcons[colorIndex][0]);
		} else {
			imageView.setImageResource(ResourceMappings.portfolioAnywhereTradeIcons[colorIndex][1]);
		}
		TextView lastTextView = (TextView) contentView.findViewById(R.id.text_view_last);
		lastTextView.setText(item.getLastPrice());
		TextView shareTextView = (TextView) contentView.findViewById(R.id.text_view_share);
		shareTextView.setText(item.getShares());
		TextView entryTextView = (TextView) contentView.findViewById(R.id.text_view_entry);
		entryTextView.setText(item.getEntryPrice());
		TextView costTextView = (TextView) contentView.findViewById(R.id.text_view_cost);
		costTextView.setText(item.getCost());
		TextView changeTextView = (TextView) contentView.findViewById(R.id.text_view_change);
		changeTextView.setText(item.getChange());
		TextView pctShangeTextView = (TextView) contentView.findViewById(R.id.text_view_pct_change);
		pctShangeTextView.setText(item.getChangePctText());
		TextView marketCapTextView = (TextView) contentView.findViewById(R.id.text_view_market_cap);
		marketCapTextView.setText(item.getMarketCap());
		TextView industryTextView = (TextView) contentView.findViewById(R.id.text_view_industry);
		industryTextView.setText(item.getIndustry());
		TextView profitTextView = (TextView) contentView.findViewById(R.id.text_view_profit);
		// The sign goes before both parts, e.g. profit "1,200" and pct "5.2" with sign "+" show
		// "+1,200/+5.2%".
		profitTextView.setText(item.getProfitSign() + item.getProfit() + "/" + item.getProfitSign() + item.getProfitPct() + "%");
		// Positive profits use the up/down scheme; otherwise a leading '-' picks the down/up
		// scheme, and anything else, such as "0", gets the theme's neutral black/white color.
		if (item.getProfitSign().length() > 0) {
			profitTextView.setTextColor(contentView.getResources().getColor(ResourceMappings.upDownColorSchemes[mode][colorIndex]));
		} else {
			if (item.getProfit().charAt(0) == '-') {
				profitTextView.setTextColor(contentView.getResources().getColor(ResourceMappings.downUpColorSchemes[mode][colorIndex]));
			} else {
				profitTextView.setTextColor(contentView.getResources().getColor(ResourceMappings.blackWhiteColors[mode]));
			}
		}
		View layout = contentView.findViewById(R.id.layout_change);
		// A changeRate above zero shows the up-arrow background and one below zero the down arrow;
		// zero, which includes unparseable change text, shows the gray arrow.
		if (item.getChangeRate() > 0) {
			layout.setBackgroundResource(ResourceMappings.watchListArrowUpIcons[colorIndex]);
		} else if (item.getChangeRate() < 0) {
			layout.setBackgroundResource(ResourceMappings.watchListArrowDownIcons[colorIndex]);
		} else {
			layout.setBackgroundResource(R.drawable.watch_list_arrow_gray);
		}
		return contentView;
	}
}
