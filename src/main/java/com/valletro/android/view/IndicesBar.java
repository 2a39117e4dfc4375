/*
 * Shows a strip of index quotes that rotates through one panel per quote inside a
 * ValleTroViewFlipper, with a toggle button that pauses on the current panel or resumes rotation.
 * The constructor always builds two panels. It adds a third only when the application reports a
 * logged-in user whose getMinValue() is non-zero. Each panel gets a fixed view id (3, 5, 4) that
 * onClick reports to the registered listener and that setIndices accepts back, so a caller can
 * save and restore which panel is pinned. updateQuotes writes text and colours from a Position map
 * into the views cached in fields.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.Position;

import java.util.ConcurrentModificationException;
import java.util.EventListener;
import java.util.Map;

public class IndicesBar extends LinearLayout implements View.OnClickListener {

    private ValleTroViewFlipper viewFlipper;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private ToggleButton playPauseButton;
    /**
     * Set once in the constructor and never changed afterwards. When false, the third panel is not
     * inflated and every hsif field stays null, so any code touching those views must check this
     * flag first.
     */
    private boolean futureEnabled = false;

    // HSI
    private ImageView hsiPriceArrow;
    private TextView hsiLastPrice;
    private TextView hsiChange;
    private TextView hsiTurnover;

    //CEI
    private ImageView ceiPriceArrow;
	private TextView ceiLastPrice;
	private TextView ceiChange;

    // HSIF
    private ImageView hsifPriceArrow;
    private TextView hsifLastPrice;
    private TextView hsifChange;
    private TextView hsifPreDisLabel;
    private TextView hsifPreDis;

    /**
     * Receives the id of the pinned panel when rotation is paused, or -1 when rotation resumes; it
     * may be null, and onClick checks for that before each call.
     */
    private IndicesBarEventListener eventListener;

    public IndicesBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The inflated layout is attached directly to this bar, so the flipper and the play/pause
        // button must be looked up through this view afterwards.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.indices_bar, this);

        // Loaded once here and reused each time rotation resumes, because setIndices clears the
        // flipper's animations when it pins a panel.
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out);

        viewFlipper = (ValleTroViewFlipper) findViewById(R.id.view_flipper_indices);

        MWinner app = (MWinner) context.getApplicationContext();

        // Both conditions must hold for the third panel to exist. A logged-out user, or a min
        // value of exactly 0, leaves futureEnabled false.
        if (app.isLoggedIn() && app.getUserInfo().getMinValue() != 0) {
            futureEnabled = true;
        }

        // Each panel is inflated with no parent so it stays standalone until addView. The panel
        // layouts reuse the same child ids, which is why every lookup goes through view rather
        // than this.
        View view = inflater.inflate(R.layout.indices_bar_general_with_turnover, null);
        TextView textViewName = (TextView) view.findViewById(R.id.text_view_indices_name);
        textViewName.setText(R.string.indices_bar_hsi);
        hsiPriceArrow = (ImageView) view.findViewById(R.id.image_view_indices_price_arrow);
        hsiLastPrice = (TextView) view.findViewById(R.id.text_view_indices_last);
        hsiChange = (TextView) view.findViewById(R.id.text_view_indices_change);
        hsiTurnover = (TextView) view.findViewById(R.id.text_view_indices_turnover);
        // The order of addView fixes the child index behind each id: index 0 has id 3, index 1 has
        // id 5, and index 2 has id 4 when present. setIndices relies on this exact order.
        view.setId(3);
        viewFlipper.addView(view);

        view = inflater.inflate(R.layout.indices_bar_general, null);
        textViewName = (TextView) view.findViewById(R.id.text_view_indices_name);
        textViewName.setText(R.string.indices_bar_cei);
        ceiPriceArrow = (ImageView) view.findViewById(R.id.image_view_indices_price_arrow);
        ceiLastPrice = (TextView) view.findViewById(R.id.text_view_indices_last);
        ceiChange = (TextView) view.findViewById(R.id.text_view_indices_change);
        view.setId(5);
        viewFlipper.addView(view);

        if (futureEnabled) {
            view = inflater.inflate(R.layout.indices_bar_hsif, null);
            textViewName = (TextView) view.findViewById(R.id.text_view_indices_name);
            textViewName.setText(R.string.indices_bar_hsif);
            hsifPriceArrow = (ImageView) view.findViewById(R.id.image_view_indices_price_arrow);
            hsifLastPrice = (TextView) view.findViewById(R.id.text_view_indices_last);
            hsifChange = (TextView) view.findViewById(R.id.text_view_indices_change);
            hsifPreDisLabel = (TextView) view.findViewById(R.id.text_view_indices_pre_dis_label);
            hsifPreDis = (TextView) view.findViewById(R.id.text_view_indices_pre_dis);
            view.setId(4);
            viewFlipper.addView(view);
        }

        // The button's checked state means paused. Unchecked, the default, means the flipper is
        // expected to rotate.
        playPauseButton = (ToggleButton) findViewById(R.id.button_indices_bar_play_pause);

        playPauseButton.setOnClickListener(this);
        // Clicks on the bar itself and on the button both go to onClick, which tells them apart by
        // view id.
        this.setOnClickListener(this);
    }

    /**
     * Walks every entry of the map and acts only on keys "110000", "110010" and "221000"; any
     * other key, or a null Position, is skipped. A null map leaves every view unchanged. The
     * "221000" branch runs only when futureEnabled is true, because otherwise its views were never
     * created. settingColorIndex is used directly as an index into the ResourceMappings arrays, so
     * it must lie within their bounds.
     */
    public void updateQuotes(Map<String, Position> positionMap, int decPlace, int settingColorIndex) {
        if (positionMap == null) {
            return;
        }

        try {
            for (String symbol : positionMap.keySet()) {
                Position position = positionMap.get(symbol);
                if (null != position) {
                    if (symbol.equals("110000")) {
                        // A base of 0 blanks both texts, but the colour and arrow below are still
                        // applied from the delta.
                        if (position.getBase() == 0) {
                            hsiLastPrice.setText("");
                            hsiChange.setText("");
                        } else {
                            hsiLastPrice.setText(position.getValue());
                            // For example, sign "+", formatted value "12.3" and percent "0.5"
                            // produce "+12.3(+0.5)".
                            hsiChange.setText(position.getSign() + position.getFormattedValue() + "(" + position.getSign() + position.getPercent() + ")");
                        }
                        // For special positions the status string is parsed as a float and shown
                        // through AppUtils.formatAmount with decPlace; otherwise the raw status
                        // text is shown as is.
                        if (position.isSpecial()) {
                            hsiTurnover.setText(AppUtils.formatAmount(decPlace, Float.parseFloat(position.getStatus()), "0.00", getContext()));
                        } else {
                            hsiTurnover.setText(position.getStatus());
                        }
                        // A positive delta gives the up arrow and the indicesBarColors entry, a
                        // negative one gives the down arrow and the indicesBarReversedColors
                        // entry, and zero clears the arrow and uses white.
                        if (position.getDelta() > 0) {
                            hsiPriceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[settingColorIndex]);
                            hsiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                            hsiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                        }
                        else if (position.getDelta() < 0) {
                            hsiPriceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[settingColorIndex]);
                            hsiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                            hsiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                        } else {
                            hsiPriceArrow.setImageDrawable(null);
                            hsiLastPrice.setTextColor(getContext().getResources().getColor(R.color.white_color));
                            hsiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        }
                    } else if (symbol.equals("110010")) {
                        if (position.getBase() == 0) {
                            ceiLastPrice.setText("");
                            ceiChange.setText("");
                        } else {
                            ceiLastPrice.setText(position.getValue());
                            ceiChange.setText(position.getSign() + position.getFormattedValue() + "(" + position.getSign() + position.getPercent() + ")");
                        }
                        if (position.getDelta() > 0) {
                            ceiPriceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[settingColorIndex]);
                            ceiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                            ceiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                        }
                        else if (position.getDelta() < 0) {
                            ceiPriceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[settingColorIndex]);
                            ceiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                            ceiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                        } else {
                            ceiPriceArrow.setImageDrawable(null);
                            ceiLastPrice.setTextColor(getContext().getResources().getColor(R.color.white_color));
                            ceiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        }
                    } else if (symbol.equals("221000") && futureEnabled) {
                        if (position.getBase() == 0) {
                            hsifLastPrice.setText("");
                            hsifChange.setText("");
                        } else {
                            hsifLastPrice.setText(position.getValue());
                            // Unlike the other two panels, this change text has no percentage
                            // part.
                            hsifChange.setText(position.getSign() + position.getFormattedValue());
                        }
                        if (position.getDelta() > 0) {
                            hsifPriceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[settingColorIndex]);
                            hsifLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                            hsifChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                        } else if (position.getDelta() < 0) {
                            hsifPriceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[settingColorIndex]);
                            hsifLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                            hsifChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                        } else {
                            hsifPriceArrow.setImageDrawable(null);
                            hsifLastPrice.setTextColor(getContext().getResources().getColor(R.color.white_color));
                            hsifChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        }

                        // A null or empty diff blanks the label and value and resets both to
                        // white, so an earlier pre/dis reading does not linger.
                        if (position.getDiff() == null || position.getDiff().equals("")) {
                            hsifPreDisLabel.setText("");
                            hsifPreDis.setText("");
                            hsifPreDisLabel.setTextColor(getContext().getResources().getColor(R.color.white_color));
                            hsifPreDis.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        } else {
                            // For example, a diff of "-15" shows the indices_bar_pre label with
                            // "15" in indicesBarColors. A diff of "7" shows indices_bar_dis with
                            // "7" in the reversed colours. "0" takes the dis branch and shows "0".
                            int preDis = Integer.parseInt(position.getDiff());

                            if (preDis < 0) {
                                hsifPreDisLabel.setText(R.string.indices_bar_pre);
                                hsifPreDis.setText("" + Math.abs(preDis));
                                hsifPreDisLabel.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                                hsifPreDis.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                            } else {
                                hsifPreDisLabel.setText(R.string.indices_bar_dis);
                                hsifPreDis.setText("" + Math.abs(preDis));
                                hsifPreDisLabel.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                                hsifPreDis.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                            }
                        }
                    }
                }
            }
        } catch (ConcurrentModificationException e) {
            // the map changed while iterating; skip this update
        }
    }

    /**
     * @return the indicesBarEventListener
     */
    public IndicesBarEventListener getIndicesBarEventListener() {
        return eventListener;
    }

    @Override
    public void onClick(View v) {
        IndicesBarEventListener listener;

        // A click whose view id is layout_indices_bar is forwarded as a button click.
        // ToggleButton.performClick flips the checked state before calling this listener, so the
        // second case sees the new state.
        switch (v.getId()) {
            case R.id.layout_indices_bar:
                playPauseButton.performClick();
                break;

            case R.id.button_indices_bar_play_pause:
                // Checked means the user just paused: rotation stops and the listener receives the
                // id of the panel left on screen, for example 5 if the second panel was showing.
                if (playPauseButton.isChecked()) {
                    viewFlipper.stopFlipping();
                    listener = getIndicesBarEventListener();

                    if (listener != null) {
                        int visibleChildIndex = viewFlipper.getDisplayedChild();
                        View view = viewFlipper.getChildAt(visibleChildIndex);
                        listener.onIndicesSelected(view.getId());
                    }
                } else {
                    // Moves one panel ahead so resuming shows a change at once. The index wraps to
                    // 0 after the last child; with two panels, index 1 plus one gives 2, which
                    // equals the count and becomes 0.
                    int nextChildIndex = viewFlipper.getDisplayedChild() + 1;
                    if (nextChildIndex == viewFlipper.getChildCount()) {
                        nextChildIndex = 0;
                    }

                    viewFlipper.setDisplayedChild(nextChildIndex);

                    // The animations are restored here because setIndices sets them to null when
                    // it pins a panel.
                    viewFlipper.setInAnimation(slideInAnimation);
                    viewFlipper.setOutAnimation(slideOutAnimation);
                    viewFlipper.startFlipping();

                    listener = getIndicesBarEventListener();
                    if (listener != null) {
                        // -1 tells the listener that no panel is pinned; setIndices treats the
                        // same value as a request to resume rotation.
                        listener.onIndicesSelected(-1);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Restores a state previously reported through the listener without notifying it again. -1
     * resumes rotation and unchecks the button. Any other value pins a panel with no slide
     * animation and checks the button, so the bar's UI matches a paused state.
     */
    public void setIndices(int indicesBarId) {
        if (indicesBarId == -1) {
            viewFlipper.setInAnimation(slideInAnimation);
            viewFlipper.setOutAnimation(slideOutAnimation);
            viewFlipper.startFlipping();
            playPauseButton.setChecked(false);
        } else {
            viewFlipper.setInAnimation(null);
            viewFlipper.setOutAnimation(null);
            viewFlipper.stopFlipping();
            int childIndex = 0;  //HSI
            // The switch translates the fixed panel ids back to child positions. An unknown id
            // falls back to index 0, and id 4 also falls back to 0 when futureEnabled is false,
            // because that panel does not exist then.
            if (futureEnabled) {
                switch (indicesBarId) {
                    case 3:
                        childIndex = 0;
                        break;
                    case 5:
                        childIndex = 1;
                        break;
                    case 4:
                        childIndex = 2;
                        break;
                }
            } else {
                switch (indicesBarId) {
                    case 3:
                        childIndex = 0;
                        break;
                    case 5:
                        childIndex = 1;
                        break;
                }
            }
            viewFlipper.setDisplayedChild(childIndex);
            playPauseButton.setChecked(true);
        }
    }

    /**
     * @param indicesBarEventListener the indicesBarEventListener to set
     */
    public void setIndicesBarEventListener(IndicesBarEventListener indicesBarEventListener) {
        this.eventListener = indicesBarEventListener;
    }

    /**
     * Implemented by callers that persist or react to the pinned panel; the argument is 3, 5, 4 or
     * -1, as described in onClick.
     */
    public static interface IndicesBarEventListener extends EventListener {

        void onIndicesSelected(int indicesBarId);

    }

}
