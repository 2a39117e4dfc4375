/*
 * Binds News items to list rows, filling the single headline text of each row.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.News;

import java.util.List;

public class NewsHeadlineAdapter extends ArrayAdapter<News> {
	public static final String TAG = "NewsHeadlineAdapter";

	private LayoutInflater inflater;

	public NewsHeadlineAdapter(Context context, List<News> headlineList) {
		super(context, 0, headlineList);
		this.inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View headlineListItemView, ViewGroup parent) {
		// A recycled view is reused only if its root id matches this row layout; a view from
		// another layout would have no text_view_headline, and the lookup below would return null.
		if (headlineListItemView == null || headlineListItemView.getId() != R.id.layout_list_item_headline) {
			headlineListItemView = inflater.inflate(R.layout.list_item_news_headline, parent, false);
		}
		
		News news = getItem(position);

		TextView headline = (TextView) headlineListItemView.findViewById(R.id.text_view_headline);
		headline.setText(news.getHeadline());

		return headlineListItemView;
	}

}
