package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.ResourceMappings;
import app.quote.ListingOptions;

import java.util.List;

/**
 * Adapter for the day cells of a calendar grid.
 */
public class CalendarAdapter extends ArrayAdapter<ListingOptions> {

    private LayoutInflater inflater;
    private List<ListingOptions> days;
    private int colorTheme;

    public CalendarAdapter(final Context context, final List<ListingOptions> days, final int colorTheme) {
        super(context, 0, days);
        inflater = LayoutInflater.from(context);
        this.days = days;
        this.colorTheme = colorTheme;
    }

    @Override
    public int getCount() {
        // Counts the list given to the constructor.
        return days.size();
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        if (itemView == null || itemView.getId() != R.id.layout_calendar_item) {
            itemView = inflater.inflate(R.layout.calendar_item, parent, false);
        }
        ListingOptions day = days.get(position);

        TextView dateText = (TextView) itemView.findViewById(R.id.text_date);
        ImageView dateImage = (ImageView) itemView.findViewById(R.id.image_point);
        dateText.setText(String.valueOf(day.getDayOfMonth()));
        // isToday selects the todayBackgrounds table, otherwise dateBackgrounds. Both are indexed
        // by colorTheme.
        dateText.setBackgroundResource(day.isToday() ? ResourceMappings.todayBackgrounds[colorTheme] : ResourceMappings.dateBackgrounds[colorTheme]);
        // The ARGB tables hold colour values passed straight to setTextColor, not resource ids.
        // isSunday then overrides either colour with red, so that check must stay after this line.
        dateText.setTextColor(day.isThisMonth() ? ResourceMappings.blackWhiteArgb[colorTheme] : ResourceMappings.grayBlackArgb[colorTheme]);
        if (day.isSunday()) {
            dateText.setTextColor(Color.RED);
        }
        // Both branches are needed because cells are recycled and would otherwise keep the
        // previous dot.
        if(day.isEventDay()) {
            dateImage.setVisibility(View.VISIBLE);
        } else {
            dateImage.setVisibility(View.GONE);
        }

        return itemView;
    }
}
