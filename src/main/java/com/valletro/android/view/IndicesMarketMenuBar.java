/*
 * Holds four CheckedTextView tabs taken from one inflated layout and keeps them in a fixed array
 * order. The first tab is checked at construction. A click listener set on the bar is handed to
 * every tab instead of to the bar itself.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.valletro.abci.hk.R;

public class IndicesMarketMenuBar extends LinearLayout {

    private int selectedIndex = 0;
    /**
     * Array positions are fixed by the constructor: 0 is textView_hongkong, 1 is textView_china, 2
     * is textView_world and 3 is textView_csi.
     */
    private CheckedTextView[] menuItems = new CheckedTextView[4];

    public IndicesMarketMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.indices_menu_bar, this);
        menuItems[0] = (CheckedTextView) findViewById(R.id.textView_hongkong);
        menuItems[1] = (CheckedTextView) findViewById(R.id.textView_china);
        menuItems[2] = (CheckedTextView) findViewById(R.id.textView_world);
        menuItems[3] = (CheckedTextView) findViewById(R.id.textView_csi);

        // The array must be filled before this call, since it checks the item at selectedIndex.
        setDefaultSelectedMenuItem(selectedIndex);
    }

    /**
     * Checks the item at index and unchecks all the others, leaving at most one checked. An index
     * outside 0 to 3 unchecks every item.
     */
    private void setChecked(int index) {
        for (int i = 0; i < menuItems.length; i++) {
            if (i == index) {
                menuItems[i].setChecked(true);
            } else {
                menuItems[i].setChecked(false);
            }
        }
    }

    private void setDefaultSelectedMenuItem(int index) {
        // Checks the currently selected menu item (Hong Kong by default)
        menuItems[selectedIndex].setChecked(true);
    }

    /**
     * Each tab receives the same listener, so the listener must tell tabs apart by the clicked
     * view. The bar itself gets no listener of its own.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        for (int i = 0; i < menuItems.length; i++) {
            menuItems[i].setOnClickListener(l);
        }
    }

}
