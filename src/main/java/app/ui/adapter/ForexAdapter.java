/*
 * Binds Contact quotes to list_item_forex rows, writing each field into its own TextView. A
 * recycled row is reused only when its root carries the forex row id; otherwise a fresh row is
 * inflated.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.Contact;
import app.quote.ViewState;

import java.util.List;

/**
 * Adapter for forex rows: description, last update, bid, ask, low and high.
 */
public class ForexAdapter extends ArrayAdapter<Contact> {
    private LayoutInflater inflater;

    public ForexAdapter(Context context,
                  List<Contact> objects,
                  ViewState viewState) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        // The recycled view is kept only when it is non-null and its id is layout_list_item_forex;
        // any other view is replaced by a new inflation that is not attached to the parent.
        if (view == null || view.getId() != R.id.layout_list_item_forex) {
            view = inflater.inflate(R.layout.list_item_forex, parent, false);
        }

        // If a bid or ask has no decimal point, indexOf returns -1, so the integer part is empty
        // and the decimal part holds the whole string; for example "7.8123" splits into "7." and
        // "8123".
        Contact item = getItem(position);
        ((TextView) view.findViewById(R.id.forex_desp)).setText(item.getDesp());
        ((TextView) view.findViewById(R.id.forex_lastupdate)).setText(item.getLastUpdate());
        // Bid and ask are split at the decimal point; the integer part keeps the point
        ((TextView) view.findViewById(R.id.forex_bid_integer)).setText(item.getBid().substring(0, item.getBid().indexOf(".") + 1));
        ((TextView) view.findViewById(R.id.forex_bid_decimal)).setText(item.getBid().substring(item.getBid().indexOf(".") + 1));
        ((TextView) view.findViewById(R.id.forex_ask_integer)).setText(item.getAsk().substring(0, item.getAsk().indexOf(".") + 1));
        ((TextView) view.findViewById(R.id.forex_ask_decimal)).setText(item.getAsk().substring(item.getAsk().indexOf(".") + 1));
        ((TextView) view.findViewById(R.id.forex_low)).setText(item.getLow());
        ((TextView) view.findViewById(R.id.forex_high)).setText(item.getHigh());
        return view;
    }
}
