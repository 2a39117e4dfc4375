/*
 * Shows each Commodities item as a row of six text fields: description, last update, bid, ask, low
 * and high. Each is copied straight from the item's getters with no formatting or colouring.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.Commodities;
import com.valletro.android.model.Setting;

import java.util.List;

public class CommoditiesAdapter extends ArrayAdapter<Commodities> {
	public static final String TAG = "CommoditiesAdapter";
	private LayoutInflater inflater;

	public CommoditiesAdapter(Context context, List<Commodities> commoditiesList, Setting setting) {
		// Resource id 0 is passed because getView inflates list_item_commodities itself.
		super(context, 0, commoditiesList);
		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is kept only if its root id matches the commodities row; otherwise a new
		// row is inflated, so views with a different root id are never rebound.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_commodities) {
			convertView = inflater.inflate(R.layout.list_item_commodities, parent, false);
		}

		// getItem reads ArrayAdapter's own storage, so rows follow any add, remove or clear made
		// on the adapter.
		Commodities commodities = getItem(position);

		TextView textViewDesp = (TextView) convertView.findViewById(R.id.commodities_desp);
		textViewDesp.setText(commodities.getDesp());

		TextView textViewlastupdate = (TextView) convertView.findViewById(R.id.commodities_lastupdate);
		textViewlastupdate.setText(commodities.getLastUpdate());

		TextView textViewbid = (TextView) convertView.findViewById(R.id.commodities_bid);
		textViewbid.setText(commodities.getBid());

		TextView textViewask = (TextView) convertView.findViewById(R.id.commodities_ask);
		textViewask.setText(commodities.getAsk());

		TextView textViewlow = (TextView) convertView.findViewById(R.id.commodities_low);
		textViewlow.setText(commodities.getLow());

		TextView textViewhigh = (TextView) convertView.findViewById(R.id.commodities_high);
		textViewhigh.setText(commodities.getHigh());

		return convertView;
	}
}
