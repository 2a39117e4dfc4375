/*
 * Shows live picks several to a row. Each list item is a LivePick array: its first three entries
 * fill three cell layouts through updateView, and a fourth entry fills a fourth cell when the
 * array holds exactly four. One click listener, supplied by the caller, is attached to every cell,
 * and each filled cell carries its pick as its view tag.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.LivePick;
import com.valletro.android.model.Setting;

import java.util.List;

public class LivePickAdapter extends ArrayAdapter<LivePick[]> {
	public static final String TAG = "LivePickAdapter";

	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;

	public LivePickAdapter(Context context, List<LivePick[]> livePickList, Setting setting, View.OnClickListener listener) {
		super(context, 0, livePickList);
		this.inflater = LayoutInflater.from(context);
		this.mOnClickListener = listener;
	}

	public View getView(int position, View livePickListItemView, ViewGroup parent) {
		// Listeners are attached only when a row is inflated, because a recycled row of this
		// layout already has them.
		if (livePickListItemView == null || livePickListItemView.getId() != R.id.layout_list_item_live_pick) {
			livePickListItemView = inflater.inflate(R.layout.list_item_live_pick, parent, false);

			livePickListItemView.findViewById(R.id.layout_live_pick_1).setOnClickListener(mOnClickListener);
			livePickListItemView.findViewById(R.id.layout_live_pick_2).setOnClickListener(mOnClickListener);
			livePickListItemView.findViewById(R.id.layout_live_pick_3).setOnClickListener(mOnClickListener);
			// The fourth cell may be absent from the layout, so it is looked up and checked for
			// null.
			View layoutLivePick4 = livePickListItemView.findViewById(R.id.layout_live_pick_4);
			if (layoutLivePick4 != null) {
				layoutLivePick4.setOnClickListener(mOnClickListener);
			}
		}

		// The array must hold at least three entries, or the indexing below throws.
		LivePick[] livePick = getItem(position);

		updateView(livePickListItemView, livePick[0], R.id.layout_live_pick_1);
		updateView(livePickListItemView, livePick[1], R.id.layout_live_pick_2);
		updateView(livePickListItemView, livePick[2], R.id.layout_live_pick_3);
		if (livePick.length == 4) {
			updateView(livePickListItemView, livePick[3], R.id.layout_live_pick_4);
		}
		
		return livePickListItemView;
	}

	/**
	 * A null entry hides its cell with INVISIBLE, which keeps its space so the other cells stay in
	 * place. A non-null entry shows the cell, writes description and symbol, and sets the cell's
	 * tag to the pick for whatever reads it from the clicked view.
	 */
	private void updateView(final View livePickListItemView, final LivePick livePick, final int layoutId) {
		if (livePick != null) {
			final RelativeLayout layout = (RelativeLayout) livePickListItemView.findViewById(layoutId);
			layout.setTag(livePick);
			layout.setVisibility(View.VISIBLE);
			
			TextView name = (TextView) layout.findViewById(R.id.text_view_line_1);
			name.setText(livePick.getDesp());
			TextView code = (TextView) layout.findViewById(R.id.text_view_line_2);
			code.setText(livePick.getSymbol());
		} else {
			final RelativeLayout layout = (RelativeLayout) livePickListItemView.findViewById(layoutId);
			layout.setVisibility(View.INVISIBLE);
		}
	}

}
