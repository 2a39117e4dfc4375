/*
 * Binds rows of six symbol strings to a list: each row item is a String[] whose first six entries
 * fill six TextViews in order. getView inflates a row layout only when no reusable row is offered,
 * and attaches the one shared click listener to all six views at that moment. It then rewrites all
 * six texts on every call, so a recycled row shows only the current item.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import java.util.List;

public class RelatedWarrantCBBCAdapter extends ArrayAdapter<String[]> {
    public static final String TAG = RelatedWarrantCBBCAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Shared by all six symbol views of every row; onClick receives the tapped TextView itself, so
     * the handler can read the symbol from that view's text.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Constructor of the related warrants / CBBCs adapter.
     * 
     * @param symbolList
     *            List of symbol rows, six symbols per row.
     * @param onClickListener
     *            Listener attached to each symbol view.
     */

    public RelatedWarrantCBBCAdapter(Context context, List<String[]> symbolList, View.OnClickListener onClickListener) {
        super(context, 0, symbolList);
        this.inflater = LayoutInflater.from(context);
        this.mOnClickListener = onClickListener;
    }

    /**
     * Build the row view for the given position.
     * 
     * @param position
     *            The row position.
     * @param convertView
     *            A recycled row view, or null.
     * @param parent
     *            The parent view group.
     * @return The row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view whose root id is not the related-symbols row id is not reused, so a recycled view
        // from another layout is replaced rather than written into.
        if (convertView == null || convertView.getId() != R.id.layout_list_item_related_warrants_cbbcs) {
            convertView = inflater.inflate(R.layout.list_item_related_warrants_cbbcs, parent, false);
            // Listeners are set only on fresh inflation; recycled rows already carry them, so they
            // are not attached again on each bind.
            convertView.findViewById(R.id.text_view_symbol_1).setOnClickListener(mOnClickListener);
            convertView.findViewById(R.id.text_view_symbol_2).setOnClickListener(mOnClickListener);
            convertView.findViewById(R.id.text_view_symbol_3).setOnClickListener(mOnClickListener);
            convertView.findViewById(R.id.text_view_symbol_4).setOnClickListener(mOnClickListener);
            convertView.findViewById(R.id.text_view_symbol_5).setOnClickListener(mOnClickListener);
            convertView.findViewById(R.id.text_view_symbol_6).setOnClickListener(mOnClickListener);
        }

        // The row array must hold at least six entries, because indexes 0 to 5 are read below; a
        // shorter array throws ArrayIndexOutOfBoundsException.
        final String[] symbol = getItem(position);

        TextView symbolView1 = (TextView) convertView.findViewById(R.id.text_view_symbol_1);
        symbolView1.setText(symbol[0]);

        TextView symbolView2 = (TextView) convertView.findViewById(R.id.text_view_symbol_2);
        symbolView2.setText(symbol[1]);

        TextView symbolView3 = (TextView) convertView.findViewById(R.id.text_view_symbol_3);
        symbolView3.setText(symbol[2]);

        TextView symbolView4 = (TextView) convertView.findViewById(R.id.text_view_symbol_4);
        symbolView4.setText(symbol[3]);

        TextView symbolView5 = (TextView) convertView.findViewById(R.id.text_view_symbol_5);
        symbolView5.setText(symbol[4]);

        TextView symbolView6 = (TextView) convertView.findViewById(R.id.text_view_symbol_6);
        symbolView6.setText(symbol[5]);

        return convertView;
    }
}
