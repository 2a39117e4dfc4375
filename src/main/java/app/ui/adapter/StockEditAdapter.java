/*
 * Lists MarketQuote2 entries for editing, each row showing the issuer and key next to a delete
 * button. One shared deleteListener is attached when a row is first inflated. The button's tag is
 * reset to the current position on every bind, so the tag always matches the row currently shown,
 * even after the view is recycled.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.MarketQuote2;

import java.util.List;

public class StockEditAdapter extends ArrayAdapter<MarketQuote2> {
    private LayoutInflater inflater;
    private View.OnClickListener deleteListener;

    public StockEditAdapter(Context context, List<MarketQuote2> objects, int colorMode, View.OnClickListener deleteListener) {
        super(context, 0, objects);
        inflater = LayoutInflater.from(context);
        this.deleteListener = deleteListener;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View componentView = view;
        // Only a null convert view is inflated, and the listener is set only here because a reused
        // row already carries it. Any non-null view is assumed to come from list_item_stock_edit.
        if (componentView == null) {
            componentView = inflater.inflate(R.layout.list_item_stock_edit, parent, false);
            // onClickListener of delete button
            ((Button) componentView.findViewById(R.id.button_delete)).setOnClickListener(deleteListener);
        }
        MarketQuote2 e = getItem(position);

        ((TextView) componentView.findViewById(R.id.text_view_name)).setText(e.getIssuer());
        ((TextView) componentView.findViewById(R.id.text_view_code)).setText(e.getKey());
        ((Button) componentView.findViewById(R.id.button_delete)).setTag(position);

        return componentView;
    }
}
