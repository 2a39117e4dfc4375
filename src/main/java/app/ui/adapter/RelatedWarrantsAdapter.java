/*
 * Shows rows of six clickable symbol texts, one String[] per row, all sending clicks to the same
 * listener.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import java.util.List;

public class RelatedWarrantsAdapter extends ArrayAdapter<String[]> {
    private LayoutInflater inflater;
    private View.OnClickListener symbolClickListener;

    /**
     * Every symbol text in every row reports clicks to this one listener, which receives the
     * clicked view.
     */
    public RelatedWarrantsAdapter(final Context context,
                                  final List<String[]> items,
                                  final View.OnClickListener symbolClickListener) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        this.symbolClickListener = symbolClickListener;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A recycled view is reused only if its root id is
        // layout_list_item_related_warrants_cbbcs; the six click listeners are attached once, when
        // a row is inflated.
        if (itemView == null || itemView.getId() != R.id.layout_list_item_related_warrants_cbbcs) {
            itemView = inflater.inflate(R.layout.list_item_related_warrants_cbbcs, parent, false);
            itemView.findViewById(R.id.text_view_symbol_1).setOnClickListener(symbolClickListener);
            itemView.findViewById(R.id.text_view_symbol_2).setOnClickListener(symbolClickListener);
            itemView.findViewById(R.id.text_view_symbol_3).setOnClickListener(symbolClickListener);
            itemView.findViewById(R.id.text_view_symbol_4).setOnClickListener(symbolClickListener);
            itemView.findViewById(R.id.text_view_symbol_5).setOnClickListener(symbolClickListener);
            itemView.findViewById(R.id.text_view_symbol_6).setOnClickListener(symbolClickListener);
        }
        // Each array must hold at least six entries, since indexes 0 to 5 are read; a shorter one
        // throws ArrayIndexOutOfBoundsException. Entry i goes to text_view_symbol_(i+1).
        String[] items = getItem(position);
        TextView symbol1 = (TextView) itemView.findViewById(R.id.text_view_symbol_1);
        symbol1.setText(items[0]);
        TextView symbol2 = (TextView) itemView.findViewById(R.id.text_view_symbol_2);
        symbol2.setText(items[1]);
        TextView symbol3 = (TextView) itemView.findViewById(R.id.text_view_symbol_3);
        symbol3.setText(items[2]);
        TextView symbol4 = (TextView) itemView.findViewById(R.id.text_view_symbol_4);
        symbol4.setText(items[3]);
        TextView symbol5 = (TextView) itemView.findViewById(R.id.text_view_symbol_5);
        symbol5.setText(items[4]);
        TextView symbol6 = (TextView) itemView.findViewById(R.id.text_view_symbol_6);
        symbol6.setText(items[5]);

        return itemView;
    }
}
