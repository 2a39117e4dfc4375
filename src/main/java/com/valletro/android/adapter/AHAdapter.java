/*
 * Fills list rows for AH records, each row pairing an H share with an A share. A row shows the
 * description and premium, then the last price, change and percentage change of both shares,
 * coloured by sign with theme and up/down colour settings captured in the constructor. The H-share
 * block holds its symbol as a tag for a click listener that is set once per inflated row.
 * ArrayFilter narrows the rows by text. Meanwhile mOriginalValues, kept current by add, insert,
 * remove and clear under mLock, preserves the full set for later passes.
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
import com.valletro.android.model.AH;
import com.valletro.android.model.Setting;

import java.util.ArrayList;
import java.util.List;

/**
 * The public AHAdapter class
 */
public class AHAdapter extends ArrayAdapter<AH> {

	public static final String TAG = "AHAdapter";

	/**
	 * Shared by the mutators and the filter's worker thread whenever mOriginalValues is created,
	 * copied or changed.
	 */
	private final Object mLock = new Object();

	private ArrayFilter mFilter;

	private int mLanguageId;
	private int mThemeId;
	private int mUpDownColor;

	/**
	 * Starts as the list given to the constructor and is replaced by each published filter result;
	 * the first filter pass copies whatever it holds at that moment.
	 */
	private List<AH> mAHList;
	/**
	 * Stays null until the first filter pass. After that it is the full list, while the adapter
	 * shows only the current matches.
	 */
	private ArrayList<AH> mOriginalValues;
	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;

	/**
	 * Create an instance of the AHAdapter
	 * 
	 * @param context - the context of the AHAdapter
	 * @param ahList - the list of AH
	 * @param setting - the setting of the theme, language and up/down color in
	 *            the application
	 * @param listener - the OnclickListener of the AHAdapter
	 */
	public AHAdapter(Context context, List<AH> ahList, Setting setting, View.OnClickListener listener) {
		// Resource id 0 is passed because getView always inflates list_item_a_h itself.
		super(context, 0, ahList);
		inflater = LayoutInflater.from(context);
		mLanguageId = setting.getLanguage();
		mThemeId = setting.getTheme();
		mUpDownColor = setting.getUpDownColor();
		mAHList = ahList;
		mOnClickListener = listener;

	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A convertView whose root id is not the AH row id is not reused; a new row is inflated
		// instead.
		if (convertView == null || convertView.getId() != R.id.layout_list_item_a_h) {
			convertView = inflater.inflate(R.layout.list_item_a_h, parent, false);
			// Set only on freshly inflated rows, because a reused row already has the listener.
			convertView.findViewById(R.id.layout_h_share).setOnClickListener(mOnClickListener);
		}

		AH ah = getItem(position);
		View layoutHShare = convertView.findViewById(R.id.layout_h_share);
		// Refreshed for every position because a recycled row still carries the last symbol it
		// showed.
		layoutHShare.setTag(ah.getSymbolH());

		// desp
		TextView textViewDesp = (TextView) convertView.findViewById(R.id.text_view_desp);
		textViewDesp.setText(ah.getDesp());

		// premium
		TextView textViewPremium = (TextView) convertView.findViewById(R.id.text_view_premium);
		// The text is the sign symbol followed by the premium string; its colour below comes from
		// the numeric premium value instead.
		textViewPremium.setText(ah.getPremiumSymbol() + ah.getPremium());

		// A positive premium takes the up colour, a negative one the down colour, and zero the
		// theme's neutral black. C.COLOR_UP and C.COLOR_DOWN are indexed by theme, then by the
		// up/down colour setting.
		if (ah.getPremiumValue() > 0) {
			textViewPremium.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (ah.getPremiumValue() < 0) {
			textViewPremium.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			textViewPremium.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		// H share
		TextView textViewHShare = (TextView) convertView.findViewById(R.id.text_view_h_share);
		textViewHShare.setText(ah.getSymbolH());

		// H share last
		TextView textViewLastH = (TextView) convertView.findViewById(R.id.text_view_h_share_price);
		textViewLastH.setText(ah.getLastH());

		// H share change
		TextView textViewChangeH = (TextView) convertView.findViewById(R.id.text_view_h_share_change);
		// The change and the percentage change take the same H change symbol as prefix.
		textViewChangeH.setText(ah.getChangeSymbolH() + ah.getChangeH());

		// H share pct change
		TextView textViewPctChangeH = (TextView) convertView.findViewById(R.id.text_view_h_share_pct_change);
		textViewPctChangeH.setText(ah.getChangeSymbolH() + ah.getPctChangeH());

		// A share
		TextView textViewAShare = (TextView) convertView.findViewById(R.id.text_view_a_share);
		textViewAShare.setText(ah.getSymbolA());

		// A share last
		TextView textViewLastA = (TextView) convertView.findViewById(R.id.text_view_a_share_price);
		textViewLastA.setText(ah.getLastA());

		// A share change
		TextView textViewChangeA = (TextView) convertView.findViewById(R.id.text_view_a_share_change);
		textViewChangeA.setText(ah.getChangeSymbolA() + ah.getChangeA());

		// A share pct change
		TextView textViewPctChangeA = (TextView) convertView.findViewById(R.id.text_view_a_share_pct_change);
		textViewPctChangeA.setText(ah.getChangeSymbolA() + ah.getPctChangeA());

		// The three H figures are coloured together from the sign of the H change value, so a zero
		// change leaves price, change and percentage all in the neutral colour.
		if (ah.getChangeValueH() > 0) {
			textViewLastH.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewPctChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (ah.getChangeValueH() < 0) {
			textViewLastH.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewPctChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			textViewLastH.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewPctChangeH.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}

		// The A-share figures follow the same rule using the A change value, independently of the
		// H side, so the two halves of a row can differ in colour.
		if (ah.getChangeValueA() > 0) {
			textViewLastA.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewChangeA.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			textViewPctChangeA.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (ah.getChangeValueA() < 0) {
			textViewLastA.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewChangeA.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			textViewPctChangeA.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			textViewLastA.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewChangeA.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
			textViewPctChangeA.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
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
		// Built on the first request and reused for every later call.
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	/**
	 * {@inheritDoc}
	 */
	public void add(AH object) {
		synchronized (mLock) {
			// The shown rows are updated first, then the snapshot if a filter has created it. Both
			// changes happen under the same lock the filter holds while copying.
			super.add(object);
			if (mOriginalValues != null) {
				mOriginalValues.add(object);
			}
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear() {
		synchronized (mLock) {
			// Clearing both lists stops a later empty-constraint pass from bringing back the
			// removed rows.
			super.clear();
			if (mOriginalValues != null) {
				mOriginalValues.clear();
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void insert(AH object, int index) {
		synchronized (mLock) {
			super.insert(object, index);
			if (mOriginalValues != null) {
				mOriginalValues.add(index, object);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void remove(AH object) {
		synchronized (mLock) {
			super.remove(object);
			if (mOriginalValues != null) {
				mOriginalValues.remove(object);
			}
		}

	}

	private class ArrayFilter extends Filter {

		/**
		 * Matching is case-insensitive on each item's toString. For example, constraint "AB"
		 * becomes "ab", and an item whose text lower-cases to "xaby" is kept. A null or empty
		 * constraint yields a copy of the full snapshot.
		 */
		protected FilterResults performFiltering(CharSequence prefix) {

			FilterResults results = new FilterResults();

			// The first filter pass copies the full list. Later passes filter that copy, which
			// the adapter's mutators keep in step with rows added or removed.
			if (mOriginalValues == null) {
				synchronized (mLock) {
					// This must happen before any publishResults call clears the adapter's rows,
					// otherwise the full data would be lost.
					mOriginalValues = new ArrayList<AH>(mAHList);
				}
			}

			if (prefix == null || prefix.length() == 0) {
				synchronized (mLock) {
					ArrayList<AH> list = new ArrayList<AH>(mOriginalValues);
					results.values = list;
					results.count = list.size();
				}
			} else {
				String prefixString = prefix.toString().toLowerCase();
				ArrayList<AH> values;
				synchronized (mLock) {
					// The copy lets the loop run outside the lock while add or remove change the
					// snapshot.
					values = new ArrayList<AH>(mOriginalValues);
				}
				int count = values.size();

				ArrayList<AH> newValues = new ArrayList<AH>(count);

				for (int i = 0; i < count; i++) {
					AH value = values.get(i);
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

			// Runs on the UI thread with the worker's result. AHAdapter.super is used so that
			// clear and add here bypass the overrides above and leave mOriginalValues untouched.
			mAHList = (List<AH>) results.values;
			AHAdapter.super.clear();
			for (int i = 0, l = mAHList.size(); i < l; i++) {
				AHAdapter.super.add((AH) mAHList.get(i));
			}

			// A zero count calls notifyDataSetInvalidated; any match calls notifyDataSetChanged.
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
