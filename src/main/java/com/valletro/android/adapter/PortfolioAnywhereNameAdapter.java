/*
 * Lists portfolio summaries by name and, in edit mode, swaps each row's arrow for a delete button.
 * The caller's click listener is attached to the delete button when a row is inflated. Each bind
 * then tags the button with the row's position as an Integer.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.PortfolioAnywhereSummary;

import java.util.List;

public class PortfolioAnywhereNameAdapter extends ArrayAdapter<PortfolioAnywhereSummary> {
	public static final String TAG = "PortfolioAnywhereNameAdapter";

	private LayoutInflater inflater;
	private View.OnClickListener mOnClickListener;
	private boolean mIsEdit;

	public PortfolioAnywhereNameAdapter(Context context, List<PortfolioAnywhereSummary> portfolioAnywhereSummaryList, View.OnClickListener listener) {
		super(context, 0, portfolioAnywhereSummaryList);
		this.inflater = LayoutInflater.from(context);
		this.mOnClickListener = listener;
		this.mIsEdit = false;
	}

	public View getView(int position, View editWatchListItemView, ViewGroup parent) {
		if (editWatchListItemView == null || editWatchListItemView.getId() != R.id.layout_list_item_portfolio_anywhere_name) {
			editWatchListItemView = inflater.inflate(R.layout.list_item_portfolio_anywhere_name, parent, false);

			editWatchListItemView.findViewById(R.id.button_delete).setOnClickListener(mOnClickListener);
		}

		PortfolioAnywhereSummary portfolioAnywhereSummary = getItem(position);

		TextView name = (TextView) editWatchListItemView.findViewById(R.id.text_view_name);
		name.setText(portfolioAnywhereSummary.getPortfolioName());

		View viewArrow = editWatchListItemView.findViewById(R.id.image_view_arrow);
		Button button = (Button) editWatchListItemView.findViewById(R.id.button_delete);
		// The tag is rewritten on every bind because a recycled row may now stand at a different
		// position.
		button.setTag(Integer.valueOf(position));

		// Both hidden views use INVISIBLE, so switching modes leaves the row layout unchanged.
		if (mIsEdit) {
			viewArrow.setVisibility(View.INVISIBLE);
			button.setVisibility(View.VISIBLE);
		} else {
			viewArrow.setVisibility(View.VISIBLE);
			button.setVisibility(View.INVISIBLE);
		}

		return editWatchListItemView;
	}

	public boolean isEdit() {
		return mIsEdit;
	}

	/**
	 * Only stores the flag; rows change when getView binds them again.
	 */
	public void setEdit(boolean isEdit) {
		mIsEdit = isEdit;
	}

}
