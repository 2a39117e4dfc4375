/*
 * Shows each Annotation in the backing list as a single-line row, placing its label in
 * text_view_headline.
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

public class NewsHeadlineAdapter extends ArrayAdapter<Annotation> {
    private LayoutInflater inflater;

    public NewsHeadlineAdapter(Context context, List<Annotation> objects) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View componentView = view;
        // Any non-null convert view is reused without checking its layout. The list must therefore
        // only ever hand back rows from list_item_company_news_headline, or findViewById below
        // returns null.
        if (componentView == null) {
            componentView = inflater.inflate(R.layout.list_item_company_news_headline, parent, false);
        }

        Annotation e = getItem(position);

        TextView t = ((TextView) componentView.findViewById(R.id.text_view_headline));
        t.setText(e.getLabel());


        return componentView;
    }

}
