/*
 * Shows forex quotes as list rows, one per Forex item. getView reuses a recycled row only when its
 * root id matches the forex row layout. It then writes the description, last-update, low and high
 * text directly. Bid and ask prices are each split at the decimal point into separate integer and
 * fractional views.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.Forex;
import com.valletro.android.model.Setting;

import java.util.List;

/**
 * Adapter for forex quote items. Collaborates with ListView
 * to construct it's visual display.
 */
public class ForexAdapter extends ArrayAdapter<Forex> {
	
	/** The tag. */
	public static final String TAG = ForexAdapter.class.getSimpleName();


	/** The inflater. */
	private LayoutInflater inflater;
		
	/**
	 * Instantiates a new forex adapter.
	 * 
	 * @param context
	 *            the context
	 * @param forexList
	 *            the forex list
	 * @param setting
	 *            	Setting information.
	 */
	public ForexAdapter(Context context, List<Forex> forexList, Setting setting) {
		super(context, 0, forexList);
		this.inflater = LayoutInflater.from(context);
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row whose root id is not the forex layout is replaced with a fresh inflation instead
		// of being bound.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_forex) {
			convertView = this.inflater.inflate(R.layout.list_item_forex, parent, false);
		} 
		
		Forex forex = getItem(position);
		TextView textView = null;
		
		textView = (TextView) convertView.findViewById(R.id.forex_desp);
		textView.setText(forex.getDesp());
		
		textView = (TextView) convertView.findViewById(R.id.forex_lastupdate);
		textView.setText(forex.getLastUpdate());
		
		textView = (TextView) convertView.findViewById(R.id.forex_bid_integer);
		// The integer view keeps the dot: for bid "7.8123", indexOf gives 1, so this view shows
		// "7." and the next one shows "8123". With no dot, indexOf gives -1, the integer part is
		// empty and the whole string goes to the decimal view.
		textView.setText(forex.getBid().substring(0, forex.getBid().indexOf(".") + 1));
		
		textView = (TextView) convertView.findViewById(R.id.forex_bid_decimal);
		textView.setText(forex.getBid().substring(forex.getBid().indexOf(".") + 1));
		
		textView = (TextView) convertView.findViewById(R.id.forex_ask_integer);
		textView.setText(forex.getAsk().substring(0, forex.getAsk().indexOf(".") + 1));
		
		textView = (TextView) convertView.findViewById(R.id.forex_ask_decimal);
		textView.setText(forex.getAsk().substring(forex.getAsk().indexOf(".") + 1));
		
		textView = (TextView) convertView.findViewById(R.id.forex_low);
		textView.setText(forex.getLow());
		
		textView = (TextView) convertView.findViewById(R.id.forex_high);
		textView.setText(forex.getHigh());
		
		return convertView;
	}
}
