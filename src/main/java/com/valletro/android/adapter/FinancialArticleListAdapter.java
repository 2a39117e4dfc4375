/*
 * Binds News items to list rows: the constructor hands the list to ArrayAdapter and keeps an
 * inflater, and getView fills a recycled or newly inflated row with the item's headline, content
 * and date-time text.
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

public class FinancialArticleListAdapter extends ArrayAdapter<News> {

	/**
	 * The Constant TAG.
	 */
	public static final String TAG = FinancialArticleListAdapter.class.getSimpleName();

	/** The inflater. */
	private LayoutInflater inflater;

	/**
	 * Instantiates a new FinancialArticleList adapter.
	 *
	 * @param context
	 *            the context
	 * @param headlineList
	 *            the FinancialArticleList list
	 */
	public FinancialArticleListAdapter(Context context, List<News> headlineList) {
		// Resource id 0 is passed because getView inflates its own row layout rather than using
		// ArrayAdapter's default view creation.
		super(context, 0, headlineList);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Any non-null convertView is reused without checking its id, so every recycled row handed
		// in must come from this same layout for the three lookups below to find their views.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_financial_article, parent, false);
		}

		News news = getItem(position);
		TextView textView;

		textView = (TextView) convertView.findViewById(R.id.text_view_title);
		textView.setText(news.getHeadline());

		textView = (TextView) convertView.findViewById(R.id.text_view_content);
		textView.setText(news.getContent());
		
		textView = (TextView) convertView.findViewById(R.id.text_view_time_stamp);
		textView.setText(news.getDateTime());

		return convertView;
	}
}
