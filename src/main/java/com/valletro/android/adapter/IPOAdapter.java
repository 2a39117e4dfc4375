/*
 * Lists IPO entries in one of three row layouts chosen by the page id passed at construction, and
 * supports text filtering. getView first inflates or reuses the row for the page, then binds the
 * fields shared by all pages, then the page-specific fields. Signed values are coloured from the
 * up/down and theme tables. Filtering keeps a lazily made snapshot of all items in
 * mOriginalValues. add and clear update that snapshot together with the displayed list under
 * mLock, and publishResults refills the displayed list through the superclass so the snapshot is
 * kept.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.model.IPO;
import com.valletro.android.model.Setting;

import java.util.ArrayList;
import java.util.List;

public class IPOAdapter extends ArrayAdapter<IPO> {

	public static final String TAG = IPOAdapter.class.getSimpleName();

	private LayoutInflater inflater;
	/**
	 * Guards mOriginalValues and the displayed list, since Filter runs performFiltering on a
	 * worker thread while the list methods run on the caller's thread.
	 */
	private final Object mLock = new Object();
	/**
	 * Starts as the constructor's list and is replaced by each published filter result; the
	 * snapshot is copied from whatever it holds when filtering first runs.
	 */
	private List<IPO> mIPOList;
	private IPOAdapter.ArrayFilter mFilter;
	/**
	 * Null until the first filter pass; while null, add and clear only touch the displayed list.
	 */
	private ArrayList<IPO> mOriginalValues;
	private int mUpDownColor;
	private int mPageId;
	private int mThemeId;
	private OnClickListener mOnClickListener;

	public IPOAdapter(Context context, List<IPO> ipoList, Setting setting,
			OnClickListener onClickListener, int themeId, int pageId) {
		super(context, 0, ipoList);
		this.inflater = LayoutInflater.from(context);
		this.mThemeId = themeId;
		this.mIPOList = ipoList;
		this.mPageId = pageId;
		this.mUpDownColor = setting.getUpDownColor();
		this.mOnClickListener = onClickListener;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IPO ipo = getItem(position);
		TextView textView;
		// Each page reuses a recycled row only if its root id matches that page's layout; a page
		// id other than 35, 36 or 37 leaves convertView as passed.
		switch (mPageId) {
		case 36:
			// Upcoming IPO.
			if (convertView == null
					|| convertView.getId() != R.id.layout_list_item_upcoming_ipo) {
				convertView = this.inflater.inflate(
						R.layout.list_item_upcoming_ipo, parent, false);
			}
			break;
		case 35:
			// Current IPO.
			if (convertView == null
					|| convertView.getId() != R.id.layout_list_item_current_ipo) {
				convertView = this.inflater.inflate(
						R.layout.list_item_current_ipo, parent, false);
			}
			break;
		case 37:
			if (convertView == null
					|| convertView.getId() != R.id.layout_list_item_listed_ipo) {
				convertView = this.inflater.inflate(
						R.layout.list_item_listed_ipo, parent, false);
			}
			
			// Listed IPO.
			textView = (TextView) convertView
					.findViewById(R.id.text_view_ipo_desp);
			// Theme 1 selects the dark-theme bid colour for the description and symbol; every
			// other theme id uses the blue symbol colour.
			if (mThemeId == 1) {
				textView.setTextColor(getContext().getResources().getColor(R.color.dark_theme_bid_color));
			} else {
				textView.setTextColor(getContext().getResources().getColor(R.color.symbol_text_blue_color));
			}

			textView = (TextView) convertView
					.findViewById(R.id.text_view_ipo_symbol);
			if (mThemeId == 1) {
				textView.setTextColor(getContext().getResources().getColor(R.color.dark_theme_bid_color));
			} else {
				textView.setTextColor(getContext().getResources().getColor(R.color.symbol_text_blue_color));
			}
			
			// The tag is set on every bind, so a recycled row always carries the symbol of its
			// current item.
			convertView.findViewById(R.id.layout_ipo_desp).setOnClickListener(
					this.mOnClickListener);
			convertView.findViewById(R.id.layout_ipo_desp).setTag(
					ipo.getSymbol());
			break;
		}

		// These fields are bound for every page id; the industry view also gets the click
		// listener, with no tag set on it here.
		textView = (TextView) convertView.findViewById(R.id.text_view_ipo_desp);
		textView.setText(ipo.getDesp());

		textView = (TextView) convertView
				.findViewById(R.id.text_view_ipo_symbol);
		textView.setText(ipo.getSymbol());

		textView = (TextView) convertView
				.findViewById(R.id.text_view_industry_name);
		textView.setText(ipo.getIndustruy());
		textView.setOnClickListener(this.mOnClickListener);
		if (mThemeId == 1) {
			textView.setTextColor(getContext().getResources().getColor(
					R.color.dark_theme_bid_color));
		} else {
			textView.setTextColor(getContext().getResources().getColor(
					R.color.symbol_text_blue_color));
		}

		// Pages 35 and 36 share the offering fields, and page 36 also shows the grey-market price.
		// Any other page id, not only 37, falls through to the listed-IPO fields.
		switch (mPageId) {

		case 36:
		case 35:

			textView = (TextView) convertView
					.findViewById(R.id.text_view_offering_date);
			textView.setText(ipo.getOfferingDate());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_ipo_price);
			textView.setText(ipo.getOfferingPrice());

			// Only an "N/A" price gets an explicit colour; other prices keep the colour the view
			// already had, from the layout or an earlier bind.
			if (ipo.getOfferingPrice().equals("N/A")) {
				if (mThemeId == 1) {
					textView.setTextColor(getContext().getResources().getColor(
							R.color.white_color));
				} else {
					textView.setTextColor(getContext().getResources().getColor(
							R.color.black_color));
				}
			}

			textView = (TextView) convertView
					.findViewById(R.id.text_view_lot_size);
			textView.setText(ipo.getLotSize());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_ipo_fee);
			textView.setText(ipo.getEntryFee());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_listing_date);
			textView.setText(ipo.getListDate());

			if (this.mPageId == 36) {
				textView = (TextView) convertView
						.findViewById(R.id.text_view_grey_mkt_price);
				textView.setText(ipo.getGreyMktPrice());
			}
			break;
		case 37:
		default:
			textView = (TextView) convertView
					.findViewById(R.id.text_view_ipo_price);
			textView.setText(ipo.getIssuePrice());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_last_price);
			textView.setText(ipo.getLastPrice());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_first_day);
			textView.setText(ipo.getPerChangeOnListDate());

			// Colour follows the leading sign of the text: "+12.5%" picks COLOR_UP, "-3.0%" picks
			// COLOR_DOWN, and anything else, such as "0.0%" or "N/A", picks the theme's neutral
			// colour. The same rule is applied to the next three values.
			if (ipo.getPerChangeOnListDate().startsWith("+")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (ipo.getPerChangeOnListDate().startsWith("-")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_BLACK[mThemeId]));
			}

			textView = (TextView) convertView
					.findViewById(R.id.text_view_up_down);
			textView.setText(ipo.getChange());
			if (ipo.getChange().startsWith("+")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (ipo.getChange().startsWith("-")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_BLACK[mThemeId]));
			}

			textView = (TextView) convertView
					.findViewById(R.id.text_view_accumulated_per_chg);
			textView.setText(ipo.getAccPerChange());

			// change color the change percentage
			if (ipo.getAccPerChange().startsWith("+")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (ipo.getAccPerChange().startsWith("-")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_BLACK[mThemeId]));
			}

			textView = (TextView) convertView
					.findViewById(R.id.text_view_up_down_per);
			textView.setText(ipo.getPerChange());

			if (ipo.getPerChange().startsWith("+")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (ipo.getPerChange().startsWith("-")) {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else {
				textView.setTextColor(convertView.getResources().getColor(
						C.COLOR_BLACK[mThemeId]));
			}

			textView = (TextView) convertView
					.findViewById(R.id.text_view_over_rate);
			textView.setText(ipo.getOverSubRate());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_lot_sucess_rate);
			textView.setText(ipo.getOneLotSuccessRate());

			textView = (TextView) convertView
					.findViewById(R.id.text_view_listed_date);
			textView.setText(ipo.getLastedDate());
			break;

		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			// Created once and reused, so repeated filter calls share the same snapshot and lock.
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	@Override
	public void add(IPO object) {
		// Once a filter has run, new items go into both the snapshot and the displayed list, so
		// they survive a later change of filter.
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
			}
			super.add(object);
		}
	}

	@Override
	public void clear() {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.clear();
			}
			super.clear();
		}
	}

	/**
	 * Insert and remove change only the displayed list, not the snapshot, so a later filter pass
	 * rebuilds from the snapshot without these changes.
	 */
	@Override
	public void insert(IPO object, int index) {
		synchronized (mLock) {
			super.insert(object, index);
		}
	}

	@Override
	public void remove(IPO object) {
		synchronized (mLock) {
			super.remove(object);
		}
	}

	private class ArrayFilter extends Filter {
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();

			// The first pass copies the current list as the full set; later passes reuse that copy
			// rather than the filtered list in mIPOList.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					mOriginalValues = new ArrayList<IPO>(mIPOList);
				}
			}

			// A null or empty prefix returns a fresh copy of every item, so clearing the filter
			// restores the full list.
			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<IPO> list = new ArrayList<IPO>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();

				ArrayList<IPO> values;
				synchronized (mLock) {
					values = new ArrayList<IPO>(mOriginalValues);
				}
				final int count = values.size();

				final ArrayList<IPO> newValues = new ArrayList<IPO>(count);

				for (int i = 0; i < count; i++) {
					final IPO value = values.get(i);
					// Matching is a case-insensitive substring search on the IPO's toString text:
					// for prefix "tech", "ABC Technology" matches because "abc technology"
					// contains "tech".
					final String valueText = value.toString().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.contains(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with
						// space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].contains(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Calling IPOAdapter.super.clear and add bypasses this class's overrides, so the
			// snapshot is left intact while the displayed list is rebuilt.
			mIPOList = (List<IPO>) results.values;
			synchronized (mLock) {
				IPOAdapter.super.clear();
				int l = mIPOList.size();
				for (int i = 0; i < l; i++) {
					IPOAdapter.super.add(mIPOList.get(i));
				}
			}
			// An empty result invalidates the data set instead of signalling a change.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
