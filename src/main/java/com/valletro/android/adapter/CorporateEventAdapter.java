/*
 * Binds corporate event rows for a list, choosing the row layout by the task id given at
 * construction: "37" uses a layout holding four panels, one per message type CR, RA, SSSM and DA,
 * while "38" uses a title-and-date layout. For "37", getView finds the four panels of the row
 * being bound and stores them in the shared fields. setVisibility then shows only the panel for
 * the event's type, and setCommonText fills the title, description and symbol that all panels
 * share. The fields specific to that type are set last.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.model.CorporateEvent;

import java.util.List;

public class CorporateEventAdapter extends ArrayAdapter<CorporateEvent> {
    public static final String TAG = CorporateEventAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Compared with "37" and "38" on every getView call; for any other value the passed
     * convertView is returned unbound.
     */
    private String mTaskId;

    /**
     * These hold the panels of the row currently being bound and are reassigned on every "37"
     * bind, so setVisibility must run after they are set.
     */
    private View mViewCR;
    private View mViewRA;
    private View mViewSSSM;
    private View mViewDA;
    private View[] mViews = null;

    public CorporateEventAdapter(Context context, List<CorporateEvent> corporateEventList, String taskId) {
        super(context, 0, corporateEventList);
        inflater = LayoutInflater.from(context);
        mTaskId = taskId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (mTaskId.equals("37")) {
            // A recycled row is reused only if its root id matches this layout, so a row inflated
            // from the "38" layout is never bound with these lookups.
            if (convertView == null || convertView.getId() != R.id.layout_list_item_corporate_event)
                convertView = inflater.inflate(R.layout.list_item_corporate_event, parent, false);
            mViewCR = convertView.findViewById(R.id.layout_cr);
            mViewRA = convertView.findViewById(R.id.layout_ra);
            mViewSSSM = convertView.findViewById(R.id.layout_sssm);
            mViewDA = convertView.findViewById(R.id.layout_da);
            // setVisibility iterates this array, so it has to be rebuilt from the current row
            // before that call.
            mViews = new View[]{mViewCR, mViewRA, mViewSSSM, mViewDA};

            CorporateEvent corporateEvent = getItem(position);
            // A message type outside these four matches no branch, so no panel visibility changes
            // and the recycled row keeps the panels and text of its previous item.
            if (corporateEvent.getMessageType().equals("CR")) {
                setVisibility(mViewCR);
                setCommonText(mViewCR, corporateEvent);

                TextView textViewMethod = (TextView) mViewCR.findViewById(R.id.text_view_method);
                textViewMethod.setText(corporateEvent.getMethod());
                TextView textViewOfferPrice = (TextView) mViewCR.findViewById(R.id.text_view_offer_price);
                textViewOfferPrice.setText(corporateEvent.getOfferPrice());
                TextView textViewRightIssue = (TextView) mViewCR.findViewById(R.id.text_view_right_issue);
                textViewRightIssue.setText(corporateEvent.getRightIssue());
            } else if (corporateEvent.getMessageType().equals("RA")) {
                setVisibility(mViewRA);
                setCommonText(mViewRA, corporateEvent);
                TextView textViewContent = (TextView) mViewRA.findViewById(R.id.text_view_content);
                textViewContent.setText(corporateEvent.getContent());
            } else if (corporateEvent.getMessageType().equals("SSSM")) {
                setVisibility(mViewSSSM);
                setCommonText(mViewSSSM, corporateEvent);
                TextView textViewSplitCons = (TextView) mViewSSSM.findViewById(R.id.text_view_split_cons);
                textViewSplitCons.setText(corporateEvent.getSplit());
            } else if (corporateEvent.getMessageType().equals("DA")) {
                setVisibility(mViewDA);
                setCommonText(mViewDA, corporateEvent);
                TextView textViewExdate = (TextView) mViewDA.findViewById(R.id.text_view_exdate);
                textViewExdate.setText(corporateEvent.getEventDate());
                TextView textViewParticular = (TextView) mViewDA.findViewById(R.id.text_view_particular);
                textViewParticular.setText(corporateEvent.getParticular());
                TextView textViewBookClose = (TextView) mViewDA.findViewById(R.id.text_view_book_close);
                textViewBookClose.setText(corporateEvent.getBookCloseDate());
                TextView textViewPayableDate = (TextView) mViewDA.findViewById(R.id.text_view_payable_date);
                textViewPayableDate.setText(corporateEvent.getPayableDate());
            }

        } else if (mTaskId.equals("38")) {
            // Same id check as above, for the title-and-date layout.
            if (convertView == null || convertView.getId() != R.id.layout_list_item_corporate_ra)
                convertView = inflater.inflate(R.layout.list_item_corporate_ra, parent, false);
            CorporateEvent corporateEvent = getItem(position);
            TextView textViewTitle = (TextView) convertView.findViewById(R.id.text_view_title);
            textViewTitle.setText(corporateEvent.getContent());
            TextView textViewEventDate = (TextView) convertView.findViewById(R.id.text_view_event_date);
            textViewEventDate.setText(corporateEvent.getEventDate());
        }

        return convertView;
    }

    /**
     * The panel passed must belong to the current row so that the lookups find its own children
     * rather than those of another row.
     */
    private void setCommonText(View view, CorporateEvent corporateEvent) {
        TextView textViewType = (TextView) view.findViewById(R.id.text_view_type);
        textViewType.setText(corporateEvent.getTitle());
        TextView textViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
        textViewDesp.setText(corporateEvent.getDesp());
        TextView textViewSymbol = (TextView) view.findViewById(R.id.text_view_symbol);
        textViewSymbol.setText(corporateEvent.getSymbol());
    }

    /**
     * Shows the given panel and sets the rest to GONE so they take no space: for a CR item the CR
     * panel becomes VISIBLE and RA, SSSM and DA become GONE. View does not override equals, so the
     * match is by instance.
     */
    private void setVisibility(View view) {
        for (int i = 0; i < mViews.length; i++) {
            if (view.equals(mViews[i]))
                mViews[i].setVisibility(View.VISIBLE);
            else
                mViews[i].setVisibility(View.GONE);
        }
    }

}
