/*
 * Shows a filterable list of StockQuote rows whose text fields are coloured by the sign of
 * getRatio, getChange and getChangePct. clear, add, insert and remove change the adapter's list
 * and, after the first filter run, the unfilteredItems copy too, under one lock. AdrFilter matches
 * on lower-cased toString text on the filter's worker thread, and publishResults refills the
 * visible list on the main thread. getView binds each row using the theme and colour style read in
 * the constructor.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.quote.StockQuote;
import app.quote.ViewState;

import java.util.ArrayList;
import java.util.List;

public class AdrListAdapter extends ArrayAdapter<StockQuote> {

    private LayoutInflater inflater;
    private int colorTheme;
    private int colorStyle;
    private View.OnClickListener clickListener;
    /**
     * Seeds unfilteredItems on the first filter run; publishResults then points it at each result
     * list.
     */
    private List<StockQuote> items;
    /**
     * Null until the first filter run, then the full data set behind every filtered view.
     */
    private ArrayList<StockQuote> unfilteredItems;
    private AdrFilter filter;

    public AdrListAdapter(final Context context,
                          final List<StockQuote> items,
                          final ViewState viewState,
                          final View.OnClickListener clickListener) {
        // No layout id is given since getView inflates list_item_adr itself.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        viewState.getLanguage();
        // Theme and style are read only here, so a changed setting needs a new adapter.
        colorTheme = viewState.getTheme();
        colorStyle = viewState.getUpDownColor();
        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * Guards the adapter's list and unfilteredItems together, because performFiltering copies
     * unfilteredItems off the main thread.
     */
    private final Object lock = new Object();

    @Override
    public void clear() {
        synchronized (lock) {
            // Clearing both lists keeps a later empty constraint from restoring the old rows.
            super.clear();
            if (unfilteredItems != null) {
                unfilteredItems.clear();
            }
        }
    }

    @Override
    public void add(StockQuote item) {
        synchronized (lock) {
            super.add(item);
            if (unfilteredItems != null) {
                unfilteredItems.add(item);
            }
        }
    }

    @Override
    public void insert(StockQuote item, int index) {
        synchronized (lock) {
            super.insert(item, index);
            if (unfilteredItems != null) {
                // Math.min clamps the index to the copy's size. Example: index 6 with 4 items in
                // unfilteredItems inserts at position 4, the end, instead of throwing
                // IndexOutOfBoundsException.
                unfilteredItems.add(Math.min(index, unfilteredItems.size()), item);
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every run shares the same unfilteredItems.
        if (filter == null) {
            filter = new AdrFilter();
        }
        return filter;
    }

    /**
     * <p>Keeps the items whose lower-cased text, or any space-separated
     * word of it, contains the lower-cased constraint.</p>
     */
    private class AdrFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run copies the current items, and every later run filters that
            // copy, which clear, add, insert and remove keep current, not the list on screen. It
            // has to be a copy because publishResults clears and refills the adapter's own list.
            if (unfilteredItems == null) {
                synchronized (lock) {
                    unfilteredItems = new ArrayList<StockQuote>(items);
                }
            }

            // A null or empty constraint yields a copy of all unfiltered items, lifting any
            // earlier filter.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<StockQuote> list = new ArrayList<StockQuote>(unfilteredItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<StockQuote> unfilteredValues;
                // Copied under the lock so the match loop can run unlocked while the mutators
                // change unfilteredItems.
                synchronized (lock) {
                    unfilteredValues = new ArrayList<StockQuote>(unfilteredItems);
                }
                int count = unfilteredValues.size();

                ArrayList<StockQuote> newValues = new ArrayList<StockQuote>(count);

                for (int i = 0; i < count; i++) {
                    StockQuote value = unfilteredValues.get(i);
                    String[] ss = value.toString().toLowerCase().split(" ");
                    boolean toAdd = false;
                    // Matching depends on StockQuote.toString, lower-cased with the default
                    // locale. Example: with text "Beta Corp" and constraint "CO", "beta corp"
                    // contains "co", so the item stays.
                    if (value.toString().toLowerCase().contains(prefixString)) {
                        toAdd = true;
                    } else {
                        for (int j = 0; j < ss.length; j++) {
                            String s = ss[j];
                            if (s.contains(prefixString)) {
                                toAdd = true;
                                break;
                            }
                        }
                    }
                    if (toAdd) {
                        newValues.add(value);
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            items = (List<StockQuote>) results.values;
            // Uses the base class clear and add, not the overrides, so unfilteredItems keeps all
            // items while only the matches are shown. items already holds the new result list, so
            // clearing the adapter's list leaves the loop's source intact.
            synchronized (lock) {
                AdrListAdapter.super.clear();
                for (int i = 0, l = items.size(); i < l; i++) {
                    AdrListAdapter.super.add(items.get(i));
                }
            }
            // No matches calls notifyDataSetInvalidated; any match calls notifyDataSetChanged.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A recycled view is reused only when its root id is layout_list_item_adr; the click
        // listener is attached only when a row is inflated.
        if (itemView == null || itemView.getId() != R.id.layout_list_item_adr) {
            itemView = inflater.inflate(R.layout.list_item_adr, parent, false);
            itemView.findViewById(R.id.layout_h_share).setOnClickListener(clickListener);
        }
        StockQuote itemObject = getItem(position);
        // Set on every bind, so the shared listener reads this row's getName value from the tag.
        itemView.findViewById(R.id.layout_h_share).setTag(itemObject.getName());

        final TextView textDesp = (TextView) itemView.findViewById(R.id.text_view_desp);
        textDesp.setText(itemObject.getTicker());
        final TextView premium = (TextView) itemView.findViewById(R.id.text_view_premium);
        premium.setText(itemObject.getRatioSign() + itemObject.getLotSize());
        // getRatio's sign picks the colour of the field showing getRatioSign and getLotSize:
        // positive upDownColorSchemes, negative downUpColorSchemes, zero blackWhiteColors.
        if (itemObject.getRatio() > 0) {
            premium.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getRatio() < 0) {
            premium.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            premium.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        final TextView textHShare = (TextView) itemView.findViewById(R.id.text_view_h_share);
        textHShare.setText(itemObject.getName());
        final TextView hSharePrice = (TextView) itemView.findViewById(R.id.text_view_h_share_price);
        hSharePrice.setText(itemObject.getExchange());
        final TextView hSharePctChange = (TextView) itemView.findViewById(R.id.text_view_h_share_pct_change);
        hSharePctChange.setText(itemObject.getChangeSign() + itemObject.getIndustry());
        final TextView conversionRatio = (TextView) itemView.findViewById(R.id.text_view_conversion_ratio);
        conversionRatio.setText(itemObject.getCurrency());
        // The getCurrency field is always drawn in the theme's blackWhiteColors entry, whatever
        // the change.
        conversionRatio.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));

        final TextView textUShare = (TextView) itemView.findViewById(R.id.text_view_u_share);
        textUShare.setText(itemObject.getPrice());
        final TextView uSharePrice = (TextView) itemView.findViewById(R.id.text_view_u_share_price);
        uSharePrice.setText(itemObject.getVolume());
        final TextView uPctChange = (TextView) itemView.findViewById(R.id.text_view_u_pct_change);
        uPctChange.setText(itemObject.getChangePctSign() + itemObject.getChangeText());
        final TextView uSharePriceHkd = (TextView) itemView.findViewById(R.id.text_view_u_share_price_hkd);
        uSharePriceHkd.setText(itemObject.getTurnover());

        // getChange's sign colours the getExchange and getIndustry fields, and getChangePct's sign
        // below colours the getVolume, getChangeText and getTurnover fields; the getPrice field
        // keeps its layout colour.
        if (itemObject.getChange() > 0) {
            hSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            hSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getChange() < 0) {
            hSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            hSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            hSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            hSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        if (itemObject.getChangePct() > 0) {
            uSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            uPctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            uSharePriceHkd.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getChangePct() < 0) {
            uSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            uPctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            uSharePriceHkd.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            uSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            uPctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            uSharePriceHkd.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        return itemView;
    }

    @Override
    public void remove(StockQuote object) {
        synchronized (lock) {
            // Each list drops only its first item equal to object.
            super.remove(object);
            if (unfilteredItems != null) {
                unfilteredItems.remove(object);
            }
        }
    }
}
