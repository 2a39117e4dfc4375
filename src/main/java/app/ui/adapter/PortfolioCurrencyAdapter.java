/*
 * Binds LinkItem currency balances to portfolio rows, turning a currency code into a localized
 * name and a symbol that prefixes the balance. Codes are matched case-insensitively; CNY and RMB
 * share one name, and an unknown code is shown as given with a "$" symbol. The available-balance
 * views are made visible only after enableAvailableBalance has been called.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.LinkItem;

import java.util.List;

public class PortfolioCurrencyAdapter extends ArrayAdapter<LinkItem> {

    private LayoutInflater inflater;

    /**
     * Starts false and can only be turned on; no method here sets it back.
     */
    private boolean showAvailable = false;

    public PortfolioCurrencyAdapter(Context context, List<LinkItem> objects) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Call before rows are drawn: getView only makes the available views visible and never hides
     * them, so rows bound earlier keep the layout's default visibility until they are bound again.
     */
    public void enableAvailableBalance() {
        showAvailable = true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.enterprise_list_item_portfolio_currency, parent, false);
        }

        LinkItem item = getItem(position);
        String currencyName = "";
        String currencySymbol = "";
        // getName is dereferenced directly, so a null name throws. Example: name "gbp" with value
        // "250.00" gives "£250.00"; name "EUR" shows "EUR" with "$250.00".
        if (item.getName().equalsIgnoreCase("AUD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_aud);
            currencySymbol = "$";
        } else if (item.getName().equalsIgnoreCase("CNY") || item.getName().equalsIgnoreCase("RMB")) {
            currencyName = getContext().getString(R.string.enterprise_trading_cny);
            currencySymbol = String.valueOf('\u00A5');
        } else if (item.getName().equalsIgnoreCase("HKD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_hkd);
            currencySymbol = "$";
        } else if (item.getName().equalsIgnoreCase("JPY")) {
            currencyName = getContext().getString(R.string.enterprise_trading_jpy);
            currencySymbol = String.valueOf('\u00A5');
        } else if (item.getName().equalsIgnoreCase("USD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_usd);
            currencySymbol = "$";
        } else if (item.getName().equalsIgnoreCase("GBP")) {
            currencyName = getContext().getString(R.string.enterprise_trading_gbp);
            currencySymbol = "£";
        } else if (item.getName().equalsIgnoreCase("SGD")) {
            currencyName = getContext().getString(R.string.enterprise_trading_sgd);
            currencySymbol = "$";
        } else {
            currencyName = item.getName();
            currencySymbol = "$";
        }
        ((TextView) view.findViewById(R.id.text_view_currency_name)).setText(currencyName);
        ((TextView) view.findViewById(R.id.text_view_currancy_net_cash_balance)).setText(currencySymbol + item.getValue());
        // The current-available text is written whatever this flag is; the flag only controls
        // whether its views are made visible.
        if(showAvailable) {
            ((TextView) view.findViewById(R.id.text_view_current_available)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.text_view_current_available_label)).setVisibility(View.VISIBLE);
        }
        ((TextView) view.findViewById(R.id.text_view_current_available)).setText(item.getCurrentAvailable());
        return view;
    }
}
