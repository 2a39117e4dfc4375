package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.quote.Rating;

import java.util.List;

/**
 * Adapter for deposit and withdrawal history rows built from Rating getters.
 */
public class FundHistoryAdapter extends ArrayAdapter<Rating> {

    private LayoutInflater inflater;

    public FundHistoryAdapter(Context context, List<Rating> ratings) {
        super(context, 0, ratings);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_fund_history, parent, false);
        }

        Rating item = getItem(position);
        // Any exception, such as a null transaction type, status or amount, ends binding silently.
        // The amount is amount.floatValue() formatted to 2 decimal places.
        ((TextView) view.findViewById(R.id.text_view_tran_type)).setText("");
        ((TextView) view.findViewById(R.id.text_view_status)).setText("");
        ((TextView) view.findViewById(R.id.text_view_currency)).setText("");
        ((TextView) view.findViewById(R.id.text_view_amount)).setText("");
        ((TextView) view.findViewById(R.id.text_view_create_time)).setText("");
        try {
            // The transaction type is matched case-insensitively. Any value other than withdraw or
            // deposit leaves the type text empty.
            if(item.getTranType().equalsIgnoreCase("withdraw")) ((TextView) view.findViewById(R.id.text_view_tran_type)).setText(view.getContext().getString(R.string.enterprise_trading_withdraw));
            else if(item.getTranType().equalsIgnoreCase("deposit")) ((TextView) view.findViewById(R.id.text_view_tran_type)).setText(view.getContext().getString(R.string.enterprise_trading_deposit));

            // The status is matched exactly: N is pending, Y is approved, REJ is rejected. The text
            // colour below is the wait-for-approve colour for every status.
            if (item.getStatus().equals("N")) ((TextView) view.findViewById(R.id.text_view_status)).setText(view.getContext().getString(R.string.enterprise_trading_history_pending));
            else if (item.getStatus().equals("Y")) ((TextView) view.findViewById(R.id.text_view_status)).setText(view.getContext().getString(R.string.enterprise_trading_history_approved));
            else if (item.getStatus().equals("REJ")) ((TextView) view.findViewById(R.id.text_view_status)).setText(view.getContext().getString(R.string.enterprise_trading_history_rejected));
            ((TextView) view.findViewById(R.id.text_view_status)).setTextColor(view.getContext().getResources().getColor(R.color.enterprise_order_status_wait_for_approve));

            ((TextView) view.findViewById(R.id.text_view_currency)).setText(item.getCurrency());
            ((TextView) view.findViewById(R.id.text_view_amount)).setText(AppUtils.formatFixed(item.getAmount().floatValue(), 2));
            ((TextView) view.findViewById(R.id.text_view_create_time)).setText(item.getCreateTime());
        } catch (Exception e) {}

        return view;
    }
}
