/*
 * Renders CorporateAction entries in one of two row layouts, chosen by the eventType string fixed
 * at construction. For "37", each row holds four detail sections, and the entry's record type
 * picks which one is shown and filled; the shared title, description and symbol go through
 * bindFields. For "38", a simpler row shows only the content and date. Any other eventType returns
 * the convert view as given, which may be null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.CorporateAction;

import java.util.List;

public class CorporateEventAdapter extends ArrayAdapter<CorporateAction> {
    private LayoutInflater inflater;
    private String eventType;
    /**
     * Section views of the row most recently bound by getView. They are reassigned on every "37"
     * call, so they only describe the row being bound in that call.
     */
    private View crLayout, raLayout, sssmLayout, daLayout;
    private View[] detailLayouts = null;

    public CorporateEventAdapter(Context context, List<CorporateAction> objects, String eventType) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        this.eventType = eventType;
    }

    private void bindFields(View layout, CorporateAction e) {
        ((TextView) layout.findViewById(R.id.text_view_type)).setText(e.getTitle());
        ((TextView) layout.findViewById(R.id.text_view_desp)).setText(e.getDescription());
        ((TextView) layout.findViewById(R.id.text_view_symbol)).setText(e.getSymbol());
    }

    /**
     * Needs detailLayouts from the current getView call. It sets the given section VISIBLE and the
     * other three GONE, so a recycled row never shows a section left over from an earlier entry.
     */
    private void showOnlyLayout(View layout) {
        for (int i=0; i<detailLayouts.length; ++i) {
            if (layout.equals(detailLayouts[i])) {
                detailLayouts[i].setVisibility(View.VISIBLE);
            } else {
                detailLayouts[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (eventType.equals("37")) {
            if (view == null || view.getId() != R.id.layout_list_item_corporate_event) {
                view = inflater.inflate(R.layout.list_item_corporate_event, parent, false);
            }

            crLayout = view.findViewById(R.id.layout_cr);
            raLayout = view.findViewById(R.id.layout_ra);
            sssmLayout = view.findViewById(R.id.layout_sssm);
            daLayout = view.findViewById(R.id.layout_da);

            // Rebuilt from the current row on each call because the view may be a different
            // recycled instance from the one seen in the last call.
            detailLayouts = new View[] {
                    crLayout,
                    raLayout,
                    sssmLayout,
                    daLayout
            };

            CorporateAction e = getItem(position);

            // A record type other than CR, RA, SSSM or DA changes nothing, so the row keeps
            // whatever section visibility and text it had when it was recycled.
            if (e.getRecordType().equals("CR")) {
                showOnlyLayout(crLayout);
                bindFields(crLayout, e);
                ((TextView) crLayout.findViewById(R.id.text_view_method)).setText(e.getMethod());
                ((TextView) crLayout.findViewById(R.id.text_view_offer_price)).setText(e.getOfferPrice());
                ((TextView) crLayout.findViewById(R.id.text_view_right_issue)).setText(e.getRightIssue());
            } else if (e.getRecordType().equals("RA")) {
                showOnlyLayout(raLayout);
                bindFields(raLayout, e);
                ((TextView) raLayout.findViewById(R.id.text_view_content)).setText(e.getContent());
            } else if (e.getRecordType().equals("SSSM")) {
                showOnlyLayout(sssmLayout);
                bindFields(sssmLayout, e);
                ((TextView) sssmLayout.findViewById(R.id.text_view_split_cons)).setText(e.getSplit());
            } else if (e.getRecordType().equals("DA")) {
                showOnlyLayout(daLayout);
                bindFields(daLayout, e);
                ((TextView) daLayout.findViewById(R.id.text_view_exdate)).setText(e.getDate());
                ((TextView) daLayout.findViewById(R.id.text_view_particular)).setText(e.getParticular());
                ((TextView) daLayout.findViewById(R.id.text_view_book_close)).setText(e.getBookCloseDate());
                ((TextView) daLayout.findViewById(R.id.text_view_payable_date)).setText(e.getPayableDate());
            }
        } else if (eventType.equals("38")) {
            // The id checked here differs from the "37" layout, so a view of one row type is never
            // rebound as the other and a fresh row is inflated instead.
            if (view == null || view.getId() != R.id.layout_list_item_corporate_ra) {
                view = inflater.inflate(R.layout.list_item_corporate_ra, parent, false);
            }

            CorporateAction e = getItem(position);
            ((TextView) view.findViewById(R.id.text_view_title)).setText(e.getContent());
            ((TextView) view.findViewById(R.id.text_view_event_date)).setText(e.getDate());
        }

        return view;
    }
}
