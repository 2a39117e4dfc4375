/*
 * Shows each list item, an array of Tokens, as one row of three or four clickable slots. getView
 * inflates a row and attaches the shared click listener to every slot the layout has. bindLivePick
 * then fills each slot from its token, or hides the slot when the token is null. The fourth slot
 * is optional in the layout and is handled only when present.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.quote.Token;
import app.quote.ViewState;

import java.util.List;

public class LivePickAdapter extends ArrayAdapter<Token[]> {

    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public LivePickAdapter(Context context, List<Token[]> tokens, ViewState viewState, View.OnClickListener listener) {
        super(context, 0, tokens);
        inflater = LayoutInflater.from(context);
        clickListener = listener;
    }

    /**
     * A non-null token becomes the slot's tag, where the click listener can read it, and its
     * description and code fill the two lines. A null token makes the slot INVISIBLE, so its space
     * stays in the row.
     */
    private void bindLivePick(View rootView, Token token, int layoutId) {
        RelativeLayout layout = (RelativeLayout)rootView.findViewById(layoutId);
        if (token != null) {
            layout.setTag(token);
            layout.setVisibility(View.VISIBLE);
            ((TextView)layout.findViewById(R.id.text_view_line_1)).setText(token.getDescription());
            ((TextView)layout.findViewById(R.id.text_view_line_2)).setText(token.getCode());
        }
        else {
            layout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Listeners are attached only when a row is inflated. A reused row already has them, and
        // binding changes only tags, text and visibility.
        if(convertView == null || convertView.getId() != R.id.layout_list_item_live_pick) {
            convertView = inflater.inflate(R.layout.list_item_live_pick, parent, false);
            convertView.findViewById(R.id.layout_live_pick_1).setOnClickListener(clickListener);
            convertView.findViewById(R.id.layout_live_pick_2).setOnClickListener(clickListener);
            convertView.findViewById(R.id.layout_live_pick_3).setOnClickListener(clickListener);
            View thirdView = convertView.findViewById(R.id.layout_live_pick_4);
            if (thirdView != null) {
                thirdView.setOnClickListener(clickListener);
            }
        }
        // The array must hold at least three entries, and any entry may be null to leave its slot
        // empty.
        Token[] tokens = getItem(position);

        bindLivePick(convertView, tokens[0], R.id.layout_live_pick_1);
        bindLivePick(convertView, tokens[1], R.id.layout_live_pick_2);
        bindLivePick(convertView, tokens[2], R.id.layout_live_pick_3);
        // A four-entry array binds the fourth token. With three entries, a fourth slot present in
        // the layout is hidden so a reused row shows no earlier token. For example, {A, B, null}
        // shows A and B and hides slots three and four.
        if (tokens.length == 4) {
            bindLivePick(convertView, tokens[3], R.id.layout_live_pick_4);
        }
        else if (convertView.findViewById(R.id.layout_live_pick_4) != null) {
            bindLivePick(convertView, null, R.id.layout_live_pick_4);
        }

        return convertView;
    }

}
