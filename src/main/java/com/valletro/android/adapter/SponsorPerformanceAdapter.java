/*
 * Renders one sponsor performance record per list row. Names and counts are filled in as text, and
 * labels and values are coloured with up or down colours chosen by the theme and up/down colour
 * indexes captured at construction. Percent values arrive as strings such as "3.2%"; getView
 * parses the part before the first % to choose a "+" prefix and a colour. Because rows are
 * recycled, every text and colour is set on each call rather than only at inflation.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.model.Setting;
import com.valletro.android.model.SponsorPerformance;

import java.util.List;

public class SponsorPerformanceAdapter extends ArrayAdapter<SponsorPerformance> {

    public static final String TAG = SponsorPerformanceAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    private int mLanguageId;
    /**
     * Theme and colour-scheme indexes select entries in the C colour tables, as in
     * C.COLOR_UP[mThemeId][mUpDownColor]; they are copied as ints once here, so a later change to
     * the Setting is not reflected by this instance.
     */
    private int mThemeId;
    private int mUpDownColor;
    private List<SponsorPerformance> mSPList;

    public SponsorPerformanceAdapter(Context context, List<SponsorPerformance> spList, Setting setting) {
        super(context, 0, spList);
        inflater = LayoutInflater.from(context);
        mLanguageId = setting.getLanguage();
        mThemeId = setting.getTheme();
        mUpDownColor = setting.getUpDownColor();
        mSPList = spList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a view whose root id matches this row layout is reused; anything else, including
        // null, is replaced by a new inflation.
        if (convertView == null || convertView.getId() != R.id.layout_list_item_sponsor_performance) {
            convertView = inflater.inflate(R.layout.list_item_sponsor_performance, parent, false);
        }

        final SponsorPerformance sponsorPerformance = getItem(position);

        TextView bestTextView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_best_text);
        // Best-side labels always use the up colour and worst-side labels the down colour,
        // whatever the sign of their values.
        bestTextView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

        TextView bestColonView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_best_colon);
        bestColonView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

        TextView bestPerChangeTextView = (TextView) convertView
                .findViewById(R.id.text_view_sponsor_performance_best_per_change_text);
        bestPerChangeTextView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

        TextView bestPerChangeColonView = (TextView) convertView
                .findViewById(R.id.text_view_sponsor_performance_best_per_change_colon);
        bestPerChangeColonView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

        TextView worstTextView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_worst_text);
        worstTextView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));

        TextView worstColonView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_worst_colon);
        worstColonView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));

        TextView worstPerChangeTextView = (TextView) convertView
                .findViewById(R.id.text_view_sponsor_performance_worst_per_change_text);
        worstPerChangeTextView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));

        TextView worstPerChangeColonView = (TextView) convertView
                .findViewById(R.id.text_view_sponsor_performance_worst_per_change_colon);
        worstPerChangeColonView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));

        TextView nameView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_name);
        nameView.setText(sponsorPerformance.getSponsorName());

        TextView ipoCountView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_ipo_count);
        // IPO count, raises and drops are shown as the model's strings unchanged; only raises and
        // drops get the up and down colours.
        ipoCountView.setText(sponsorPerformance.getiPOCount());

        TextView initialRaisesView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_initial_raises);
        initialRaisesView.setText(sponsorPerformance.getInitialRaise());
        initialRaisesView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

        TextView initialDropsView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_initial_drops);
        initialDropsView.setText(sponsorPerformance.getInitialDrop());
        initialDropsView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));

        TextView changeView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_avg_per_change);
        // The plain text is written first so that negative and zero values need no second setText;
        // the positive branch below replaces it with a prefixed copy.
        changeView.setText(sponsorPerformance.getAveragePercentChange());
        // The sign check parses the text before the first %: "2.5%" gives 2.5, so the view shows
        // "+2.5%" in the up colour; "-1.2%" gives -1.2 and keeps its own minus sign in the down
        // colour; "0.0%" falls through to the theme's neutral colour. Text that does not parse as
        // a number throws NumberFormatException.
        if (Float.parseFloat(sponsorPerformance.getAveragePercentChange().split("%")[0]) > 0) {
            changeView.setText("+" + sponsorPerformance.getAveragePercentChange());
            changeView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
        } else if (Float.parseFloat(sponsorPerformance.getAveragePercentChange().split("%")[0]) < 0) {
            changeView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        } else {
            changeView.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
        }

        // The same view variable is reused for the accumulated average, which follows the same
        // sign rule as the average change above.
        changeView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_avg_acc_per_change);
        changeView.setText(sponsorPerformance.getAverageAccumulatePercentChange());
        if (Float.parseFloat(sponsorPerformance.getAverageAccumulatePercentChange().split("%")[0]) > 0) {
            changeView.setText("+" + sponsorPerformance.getAverageAccumulatePercentChange());
            changeView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
        } else if (Float.parseFloat(sponsorPerformance.getAverageAccumulatePercentChange().split("%")[0]) < 0) {
            changeView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        } else {
            changeView.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
        }

        TextView bestView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_best);
        bestView.setText(sponsorPerformance.getBestPerformanceCompany());
        bestView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
        changeView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_best_per_change);
        // Here the sign only decides the "+" prefix; the colour set below is always the up colour,
        // so a negative best result still shows in the up colour.
        if (Float.parseFloat(sponsorPerformance.getBestPerformanceCompanyPercentChange().split("%")[0]) > 0) {
            changeView.setText("+" + sponsorPerformance.getBestPerformanceCompanyPercentChange());
        } else {
            changeView.setText(sponsorPerformance.getBestPerformanceCompanyPercentChange());
        }
        changeView.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

        TextView worstView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_worst);
        worstView.setText(sponsorPerformance.getWorstPerformanceCompany());
        worstView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        changeView = (TextView) convertView.findViewById(R.id.text_view_sponsor_performance_worst_per_change);
        // Mirrors the best company: a positive worst result gets a "+" but still takes the down
        // colour set below.
        if (Float.parseFloat(sponsorPerformance.getWorstPerformanceCompanyPercentChange().split("%")[0]) > 0) {
            changeView.setText("+" + sponsorPerformance.getWorstPerformanceCompanyPercentChange());
        } else {
            changeView.setText(sponsorPerformance.getWorstPerformanceCompanyPercentChange());
        }
        changeView.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        return convertView;
    }
}
