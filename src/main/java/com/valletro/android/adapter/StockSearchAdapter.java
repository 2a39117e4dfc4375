/*
 * Lists stock search results by name and code, optionally with an add toggle on each row. In add
 * mode each toggle carries the stock's numeric symbol as its tag, where the shared click listener
 * can read it. The toggle is checked and disabled when that number is already in the portfolio
 * list.
 */
package com.valletro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.android.model.Stock;

import java.util.ArrayList;
import java.util.List;

public class StockSearchAdapter extends ArrayAdapter<Stock> {
    public static final String TAG = StockSearchAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    private int mLanguageId;
    private boolean mIsAddStock;
    private View.OnClickListener mOnClickListener;
    private ArrayList<Integer> mMyPortfolioList;

    public StockSearchAdapter(Context context, List<Stock> sockList, int languageId, boolean isAddStock,
            ArrayList<Integer> myPortfolioList, View.OnClickListener onClickListener) {
        super(context, 0, sockList);
        this.inflater = LayoutInflater.from(context);
        this.mLanguageId = languageId;
        this.mIsAddStock = isAddStock;
        this.mMyPortfolioList = myPortfolioList;
        this.mOnClickListener = onClickListener;
    }

    /**
     * Replaces the list reference used for the checked state; rows already on screen change only
     * when getView next binds them.
     */
    public void setMyPortfolioList(ArrayList<Integer> myPortfolioList) {
        this.mMyPortfolioList = myPortfolioList;
    }

    /**
     * Build the search result row view for the given position.
     * 
     * @param position
     *            The row position.
     * @param convertView
     *            A recycled row view, or null.
     * @param parent
     *            The parent view group.
     * 
     * @return The row view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The add-mode choice is applied only at inflation: the listener is attached, or the
        // button hidden, once per new row, since mIsAddStock is set only in the constructor.
        if (convertView == null || convertView.getId() != R.id.layout_list_item_stock_search) {
            convertView = inflater.inflate(R.layout.list_item_stock_search, parent, false);
            if (mIsAddStock) {
                convertView.findViewById(R.id.button_add).setOnClickListener(mOnClickListener);
            } else {
                convertView.findViewById(R.id.button_add).setVisibility(View.GONE);
            }
        }

        final Stock stock = getItem(position);

        final TextView nameView = (TextView) convertView.findViewById(R.id.text_view_name);
        nameView.setText(stock.getDesp());
        final TextView codeView = (TextView) convertView.findViewById(R.id.text_view_code);
        codeView.setText(stock.getSymbol());

        if (mIsAddStock) {
            // Stocks already in the portfolio are shown checked and cannot be added again
            final ToggleButton buttonAdd = (ToggleButton) convertView.findViewById(R.id.button_add);
            // The symbol must be decimal integer text; for example "00700" becomes tag 700, and a
            // non-numeric symbol throws NumberFormatException.
            buttonAdd.setTag(Integer.parseInt(stock.getSymbol()));
            if (mMyPortfolioList.contains(Integer.parseInt(stock.getSymbol()))) {
                // Both states are set in each branch so a recycled toggle does not keep a previous
                // row's checked or disabled state.
                buttonAdd.setChecked(true);
                buttonAdd.setEnabled(false);
            } else {
                buttonAdd.setChecked(false);
                buttonAdd.setEnabled(true);
            }
        }

        return convertView;
    }
}
