/*
 * Binds Event holdings to portfolio stock rows: name, symbol, held and available quantities,
 * market value, last price, change, percentage change, and buy and sell buttons. The constructor
 * reads theme and up/down colour indexes from ViewState, and getView combines them with the sign
 * of getScore to choose arrow, background and price colour from ResourceMappings. Buy and sell use
 * the caller's listener and carry the row position as a tag. The buttons are enabled by price
 * presence and market, and shown only for the HK market.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import app.quote.Event;
import app.quote.ViewState;

import java.util.List;

public class PortfolioStockAdapter extends ArrayAdapter<Event> {

    private LayoutInflater inflater;

    /**
     * Row index into the up/down colour scheme tables and blackWhiteColors, taken from the view
     * state's theme.
     */
    private int marketIndex;

    /**
     * Column index into the colour schemes and the arrow icon arrays, taken from the up/down
     * colour setting.
     */
    private int colorIndex;

    private View.OnClickListener clickListener;

    public PortfolioStockAdapter(Context context,
                          List<Event> objects,
                          ViewState viewState,
                          View.OnClickListener clickListener) {
        super(context, 0, objects);
        this.inflater = LayoutInflater.from(context);
        viewState.getLanguage();
        marketIndex = viewState.getTheme();
        colorIndex = viewState.getUpDownColor();
        this.clickListener = clickListener;
    }

    /**
     * Returns true for every market.
     */
    public boolean isMarketSupported(String market) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.enterprise_list_item_portfolio_stock, parent, false);
            // Listeners are attached only when a row is inflated; the tags set below on every bind
            // carry the current position, so recycled buttons report the row they now show.
            view.findViewById(R.id.button_portfolio_buy).setOnClickListener(clickListener);
            view.findViewById(R.id.button_portfolio_sell).setOnClickListener(clickListener);
        }

        View buyButton = view.findViewById(R.id.button_portfolio_buy);
        buyButton.setTag(position);
        View sellButton = view.findViewById(R.id.button_portfolio_sell);
        sellButton.setTag(position);
        Event item = getItem(position);
        ((TextView) view.findViewById(R.id.text_view_name)).setText(item.getVenue());

        TextView symbolTextView = (TextView) view.findViewById(R.id.text_view_symbol);
        if (item.getUnit() != null) symbolTextView.setText(item.getUnit().trim());
        ((TextView) view.findViewById(R.id.text_view_quantity)).setText(EnterpriseConstants.integerFormat.format(item.getStartTime()));
        ((TextView) view.findViewById(R.id.text_view_available_quantity)).setText(EnterpriseConstants.integerFormat.format(item.getEndTime()));
        TextView marketViewTextView = (TextView) view.findViewById(R.id.text_view_portfolio_market_value);
        // getTitle is parsed as the last price; if it is empty or not a number the price stays 0,
        // which later shows the market value as "-".
        float price = 0;
        try {
            price = Float.parseFloat(item.getTitle());
        } catch (Exception e) {}
        // An author value of "-" takes the no-price path; both buttons are disabled first so a
        // recycled row does not keep an earlier enabled state, then re-enabled for a qualifying
        // market.
        if (item.getAuthor().equals("-")) {
            marketViewTextView.setText("-");
            buyButton.setEnabled(false);
            sellButton.setEnabled(false);
            // Without a price, trading stays enabled only for CN (supported market) or for listed markets
            if(isMarketSupported(item.getDetail())) {
                if (item.getDetail().equalsIgnoreCase("CN")) {
                    buyButton.setEnabled(true);
                    sellButton.setEnabled(true);
                }
            } else {
                // Reached only when isMarketSupported returns false; enabling then needs an exact,
                // case-sensitive match of getDetail against an orderNames entry.
                for (int i = 0; i < EnterpriseConstants.orderNames.length; i++) {
                    if (EnterpriseConstants.orderNames[i].equals(item.getDetail())) {
                        buyButton.setEnabled(true);
                        sellButton.setEnabled(true);
                        break;
                    }
                }
            }
        } else {
            // Market value is held quantity times price, e.g. 2000 × 1.25 = 2500, formatted with
            // integerFormat; a zero price shows "-".
            marketViewTextView.setText(price == 0 ? "-" : EnterpriseConstants.integerFormat.format(item.getStartTime() * price));
            buyButton.setEnabled(true);
            sellButton.setEnabled(true);
        }

        // This check is exact and case-sensitive, unlike the CN check above, so a market of "hk"
        // hides the buttons.
        if (!item.getDetail().equals("HK")) {
            buyButton.setVisibility(View.GONE);
            sellButton.setVisibility(View.GONE);
        } else {
            buyButton.setVisibility(View.VISIBLE);
            sellButton.setVisibility(View.VISIBLE);
        }

        TextView lastTextView = ((TextView) view.findViewById(R.id.text_view_portfolio_last));
        // Change text is getSummary followed by getAuthor, and the percentage is getSummary,
        // getSource and "%"; e.g. "+", "0.20" and "1.5" give "+0.20" and "+1.5%". When both parts
        // are empty the change shows "-" and the percentage is blank.
        lastTextView.setText(item.getTitle().equals("") ? "-" : item.getTitle());
        ((TextView) view.findViewById(R.id.text_view_change)).setText((!item.getSummary().equals("") || !item.getAuthor().equals("")) ? item.getSummary() + item.getAuthor() : "-");
        ((TextView) view.findViewById(R.id.text_view_pct_change)).setText((!item.getSummary().equals("") || !item.getSource().equals("")) ? item.getSummary() + item.getSource() + "%" : "");

        ImageView arrowImageView = (ImageView) view.findViewById(R.id.image_view_price_arrow);
        View changeLayout = view.findViewById(R.id.layout_change);
        int colorResourceId;
        // A positive score selects the up arrow, up background and upDownColorSchemes, a negative
        // one the down set and downUpColorSchemes, and zero a gray background, no arrow and
        // blackWhiteColors; only the last-price text takes the chosen colour.
        if (item.getScore() > 0) {
            changeLayout.setBackgroundResource(ResourceMappings.watchListArrowUpIcons[colorIndex]);
            arrowImageView.setImageResource(ResourceMappings.stockArrowUpIcons[colorIndex]);
            colorResourceId = ResourceMappings.upDownColorSchemes[marketIndex][colorIndex];
        } else if (item.getScore() < 0) {
            changeLayout.setBackgroundResource(ResourceMappings.watchListArrowDownIcons[colorIndex]);
            arrowImageView.setImageResource(ResourceMappings.stockArrowDownIcons[colorIndex]);
            colorResourceId = ResourceMappings.downUpColorSchemes[marketIndex][colorIndex];
        } else {
            changeLayout.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            arrowImageView.setImageDrawable(null);
            colorResourceId = ResourceMappings.blackWhiteColors[marketIndex];
        }

        lastTextView.setTextColor(view.getResources().getColor(colorResourceId));
        return view;
    }
}
