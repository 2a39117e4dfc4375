/*
 * Shows a filterable list of MarketQuote rows that pair H-share and A-share figures with a
 * premium, each coloured by its sign. clear, add, insert and remove change the adapter's own list
 * and, once a filter has run, the unfilteredItems copy too, both under one lock, so filtering
 * always works from the full data. AHFilter builds its result on the filter's worker thread and
 * publishResults swaps the visible rows on the main thread. getView fills each row with colours
 * chosen from the theme and style read in the constructor.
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
import app.quote.MarketQuote;
import app.quote.ViewState;

import java.util.ArrayList;
import java.util.List;

public class AHListAdapter extends ArrayAdapter<MarketQuote> {

    private LayoutInflater inflater;
    private int colorTheme;
    private int colorStyle;
    private View.OnClickListener clickListener;
    /**
     * Starts as the constructor's list; publishResults replaces it with each filter result, and
     * performFiltering reads it once to seed unfilteredItems.
     */
    private List<MarketQuote> items;
    /**
     * Null until the first filter run; after that it holds every item whatever the constraint,
     * while the adapter shows only the matches.
     */
    private ArrayList<MarketQuote> unfilteredItems;
    private AHFilter filter;

    public AHListAdapter(final Context context,
                         final List<MarketQuote> items,
                         final ViewState viewState,
                         final View.OnClickListener clickListener) {
        // No layout id is passed because getView inflates list_item_a_h itself.
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        viewState.getLanguage();
        // Theme and up/down colour style are read once, so rows keep these colours until a new
        // adapter is built.
        colorTheme = viewState.getTheme();
        colorStyle = viewState.getUpDownColor();
        this.items = items;
        this.clickListener = clickListener;
    }

    /**
     * One lock guards the adapter's list and unfilteredItems together, since performFiltering
     * copies unfilteredItems off the main thread while these methods may change it.
     */
    private final Object lock = new Object();

    @Override
    public void clear() {
        // Both lists are cleared so that clearing the constraint later does not bring the old rows
        // back.
        synchronized (lock) {
            super.clear();
            if (unfilteredItems != null) {
                unfilteredItems.clear();
            }
        }
    }

    @Override
    public void add(MarketQuote item) {
        synchronized (lock) {
            super.add(item);
            if (unfilteredItems != null) {
                unfilteredItems.add(item);
            }
        }
    }

    @Override
    public void insert(MarketQuote item, int index) {
        synchronized (lock) {
            super.insert(item, index);
            if (unfilteredItems != null) {
                // The same index is used in unfilteredItems, so it must also be within that list's
                // size, or ArrayList.add throws IndexOutOfBoundsException.
                unfilteredItems.add(index, item);
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Created on first use; the same filter is returned from then on, so every run shares
        // unfilteredItems.
        if (filter == null) {
            filter = new AHFilter();
        }
        return filter;
    }

    /**
     * <p>Keeps the items whose lower-cased text, or any space-separated
     * word of it, contains the lower-cased constraint.</p>
     */
    private class AHFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run copies items into unfilteredItems, and later runs filter that copy
            // rather than the list currently shown.
            if (unfilteredItems == null) {
                synchronized (lock) {
                    unfilteredItems = new ArrayList<MarketQuote>(items);
                }
            }

            // A null or empty constraint returns a copy of all unfiltered items, undoing any
            // earlier filter.
            if (prefix == null || prefix.length() == 0) {
                synchronized (lock) {
                    ArrayList<MarketQuote> list = new ArrayList<MarketQuote>(unfilteredItems);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<MarketQuote> unfilteredValues;
                // Copied under the lock so the loop below can run unlocked while the mutators
                // change unfilteredItems.
                synchronized (lock) {
                    unfilteredValues = new ArrayList<MarketQuote>(unfilteredItems);
                }
                int count = unfilteredValues.size();

                ArrayList<MarketQuote> newValues = new ArrayList<MarketQuote>(count);

                for (int i = 0; i < count; i++) {
                    MarketQuote value = unfilteredValues.get(i);
                    String[] ss = value.toString().toLowerCase().split(" ");
                    boolean toAdd = false;
                    // Matching uses MarketQuote.toString, lower-cased with the default locale.
                    // Example: for the text "Alpha Holdings" and constraint "HOLD", "alpha
                    // holdings" contains "hold", so the item is kept.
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
            items = (List<MarketQuote>) results.values;
            // It calls the base class clear and add, not the overrides above, so unfilteredItems
            // keeps every item while the shown list holds only the matches. items already points
            // at the new result list, so clearing the adapter's list does not empty the list being
            // copied back.
            synchronized (lock) {
                AHListAdapter.super.clear();
                for (int i = 0, l = items.size(); i < l; i++) {
                    AHListAdapter.super.add(items.get(i));
                }
            }
            // An empty result calls notifyDataSetInvalidated, otherwise notifyDataSetChanged
            // redraws the rows.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // A recycled view is reused only if its root id is layout_list_item_a_h; otherwise a fresh
        // row is inflated and the click listener is attached once.
        if (itemView == null || itemView.getId() != R.id.layout_list_item_a_h) {
            itemView = inflater.inflate(R.layout.list_item_a_h, parent, false);
            itemView.findViewById(R.id.layout_h_share).setOnClickListener(clickListener);
        }
        MarketQuote itemObject = getItem(position);
        // The tag is reset on every call, so the shared listener reads the H symbol of the row
        // currently bound.
        itemView.findViewById(R.id.layout_h_share).setTag(itemObject.getSymbolH());

        final TextView textDesp = (TextView) itemView.findViewById(R.id.text_view_desp);
        textDesp.setText(itemObject.getDesp());
        final TextView premium = (TextView) itemView.findViewById(R.id.text_view_premium);
        premium.setText(itemObject.getPremiumSymbol() + itemObject.getPremium());
        // Colour follows the sign of getPremiumValue: positive uses upDownColorSchemes, negative
        // downUpColorSchemes, both indexed by theme and style, and zero uses blackWhiteColors for
        // the theme.
        if (itemObject.getPremiumValue() > 0) {
            premium.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getPremiumValue() < 0) {
            premium.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            premium.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        final TextView textHShare = (TextView) itemView.findViewById(R.id.text_view_h_share);
        textHShare.setText(itemObject.getSymbolH());
        final TextView hSharePrice = (TextView) itemView.findViewById(R.id.text_view_h_share_price);
        hSharePrice.setText(itemObject.getLastH());
        final TextView hShareChange = (TextView) itemView.findViewById(R.id.text_view_h_share_change);
        // The H-share texts take the getChangeSymbolH prefix, and the A-share texts below take
        // getChangeSymbolA.
        hShareChange.setText(itemObject.getChangeSymbolH() + itemObject.getChangeH());
        final TextView hSharePctChange = (TextView) itemView.findViewById(R.id.text_view_h_share_pct_change);
        hSharePctChange.setText(itemObject.getChangeSymbolH() + itemObject.getPctChangeH());

        final TextView textAShare = (TextView) itemView.findViewById(R.id.text_view_a_share);
        textAShare.setText(itemObject.getSymbolA());
        final TextView aSharePrice = (TextView) itemView.findViewById(R.id.text_view_a_share_price);
        aSharePrice.setText(itemObject.getLastA());
        final TextView aShareChange = (TextView) itemView.findViewById(R.id.text_view_a_share_change);
        aShareChange.setText(itemObject.getChangeSymbolA() + itemObject.getChangeA());
        final TextView aSharePctChange = (TextView) itemView.findViewById(R.id.text_view_a_share_pct_change);
        aSharePctChange.setText(itemObject.getChangeSymbolA() + itemObject.getPctChangeA());

        // getChangeValueH colours the three H-share fields, and getChangeValueA below colours the
        // three A-share fields.
        if (itemObject.getChangeValueH() > 0) {
            hSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            hShareChange.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            hSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getChangeValueH() < 0) {
            hSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            hShareChange.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            hSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            hSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            hShareChange.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            hSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        if (itemObject.getChangeValueA() > 0) {
            aSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            aShareChange.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
            aSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getChangeValueA() < 0) {
            aSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            aShareChange.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
            aSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            aSharePrice.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            aShareChange.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
            aSharePctChange.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        return itemView;
    }

    @Override
    public void remove(MarketQuote object) {
        synchronized (lock) {
            // Each list drops only its first item equal to object.
            super.remove(object);
            if (unfilteredItems != null) {
                unfilteredItems.remove(object);
            }
        }
    }
}
