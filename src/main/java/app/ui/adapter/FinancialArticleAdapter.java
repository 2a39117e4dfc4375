/*
 * Binds a list of Annotation items to rows of list_item_financial_article, reusing any recycled
 * row view and inflating a new one only when none is passed in.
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

public class FinancialArticleAdapter extends ArrayAdapter<Annotation> {

    private LayoutInflater inflater;

    public FinancialArticleAdapter(Context context,
                            List<Annotation> objects) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_financial_article, parent, false);
        }

        // The label fills the title, the note fills the content and the description fills the
        // time-stamp text; the item is used without a null check.
        Annotation item = getItem(position);
        ((TextView) view.findViewById(R.id.text_view_title)).setText(item.getLabel());
        ((TextView) view.findViewById(R.id.text_view_content)).setText(item.getNote());
        ((TextView) view.findViewById(R.id.text_view_time_stamp)).setText(item.getDescription());
        return view;
    }
}
