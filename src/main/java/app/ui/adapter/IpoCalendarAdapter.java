/*
 * Shows each IPO Security as a calendar row with a status icon and the security's name.
 * getTypeIcon finds the position of the Security's note in ResourceMappings.ipoStatusKeys and
 * returns the drawable at that position in iconIds for the current theme. Rows are recycled only
 * when their root id matches the calendar layout.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.quote.Security;
import app.quote.ViewState;

import java.util.List;

public class IpoCalendarAdapter extends ArrayAdapter<Security> {
	
	private LayoutInflater inflater;
	private int[][] iconIds;
	private int themeIndex;
	
	public IpoCalendarAdapter(Context context, List<Security> objects, ViewState viewState) {
		super(context, 0, objects);
		themeIndex = viewState.getTheme();
		// One row of icons per theme, indexed by getTheme(), so the theme must be 0 or 1. Both
		// rows hold the same drawables, and their column order must follow ipoStatusKeys position
		// by position.
		iconIds = new int[][] {{R.drawable.ipo_calendar_start, R.drawable.ipo_calendar_end, R.drawable.ipo_calendar_fixed, R.drawable.ipo_calendar_listing, R.drawable.ipo_calendar_offer, R.drawable.ipo_calendar_result},
					   {R.drawable.ipo_calendar_start, R.drawable.ipo_calendar_end, R.drawable.ipo_calendar_fixed, R.drawable.ipo_calendar_listing, R.drawable.ipo_calendar_offer, R.drawable.ipo_calendar_result}};

		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * status must be non-null because equals is called on it. A note equal to the third key
	 * returns iconIds[themeIndex][2]; a note matching no key returns 0.
	 */
	private int getTypeIcon(String status) {
		for(int i=0; i<ResourceMappings.ipoStatusKeys.length; i++) {
			if(status.equals(ResourceMappings.ipoStatusKeys[i])) {
				return iconIds[themeIndex][i];
			}
		}
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Security ipo = getItem(position);
		
		if(convertView == null || convertView.getId() != R.id.layout_list_item_ipo_calnedar) {
			convertView = inflater.inflate(R.layout.list_item_ipo_calendar, parent, false);
		}
		
		ImageView ivIpoType = (ImageView)convertView.findViewById(R.id.image_view_ipo_type);
		ivIpoType.setImageResource(getTypeIcon(ipo.getNote()));
		
		TextView tvIpoDesp = (TextView)convertView.findViewById(R.id.text_view_ipo_desp);
		tvIpoDesp.setText(ipo.getName());
		
		return convertView;
	}

}
