package app.ui.adapter;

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

import app.common.AppUtils;
import app.quote.StockListing;

import java.util.List;

public class DividendHistoryAdapter extends ArrayAdapter<StockListing> {
    private LayoutInflater inflater;
    private View.OnClickListener moreListener;
    private int particularWidth;
    /**
     * When true, only the first row shows its title block.
     */
    private boolean collapseFirstTitle;
    private int colorMode;

    public DividendHistoryAdapter(Context context, List<StockListing> objects, View.OnClickListener moreListener, int colorMode) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        this.moreListener = moreListener;
        this.colorMode = colorMode;

        // Get screen width
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = manager.getDefaultDisplay();

        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        // Width in pixels minus 115dp converted through density, truncated by the cast. For
        // example, 1080px at density 3.0 gives 1080 - 345 = 735. This is the width passed to
        // AppUtils.isTextTooLarge.
        particularWidth = disp.getWidth();

        // Subtract a fixed 115dp from the screen width
        particularWidth = (int) (particularWidth - 115 * metrics.density);
    }

    public void setCollapseFirstTitle(boolean collapseFirstTitle) {
        this.collapseFirstTitle = collapseFirstTitle;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null || view.getId() != R.id.layout_list_item_dividend_history) {
            view = inflater.inflate(R.layout.list_item_dividend_history, parent, false);
            view.findViewById(R.id.button_more).setOnClickListener(moreListener); // only need to be set once
        }

        StockListing e = getItem(position);

        Button moreButton = ((Button) view.findViewById(R.id.button_more));

        // A more row hides its title and content and shows only the more button. Its data is
        // not rebound, so the hidden views keep the recycled text.
        if (e.isMore()) {
            view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.GONE);
            view.findViewById(R.id.layout_dividend_history_content).setVisibility(View.GONE);
            moreButton.setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.VISIBLE);
            view.findViewById(R.id.layout_dividend_history_content).setVisibility(View.VISIBLE);
            moreButton.setVisibility(View.GONE);

            // Set data
            ((TextView) view.findViewById(R.id.text_view_name)).setText(e.getDisplayName());
            ((TextView) view.findViewById(R.id.text_view_symbol)).setText(e.getSymbol());
            ((TextView) view.findViewById(R.id.text_view_announced_date)).setText(": " + e.getAnnouncedDate());
            ((TextView) view.findViewById(R.id.text_view_year_end)).setText(": " + e.getYearEnd());
            // The position tag travels with this view to moreListener on click.
            TextView particular = ((TextView) view.findViewById(R.id.text_view_particular));
            // Tag each row with its own position value
            particular.setTag(position);
            // When AppUtils.isTextTooLarge returns true, the more icon shows and the text becomes
            // clickable. Otherwise the listener is cleared so a recycled row stops responding.
            particular.setText(e.getParticular());

            // Check text overflow
            if (AppUtils.isTextTooLarge(particular, e.getParticular(), particularWidth)) {
                // Displays "more" button
                view.findViewById(R.id.image_view_particular_more).setVisibility(View.VISIBLE);
                particular.setOnClickListener(moreListener);
                // colorMode 1 uses dark_theme_bid_color or white_color. Any other value uses the
                // blue or black colour.
                if (colorMode == 1) {
                    particular.setTextColor(getContext().getResources().getColor(R.color.dark_theme_bid_color));
                } else {
                    // Blue color
                    particular.setTextColor(getContext().getResources().getColor(R.color.dividend_history_particular_blue_color));
                }
            } else {
                // Hide "more" button
                view.findViewById(R.id.image_view_particular_more).setVisibility(View.GONE); // hide more button
                particular.setOnClickListener(null);
                if (colorMode == 1) {
                    particular.setTextColor(getContext().getResources().getColor(R.color.white_color));
                } else {
                    particular.setTextColor(getContext().getResources().getColor(R.color.black_color));
                }
            }

            ((TextView) view.findViewById(R.id.text_view_ex_date)).setText(": " + e.getExDate());
            ((TextView) view.findViewById(R.id.text_view_book_close_date)).setText(": " + e.getBookCloseDate());
            ((TextView) view.findViewById(R.id.text_view_payable_date)).setText(": " + e.getPayableDate());
            ((TextView) view.findViewById(R.id.text_view_event)).setText(": " + e.getEvent());
            ((TextView) view.findViewById(R.id.text_view_type)).setText(": " + e.getType());
        }

        // Runs after the more-row branch and overrides it. With collapseFirstTitle on, only
        // position 0 shows its title, even as the more row. With it off, the title keeps the state
        // set above.
        if (collapseFirstTitle && position != 0) {
            view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.GONE);
        } else if (collapseFirstTitle) {
            view.findViewById(R.id.layout_dividend_history_title).setVisibility(View.VISIBLE);
        }

        return view;
    }
}
