/*
 * Binds MarketQuote2 rows for an industry top-ten list: name, code, market value, price ratio and
 * several change figures. The price-change arrow and the text colours are chosen from the signs of
 * the quote's price difference and percent value. The constructor reads the theme and the up/down
 * colour choice from ViewState once, and getView uses them as indices into the ResourceMappings
 * tables. Rows are recycled only when their root id matches the top-ten layout.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.quote.MarketQuote2;
import app.quote.ViewState;

import java.util.List;

public class IndustryTopTenAdapter extends ArrayAdapter<MarketQuote2> {
	
	private LayoutInflater inflater;
	/**
	 * Up/down colour choice from ViewState.getUpDownColor(), read once at construction. It indexes
	 * the arrow icon arrays and is the second index of the colour scheme tables.
	 */
	private int colorIndex;
	/**
	 * Theme value from ViewState.getTheme(). It is the first index of the up/down colour scheme
	 * tables and the index into blackWhiteColors.
	 */
	private int marketIndex;
	
	public IndustryTopTenAdapter(Context context, List<MarketQuote2> stocks, ViewState viewState) {
		super(context, 0, stocks);
		inflater = LayoutInflater.from(context);

		viewState.getLanguage();
		marketIndex = viewState.getTheme();
		colorIndex = viewState.getUpDownColor();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null || convertView.getId() != R.id.layout_list_item_industry_top_ten) {
			convertView = inflater.inflate(R.layout.list_item_industry_top_ten, parent, false);
		}
		
		MarketQuote2 quote = getItem(position);

		TextView tvStockName = (TextView)convertView.findViewById(R.id.text_view_name);
		tvStockName.setText(quote.getIssuer());
		
		TextView tvStockCode = (TextView)convertView.findViewById(R.id.text_view_code);
		tvStockCode.setText(quote.getKey());
		
		TextView tvMarketCap = (TextView)convertView.findViewById(R.id.text_view_market_cap);
		tvMarketCap.setText(quote.getMarketValue());
		
		TextView tvPE = (TextView)convertView.findViewById(R.id.text_view_pe);
		tvPE.setText(quote.getPriceRatio());

		TextView tvLast = (TextView)convertView.findViewById(R.id.text_view_last);
		// findViewById returns null when the inflated row has no view with that id, so the last,
		// change and percent views are set only when present. The name, code, market cap, PE and
		// pct_change_10 views are used without a check and must exist in the layout.
		if(tvLast != null) {
			tvLast.setText(quote.getPrice());
		}
		
		TextView tvChange = (TextView)convertView.findViewById(R.id.text_view_change);
		if(tvChange != null) {
			// The sign is joined in front of the change text; for example, sign "+" and change
			// "0.50" give "+0.50".
			tvChange.setText(quote.getSign() + quote.getPriceChange());
		}

		TextView tvPctChange = (TextView)convertView.findViewById(R.id.text_view_pct_change);
		if(tvPctChange != null) {
			tvPctChange.setText(quote.getSign() + quote.getRateOfReturn());
		}
		
		TextView tvPctChangeToday = (TextView)convertView.findViewById(R.id.text_view_pct_change_today);
		if(tvPctChangeToday != null) {
			tvPctChangeToday.setText(quote.getRateOfReturn());
		}
		
		TextView tvPctChange10 = (TextView)convertView.findViewById(R.id.text_view_pct_change_10);
		tvPctChange10.setText(quote.getWarrantLeverage());
		
		View lastView = convertView.findViewById(R.id.layout_change);

		// A positive price difference picks the up arrow and
		// upDownColorSchemes[marketIndex][colorIndex], a negative one picks the down arrow and
		// downUpColorSchemes, and zero picks the gray arrow and blackWhiteColors[marketIndex]. For
		// example, with marketIndex 1 and colorIndex 0, a rise uses upDownColorSchemes[1][0].
		if (quote.getPriceDiff() > 0) {
			if(lastView != null) lastView.setBackgroundResource(ResourceMappings.watchListArrowUpIcons[colorIndex]);
			if(tvLast != null) tvLast.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[marketIndex][colorIndex]));				
			if(tvPctChangeToday != null) tvPctChangeToday.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[marketIndex][colorIndex]));				
		}
		else if (quote.getPriceDiff() < 0) {
			if(lastView != null) lastView.setBackgroundResource(ResourceMappings.watchListArrowDownIcons[colorIndex]);
			if(tvLast != null) tvLast.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[marketIndex][colorIndex]));				
			if(tvPctChangeToday != null) tvPctChangeToday.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[marketIndex][colorIndex]));				
		}
		else {
			if(lastView != null) lastView.setBackgroundResource(R.drawable.watch_list_arrow_gray);
			if(tvLast != null) tvLast.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[marketIndex]));				
			if(tvPctChangeToday != null) tvPctChangeToday.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[marketIndex]));				
		}
		
		// The pct_change_10 view shows warrant leverage but is coloured by getPercentValue, not by
		// the price difference, using the same three-way choice of tables.
		if(quote.getPercentValue() > 0) {
			tvPctChange10.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[marketIndex][colorIndex]));
		}
		else if(quote.getPercentValue() < 0) {
			tvPctChange10.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[marketIndex][colorIndex]));
		} 
		else {
			tvPctChange10.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[marketIndex]));
		}

		return convertView;
	}
}
