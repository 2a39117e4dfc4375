/*
 * Shows list header rows built from plain strings of the form "header;lastUpdate". Each item is
 * split, and its parts go into a title view and, when present, a last-update view.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

public class HeaderAdapter extends ArrayAdapter<String> {

	public static final String TAG = HeaderAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	public HeaderAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || convertView.getId() != R.id.layout_list_item_header) {
			convertView = inflater.inflate(R.layout.list_item_header, parent, false);
		}

		TextView textView;
		// Item format: "header;lastUpdate"
		String[] headers = getItem(position).split(";");
		textView = (TextView) convertView.findViewById(R.id.text_view_header);
		textView.setText(headers[0]);
		
		// For "Stocks;" or "Stocks", split yields one element. The last-update view is then not
		// written and keeps whatever text it already had, including text from a recycled row.
		if (headers.length > 1) {
			textView = (TextView) convertView.findViewById(R.id.text_view_last_update);
			textView.setText(headers[1]);
		}
		
		return convertView;
	}
}
