/*
 * Binds Listing orders to order-status rows: a buy or sell icon, the status message in a colour
 * supplied by the item, the name and trimmed symbol, then price, quantities, order number, date
 * and time. Quantities go through the shared integer format, and the outstanding quantity is
 * derived from two of them.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.EnterpriseConstants;
import app.quote.Listing;

import java.util.List;

public class OrderStatusAdapter extends ArrayAdapter<Listing> {

    private LayoutInflater inflater;

    public OrderStatusAdapter(Context context,
                              List<Listing> objects) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.enterprise_list_item_order_status, parent, false);
        }

        Listing item = getItem(position);
        // isBuy true picks the buy icon; false picks the sell icon.
        ImageView buySellImageView = (ImageView) view.findViewById(R.id.image_view_buy_sell);
        buySellImageView.setImageResource(item.isBuy() ? R.drawable.enterprise_order_status_buy : R.drawable.enterprise_order_status_sell);
        TextView tv = (TextView) view.findViewById(R.id.text_view_status);
        tv.setText(item.getStatusMessage());
        // getStatusColor() is passed as a colour value, so it must be an ARGB int, not a colour resource
        // id.
        tv.setTextColor(item.getStatusColor());
        ((TextView) view.findViewById(R.id.text_view_name)).setText(item.getName());

        // The symbol is trimmed and set only when non-null, so a null symbol leaves whatever text
        // the recycled view already held. The price uses the pattern "0.000"; for 1000 ordered and
        // 400 executed the outstanding column shows 600.
        TextView symbolTextView = (TextView) view.findViewById(R.id.text_view_symbol);
        if (item.getSymbol() != null) symbolTextView.setText(item.getSymbol().trim());
        ((TextView) view.findViewById(R.id.text_view_order_status_price)).setText(AppUtils.formatDouble(item.getPrice(), "0.000"));
        ((TextView) view.findViewById(R.id.text_view_order_status_quantity)).setText(EnterpriseConstants.integerFormat.format(item.getQuantity()));
        ((TextView) view.findViewById(R.id.text_view_order_status_executed_qty)).setText(EnterpriseConstants.integerFormat.format(item.getExecutedQuantity()));
        // Outstanding quantity = ordered - executed
        ((TextView) view.findViewById(R.id.text_view_order_status_o_s_qty)).setText(EnterpriseConstants.integerFormat.format(item.getQuantity() - item.getExecutedQuantity()));
        ((TextView) view.findViewById(R.id.text_view_order_status_order_no)).setText(item.getOrderId());
        ((TextView) view.findViewById(R.id.text_view_order_status_date)).setText(item.getDate());
        ((TextView) view.findViewById(R.id.text_view_order_status_time)).setText(item.getTime());
        return view;
    }
}
