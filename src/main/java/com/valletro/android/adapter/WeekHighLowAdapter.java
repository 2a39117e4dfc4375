/*
 * Fills each list row with a stock's name, code, last price, high and low, copying the model's
 * strings with no formatting or colouring.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.Setting;
import com.valletro.android.model.Stock;

import java.util.List;

public class WeekHighLowAdapter extends ArrayAdapter<Stock> {
    public static final String TAG = WeekHighLowAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private int mLanguageId;

    public WeekHighLowAdapter(Context context, List<Stock> stockList, Setting setting) {
        super(context, 0, stockList);
        inflater = LayoutInflater.from(context);
        this.mLanguageId = setting.getLanguage();
    }

    /**
     * Build the week high/low row view for the given position.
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
        // A view is reused only if its root id equals the compared id; otherwise, including when
        // no view is offered, a fresh row is inflated.
        if (convertView == null || convertView.getId() != R.id.list_view_week_high_low) {
            convertView = inflater.inflate(R.layout.list_item_week_high_low, parent, false);
        }

        // getItem returns the list entry at this position; all five views below are rewritten on
        // each call, so a recycled row shows only this stock.
        final Stock stock = getItem(position);

        final TextView nameView = (TextView) convertView.findViewById(R.id.text_view_name);
        nameView.setText(stock.getDesp());
        final TextView codeView = (TextView) convertView.findViewById(R.id.text_view_code);
        codeView.setText(stock.getSymbol());
        final TextView lastView = (TextView) convertView.findViewById(R.id.text_view_last);
        lastView.setText(stock.getLast());
        final TextView highView = (TextView) convertView.findViewById(R.id.text_view_high);
        // High and low are shown as given; no comparison with the last price is made here.
        highView.setText(stock.getHigh());
        final TextView lowView = (TextView) convertView.findViewById(R.id.text_view_low);
        lowView.setText(stock.getLow());

        return convertView;
    }
}
