/*
 * Binds Summary items to IPO application history rows, formatting quantities with the shared
 * integer format and money amounts with a "$" prefix. Each row's cancel button carries its list
 * position as a tag and uses one click listener supplied by the caller. Any exception while
 * binding is swallowed, so the rest of that row's fields are not set in that call.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.EnterpriseConstants;
import app.quote.Summary;

import java.util.List;

public class IpoHistoryAdapter extends ArrayAdapter<Summary> {
    private LayoutInflater inflater;
    /**
     * Shared by every row's cancel button; it is attached on each bind, not only when a row is
     * inflated.
     */
    private View.OnClickListener clickListener;

    public IpoHistoryAdapter(Context context,
                          List<Summary> objects,
                          View.OnClickListener clickListener) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_eipo_history, parent, false);
        }
        Summary item = getItem(position);
        // A null or empty allotted quantity shows blank and a null or empty refund shows "$0";
        // other values go straight to the formatters, and anything that throws skips the remaining
        // fields and the button setup for this row.
        try {
            ((TextView) view.findViewById(R.id.text_view_eipo_name)).setText(item.getName());
            ((TextView) view.findViewById(R.id.text_view_eipo_applied_quantity)).setText(AppUtils.formatWith(EnterpriseConstants.integerFormat, item.getAppliedQuantity()));
            ((TextView) view.findViewById(R.id.text_view_eipo_subscription_amount)).setText("$" + AppUtils.formatWithDefaultFormat(item.getSubscriptionAmount()));
            ((TextView) view.findViewById(R.id.text_view_eipo_loan_amount)).setText("$" + AppUtils.formatWithDefaultFormat(item.getLoanAmount()));
            ((TextView) view.findViewById(R.id.text_view_eipo_interest_charged)).setText("$" + AppUtils.formatWithDefaultFormat(item.getInterestCharged()));
            ((TextView) view.findViewById(R.id.text_view_eipo_total_handling_fee)).setText("$" + AppUtils.formatWithDefaultFormat(item.getTotalHandlingFee()));
            ((TextView) view.findViewById(R.id.text_view_eipo_actual_allotted_quantity)).setText(item.getActualAllottedQuantity() == null || item.getActualAllottedQuantity().equals("") ? "" : AppUtils.formatWith(EnterpriseConstants.integerFormat, item.getActualAllottedQuantity()));
            ((TextView) view.findViewById(R.id.text_view_eipo_refund_amount)).setText(item.getRefundAmount() == null || item.getRefundAmount().equals("") ? "$0" : "$" + AppUtils.formatWithDefaultFormat(item.getRefundAmount()));
            Button cancelButton = (Button) view.findViewById(R.id.button_cancel_ipo);
            // The position tag is the only row identifier the shared listener receives from this
            // button.
            cancelButton.setTag(position);
            cancelButton.setOnClickListener(clickListener);
        }catch (Exception e) {}

        return view;
    }
}
