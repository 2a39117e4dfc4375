/*
 * Fills a list_item_sponsor_performance row for each PortfolioEntry: sponsor name, IPO count,
 * initial raises and drops, average and accumulated average percent change, and the best and worst
 * performing company with their changes. Colours come from ResourceMappings tables indexed by the
 * theme and up/down-colour values read once from ViewState in the constructor, so a change to
 * those settings only shows in a new adapter. Up colours mark best figures and gains, down colours
 * mark worst figures and losses, and the neutral colour marks an average of exactly zero.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.quote.PortfolioEntry;
import app.quote.ViewState;

import java.util.List;

/**
 * The sponsor performance adapter
 *
 */
public class SponsorPerformanceAdapter extends ArrayAdapter<PortfolioEntry> {

    private LayoutInflater inflater;
    private int rangeIndex;
    private int colorIndex;


    /**
     *
     * @param context
     *          The context
     * @param objects
     *          The portfolio entries
     * @param viewState
     *          Supplies the color scheme indices
     */
    public SponsorPerformanceAdapter(Context context, List<PortfolioEntry> objects, ViewState viewState) {
        // Resource id 0 is passed because getView inflates its own layout and never relies on
        // ArrayAdapter's default single TextView binding.
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        int listIndex = viewState.getLanguage();
        // rangeIndex comes from getTheme and colorIndex from getUpDownColor. Both index the
        // ResourceMappings colour tables, so a value outside those arrays throws
        // ArrayIndexOutOfBoundsException on the first getView.
        this.rangeIndex = viewState.getTheme();
        this.colorIndex = viewState.getUpDownColor();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View componentView = view;

        // Recycles only a view whose root id matches this layout. Otherwise a fresh row is
        // inflated, so every findViewById below finds its field.
        if (componentView == null || componentView.getId() != R.id.layout_list_item_sponsor_performance) {
            // attachToRoot is false because the list adds the row itself; parent is used only to
            // resolve layout parameters.
            componentView = inflater.inflate(R.layout.list_item_sponsor_performance, parent, false);
        }

        // The label colours depend only on rangeIndex and colorIndex, not on the entry, so every
        // row gets the up colour for the best labels and the down colour for the worst labels.
        PortfolioEntry e = getItem(position);

        // Color Up
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_text)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_colon)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_per_change_text)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_per_change_colon)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));

        // Color Down
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_text)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_colon)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_per_change_text)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_per_change_colon)).setTextColor(
                componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));


        // sponsor name
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_name)).setText(e.getSponsorName());
        // Number of IPOs
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_ipo_count)).setText(e.getIpoCount());
        // Initial Raises
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_initial_raises)).setText(e.getInitialRaise());
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_initial_raises)).setTextColor(componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));
        // Initial Drops
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_initial_drops)).setText(e.getInitialDrop());
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_initial_drops)).setTextColor(componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));

        // AVG% Change
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_per_change)).setText(e.getAveragePercentChange());
        // The text before the first '%' is parsed as a float. "3.5%" gives 3.5 > 0, so the row
        // shows "+3.5%" in the up colour. "-1.2%" shows unchanged in the down colour, and "0%"
        // shows in the neutral blackWhiteColors entry for the theme. Text such as "N/A" makes
        // parseFloat throw NumberFormatException, which is not caught here, so the whole bind
        // fails. The string is split and parsed up to twice when the value is not positive.
        if (Float.parseFloat(e.getAveragePercentChange().split("%")[0]) > 0) {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_per_change)).setText("+" + e.getAveragePercentChange());
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));
        } else if (Float.parseFloat(e.getAveragePercentChange().split("%")[0]) < 0) {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));
        } else {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.blackWhiteColors[rangeIndex]));
        }

        // AVG% Accumulated Change
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change)).setText(e.getAverageAccumulatePercentChange());
        // Same sign rule as the average change, applied to getAverageAccumulatePercentChange.
        if (Float.parseFloat(e.getAverageAccumulatePercentChange().split("%")[0]) > 0) {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change)).setText("+" + e.getAverageAccumulatePercentChange());
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));
        } else if (Float.parseFloat(e.getAverageAccumulatePercentChange().split("%")[0]) < 0) {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));
        } else {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.blackWhiteColors[rangeIndex]));
        }

        // Best Performance
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best)).setText(e.getBestPerformanceCompany());
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best)).setTextColor(componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));

        // Best Performance % Change
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_per_change)).setText(e.getBestPerformanceCompanyPercentChange());
        // Only the "+" prefix depends on the value. The text is set to the up colour whatever its
        // sign, so "12%" shows as "+12%" and "-4%" shows unchanged, both in the up colour. The
        // same NumberFormatException rule as the averages applies.
        if (Float.parseFloat(e.getBestPerformanceCompanyPercentChange().split("%")[0]) > 0) {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_per_change)).setText("+" + e.getBestPerformanceCompanyPercentChange());
        }
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_best_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.upDownColorSchemes[rangeIndex][colorIndex]));


        // Worst Performance
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst)).setText(e.getWorstPerformanceCompany());
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst)).setTextColor(componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));

        // Worst Performance % Change
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_per_change)).setText(e.getWorstPerformanceCompanyPercentChange());
        // Mirrors the best change. A "+" is added for a positive value, but the colour is the down
        // colour whatever the sign, so "5%" shows as "+5%" in the down colour.
        if (Float.parseFloat(e.getWorstPerformanceCompanyPercentChange().split("%")[0]) > 0) {
            ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_per_change)).setText("+" + e.getWorstPerformanceCompanyPercentChange());
        }
        ((TextView) componentView.findViewById(R.id.text_view_sponsor_performance_worst_per_change)).setTextColor(componentView.getResources().getColor(ResourceMappings.downUpColorSchemes[rangeIndex][colorIndex]));


        return componentView;
    }
}
