/*
 * Binds Quote items to eIPO list rows, where several Quote getters carry IPO fields: dates are
 * reparsed from their stored patterns into the slash date pattern and amounts get a "$" prefix.
 * Each row's apply button is tagged with its position, given the caller's shared listener and
 * hidden only for a website value of "N". The text fields are bound inside a try block that
 * swallows any exception.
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
import app.quote.Quote;

import java.util.List;

public class IpoListAdapter extends ArrayAdapter<Quote> {

    /**
     * Application start and end dates (getExchange, getPrice, getOpen) are read with the date-time
     * pattern, listing and allotment dates (getSector, getNotes) with the date-only pattern, and
     * all are written in the slash pattern.
     */
    private String applyDateFormat = AppUtils.dateTimePattern;
    private String listingDateFormat = AppUtils.datePattern;
    private String outputDateFormat = AppUtils.slashDatePattern;

    private LayoutInflater inflater;

    private View.OnClickListener clickListener;

    public IpoListAdapter(Context context,
                          List<Quote> objects,
                          View.OnClickListener clickListener) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.list_item_eipo, parent, false);
        }

        Quote item = getItem(position);
        // The button is bound before the try block, so its tag, listener and visibility are
        // updated even when a text field below throws.
        Button applyButton = (Button) view.findViewById(R.id.button_apply_ipo);
        applyButton.setTag(position);
        applyButton.setOnClickListener(clickListener);
        // Only a website value of exactly "N" hides the button. A null or any other value
        // shows it.
        if (item.getWebsite() != null && item.getWebsite().equals("N")) {
            applyButton.setVisibility(View.GONE);
        } else {
            applyButton.setVisibility(View.VISIBLE);
        }
        // The name shows id and code joined by a space. An empty getPreviousClose shows "0" and an
        // empty getMarketCap or getUrl shows "$0"; a null one throws, which is swallowed and
        // leaves the later fields unset for this row.
        try {
            ((TextView) view.findViewById(R.id.text_view_eipo_name)).setText(item.getId() + " " + item.getCode());
            ((TextView) view.findViewById(R.id.text_view_eipo_application_start_date)).setText(AppUtils.reformatDate(item.getExchange(), applyDateFormat, outputDateFormat));
            ((TextView) view.findViewById(R.id.text_view_eipo_application_end_date_cash)).setText(AppUtils.reformatDate(item.getPrice(), applyDateFormat, outputDateFormat));
            ((TextView) view.findViewById(R.id.text_view_eipo_application_end_date_margin)).setText(AppUtils.reformatDate(item.getOpen(), applyDateFormat, outputDateFormat));
            ((TextView) view.findViewById(R.id.text_view_eipo_issued_shares)).setText(item.getPreviousClose().equals("") ? "0" : AppUtils.formatWith(EnterpriseConstants.integerFormat, item.getPreviousClose()));
            ((TextView) view.findViewById(R.id.text_view_eipo_issued_price_range)).setText(item.getMarketCap().equals("") ? "$0" : "$" + AppUtils.formatWithDefaultFormat(item.getMarketCap()));
            ((TextView) view.findViewById(R.id.text_view_eipo_listing_date)).setText(AppUtils.reformatDate(item.getSector(), listingDateFormat, outputDateFormat));
            ((TextView) view.findViewById(R.id.text_view_eipo_allotment_date)).setText(AppUtils.reformatDate(item.getNotes(), listingDateFormat, outputDateFormat));
            ((TextView) view.findViewById(R.id.text_view_eipo_allotment_price)).setText(item.getUrl().equals("") ? "$0" : "$" + AppUtils.formatWithDefaultFormat(item.getUrl()));
        } catch (Exception e) {}

        return view;
    }

}
