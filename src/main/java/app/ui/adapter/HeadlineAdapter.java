/*
 * Shows each Annotation as a one-line headline row by putting its label into the headline text
 * view. A recycled convertView is reused only when its root id is the headline layout's id. Any
 * other view, or none, makes getView inflate a fresh news headline layout, so rows from other
 * layouts in the same list are never filled by mistake.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.Annotation;

import java.util.List;

public class HeadlineAdapter extends ArrayAdapter<Annotation> {

    private LayoutInflater inflater;

    public HeadlineAdapter(Context context, List<Annotation> headlines) {
        super(context, 0, headlines);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null || convertView.getId() != R.id.layout_list_item_headline) {
            convertView = inflater.inflate(R.layout.list_item_news_headline, parent, false);
        }

        Annotation headline = getItem(position);
        TextView tvHeadline = (TextView)convertView.findViewById(R.id.text_view_headline);
        tvHeadline.setText(headline.getLabel());

        return convertView;
    }

}
