/*
 * Shows related securities as rows of MarketQuote2 text, with the sign of getPriceDiff choosing
 * the change arrow background and the colour of the last price. Theme and colour style are read
 * once in the constructor.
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
import app.quote.MarketQuote2;
import app.quote.ViewState;

import java.util.List;

public class RelatedSecuritiesAdapter extends ArrayAdapter<MarketQuote2> {
    private LayoutInflater inflater;
    private int colorTheme;
    /**
     * Index the colour tables: colorTheme picks the theme row and colorStyle the up/down scheme
     * within it.
     */
    private int colorStyle;

    public RelatedSecuritiesAdapter(final Context context,
                                    final List<MarketQuote2> items,
                                    final ViewState viewState) {
        super(context, 0, items);
        inflater = LayoutInflater.from(context);
        viewState.getLanguage();
        colorTheme = viewState.getTheme();
        colorStyle = viewState.getUpDownColor();
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        // Reuses a recycled view only if its root id is layout_list_item_related_securities.
        if (itemView == null || itemView.getId() != R.id.layout_list_item_related_securities) {
            itemView = inflater.inflate(R.layout.list_item_related_securities, parent, false);
        }
        MarketQuote2 itemObject = getItem(position);

        final TextView textName = (TextView) itemView.findViewById(R.id.text_view_name);
        textName.setText(itemObject.getIssuer());
        final TextView textCode = (TextView) itemView.findViewById(R.id.text_view_code);
        textCode.setText(itemObject.getKey());
        final TextView textLast = (TextView) itemView.findViewById(R.id.text_view_last);
        textLast.setText(itemObject.getPrice());
        final TextView textChange = (TextView) itemView.findViewById(R.id.text_view_change);
        textChange.setText(itemObject.getSign() + itemObject.getPriceChange());
        final TextView textPctChange = (TextView) itemView.findViewById(R.id.text_view_pct_change);
        // Example: if getSign gives "+" and getRateOfReturn gives "1.25", the text reads "+1.25%".
        textPctChange.setText(itemObject.getSign() + itemObject.getRateOfReturn() + "%");
        View changeLayout = itemView.findViewById(R.id.layout_change);

        // Positive takes the up arrow and upDownColorSchemes colour, negative the down arrow and
        // downUpColorSchemes, zero a gray arrow and blackWhiteColors. The arrow tables are indexed
        // by colorStyle alone; the change and percent texts are not recoloured here.
        if (itemObject.getPriceDiff() > 0) {
            changeLayout.setBackgroundResource(ResourceMappings.watchListArrowUpIcons[colorStyle]);
            textLast.setTextColor(itemView.getResources().getColor(ResourceMappings.upDownColorSchemes[colorTheme][colorStyle]));
        } else if (itemObject.getPriceDiff() < 0) {
            changeLayout.setBackgroundResource(ResourceMappings.watchListArrowDownIcons[colorStyle]);
            textLast.setTextColor(itemView.getResources().getColor(ResourceMappings.downUpColorSchemes[colorTheme][colorStyle]));
        } else {
            changeLayout.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            textLast.setTextColor(itemView.getResources().getColor(ResourceMappings.blackWhiteColors[colorTheme]));
        }

        return itemView;
    }
}
