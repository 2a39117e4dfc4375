/*
 * Lists portfolios by name, with either an arrow or a delete button on each row depending on a
 * delete-mode flag; one shared click listener serves every delete button.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.quote.Portfolio;

import com.valletro.abci.hk.R;

import java.util.List;

public class PortfolioEditAdapter extends ArrayAdapter<Portfolio> {

	private LayoutInflater inflater;
	private OnClickListener deleteListener;
	private boolean deleteMode;

	public PortfolioEditAdapter(final Context context, final List<Portfolio> items, final OnClickListener listener) {
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		deleteListener = listener;
		deleteMode = false;
	}
	
	/**
	 * Only stores the flag; rows change at their next getView, so the caller must refresh the
	 * list, for example with notifyDataSetChanged, for the change to show.
	 */
	public void setDeleteMode(final boolean isDeleteMode) {
		deleteMode = isDeleteMode;
	}

	@Override
	public View getView(final int position, final View view, final ViewGroup parent) {
		View contentView = view;
		// A recycled view is reused only when its root id matches this row layout; otherwise a
		// fresh row is inflated and the delete listener is attached to it once.
		if ((contentView == null) || (contentView.getId() != R.id.layout_list_item_portfolio_anywhere_name)) {
			contentView = inflater.inflate(R.layout.list_item_portfolio_anywhere_name, parent, false);
			Button deleteButton = (Button) contentView.findViewById(R.id.button_delete);
			deleteButton.setOnClickListener(deleteListener);
		}
		Portfolio portfolio = getItem(position);
		TextView textView = (TextView) contentView.findViewById(R.id.text_view_name);
		textView.setText(portfolio.getName());
		View arrowView = contentView.findViewById(R.id.image_view_arrow);
		Button deleteButton = (Button) contentView.findViewById(R.id.button_delete);
		// The tag is reset on every bind so the shared listener reads the current row position,
		// not the position the view was first made for.
		deleteButton.setTag(position);
		if (deleteMode) {
			arrowView.setVisibility(View.INVISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.INVISIBLE);
		}
		return contentView;
	}
}
