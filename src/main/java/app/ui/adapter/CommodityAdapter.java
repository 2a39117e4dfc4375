/*
 * Binds each SecurityInfo in the backing list to a list_item_commodities row, copying its
 * description, last update, bid, ask, low and high into six text views. A recycled row is reused
 * only when its root id matches this layout; any other view is dropped and a fresh row is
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

import app.quote.SecurityInfo;
import app.quote.ViewState;

import java.util.List;

public class CommodityAdapter extends ArrayAdapter<SecurityInfo> {
    private LayoutInflater inflater;

    public CommodityAdapter(Context context, List<SecurityInfo> objects, ViewState viewState) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View componentView = view;
        // The id check rejects a recycled view built from another layout. Without it, findViewById
        // below could return null and the setText calls would throw.
        if (componentView == null || componentView.getId() != R.id.layout_list_item_commodities) {
            componentView = inflater.inflate(R.layout.list_item_commodities, parent, false);
        }

        SecurityInfo e = getItem(position);

        ((TextView) componentView.findViewById(R.id.commodities_desp)).setText(e.getDesp());
        ((TextView) componentView.findViewById(R.id.commodities_lastupdate)).setText(e.getLastUpdate());
        ((TextView) componentView.findViewById(R.id.commodities_bid)).setText(e.getBid());
        ((TextView) componentView.findViewById(R.id.commodities_ask)).setText(e.getAsk());
        ((TextView) componentView.findViewById(R.id.commodities_low)).setText(e.getLow());
        ((TextView) componentView.findViewById(R.id.commodities_high)).setText(e.getHigh());

        return componentView;
    }
}
