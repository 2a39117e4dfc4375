/*
 * Shows IPO calendar entries as an icon plus a description. getView finds the icon by matching the
 * item's type string against C.IPO_CALENDAR_TYPT and taking the drawable at the same index from
 * the row for the current theme.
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
import com.valletro.android.model.IPO;
import com.valletro.android.model.Setting;

import java.util.List;

public class IPOCalendarAdapter extends ArrayAdapter<IPO> {

	public static final String TAG = IPOCalendarAdapter.class.getSimpleName();

	// Icons per theme, indexed like C.IPO_CALENDAR_TYPT
	private int[][] ipoResIds = { 
			{ R.drawable.ipo_calendar_start, 
			R.drawable.ipo_calendar_end, 
			R.drawable.ipo_calendar_fixed,
			R.drawable.ipo_calendar_listing, 
			R.drawable.ipo_calendar_offer, 
			R.drawable.ipo_calendar_result},
			{ R.drawable.ipo_calendar_start, 
			R.drawable.ipo_calendar_end, 
			R.drawable.ipo_calendar_fixed,
			R.drawable.ipo_calendar_listing, 
			R.drawable.ipo_calendar_offer, 
			R.drawable.ipo_calendar_result}
			};
	/**
	 * Read once from Setting; it indexes the rows of ipoResIds, so only 0 and 1 are valid.
	 */
	private int mThemeId;
	private LayoutInflater inflater;

	public IPOCalendarAdapter(Context mContext, List<IPO> ipoList,
			Setting setting) {
		super(mContext, 0, ipoList);
		this.mThemeId = setting.getTheme();
		this.inflater = LayoutInflater.from(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IPO ipo = getItem(position);

		if (convertView == null
				|| convertView.getId() != R.id.layout_list_item_ipo_calnedar) {
			convertView = this.inflater.inflate(R.layout.list_item_ipo_calendar,
					parent, false);
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.image_view_ipo_type);

		imageView.setImageResource(getResId(ipo.getType()));
		TextView textView = (TextView) convertView.findViewById(R.id.text_view_ipo_desp);
		textView.setText(ipo.getDesp());

		return convertView;
	}

	private int getResId(String sIpoType) {
		int resID = 0;
		// A linear scan where the first match wins; a null type throws from equals, and a type
		// matching no entry returns 0. For a type equal to C.IPO_CALENDAR_TYPT[2], theme 1 gets
		// ipoResIds[1][2].
		for (int i = 0; i < C.IPO_CALENDAR_TYPT.length; i++) {
			if (sIpoType.equals(C.IPO_CALENDAR_TYPT[i])) {
				resID = ipoResIds[mThemeId][i];
				break;
			}
		}
		return resID;

	}
}
