/*
 * Shows one stock per list row with name, code, last price, change and percent change. It also
 * fills bid, ask, volume and turnover when the inflated row layout contains those views. The sign
 * of the numeric change value picks an arrow background and the last-price colour, using theme and
 * colour-scheme indexes read from the Setting at construction.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.Util;
import com.valletro.android.model.Setting;
import com.valletro.android.model.Stock;

import java.util.List;

public class StockAdapter extends ArrayAdapter<Stock> {
    public static final String TAG = StockAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private int mLanguageId;
    private int mThemeId;
    private int mUpDownColor;

    public StockAdapter(Context context, List<Stock> stockList, Setting setting) {
        super(context, 0, stockList);
        inflater = LayoutInflater.from(context);
        mLanguageId = setting.getLanguage();
        mThemeId = setting.getTheme();
        mUpDownColor = setting.getUpDownColor();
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

        // Null or foreign-layout views are replaced; a view with the stock row id is reused and
        // fully rewritten below.
        if (convertView == null || convertView.getId() != R.id.layout_list_item_stock) {
            convertView = inflater.inflate(R.layout.list_item_stock, parent, false);
        }

        final Stock stock = getItem(position);

        TextView nameView = (TextView) convertView.findViewById(R.id.text_view_name);
        nameView.setText(stock.getDesp());
        TextView codeView = (TextView) convertView.findViewById(R.id.text_view_code);
        codeView.setText(stock.getSymbol());
        TextView lastView = (TextView) convertView.findViewById(R.id.text_view_last);
        lastView.setText(stock.getLast());
        TextView changeView = (TextView) convertView.findViewById(R.id.text_view_change);
        // The change symbol is prefixed exactly as the model gives it, so the sign shown comes
        // from getChangeSymbol, not from the numeric change value used for colouring below.
        changeView.setText(stock.getChangeSymbol() + stock.getChange());

        TextView pctChangeView = (TextView) convertView.findViewById(R.id.text_view_pct_change);
        // An empty percent change shows "N/A"; otherwise, for example, symbol "+" and value "1.25"
        // give "+1.25%".
        if (stock.getPctChange().equals("")) {
            pctChangeView.setText("N/A");
        } else {
            pctChangeView.setText(stock.getChangeSymbol() + stock.getPctChange() + "%");
        }

        // Bid/ask/volume/turnover views exist only in some row layouts
        TextView bidView = (TextView) convertView.findViewById(R.id.text_view_bid);
        // Once bidView exists, the ask, volume and turnover views are looked up without null
        // checks, so a layout that has a bid view must hold all four.
        if (bidView != null) {
            bidView.setText(stock.getBid());
            TextView askView = (TextView) convertView.findViewById(R.id.text_view_ask);
            askView.setText(stock.getAsk());

            // Format type 2 shows volume and turnover strings as received; any other type parses
            // them as doubles and formats them with the "0.00" pattern for the current language,
            // so non-numeric text there throws NumberFormatException.
            if (stock.getFormatType() == 2) {
                TextView volView = (TextView) convertView.findViewById(R.id.text_view_vol);
                volView.setText(stock.getVolume());
                // pctChangeView is reused here to hold the turnover view; the percent text already
                // set above is left as it is.
                pctChangeView = (TextView) convertView.findViewById(R.id.text_view_turnover);
                pctChangeView.setText(stock.getTurnover());
            } else {
                TextView volView = (TextView) convertView.findViewById(R.id.text_view_vol);
                volView.setText(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()), "0.00", getContext()));
                TextView turnoverView = (TextView) convertView.findViewById(R.id.text_view_turnover);
                turnoverView
                        .setText(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
            }
        }

        final View viewChange = convertView.findViewById(R.id.layout_change);
        // The arrow and colour are set in all three branches so a recycled row never keeps the
        // previous stock's state; a zero change uses the gray arrow and the theme's neutral
        // colour.
        if (stock.getChangeValue() > 0) {
            viewChange.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_UP[mUpDownColor]);
            lastView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
        } else if (stock.getChangeValue() < 0) {
            viewChange.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_DOWN[mUpDownColor]);
            lastView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        } else {
            viewChange.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            lastView.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
        }

        return convertView;
    }
}
