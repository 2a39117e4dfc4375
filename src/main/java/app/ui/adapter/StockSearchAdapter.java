/*
 * Binds MarketQuote2 search results to rows showing issuer name and code, with an optional toggle
 * button for adding a stock. Each toggle is tagged with the code parsed as an integer, and codes
 * already in the caller's selectedCodes list are shown checked and disabled. Whether the add
 * button is used is fixed at construction.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;

import app.quote.MarketQuote2;

import java.util.ArrayList;
import java.util.List;

public class StockSearchAdapter extends ArrayAdapter<MarketQuote2> {

    private LayoutInflater inflater;

    private View.OnClickListener addClickListener;

    private boolean showAddButton;

    /**
     * Held by reference; setSelectedCodes swaps in another list. Must be non-null whenever
     * showAddButton is true.
     */
    private ArrayList<Integer> selectedCodes;

    public StockSearchAdapter(Context context,
                              List<MarketQuote2> objects,
                              int previousPageSize,
                              boolean showAddButton,
                              ArrayList<Integer> selectedCodes,
                              View.OnClickListener addClickListener) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        this.showAddButton = showAddButton;
        this.selectedCodes = selectedCodes;
        this.addClickListener = addClickListener;
    }

    public void setSelectedCodes(ArrayList<Integer> selectedCodes) {
        this.selectedCodes = selectedCodes;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null || view.getId() != R.id.layout_list_item_stock_search) {

            view = inflater.inflate(R.layout.list_item_stock_search, parent, false);

            // The add listener or the hidden state is set only at inflation; this holds for
            // recycled rows because showAddButton never changes after construction.
            if (showAddButton) {
                view.findViewById(R.id.button_add).setOnClickListener(addClickListener);
            } else {
                view.findViewById(R.id.button_add).setVisibility(View.GONE);
            }
        }

        MarketQuote2 item = getItem(position);
        ((TextView) view.findViewById(R.id.text_view_name)).setText(item.getIssuer());
        ((TextView) view.findViewById(R.id.text_view_code)).setText(item.getKey());

        if (showAddButton) {
            ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.button_add);
            // getKey must be a decimal integer or parseInt throws; leading zeros drop, so key
            // "00700" gives tag 700 and is looked up in selectedCodes as 700.
            toggleButton.setTag(Integer.parseInt(item.getKey()));

            // Codes already selected cannot be added again
            if (selectedCodes.contains((Integer.parseInt(item.getKey())))) {
                toggleButton.setChecked(true);
                toggleButton.setEnabled(false);
            } else {
                toggleButton.setChecked(false);
                toggleButton.setEnabled(true);
            }
        }
        return view;
    }
}
