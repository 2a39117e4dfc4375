package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.HomeMenuItem;

import java.util.List;

/**
 * Adapter for home menu item.
 */
public class HomeMenuAdapter extends ArrayAdapter<HomeMenuItem> {

	/**
	 * The Constant TAG.
	 */
	public static final String TAG = HomeMenuAdapter.class
			.getSimpleName();

	/**
	 * The inflater.
	 */
	private LayoutInflater inflater;

	

	/**
	 * The theme id, can be light or dark
	 */
	private int mThemeId;
	/**
	 * The layout id of a list item.
	 */
	private int mLayoutId;
	
	
	/**
	 * Instantiates a new home menu adapter.
	 * 
	 * @param context
	 *            the context
	 * @param homeMenuItemList
	 *            the home menu item list
	 * @param layoutId
	 *            the layout id of a list item
	 */
	public HomeMenuAdapter(Context context,
			List<HomeMenuItem> homeMenuItemList, int layoutId) {
		super(context, 0, homeMenuItemList);
		this.inflater = LayoutInflater.from(context);
		// This constructor takes no theme, so -1 marks the theme as unset.
		mThemeId = -1;
		mLayoutId = layoutId;

	}
	
	/**
	 * Instantiates a new home menu adapter.
	 * 
	 * @param context
	 *            the context
	 * @param mThemeId
	 *            the theme id
	 * @param homeMenuItemList
	 *            the home menu item list
	 * @param layoutId
	 *            the layout id of a list item
	 */
	public HomeMenuAdapter(Context context, int mThemeId,
			List<HomeMenuItem> homeMenuItemList, int layoutId) {
		super(context, 0, homeMenuItemList);
		this.inflater = LayoutInflater.from(context);
		this.mThemeId = mThemeId;
		mLayoutId = layoutId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused without an id check. The list must only hand back rows from
		// mLayoutId, and that layout must contain all four ids looked up below.
		if(convertView == null) {
			convertView = this.inflater.inflate(mLayoutId, parent, false);
		}
		
		HomeMenuItem homeMenuItem = getItem(position);
		
		TextView textView = (TextView) convertView
				.findViewById(R.id.text_view_title);
		// A title resource id of -1 means the item carries a plain title string instead of a
		// string resource.
		if (homeMenuItem.getTitleResId() == -1) {
			textView.setText(homeMenuItem.getTitle());
		} else {
			textView.setText(getContext().getString(
					homeMenuItem.getTitleResId()));
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.image_view_menu_icon);
		// The icon resource id must be valid. It is set on every bind, so recycled rows show the
		// current item's icon.
		imageView.setImageResource(homeMenuItem.getIconResId());
		
		// New "News Alert" icon.
		convertView.findViewById(R.id.image_view_new_news_icon).setVisibility(View.INVISIBLE);
		
		// Both branches set visibility, so a recycled row never keeps another item's free icon.
		if(homeMenuItem.isShowFreeIcon()) {
			convertView.findViewById(R.id.image_view_free_real_time).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.image_view_free_real_time).setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
