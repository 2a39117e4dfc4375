/*
 * Shows the same index quotes as a single static layout with no rotation and no arrows, choosing
 * one of two prebuilt sub-layouts at construction time. The application's login state and the
 * user's getMinValue() decide futureEnabled. That flag selects which sub-layout becomes visible,
 * whether the hsif views are looked up, and how the cei change text is formatted. updateQuotes
 * then writes values and colours from a Position map into the cached TextViews.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.Position;

import java.util.Map;

public class IndicesBarPlus extends LinearLayout {

    /**
     * Fixed in the constructor. When false, the hsif fields stay null and updateQuotes skips the
     * "221000" entry.
     */
    private boolean futureEnabled = false;

    private TextView hsiLastPrice;
    private TextView hsiChange;
    private TextView hsiTurnover;

    private TextView ceiLastPrice;
    private TextView ceiChange;

    private TextView hsifLastPrice;
    private TextView hsifChange;
    private TextView hsifPreDisLabel;
    private TextView hsifPreDis;

    public IndicesBarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout holds both a future and a non-future sub-layout; the constructor makes
        // exactly one of them visible and reads the cei views from that one.
        inflater.inflate(R.layout.indices_bar_plus, this);

        MWinner app = (MWinner) context.getApplicationContext();

        if (app.isLoggedIn() && app.getUserInfo().getMinValue() != 0) {
            futureEnabled = true;
        }

        // The hsi views are shared by both variants, so they are looked up on the whole bar before
        // the branch.
        hsiLastPrice = (TextView) findViewById(R.id.text_view_indices_hsi_last);
        hsiChange = (TextView) findViewById(R.id.text_view_indices_hsi_change);
        hsiTurnover = (TextView) findViewById(R.id.text_view_indices_hsi_turnover);

        // In the future variant the cei views are found inside layout_indices_bar_future, next to
        // the hsif views. Each variant has its own cei views with the same ids, so the lookup must
        // be scoped to the chosen sub-layout.
        if (futureEnabled) {
            View v = findViewById(R.id.layout_indices_bar_future);
            v.setVisibility(VISIBLE);
            hsifLastPrice = (TextView) v.findViewById(R.id.text_view_indices_hsif_last);
            hsifChange = (TextView) v.findViewById(R.id.text_view_indices_hsif_change);
            hsifPreDisLabel = (TextView) v.findViewById(R.id.text_view_indices_hsif_pre_dis_label);
            hsifPreDis = (TextView) v.findViewById(R.id.text_view_indices_hsif_pre_dis);
            ceiLastPrice = (TextView) v.findViewById(R.id.text_view_indices_cei_last);
            ceiChange = (TextView) v.findViewById(R.id.text_view_indices_cei_change);

        } else {
            // The non-future variant has only cei views besides hsi; the hsif fields remain null.
            View v = findViewById(R.id.layout_indices_bar_non_future);
            v.setVisibility(VISIBLE);
            ceiLastPrice = (TextView) v.findViewById(R.id.text_view_indices_cei_last);
            ceiChange = (TextView) v.findViewById(R.id.text_view_indices_cei_change);
            TextView ceiTurnover = (TextView) v.findViewById(R.id.text_view_indices_cei_turnover);
        }
    }

    /**
     * Iterates the whole map and reacts only to keys "110000", "110010" and "221000". Entries with
     * a null Position are skipped, and the map itself must be non-null since it is iterated
     * directly. Colours follow the delta: positive uses indicesBarColors, negative uses
     * indicesBarReversedColors, and zero uses white. settingColorIndex must be a valid index into
     * those arrays.
     */
    public void updateQuotes(Map<String, Position> positionMap, int decPlace, int settingColorIndex) {
        for (String symbol : positionMap.keySet()) {
            Position position = positionMap.get(symbol);
            if (null != position) {
                if (symbol.equals("110000")) {
					// A base of 0 blanks the texts while the colour is still set from the delta
					// below.
					if (position.getBase() == 0) {
						hsiLastPrice.setText("");
						hsiChange.setText("");
					} else {
						hsiLastPrice.setText(position.getValue());
						hsiChange.setText(position.getSign() + position.getFormattedValue() + "(" + position.getSign() + position.getPercent() + ")");
					}
					// The status is always parsed as a float here, whatever the position kind. Any
					// exception during parsing or formatting blanks the turnover text instead of
					// propagating.
					try {
                        hsiTurnover.setText(AppUtils.formatAmount(decPlace, Float.parseFloat(position.getStatus()), "0.00", getContext()));
                    } catch (Exception e) {
                        hsiTurnover.setText("");
                    }
					if (position.getDelta() > 0) {
						hsiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
						hsiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
					}
					else if (position.getDelta() < 0) {
						hsiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
						hsiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
						}
					else {
						hsiLastPrice.setTextColor(getContext().getResources().getColor(R.color.white_color));
						hsiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
					}
                } else if (symbol.equals("110010")) {
					if (position.getBase() == 0) {
						ceiLastPrice.setText("");
						ceiChange.setText("");
					} else {
						ceiLastPrice.setText(position.getValue());
						// The percentage suffix is added only in the non-future variant. For
						// example, sign "-", formatted value "8.1" and percent "0.3" give
						// "-8.1(-0.3)" there, but only "-8.1" when futureEnabled is true.
						ceiChange.setText(
								position.getSign() + position.getFormattedValue() + (futureEnabled ? "" : "(" + position.getSign() + position.getPercent() + ")"));
					}
                    if (position.getDelta() > 0) {
                        ceiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                        ceiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
                    }
                    else if (position.getDelta() < 0) {
                        ceiLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                        ceiChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
                    } else {
                        ceiLastPrice.setTextColor(getContext().getResources().getColor(R.color.white_color));
                        ceiChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    }
                } else if (symbol.equals("221000") && futureEnabled) {
					// This branch is reached only when futureEnabled is true, so the hsif views it
					// writes to are non-null.
					if (position.getBase() == 0) {
						hsifLastPrice.setText("");
						hsifChange.setText("");
					} else {
						hsifLastPrice.setText(position.getValue());
						hsifChange.setText(position.getSign() + position.getFormattedValue());
					}
					if (position.getDelta() > 0) {
						hsifLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
						hsifChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarColors[settingColorIndex]));
					} else if (position.getDelta() < 0) {
						hsifLastPrice.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
						hsifChange.setTextColor(getContext().getResources().getColor(ResourceMappings.indicesBarReversedColors[settingColorIndex]));
					} else {
						hsifLastPrice.setTextColor(getContext().getResources().getColor(R.color.white_color));
						hsifChange.setTextColor(getContext().getResources().getColor(R.color.white_color));
					}

					// A missing or empty diff clears the pre/dis pair and resets it to white.
					if (position.getDiff() == null || position.getDiff().equals("")) {
						hsifPreDisLabel.setText("");
						hsifPreDis.setText("");
						hsifPreDisLabel.setTextColor(getContext().getResources().getColor(R.color.white_color));
						hsifPreDis.setTextColor(getContext().getResources().getColor(R.color.white_color));
                    } else {
                        // A negative diff shows the indices_bar_pre label with its absolute value
                        // in indicesBarColors. Zero or positive shows indices_bar_dis in the
                        // reversed colours. For example, "-20" becomes pre "20".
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
    }

}
