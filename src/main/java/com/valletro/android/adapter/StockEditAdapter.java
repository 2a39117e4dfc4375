package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.Stock;

import java.util.List;

/**
 * Edit-list adapter: each row shows a stock with a delete button, and all buttons share one
 * listener.
 */
public class StockEditAdapter extends ArrayAdapter<Stock> {
    public static final String TAG = StockEditAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private int mLanguageId;
    private View.OnClickListener mOnClickListener;

    /**
     * Constructor of the stock edit adapter.
     * 
     * @param stockList
     *            List of stocks to edit.
     * @param languageId
     *            An int of the language id.
     * @param onClickListener
     *            Listener attached to each delete button.
     */

    public StockEditAdapter(Context context, List<Stock> stockList, int languageId, View.OnClickListener onClickListener) {
        super(context, 0, stockList);
        this.inflater = LayoutInflater.from(context);
        this.mLanguageId = languageId;
        this.mOnClickListener = onClickListener;
    }

    /**
     * Build the stock row view for the given position.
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

        // Only null is checked, so every recycled view must come from this row layout. The
        // listener is attached once at inflation.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_stock_edit, parent, false);
            final Button deleteButton = (Button) convertView.findViewById(R.id.button_delete);
            deleteButton.setOnClickListener(mOnClickListener);
        }

        final Stock stock = getItem(position);

        final TextView nameView = (TextView) convertView.findViewById(R.id.text_view_name);
        nameView.setText(stock.getDesp());
        final TextView codeView = (TextView) convertView.findViewById(R.id.text_view_code);
        codeView.setText(stock.getSymbol());
        final Button deleteButton = (Button) convertView.findViewById(R.id.button_delete);
        // The tag is set again on every bind because a recycled button may carry another row's
        // position. The listener finds the row through this tag. It stays valid only until the
        // list changes and the rows are rebound.
        deleteButton.setTag(position);
        return convertView;
    }
}
