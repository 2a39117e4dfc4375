/*
 * Binds currency rows of a portfolio, showing the currency name, net cash balance and current
 * available value. The current available value and its label are made visible only once
 * setTextViewVisibility has been called; before that they keep the visibility given by the layout.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.EnterpriseCurrency;

import java.util.List;

public class EnterprisePortfolioCurrencyAdapter extends ArrayAdapter<EnterpriseCurrency> {
    public static final String TAG = EnterprisePortfolioCurrencyAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Starts false; setTextViewVisibility sets it to true and nothing in this adapter sets it
     * back.
     */
    private boolean visibility = false;

    public EnterprisePortfolioCurrencyAdapter(Context context, List<EnterpriseCurrency> currencyList) {
        super(context, 0, currencyList);
        inflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.enterprise_list_item_portfolio_currency, parent, false);

        EnterpriseCurrency currency = getItem(position);

        TextView textViewCurrencyName = (TextView) convertView.findViewById(R.id.text_view_currency_name);
        textViewCurrencyName.setText(currency.getName());

        TextView textViewNetCashBalance = (TextView) convertView.findViewById(R.id.text_view_currancy_net_cash_balance);
        textViewNetCashBalance.setText(currency.getValue());

        TextView textViewCAValue = (TextView) convertView.findViewById(R.id.text_view_current_available);
        TextView textViewCALabel = (TextView) convertView.findViewById(R.id.text_view_current_available_label);
        // Only makes the views visible; the value text below is set in either case, so it is
        // already filled when the views appear.
        if (visibility) {
            textViewCAValue.setVisibility(View.VISIBLE);
            textViewCALabel.setVisibility(View.VISIBLE);
        }
        textViewCAValue.setText(currency.getCurrentAvailable());

        return convertView;
    }

    /**
     * Rows bound before this call show the change only when they are bound again.
     */
    public void setTextViewVisibility() {
        visibility = true;
    }
}
