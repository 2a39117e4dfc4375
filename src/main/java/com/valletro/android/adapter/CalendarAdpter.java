/*
 * Renders one calendar cell per Day: the day of month on a background that marks today, and a dot
 * shown only on event days. Text is coloured for days inside or outside the current month, with
 * Sundays forced to red. Both the cells and the count come straight from mDaysList.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.model.Day;

import java.util.List;

/**
 * The public CalendarAdpter class
 */
public class CalendarAdpter extends ArrayAdapter<Day> {

	private LayoutInflater inflater;
	private List<Day> mDaysList;
	private int mThemeId;

	/**
	 * Create an instance of the CalendarAdpter
	 * 
	 * @param context - the context of the CalendarAdpter
	 * @param daysList - the list of days
	 * @param themeId - the theme ID
	 */
	public CalendarAdpter(Context context, List<Day> daysList, int themeId) {
		super(context, 0, daysList);
		inflater = LayoutInflater.from(context);
		mDaysList = daysList;
		mThemeId = themeId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled view carrying the calendar cell's root id is reused.
		if (convertView == null || convertView.getId() != R.id.layout_calendar_item) {
			convertView = inflater.inflate(R.layout.calendar_item, parent, false);
		}
		
		Day day = mDaysList.get(position);
		TextView textViewDay = (TextView) convertView.findViewById(R.id.text_date);
		ImageView imgViewPoint = (ImageView) convertView.findViewById(R.id.image_point);

		textViewDay.setText(String.valueOf(day.getDayOfMonth()));

		if (day.isToday()) {
			textViewDay.setBackgroundResource(C.IMAGE_CALENDAR_TODAY_BG[mThemeId]);
		} else {
			textViewDay.setBackgroundResource(C.IMAGE_CALENDAR_DATE_BG[mThemeId]);
		}

		if (day.isThisMonth()) {
			// The table value goes straight to setTextColor with no resource lookup, so these
			// entries are colour ints.
			textViewDay.setTextColor(C.COLOR_CALENDAR_TEXT_VISIBLE[mThemeId]);
		} else {
			textViewDay.setTextColor(C.COLOR_CALENDAR_TEXT_INVISIBLE[mThemeId]);
		}

		// Runs after the month colour is set, so red wins even for Sundays outside the current
		// month.
		if (day.isSunday()) {
			textViewDay.setTextColor(Color.RED);
		}

		if (day.isEventDay()) {
			imgViewPoint.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the dot takes no space on days without events.
			imgViewPoint.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Counts mDaysList, the same list getView reads by position.
	 */
	public int getCount() {
		return mDaysList.size();
	}
}
