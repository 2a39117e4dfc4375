/*
 * Binds MarketQuote2 quotes to list_item_stock rows: issuer, key, price, signed change and percent
 * change, and, when the layout has them, spread, open price, quantity and total quantity. The last
 * price is coloured, and the change area is given an arrow background, according to the sign of
 * getPriceDiff. Both use ResourceMappings tables indexed by the theme and up/down-colour settings
 * captured at construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.MarketQuote2;
import app.quote.ViewState;

import java.util.List;

public class StockAdapter extends ArrayAdapter<MarketQuote2> {

    private LayoutInflater inflater;
    private int listIndex;
    private int colorRow;
    private int colorColumn;

    public StockAdapter(Context context, List<MarketQuote2> objects, ViewState viewState) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        this.listIndex = viewState.getLanguage();
        // colorRow comes from getTheme and colorColumn from getUpDownColor, and both index
        // ResourceMappings tables. listIndex is passed to AppUtils.formatAmount.
        this.colorRow = viewState.getTheme();
        this.colorColumn = viewState.getUpDownColor();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View componentView = view;
        if (componentView == null || componentView.getId() != R.id.layout_list_item_stock) {
            componentView = inflater.inflate(R.layout.list_item_stock, parent, false);
        }

        MarketQuote2 e = getItem(position);

        ((TextView) componentView.findViewById(R.id.text_view_name)).setText(e.getIssuer());
        ((TextView) componentView.findViewById(R.id.text_view_code)).setText(e.getKey());
        // textViewLast is kept so it can be coloured after the sign check below. The change fields
        // are prefixed with getSign(). An empty rate of return shows "N/A"; otherwise, for
        // example, sign "-" and rate "0.8" give "-0.8%".
        TextView textViewLast = ((TextView) componentView.findViewById(R.id.text_view_last));
        textViewLast.setText(e.getPrice());
        ((TextView) componentView.findViewById(R.id.text_view_change)).setText(e.getSign() + e.getPriceChange());
        ((TextView) componentView.findViewById(R.id.text_view_pct_change)).setText(e.getRateOfReturn().equals("") ? "N/A" : (e.getSign() + e.getRateOfReturn() + "%"));
        TextView textViewBid = ((TextView) componentView.findViewById(R.id.text_view_bid));
        // findViewById returns null when the inflated layout has no text_view_bid. In that case
        // the spread, open price, quantity and turnover fields are all skipped.
        if (textViewBid != null) {
            textViewBid.setText(e.getSpread());
            ((TextView) componentView.findViewById(R.id.text_view_ask)).setText(e.getOpenPrice());
            // Type 2 shows the quantities as given. Other types parse them as doubles for the
            // "0.00" format, and a non-numeric quantity is shown as given.
            if (e.getType() == 2) {
                ((TextView) componentView.findViewById(R.id.text_view_vol)).setText(e.getQuantity());
                ((TextView) componentView.findViewById(R.id.text_view_turnover)).setText(e.getTotalQuantity());
            } else {
                // A quantity such as "1200" parses to 1200.0 and goes to formatAmount with
                // listIndex and the "0.00" pattern. Each field falls back to its raw string on its
                // own.
                try {
                    ((TextView) componentView.findViewById(R.id.text_view_vol)).setText(AppUtils.formatAmount(listIndex, Double.parseDouble(e.getQuantity()), "0.00", getContext()));
                } catch (NumberFormatException ex) {
                    ((TextView) componentView.findViewById(R.id.text_view_vol)).setText(e.getQuantity());
                }
                try {
                    ((TextView) componentView.findViewById(R.id.text_view_turnover)).setText(AppUtils.formatAmount(listIndex, Double.parseDouble(e.getTotalQuantity()), "0.00", getContext()));
                } catch (NumberFormatException ex) {
                    ((TextView) componentView.findViewById(R.id.text_view_turnover)).setText(e.getTotalQuantity());
                }
            }
        }

        // A positive diff uses the up arrow chosen by colorColumn and the up colour from colorRow
        // and colorColumn. A negative diff uses the down tables. Zero uses a gray arrow and the
        // theme's neutral colour. Both are reset on every bind, so a recycled row never keeps an
        // earlier quote's colour.
        View changeLayout = componentView.findViewById(R.id.layout_change);
        if (e.getPriceDiff() > 0) {
            changeLayout.setBackgroundResource(ResourceMappings.watchListArrowUpIcons[colorColumn]);
            textViewLast.setTextColor(componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorRow][colorColumn]));
        } else if (e.getPriceDiff() < 0) {
            changeLayout.setBackgroundResource(ResourceMappings.watchListArrowDownIcons[colorColumn]);
            textViewLast.setTextColor(componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorRow][colorColumn]));
        } else {
            changeLayout.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            textViewLast.setTextColor(componentView.getResources().getColor(ResourceMappings.blackWhiteColors[colorRow]));
        }

        return componentView;
    }
}
