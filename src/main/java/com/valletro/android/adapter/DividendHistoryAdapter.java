/*
 * Binds dividend history rows. Each row is either a normal entry with dates, event, type and a
 * particular text, or a "more" row that shows only a button. The constructor works out once how
 * wide the particular text may be. getView uses that width to test whether the text is too long;
 * if it is, the row shows a more icon, makes the text clickable through the shared listener and
 * colors it by theme. In specified-company mode only the first row keeps its title section.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.Util;
import com.valletro.android.model.DividendHistory;

import java.util.List;

public class DividendHistoryAdapter extends ArrayAdapter<DividendHistory> {
    public static final String TAG = DividendHistoryAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * Shared by the more button of every row and by any particular text judged too long; the
     * particular text carries its position as a tag so the listener can find the item.
     */
    private View.OnClickListener mOnClickListener;
    /**
     * Screen width in pixels minus 115 dp, used as the limit the particular text is measured
     * against.
     */
    private int particularWidth;
    private boolean isSpecifiedCompany;
    /**
     * Theme 1 selects the dark colors; any other value uses the light ones.
     */
    private int mThemeId;

    public DividendHistoryAdapter(Context context, List<DividendHistory> dividendHistoryList,
                                  View.OnClickListener onClickListener, int themeId) {
        super(context, 0, dividendHistoryList);
        inflater = LayoutInflater.from(context);
        mOnClickListener = onClickListener;
        mThemeId = themeId;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        //X像素
        particularWidth = display.getWidth();
        //Dpi转换为像素
        particularWidth -= (115 * outMetrics.density);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The more button's listener is the same for every position, so it is attached only when a
        // row is inflated; the id check keeps rows from other layouts from being reused.
        if (convertView == null || convertView.getId() != R.id.layout_list_item_dividend_history) {
            convertView = inflater.inflate(R.layout.list_item_dividend_history, parent, false);
            convertView.findViewById(R.id.button_more).setOnClickListener(mOnClickListener);
        }
        DividendHistory dividendHistory = getItem(position);
        Button buttonMore = (Button) convertView.findViewById(R.id.button_more);
        // Both branches set every visibility because a recycled row may have held the other kind
        // of item.
        if (dividendHistory.isMore()) {
            convertView.findViewById(R.id.layout_dividend_history_title).setVisibility(View.GONE);
            convertView.findViewById(R.id.layout_dividend_history_content).setVisibility(View.GONE);
            buttonMore.setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.layout_dividend_history_title).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.layout_dividend_history_content).setVisibility(View.VISIBLE);
            buttonMore.setVisibility(View.GONE);
            TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
            textViewName.setText(dividendHistory.getDesp());
            TextView textViewSymbol = (TextView) convertView.findViewById(R.id.text_view_symbol);
            textViewSymbol.setText(dividendHistory.getSymbol());
            TextView textViewAnnouncedDate = (TextView) convertView.findViewById(R.id.text_view_announced_date);
            textViewAnnouncedDate.setText(": " + dividendHistory.getAnnouncedDate());
            TextView textViewYearEnd = (TextView) convertView.findViewById(R.id.text_view_year_end);
            textViewYearEnd.setText(": " + dividendHistory.getYearEnd());

            //Particular
            TextView textViewParticular = (TextView) convertView.findViewById(R.id.text_view_particular);
            // The tag is reset on every bind so that the shared listener sees the current position
            // after the row is recycled.
            textViewParticular.setTag(position);
            textViewParticular.setText(dividendHistory.getParticular());
            // Both branches set the click listener and the text color, so a recycled row does not
            // keep the clickable state or color of its previous item.
            if (Util.isTextTooLarge(textViewParticular, dividendHistory.getParticular(), particularWidth)) {
                convertView.findViewById(R.id.image_view_particular_more).setVisibility(View.VISIBLE);
                textViewParticular.setOnClickListener(mOnClickListener);
                if (mThemeId == 1)
                    textViewParticular.setTextColor(getContext().getResources().getColor(R.color.dark_theme_bid_color));
                else
                    textViewParticular.setTextColor(getContext().getResources().getColor(R.color.dividend_history_particular_blue_color));
            } else {
                convertView.findViewById(R.id.image_view_particular_more).setVisibility(View.GONE);
                textViewParticular.setOnClickListener(null);
                if (mThemeId == 1)
                    textViewParticular.setTextColor(getContext().getResources().getColor(R.color.white_color));
                else
                    textViewParticular.setTextColor(getContext().getResources().getColor(R.color.black_color));
            }
            TextView textViewExDate = (TextView) convertView.findViewById(R.id.text_view_ex_date);
            textViewExDate.setText(": " + dividendHistory.getExDate());
            TextView textViewBookCloseDate = (TextView) convertView.findViewById(R.id.text_view_book_close_date);
            textViewBookCloseDate.setText(": " + dividendHistory.getBookCloseDate());
            TextView textViewPayableDate = (TextView) convertView.findViewById(R.id.text_view_payable_date);
            textViewPayableDate.setText(": " + dividendHistory.getPayableDate());
            TextView textViewEvent = (TextView) convertView.findViewById(R.id.text_view_event);
            textViewEvent.setText(": " + dividendHistory.getEvent());
            TextView textViewType = (TextView) convertView.findViewById(R.id.text_view_type);
            textViewType.setText(": " + dividendHistory.getType());
        }

        // Runs after the branch above and overrides its title visibility: in specified-company
        // mode only position 0 shows the title, even when it is a more row. Outside that mode the
        // visibility set above stands.
        if (isSpecifiedCompany && position != 0) {
            convertView.findViewById(R.id.layout_dividend_history_title).setVisibility(View.GONE);
        } else if (isSpecifiedCompany) {
            convertView.findViewById(R.id.layout_dividend_history_title).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public boolean isSpecifiedCompany() {
        return isSpecifiedCompany;
    }

    /**
     * Affects only later getView calls; rows already shown change when they are bound again.
     */
    public void setSpecifiedCompany(boolean isSpecifiedCompany) {
        this.isSpecifiedCompany = isSpecifiedCompany;
    }
}
