/*
 * Binds portfolio stock rows with holdings, market value, last price, change, and buy and sell
 * buttons. Arrow images and colors come from the lookup tables in C, indexed by the theme and
 * up/down color preference read from the Setting at construction. The two buttons of every row
 * share one click listener and carry the row position as their tag. When the change is "-", the
 * buttons are disabled and the market value shows "-" instead of quantity times last price.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.E;
import com.valletro.android.model.EnterprisePortfolioStock;
import com.valletro.android.model.Setting;

import java.util.List;

public class EnterprisePortfolioStockAdapter extends ArrayAdapter<EnterprisePortfolioStock> {
    public static final String TAG = EnterprisePortfolioStockAdapter.class.getSimpleName();

    private View.OnClickListener mOnClickListener;
    private LayoutInflater inflater;
    /**
     * Copied from the Setting once at construction, so later changes to that Setting are not seen
     * by this adapter.
     */
    private int mLanguageId;
    private int mUpDownColor;
    private int mThemeId;

    public EnterprisePortfolioStockAdapter(Context context, List<EnterprisePortfolioStock> portfolioStockList,
                                           Setting setting, View.OnClickListener onClickListener) {
        super(context, 0, portfolioStockList);
        inflater = LayoutInflater.from(context);
        mLanguageId = setting.getLanguage();
        mThemeId = setting.getTheme();
        mUpDownColor = setting.getUpDownColor();
        mOnClickListener = onClickListener;
    }

    /**
     * Returns true for any exchange code.
     */
    public boolean isHKMarket(String exchangeCode) {
        return true;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a row is inflated; the position tags below are set on
        // every bind so a recycled row reports its current position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.enterprise_list_item_portfolio_stock, parent, false);
            convertView.findViewById(R.id.button_portfolio_buy).setOnClickListener(mOnClickListener);
            convertView.findViewById(R.id.button_portfolio_sell).setOnClickListener(mOnClickListener);
        }

        View viewBuy = convertView.findViewById(R.id.button_portfolio_buy);
        viewBuy.setTag(position);
        View viewSell = convertView.findViewById(R.id.button_portfolio_sell);
        viewSell.setTag(position);

        EnterprisePortfolioStock portfolioStock = getItem(position);
        TextView textViewName = (TextView) convertView.findViewById(R.id.text_view_name);
        textViewName.setText(portfolioStock.getName());
        TextView textViewSymbol = (TextView) convertView.findViewById(R.id.text_view_symbol);
        if (portfolioStock.getSymbol() != null)
            textViewSymbol.setText(portfolioStock.getSymbol().trim());

        TextView textViewQuantity = (TextView) convertView.findViewById(R.id.text_view_quantity);
        textViewQuantity.setText(E.QTY_FORMAT.format(portfolioStock.getQuantity()));

        TextView textViewAvailableQuantity = (TextView) convertView.findViewById(R.id.text_view_available_quantity);
        textViewAvailableQuantity.setText(E.QTY_FORMAT.format(portfolioStock.getAvailableQuantity()));

        TextView textViewMarketValue = (TextView) convertView.findViewById(R.id.text_view_portfolio_market_value);
        // Stays 0 when the last price is null or not a number, so the market value in the else
        // branch below then comes out as zero.
        float last = 0;
        try {
            last = Float.parseFloat(portfolioStock.getLast());
        } catch (Exception e) {
        }
        // Only an exact "-" takes this branch: the market value shows "-" and both buttons are
        // disabled.
        if (portfolioStock.getChange().equals("-")) {
            textViewMarketValue.setText("-");
            viewBuy.setEnabled(false);
            viewSell.setEnabled(false);
            if (!isHKMarket(portfolioStock.getExchangeCode())) {
                for (int i = 0; i < E.TRADING_MARKET_SYMBOL.length; i++) {
                    if (E.TRADING_MARKET_SYMBOL[i].equals(portfolioStock.getExchangeCode())) {
                        viewBuy.setEnabled(true);
                        viewSell.setEnabled(true);
                        break;
                    }
                }
            }
        } else {
            // Quantity 2000 with last 12.5 gives 25000, which is then formatted with E.QTY_FORMAT.
            textViewMarketValue.setText(E.QTY_FORMAT.format(portfolioStock.getQuantity() * last));
            // Enabled again here because a recycled row may have had its buttons disabled for a
            // "-" item.
            viewBuy.setEnabled(true);
            viewSell.setEnabled(true);
        }

        TextView textViewLast = (TextView) convertView.findViewById(R.id.text_view_portfolio_last);
        textViewLast.setText(portfolioStock.getLast());
        TextView textViewChange = (TextView) convertView.findViewById(R.id.text_view_change);
        // The change symbol is prefixed to both the change and the percent change, and the percent
        // change also gets a trailing "%".
        textViewChange.setText(portfolioStock.getChangeSymbol() + portfolioStock.getChange());
        TextView textViewPctChange = (TextView) convertView.findViewById(R.id.text_view_pct_change);
        textViewPctChange.setText(portfolioStock.getChangeSymbol() + portfolioStock.getPctChange() + "%");
        ImageView imageViewArrow = (ImageView) convertView.findViewById(R.id.image_view_price_arrow);
        View viewChange = convertView.findViewById(R.id.layout_change);
        // A positive change value picks the up images and color, a negative one the down images
        // and color; the image arrays are indexed by mUpDownColor and the color arrays by mThemeId
        // and then mUpDownColor.
        if (portfolioStock.getChangeValue() > 0) {
            viewChange.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_UP[mUpDownColor]);
            imageViewArrow.setImageResource(C.IMAGE_ARROW_UP[mUpDownColor]);
            textViewLast.setTextColor(convertView.getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
        } else if (portfolioStock.getChangeValue() < 0) {
            viewChange.setBackgroundResource(C.IMAGE_WATCH_LIST_ARROW_DOWN[mUpDownColor]);
            imageViewArrow.setImageResource(C.IMAGE_ARROW_DOWN[mUpDownColor]);
            textViewLast.setTextColor(convertView.getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        } else {
            // Zero change uses the gray background, clears the arrow image and colors the last
            // price with the theme's black entry.
            viewChange.setBackgroundResource(R.drawable.watch_list_arrow_gray);
            imageViewArrow.setImageDrawable(null);
            textViewLast.setTextColor(convertView.getResources().getColor(C.COLOR_BLACK[mThemeId]));
        }
        return convertView;
    }

}
