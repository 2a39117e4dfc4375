/*
 * Binds each ADR record to a list row showing its description, its premium, and the price and
 * percentage change for its H and U shares. Figures are coloured by sign, using theme and up/down
 * colour settings read once at construction. The H-share block of every row carries its symbol as
 * a tag, so one shared click listener can tell rows apart. Typing into a text filter runs
 * ArrayFilter, which keeps an unfiltered snapshot in mOriginalValues. add, insert, remove and
 * clear update that snapshot under mLock as well as the shown rows, so an empty filter brings back
 * every row.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.model.ADR;
import com.valletro.android.model.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * The public ADRAdapter class
 */
public class ADRAdapter extends ArrayAdapter<ADR> {

	public static final String TAG = "ADRAdapter";

	/**
	 * Guards mOriginalValues, which Filter's worker thread creates and copies while the mutators
	 * below change it on the caller's thread.
	 */
	private final Object mLock = new Object();

	private ArrayFilter mFilter;

	private int mLanguageId;
	private int mThemeId;
	private int mUpDownColor;

	private List<ADR> mADRList;
	/**
	 * Null until the first filter pass. From then on it holds the full, unfiltered rows, while the
	 * adapter's own storage holds only the current matches.
	 */
	private ArrayList<ADR> mOriginalValues;
	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;

	/**
	 * Create an instance of the ADRAdapter
	 * 
	 * @param context - the context of the ADRAdapter
	 * @param adrList - the list of ADR
	 * @param setting - the setting of the theme, language and up/down color in
	 *            the application
	 * @param listener - the OnclickListener of the ADRAdapter
	 */
	public ADRAdapter(Context context, List<ADR> adrList, Setting setting, View.OnClickListener listener) {
		// Resource id 0 is passed because getView inflates its own row layout rather than using
		// ArrayAdapter's default view.
		super(context, 0, adrList);
		inflater = LayoutInflater.from(context);
		// These settings are read only here, so a theme or colour change reaches rows only through
		// a new adapter.
		mLanguageId = setting.getLanguage();
		mThemeId = setting.getTheme();
		mUpDownColor = setting.getUpDownColor();
		mADRList = adrList;
		mOnClickListener = listener;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is reused only if its root carries the ADR row id; anything else is
		// replaced by a fresh inflation.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_adr) {
			convertView = inflater.inflate(R.layout.list_item_adr, parent, false);
			// The listener is attached once per inflated view and reused views keep it, so only
			// the tag below needs refreshing for each position.
			convertView.findViewById(R.id.layout_h_share).setOnClickListener(mOnClickListener);
		}

		ADR adr = getItem(position);
		View layoutHShare = convertView.findViewById(R.id.layout_h_share);
		// Reset on every bind because a recycled row would otherwise keep the previous row's
		// symbol; a click handler can read this tag to know which H share the row shows.
		layoutHShare.setTag(adr.getSymbolH());

		// desp
		TextView textViewDesp = (TextView) convertView.findViewById(R.id.text_view_desp);
		textViewDesp.setText(adr.getDesp());

		// premium
		TextView textViewPremium = (TextView) convertView.findViewById(R.id.text_view_premium);
		textViewPremium.setText(adr.getPremiumSymbol() + adr.getPremium());

		// Colour follows the sign of the numeric premium, not the displayed text. A positive value
		// uses the up colour, a negative one the down colour, and zero the theme's neutral black.
		// The tables are indexed by theme id, and the up/down tables also by the colour setting.
		if (adr.getPremiumValue() > 0) {
			textViewPremium.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (adr.getPremiumValue() < 0) {
			textViewPremium.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			textViewPremium.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		// H share
		TextView textViewHShare = (TextView) convertView.findViewById(R.id.text_view_h_share);
		textViewHShare.setText(adr.getSymbolH());

		// H share last
		TextView textViewLastH = (TextView) convertView.findViewById(R.id.text_view_h_share_price);
		textViewLastH.setText(adr.getLastH());

		// H share pct change
		TextView textViewPctChangeH = (TextView) convertView.findViewById(R.id.text_view_h_share_pct_change);
		textViewPctChangeH.setText(adr.getChangeSymbolH() + adr.getPctChangeH());

		// conversion ratio
		TextView textViewRatio = (TextView) convertView.findViewById(R.id.text_view_conversion_ratio);
		textViewRatio.setText(adr.getConversionRatio());
		// The conversion ratio carries no sign, so it is always set to the theme's neutral colour.
		textViewRatio.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));

		// u share
		TextView textViewUShare = (TextView) convertView.findViewById(R.id.text_view_u_share);
		textViewUShare.setText(adr.getSymbolU());

		// u share last
		TextView textViewLastU = (TextView) convertView.findViewById(R.id.text_view_u_share_price);
		textViewLastU.setText(adr.getLastU());

		// u share pct change
		TextView textViewPctChangeU = (TextView) convertView.findViewById(R.id.text_view_u_pct_change);
		textViewPctChangeU.setText(adr.getChangeSymbolU() + adr.getPctChangeU());

		// converted u share last
		TextView textViewLastUHKD = (TextView) convertView.findViewById(R.id.text_view_u_share_price_hkd);
		textViewLastUHKD.setText(adr.getLastUHKD());

		// The H-share price and its percentage change share one colour, chosen from the sign of
		// the H change value.
		if (adr.getChangePctValueH() > 0) {
			textViewLastH.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewPctChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (adr.getChangePctValueH() < 0) {
			textViewLastH.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewPctChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			textViewLastH.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewPctChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		// The U-share price, its percentage change and the converted price all take the colour of
		// the U change sign, so the converted figure matches its source.
		if (adr.getChangePctValueU() > 0) {
			textViewLastU.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewPctChangeU.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewLastUHKD.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (adr.getChangePctValueU() < 0) {
			textViewLastU.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewPctChangeU.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewLastUHKD.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			textViewLastU.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewPctChangeU.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewLastUHKD.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		return convertView;
	}

	/**
	 * Create an instance of the filter.
	 * 
	 * @return A filter which matches the filter pattern against the text of
	 *         each item in the adapter
	 */
	@Override
	public Filter getFilter() {
		// Created lazily and then kept, so repeated calls return the same ArrayFilter.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(ADR object) {
		// The snapshot exists only once a filter has run. Before that it is null, and the first
		// filter pass builds it from mADRList.
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
			}
			super.add(object);
		}

	}

	/**
	 * {@inheritDoc}
	 */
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
	 * {@inheritDoc}
	 */
	@Override
	public void insert(ADR object, int index) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.add(index, object);
			}
			super.insert(object, index);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(ADR object) {
		synchronized (mLock) {
			if (mOriginalValues != null) {
				mOriginalValues.remove(object);
			}
			super.remove(object);
		}

	}

	private class ArrayFilter extends Filter {

		/**
		 * Runs on Filter's worker thread. For example, constraint "HS" becomes "hs", and an item
		 * is kept when its lower-cased toString contains "hs" anywhere. A null or empty constraint
		 * returns a copy of every item.
		 */
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

			// The first filter pass copies the full list. Later passes filter that copy, which
			// the adapter's add, insert, remove and clear keep in step with the data.
			if (mOriginalValues == null) {
				// Taken before the first publishResults clears the adapter, so from then on it is
				// the only complete copy of the rows.
				synchronized (mLock) {
					mOriginalValues = new ArrayList<ADR>(mADRList);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					// A fresh copy is returned so that later changes to the snapshot do not alter
					// results while they are being published.
					ArrayList<ADR> list = new ArrayList<ADR>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<ADR> values;
				synchronized (mLock) {
					// Copied under the lock and then scanned without it, so the mutators are not
					// blocked for the length of the scan.
					values = new ArrayList<ADR>(mOriginalValues);
				}
				int count = values.size();

				// Sized to the full count, the largest number of matches possible.
				ArrayList<ADR> newValues = new ArrayList<ADR>(count);

				for (int i = 0; i < count; i++) {
					ADR value = values.get(i);
					String valueText = value.toString().toLowerCase();

					if (valueText.contains(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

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

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint, FilterResults results) {

			// Runs on the UI thread with the worker's result. The outer class's super clear and
			// add are called directly, skipping this adapter's overrides. Calling the overrides
			// instead would empty or grow mOriginalValues and lose the unfiltered rows.
			mADRList = (List<ADR>) results.values;
			ADRAdapter.super.clear();
			for (int i = 0, l = mADRList.size(); i < l; i++) {
				ADRAdapter.super.add((ADR) mADRList.get(i));
			}

			// An empty result marks the data invalid rather than merely changed.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
