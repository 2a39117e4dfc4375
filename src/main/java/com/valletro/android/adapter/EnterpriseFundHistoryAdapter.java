/*
 * Binds fund transfer history rows, mapping transaction type and status codes to localized strings
 * and formatting the amount through Util.format; currency and create time are shown as given.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.Util;
import com.valletro.android.model.EnterpriseFundHistory;

import java.util.List;

public class EnterpriseFundHistoryAdapter extends ArrayAdapter<EnterpriseFundHistory> {
    public static final String TAG = EnterpriseFundHistoryAdapter.class.getSimpleName();

    private LayoutInflater inflater;

    public EnterpriseFundHistoryAdapter(Context context, List<EnterpriseFundHistory> fundHistoryList) {
        super(context, 0, fundHistoryList);
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Any recycled view is reused without an id check, since this adapter inflates only one
        // layout.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_item_fund_history, parent, false);
        EnterpriseFundHistory fundHistory = getItem(position);
        // A null field leaves its view empty, so nothing from the recycled row is kept.
        try {
            TextView textViewTranType = (TextView) convertView.findViewById(R.id.text_view_tran_type);

            // A transaction type other than withdraw or deposit (case ignored) clears the text. The
            // same holds for a status other than N, Y or REJ.
            if ("withdraw".equalsIgnoreCase(
                    fundHistory.getTranType()))
                textViewTranType.setText(convertView.getContext().getString(R.string.enterprise_trading_withdraw));
            else if ("deposit".equalsIgnoreCase(
                    fundHistory.getTranType()))
                textViewTranType.setText(convertView.getContext().getString(R.string.enterprise_trading_deposit));
            else
                textViewTranType.setText("");

            TextView textViewStatus = (TextView) convertView.findViewById(R.id.text_view_status);

            // Status codes are compared case-sensitively, unlike the transaction type, so a
            // lowercase "n" falls through to the empty text.
            if ("N".equals(fundHistory.getStatus()))
                textViewStatus.setText(convertView.getContext().getString(R.string.enterprise_trading_history_pending));
            else if ("Y".equals(fundHistory.getStatus()))
                textViewStatus.setText(convertView.getContext().getString(R.string.enterprise_trading_history_approved));
            else if ("REJ".equals(fundHistory.getStatus()))
                textViewStatus.setText(convertView.getContext().getString(R.string.enterprise_trading_history_rejected));
            else
                textViewStatus.setText("");

            // The color is the same resource for every status, so it is applied whichever text was
            // chosen.
            textViewStatus.setTextColor(convertView.getContext()
                    .getResources().getColor(R.color.enterprise_order_status_wait_for_approve));

            TextView textViewCurrency = (TextView) convertView.findViewById(R.id.text_view_currency);
            textViewCurrency.setText(fundHistory.getCurrency());

            TextView textViewAmount = (TextView) convertView.findViewById(R.id.text_view_amount);
            // A null amount shows an empty string; otherwise the value is converted to float and
            // passed to Util.format with 2 as the second argument.
            textViewAmount.setText(fundHistory.getAmount() == null ? ""
                    : Util.format(fundHistory.getAmount().floatValue(), 2));

            TextView textViewCreateTime = (TextView) convertView.findViewById(R.id.text_view_create_time);
            textViewCreateTime.setText(fundHistory.getCreateTime());
        } catch (Exception e) {
            // The row is still returned after a logged failure: views set before the exception
            // hold the new item's values, and the rest keep what the recycled row showed.
            Log.e(TAG, "Failed to bind fund history row", e);
        }

        return convertView;
    }

}
