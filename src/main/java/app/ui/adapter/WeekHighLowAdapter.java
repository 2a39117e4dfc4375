/*
 * Binds MarketQuote2 items to week high/low rows showing issuer, code, last price, high and low as
 * plain text.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.MarketQuote2;
import app.quote.ViewState;

import java.util.List;

public class WeekHighLowAdapter extends ArrayAdapter<MarketQuote2> {

    private LayoutInflater inflater;

    public WeekHighLowAdapter(Context context,
                              List<MarketQuote2> objects,
                              ViewState viewState) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        viewState.getLanguage();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled view is reused only when its id equals list_view_week_high_low; any other
        // view is replaced by a newly inflated row.
        if (view == null || view.getId() != R.id.list_view_week_high_low) {
            view = inflater.inflate(R.layout.list_item_week_high_low, parent, false);
        }

        // The high column shows getBidPrice and the low column getAskPrice; every value is set as
        // given, without formatting.
        MarketQuote2 item = getItem(position);
        ((TextView) view.findViewById(R.id.text_view_name)).setText(item.getIssuer());
        ((TextView) view.findViewById(R.id.text_view_code)).setText(item.getKey());
        ((TextView) view.findViewById(R.id.text_view_last)).setText(item.getPrice());
        ((TextView) view.findViewById(R.id.text_view_high)).setText(item.getBidPrice());
        ((TextView) view.findViewById(R.id.text_view_low)).setText(item.getAskPrice());
        return view;
    }
}
