/*
 * Binds order status rows: a buy or sell icon, the status text in a color the order itself
 * supplies, then name, symbol, price, quantities, order number, date and time. The outstanding
 * quantity is not read from the order but derived here as total minus executed quantity.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.E;
import com.valletro.android.Util;
import com.valletro.android.model.EnterpriseOrderStatus;

import java.util.List;

public class EnterpriseOrderStatusAdapter extends ArrayAdapter<EnterpriseOrderStatus> {
    public static final String TAG = EnterpriseOrderStatusAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    public EnterpriseOrderStatusAdapter(Context context, List<EnterpriseOrderStatus> orderStatusList) {
        super(context, 0, orderStatusList);
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused without an id check, since only one layout is inflated here.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.enterprise_list_item_order_status, parent, false);
        EnterpriseOrderStatus orderStatus = getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view_buy_sell);
        // Any order not reported as a buy gets the sell icon.
        if (orderStatus.isBuy())
            imageView.setImageResource(R.drawable.enterprise_order_status_buy);
        else
            imageView.setImageResource(R.drawable.enterprise_order_status_sell);
        TextView textViewStatus = (TextView) convertView.findViewById(R.id.text_view_status);
        textViewStatus.setText(orderStatus.getStatusMessage());
        // The order supplies a color value rather than a resource id, so it goes straight to
        // setTextColor without a resource lookup.
        textViewStatus.setTextColor(orderStatus.getStatusColor());
        TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
        textViewName.setText(orderStatus.getName());
        TextView textViewSymbol = (TextView) convertView.findViewById(R.id.text_view_symbol);
        // The symbol is trimmed of leading and trailing whitespace before display.
        if (orderStatus.getSymbol() != null)
            textViewSymbol.setText(orderStatus.getSymbol().trim());

        //Price
        TextView textViewPrice = (TextView) convertView.findViewById(R.id.text_view_order_status_price);
        // Price text comes from Util.getFormatString with the pattern "0.000".
        String price = Util.getFormatString(orderStatus.getPrice(), "0.000");
        textViewPrice.setText(price);

        //Quantity
        TextView textViewQuantity = (TextView) convertView.findViewById(R.id.text_view_order_status_quantity);
        textViewQuantity.setText(E.QTY_FORMAT.format(orderStatus.getQuantity()));

        //Executed Qty
        TextView textViewExecutedQty = (TextView) convertView.findViewById(R.id.text_view_order_status_executed_qty);
        textViewExecutedQty.setText(E.QTY_FORMAT.format(orderStatus.getExecutedQuantity()));

        //O/S Qty
        TextView textViewOsQty = (TextView) convertView.findViewById(R.id.text_view_order_status_o_s_qty);
        // An order for 1000 with 400 executed shows 600 here, formatted like the other quantities.
        textViewOsQty.setText(E.QTY_FORMAT.format(orderStatus.getQuantity() - orderStatus.getExecutedQuantity()));

        TextView textViewOrderNo = (TextView) convertView.findViewById(R.id.text_view_order_status_order_no);
        textViewOrderNo.setText(orderStatus.getOrderId());

        TextView textViewDate = (TextView) convertView.findViewById(R.id.text_view_order_status_date);
        textViewDate.setText(orderStatus.getDate());

        TextView textViewTime = (TextView) convertView.findViewById(R.id.text_view_order_status_time);
        textViewTime.setText(orderStatus.getTime());

        return convertView;
    }

}
