/*
 * Binds a list of strings to header rows. Each string is split on ';': the first part becomes the
 * header text, and a second part, if present, becomes the last-update text. A recycled row is
 * reused only when its root id is the header layout's id.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

public class HeaderAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater inflater;
	
	public HeaderAdapter(Context context) {
		super(context, 0);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null || convertView.getId() != R.id.layout_list_item_header) {
			convertView = inflater.inflate(R.layout.list_item_header, parent, false);
		}
		String[] text = getItem(position).split(";");
		
		TextView tvHeader = (TextView)convertView.findViewById(R.id.text_view_header);
		tvHeader.setText(text[0]);

		// For "A;B" the header shows "A" and the update field shows "B". A string with no ';' sets
		// only the header.
		if(text.length > 1) {
			TextView tvLastUpdate = (TextView)convertView.findViewById(R.id.text_view_last_update);
			tvLastUpdate.setText(text[1]);
		}
		return convertView;
	}

}
