/*
 * Binds MarketQuote2 rows for a top-stocks list: name, code, last price, signed change and
 * percentage, turnover and volume. setVisibilities chooses which of the turnover, volume and
 * change columns show, and getView applies that choice to each row it binds. The arrow background
 * and the last-price colour follow the sign of the price difference, using the theme and up/down
 * colour read from ViewState as table indices.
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

public class StockRowAdapter extends ArrayAdapter<MarketQuote2> {
	
	private LayoutInflater inflater;
	private int colorIndex;
	private int marketIndex;
	
	/**
	 * By default turnover is shown and the change block and volume are hidden until
	 * setVisibilities is called.
	 */
	private int turnoverVisibility = View.VISIBLE;
	private int changeVisibility = View.INVISIBLE;
	private int volumeVisibility = View.INVISIBLE;
	
	public StockRowAdapter(Context context, List<MarketQuote2> stocks, ViewState viewState) {
		super(context, 0, stocks);
		inflater = LayoutInflater.from(context);

		viewState.getLanguage();
		marketIndex = viewState.getTheme();
		colorIndex = viewState.getUpDownColor();
	}
	
	/**
	 * Takes View visibility constants. Rows already on screen change only when getView binds them
	 * again, for example after notifyDataSetChanged.
	 */
	public void setVisibilities(int turnoverVisibility, int changeVisibility, int volumeVisibility) {
		this.turnoverVisibility = turnoverVisibility;
		this.changeVisibility = changeVisibility;
		this.volumeVisibility = volumeVisibility;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null || convertView.getId() != R.id.layout_list_item_hktop) {
			convertView = inflater.inflate(R.layout.list_item_hktop, parent, false);
		}
		MarketQuote2 quote = getItem(position);

		TextView tvStockName = (TextView)convertView.findViewById(R.id.text_view_name);
		tvStockName.setText(quote.getIssuer());
		
		TextView tvStockCode = (TextView)convertView.findViewById(R.id.text_view_code);
		tvStockCode.setText(quote.getKey());

		TextView tvLast = (TextView)convertView.findViewById(R.id.text_view_last);
		tvLast.setText(quote.getPrice());
		
		TextView tvChange = (TextView)convertView.findViewById(R.id.text_view_change);
		tvChange.setText(quote.getSign() + quote.getPriceChange());

		TextView tvPctChange = (TextView)convertView.findViewById(R.id.text_view_pct_change);
		// Sign, rate and a percent sign are joined; for example, "+" and "1.25" give "+1.25%".
		tvPctChange.setText(quote.getSign() + quote.getRateOfReturn() + "%");

		TextView tvTurnover = (TextView)convertView.findViewById(R.id.text_view_turnover);
        tvTurnover.setText(quote.getTotalQuantity());
		tvTurnover.setVisibility(turnoverVisibility);

		TextView tvVol = (TextView)convertView.findViewById(R.id.text_view_vol);
		tvVol.setText(quote.getQuantity());
		tvVol.setVisibility(volumeVisibility);

		View lastView = convertView.findViewById(R.id.layout_change);
		lastView.setVisibility(changeVisibility);

		// A rise picks the up arrow and upDownColorSchemes[marketIndex][colorIndex], a fall picks
		// the down arrow and downUpColorSchemes, and no change picks the gray arrow and
		// blackWhiteColors[marketIndex]. The background is set even when changeVisibility hides
		// the block.
		if (quote.getPriceDiff() > 0) {
            lastView.setBackgroundResource(ResourceMappings.watchListArrowUpIcons[colorIndex]);
			tvLast.setTextColor(convertView.getResources().getColor(ResourceMappings.upDownColorSchemes[marketIndex][colorIndex]));				
		} 
		else if (quote.getPriceDiff() < 0) {
            lastView.setBackgroundResource(ResourceMappings.watchListArrowDownIcons[colorIndex]);
			tvLast.setTextColor(convertView.getResources().getColor(ResourceMappings.downUpColorSchemes[marketIndex][colorIndex]));				
		}
		else {
            lastView.setBackgroundResource(R.drawable.watch_list_arrow_gray);
			tvLast.setTextColor(convertView.getResources().getColor(ResourceMappings.blackWhiteColors[marketIndex]));				
		}
		return convertView;
	}
}
