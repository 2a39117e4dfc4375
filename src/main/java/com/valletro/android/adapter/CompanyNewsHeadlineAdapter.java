/*
 * Lists news items as rows that hold only their headline text, inflating
 * list_item_company_news_headline for each new row.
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

public class CompanyNewsHeadlineAdapter extends ArrayAdapter<News> {
	
	public static final String TAG = "CompanyNewsHeadlineAdapter";

	private LayoutInflater inflater;
	
	public CompanyNewsHeadlineAdapter(Context context, List<News> headlineList) {
		super(context, 0, headlineList);
		inflater = LayoutInflater.from(context);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any non-null convertView is reused as-is without checking its id; only the headline text
		// is rebound for each position.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.list_item_company_news_headline, parent, false);
		}
		
		News news = getItem(position);
		
		TextView textViewHeadline = (TextView)convertView.findViewById(R.id.text_view_headline);
		textViewHeadline.setText(news.getHeadline());
		
		return convertView;
	}
}
