/*
 * Shows a quote screen for one stock symbol. onCreate picks the symbol from the intent, the
 * recent-code list or an empty "default quote" state, and builds the views, including the bubble
 * popup when the user is not logged in and the selected index is 1. It then starts a RequestTask.
 * onDataReceived takes the quote for the "0" key and fills the price fields, the twelve quote rows
 * by market type and the chart, and also calls updateBubblePopup when the popup views exist. The
 * shared `symbol` field decides whether requests, trading, favourites and chart taps do anything.
 * The three auto-popup flags stop repeated updates from reopening a popup the user has already
 * closed.
 */
package com.valletro.dzh;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valletro.abci.hk.R;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.QuoteItemView;
import com.valletro.android.view.NumPadDialog;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.common.EnterpriseConstants;
import app.common.ResourceMappings;
import app.quote.BubblePopupInfo;
import app.quote.ChartSettings;
import app.quote.MarketQuote2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.relex.circleindicator.CircleIndicator3;

/**
 * Besides the three listener interfaces, it receives clicks through onClick, which hands any id it
 * does not handle to the BaseActivity implementation.
 */
public class QuoteActivity extends BaseActivity implements
  NumPadDialog.OnSearchListener, ChartWebView.ChartWebViewEventListener,
  View.OnTouchListener {
 /**
  * Chart size from the last onViewSizeChanged call; it stays 0 until the chart reports a size, and
  * onDataReceived and onTouch reload the chart only once both values are positive.
  */
 private int chartWidth;

 private int chartHeight;

 private LinearLayout contentLayout;

 private TextView lastUpdateView;

 private TextView nameView;

 private TextView disclaimerView;

 private TextView symbolInputView;

 private TextView lastPriceView;

 private TextView riseDropView;

 private TextView lowHighView;

 private TextView bidPriceView;

 private TextView askPriceView;

 private TextView quoteMeterView;

 private TextView lastLabel;

 private TextView methodLabel;

 private ImageView priceArrow;

 private ChartWebView chartView;

 private View bidButton;

 private View askButton;

 private ToggleButton addButton;

 /**
  * The current stock code as a decimal string; an empty string means no symbol is shown. The info,
  * bid, ask, news, refresh and chart-tap actions check for empty before use. When non-empty it is
  * passed to Integer.parseInt in several places, so it must hold digits only.
  */
 private String symbol = "1";

 private NumPadDialog inputDialog;

 /**
  * Twelve row views filled in onCreate in layout order; index 4 is the clickable underlying row
  * and index 11 is recoloured by updatePriceColors.
  */
 private QuoteItemView[] quoteItems;

 /**
  * True only when the user is not logged in, the selected index is 1 and the intent carries no
  * symbol; it keeps `symbol` empty and makes a chart tap clear the screen.
  */
 private boolean showDefaultQuote = false;

 /**
  * Set only when a W or C quote's row-4 value parses as an integer; it is reset to null on every
  * successful quote, and a non-null value makes quote item 5 open a QuoteActivity for that code.
  */
 private String underlyingCode = null;

 private TextView auctionLabel;

 private ImageView bubblePopupButton;

 /**
  * Each auto-popup flag records that a popup has already been opened for the current state. While
  * it is set, later updates do not open that popup again. clearAutoPopupFlags and resetBubblePopup
  * clear the flags, and so does any quote for a different key.
  */
 private boolean casPopupShown = false;

 private boolean posPopupShown = false;

 private boolean vcmPopupShown = false;

 /**
  * The account type of the last bubble update; it starts as "" so the info-icon click can call
  * equalsIgnoreCase before any quote has arrived.
  */
 private String auctionType = "";

 /**
  * Number of VCM entries at the last pager rebuild; a different count on the next update re-arms
  * the VCM auto popup.
  */
 private int vcmItemCount = 0;

 /**
  * Measured by onClick just before layoutBubblePopup reads it, so the popup is placed from the
  * current button position.
  */
 private BubblePopupInfo bubbleGeometry;

 private RelativeLayout mainLayout;

 private LinearLayout bubblePopupLayout;

 private View bubbleLine;

 private View emptyBubbleButtonArea;

 private TextView casTitleView;

 private TextView casMessageView;

 private TextView iepIevView;

 private TextView casRefPriceView;

 private LinearLayout posSellLimitLayout;

 private TextView priceLimitTitleView;

 private TextView casPriceLimitView;

 private TextView posSellPriceLimitView;

 private TextView casImbalanceView;

 private TextView casImbalanceSideView;

 private ImageView casInfoIcon;

 private ImageView vcmInfoIcon;

 private LinearLayout casPosLayout;

 private LinearLayout vcmLayout;

 private Button casButton;

 private Button vcmButton;

 private ViewPager2 vcmPager;

 private CircleIndicator3 pagerIndicator;

 private TextView vcmMessageView;

 private View item5Container;

 /**
  * Replaced on every VCM rebuild in updateBubblePopup; it holds no state beyond the rows of that
  * update.
  */
 private PopupAdapter popupAdapter;

 /**
  * The disclaimer view is looked up and made clickable only when this equals 1.
  */
 private int disclaimerMode;

 /**
  * Converts using the standard 160-dpi baseline; for example, at densityDpi 480 one dp becomes 1 ×
  * 480 / 160 = 3 pixels.
  */
 private float dpToPx(float dp) {
  return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
 }

 /**
  * Insertion order matters because PopupAdapter shows a page's lines in key order: reference
  * price, then price limit, then cooling period.
  */
 private static Map<String, String> newRowMap() {
  return new LinkedHashMap<String, String>();
 }

 /**
  * Requests code "0" under the "58" key. onDataReceived handles that key by updating only the
  * method label and quote meter, not the price fields.
  */
 private void requestDefaultQuote() {
  requestTask = new RequestTask();
  requestTask.execute(new String[] {
    "58",
    DataFeed.getDelayQuoteUrl((MWinner) getApplication(),
      "0", settings.getLanguage())});
 }

 /**
  * Updates the bubble popup and auction label from one quote. It chooses between the CAS/POS tab
  * and the VCM tab, opens the popup automatically at most once per armed flag, and rebuilds the
  * VCM pager pages. The final part fills the CAS or POS detail fields according to the account
  * type. It is called from onDataReceived only after onCreate has built the popup views.
  */
 private void updateBubblePopup(MarketQuote2 quoteEvent) {
  // The symbol, formatted with the pattern "00000", is compared with the quote key to tell whether
  // this quote belongs to the symbol on screen.
  boolean isMainQuote = quoteEvent != null
    && AppUtils.formatString(symbol, "00000").equals(
      quoteEvent.getKey());
  // A quote for another key clears the flags, so the next matching quote may open its popup again.
  if (!isMainQuote) {
   clearAutoPopupFlags();
  }
  // The popup button is hidden only when all three flags equal "X"; any other combination shows
  // it.
  if ("X".equals(quoteEvent.getFlagA())
    && "X".equals(quoteEvent.getFlagC())
    && "X".equals(quoteEvent.getFlagB())) {
   bubblePopupButton.setVisibility(View.GONE);
  } else {
   bubblePopupButton.setVisibility(View.VISIBLE);
  }
  // A parse failure leaves the value at 0, and every test below treats 0 as "no value".
  float maxPrice = 0.0f;
  float maxUnmatMin = 0.0f;

  try {
   maxPrice = Float.parseFloat(quoteEvent.getBuyPrice());
  } catch (Exception e) {
  }
  try {
   maxUnmatMin = Float.parseFloat(quoteEvent.getDetail1());
  } catch (Exception e) {
  }

  // Name "C" selects the closing-price label. Otherwise the auction label shows only for an
  // eligible CAS quote with a positive detail1, or an eligible POS quote with a positive buy
  // price.
  if ("C".equals(quoteEvent.getName())) {
   lastLabel.setText(getString(R.string.closing_price));
   auctionLabel.setVisibility(View.INVISIBLE);
  } else if (("Y".equals(quoteEvent.getFlagA())
    && quoteEvent.isCasEligible() && Float.compare(maxUnmatMin,
    0.0f) > 0)
    || ("Y".equals(quoteEvent.getFlagC())
    && quoteEvent.isPosEligible() && Float.compare(
      maxPrice, 0.0f) > 0)) {
   lastLabel.setText(getString(R.string.last));
   auctionLabel.setVisibility(View.VISIBLE);
  } else {
   lastLabel.setText(getString(R.string.last));
   auctionLabel.setVisibility(View.INVISIBLE);
  }
  // Set when a CAS or POS popup is opened during this call, so the VCM block below does not switch
  // the same popup to its own tab.
  boolean casFlag = false;
  if ("Y".equals(quoteEvent.getFlagA())
    && quoteEvent.isCasEligible()
    && quoteEvent.getAccountType().equals("CAS")
    && !"C".equals(quoteEvent.getName())) {
   if (!casPopupShown) {
    AppUtils.noopPair("QuoteActivity", "[QuoteView] auto popup CAS");
    casPopupShown = true;
    casFlag = true;
    casPosLayout.setVisibility(View.VISIBLE);
    vcmLayout.setVisibility(View.GONE);
    casButton.setSelected(true);
    vcmButton.setSelected(false);
    casButton.setTextColor(getResources().getColor(
      R.color.teletext_bubble_popup_button_selected_text_color));
    vcmButton.setTextColor(getResources().getColor(
      R.color.teletext_bubble_popup_button_text_color));
    // onClick toggles the button, so it is called only while the popup is closed; calling it on an
    // open popup would close it.
    if (!bubblePopupButton.isSelected()) {
     onClick(bubblePopupButton);
    }
   }
  }
  // The POS popup needs flag C "Y", POS eligibility, account type "POS" and a positive buy price,
  // and it opens only when CAS did not open in this call.
  if ("Y".equals(quoteEvent.getFlagC()) && quoteEvent.isPosEligible()
    && quoteEvent.getAccountType().equals("POS")) {
   float maxOrderMin = 0.0f;
   try {
    maxOrderMin = Float.parseFloat(quoteEvent.getBuyPrice());
   } catch (Exception e) {
   }
   if (Float.compare(maxOrderMin, 0.0f) > 0) {
    if (!casFlag) {
     if (!posPopupShown) {
      AppUtils.noopPair("QuoteActivity",
        "[QuoteView] auto popup POS");
      posPopupShown = true;
      casFlag = true;
      casPosLayout.setVisibility(View.VISIBLE);
      vcmLayout.setVisibility(View.GONE);
      casButton.setSelected(true);
      vcmButton.setSelected(false);
      casButton
        .setTextColor(getResources()
          .getColor(
            R.color.teletext_bubble_popup_button_selected_text_color));
      vcmButton
        .setTextColor(getResources()
          .getColor(
            R.color.teletext_bubble_popup_button_text_color));
      if (!bubblePopupButton.isSelected()) {
       onClick(bubblePopupButton);
      }
     }
    }
   } else {
    // POS without a positive price: close the popup
    AppUtils.noopPair("QuoteActivity", "[QuoteView] auto dismiss POS");
    bubblePopupLayout.setVisibility(View.GONE);
    posPopupShown = false;
    bubblePopupButton.setSelected(false);
   }
  } else if (isMainQuote && posPopupShown
    && bubblePopupLayout.getVisibility() == View.VISIBLE
    && casButton.isSelected()) {
   // When the quote has no POS, a POS auto popup still open on the CAS/POS tab is closed, but only
   // for a quote of the symbol on screen.
   AppUtils.noopPair("QuoteActivity", "[QuoteView] auto dismiss POS");
   bubblePopupLayout.setVisibility(View.GONE);
   posPopupShown = false;
   bubblePopupButton.setSelected(false);
  }

  // findSessionIndex returns -1 when no session matches the offset current time; otherwise the
  // index also selects the VCM pager page.
  int index = quoteEvent.findSessionIndex(AppUtils
    .currentTimeWithOffset());
  // A change in the number of VCM entries re-arms the VCM auto popup, so new entries open the
  // popup again.
  if ("Y".equals(quoteEvent.getFlagB())
    && vcmItemCount != quoteEvent.getBrokerCode().length) {
   vcmPopupShown = false;
  }
  if ("Y".equals(quoteEvent.getFlagB())
    && !"C".equals(quoteEvent.getName()) && index != -1) {
   // VCM takes over the popup only if neither CAS nor POS opened it during this same call.
   if (!casFlag && !vcmPopupShown) {
    vcmPopupShown = true;
    casPosLayout.setVisibility(View.GONE);
    vcmLayout.setVisibility(View.VISIBLE);
    casButton.setSelected(false);
    vcmButton.setSelected(true);
    casButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_text_color));
    vcmButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_selected_text_color));
    if (!bubblePopupButton.isSelected()) {
     onClick(bubblePopupButton);
    }
    vcmPager.setCurrentItem(index);
   }
  } else if (isMainQuote
    && vcmPopupShown
    && bubblePopupLayout.getVisibility() == View.VISIBLE
    && vcmButton.isSelected()) {
   // With no active VCM session, a VCM auto popup still open on the VCM tab is closed for the
   // symbol on screen.
   AppUtils.noopPair("QuoteActivity", "[QuoteView] auto dismiss VCM");
   bubblePopupLayout.setVisibility(View.GONE);
   vcmPopupShown = false;
   bubblePopupButton.setSelected(false);
  }

  if ("Y".equals(quoteEvent.getFlagB())) {
   // An empty valid-flags array shows the no-trigger message and leaves the pager untouched.
   if (quoteEvent.getValidFlags().length == 0) {
    vcmMessageView.setVisibility(View.VISIBLE);
    vcmMessageView
      .setText(R.string.teletext_bubble_popup_no_trigger_text);
   } else {
    vcmMessageView.setVisibility(View.GONE);
    // The adapter keeps this list itself. The rows added by the loop below appear once
    // notifyDataSetChanged runs.
    List<Map<String, String>> cases = new ArrayList<Map<String, String>>();
    popupAdapter = new PopupAdapter(cases);
    vcmPager.setAdapter(popupAdapter);
    pagerIndicator.setViewPager(vcmPager);
    // Registering the indicator's observer keeps the dot count in step with the pager's item
    // count.
    popupAdapter.registerAdapterDataObserver(pagerIndicator.getAdapterDataObserver());
    vcmItemCount = quoteEvent.getBrokerCode().length;
    // one pager page per VCM entry
    for (int i = 0; i < vcmItemCount; i++) {
     Map<String, String> row = newRowMap();
     float cas_refence_price = 0.0f;
     try {
      cas_refence_price = Float.parseFloat(quoteEvent
        .getBrokerCode()[i]);
     } catch (Exception e) {
     }
     // A zero or unparsable reference price gives an empty value, not "0".
     if (Float.compare(cas_refence_price, 0.0f) == 0) {
      row.put(
        getString(R.string.teletext_bubble_popup_cas_ref_price),
        "");
     } else {
      row.put(
        getString(R.string.teletext_bubble_popup_cas_ref_price),
        AppUtils.formatNonZero(quoteEvent.getBrokerCode()[i]));
     }
     float cas_bid_limit = 0.0f;
     float cas_ask_limit = 0.0f;
     // Both limits are parsed in one try block, so a failing bid also leaves the ask at 0. For
     // example, bid "abc" with ask "10.5" gives 0 and 0, and the row shows an empty value.
     try {
      cas_bid_limit = Float.parseFloat(quoteEvent
        .getBrokerName()[i]);
      cas_ask_limit = Float.parseFloat(quoteEvent
        .getBrokerVolume()[i]);
     } catch (Exception e) {
     }
     if (Float.compare(cas_bid_limit, 0.0f) == 0
       && Float.compare(cas_ask_limit, 0.0f) == 0) {
      row.put(
        getString(R.string.teletext_bubble_popup_cas_price_limit),
        "");
     } else {
      row.put(
        getString(R.string.teletext_bubble_popup_cas_price_limit),
        AppUtils.formatNonZero(quoteEvent.getBrokerName()[i])
          + "-"
          + AppUtils.formatNonZero(quoteEvent.getBrokerVolume()[i]));
     }
     // The time part after the first space is used. For example, start "X 10:05" and end "X 10:10"
     // give "10:05-10:10". A value without a space makes split()[1] throw, and the catch joins the
     // full strings instead.
     try {
      row.put(
        getString(R.string.teletext_bubble_popup_vcm_cooling_period),
        quoteEvent.getStartTimes()[i].split(" ")[1] + "-"
          + quoteEvent.getEndTimes()[i].split(" ")[1]);
     } catch (Exception e) {
      row.put(
        getString(R.string.teletext_bubble_popup_vcm_cooling_period),
        quoteEvent.getStartTimes()[i] + "-"
          + quoteEvent.getEndTimes()[i]);
     }
     cases.add(row);
    }
    popupAdapter.notifyDataSetChanged();
    // With index -1 the pager stays on whatever page the new adapter starts at.
    if (index != -1) {
     AppUtils.noopPair("QuoteActivity",
       "[QuoteView] set VCM current item");
     vcmPager.setCurrentItem(index);
    }
   }
  } else if ("N".equals(quoteEvent.getFlagB())) {
   vcmMessageView.setVisibility(View.VISIBLE);
   vcmMessageView.setText(R.string.teletext_bubble_popup_no_suitable_text);
  } else {
   vcmMessageView.setVisibility(View.VISIBLE);
   vcmMessageView.setText(R.string.teletext_bubble_popup_no_suitable_text);
   casButton.setVisibility(View.INVISIBLE);
   vcmButton.setVisibility(View.INVISIBLE);
  }

  auctionType = quoteEvent.getAccountType();
  // Only "POS" and "NO" select the POS title and texts. "CAS", "CT", "DC" and any unrecognised
  // type (left at -1) fall to the default CAS texts.
  int auctionTypeNo = -1;
  if (auctionType != null) {
   if (auctionType.equals("CAS"))
    auctionTypeNo = 4;
   else if (auctionType.equals("POS"))
    auctionTypeNo = 1;
   else if (auctionType.equals("NO"))
    auctionTypeNo = 0;
   else if (auctionType.equals("CT"))
    auctionTypeNo = 3;
   else if (auctionType.equals("DC"))
    auctionTypeNo = 5;

   switch (auctionTypeNo) {
   case 1:
   case 0:
    casTitleView.setText(R.string.teletext_bubble_popup_pos_title);
    if ("Y".equalsIgnoreCase(quoteEvent.getFlagC())) {
     casMessageView
       .setText(R.string.teletext_bubble_popup_start_time_pos_text);
    } else {
     casMessageView
       .setText(R.string.teletext_bubble_popup_no_suitable_text);
    }
    casButton.setText(R.string.teletext_bubble_popup_pos_button_text);
    break;
   default:
    casTitleView.setText(R.string.teletext_bubble_popup_cas_title);
    if ("Y".equalsIgnoreCase(quoteEvent.getFlagA())) {
     casMessageView
       .setText(R.string.teletext_bubble_popup_start_time_text);
    } else {
     casMessageView
       .setText(R.string.teletext_bubble_popup_no_suitable_text);
    }
    casButton.setText(R.string.teletext_bubble_popup_cas_button_text);
    break;
   }
  }

  // CAS or DC with flag A "Y" fills the CAS fields. The first line joins the high limit and tick
  // size with "/", the reference price comes from detail1, the price limit from detail2 and
  // detail3, the imbalance from detail5 and the side code from detail4.
  if ("Y".equals(quoteEvent.getFlagA())
    && (auctionType.equals("CAS") || auctionType.equals("DC"))) {
   casMessageView.setVisibility(View.GONE);

   priceLimitTitleView
     .setText(R.string.teletext_bubble_popup_cas_price_limit);
   // The sell-limit row belongs to POS only, so it is hidden here.
   posSellLimitLayout.setVisibility(View.GONE);

   float maxBuyPrice = 0.0f;
   try {
    maxBuyPrice = Float.parseFloat(quoteEvent.getHighLimit());
   } catch (Exception e) {
   }
   if (Float.compare(maxBuyPrice, 0.0f) == 0) {
    iepIevView.setText("");
   } else {
    iepIevView.setText(AppUtils.formatNonZero(quoteEvent
      .getHighLimit())
      + "/"
      + AppUtils.formatAbbreviated(settings.getLanguage(),
        quoteEvent.getTickSize(), QuoteActivity.this));
   }
   float maxUnmatPrice = 0.0f;
   try {
    maxUnmatPrice = Float.parseFloat(quoteEvent.getDetail1());
   } catch (Exception e) {
   }
   if (Float.compare(maxUnmatPrice, 0.0f) == 0) {
    casRefPriceView.setText("");
   } else {
    casRefPriceView.setText(AppUtils.formatNonZero(quoteEvent.getDetail1()));
   }

   float minBidPrice = 0.0f;
   float minAskPrice = 0.0f;
   // As with the VCM limits, a failure on detail2 leaves detail3 unparsed; both stay 0 and the
   // limit shows empty.
   try {
    minBidPrice = Float.parseFloat(quoteEvent.getDetail2());
    minAskPrice = Float.parseFloat(quoteEvent.getDetail3());
   } catch (Exception e) {
   }
   if (Float.compare(minBidPrice, 0.0f) == 0
     && Float.compare(minAskPrice, 0.0f) == 0) {
    casPriceLimitView.setText("");
   } else {
    casPriceLimitView.setText(AppUtils.formatNonZero(quoteEvent
      .getDetail2())
      + "-"
      + AppUtils.formatNonZero(quoteEvent.getDetail3()));
   }

   float impbalance = 0.0f;
   try {
    impbalance = Float.parseFloat(quoteEvent.getDetail5());
   } catch (Exception e) {
   }
   // A zero imbalance shows "0" rather than empty, unlike the price fields.
   if (Float.compare(impbalance, 0.0f) == 0) {
    casImbalanceView.setText("0");
   } else {
    casImbalanceView.setText(AppUtils.formatAbbreviated(settings.getLanguage(),
      quoteEvent.getDetail5(), QuoteActivity.this));
   }

   // Only the side codes "N", "B" and "S" map to texts; anything else blanks the side.
   if ("N".equals(quoteEvent.getDetail4())) {
    casImbalanceSideView
      .setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
   } else if ("B".equals(quoteEvent.getDetail4())) {
    casImbalanceSideView
      .setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
   } else if ("S".equals(quoteEvent.getDetail4())) {
    casImbalanceSideView
      .setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
   } else {
    casImbalanceSideView.setText("");

   }

  } else {
   // The POS layout shows two limit rows. The buy limit is sellPrice–buyVolume, the sell limit is
   // sellVolume–posSellLimitHigh, the reference price comes from buyPrice and the imbalance from
   // lowLimit.
   if ("Y".equals(quoteEvent.getFlagC()) && auctionType.equals("POS")) {
    casMessageView.setVisibility(View.GONE);

    priceLimitTitleView
      .setText(R.string.teletext_bubble_popup_pos_buy_limit);
    posSellLimitLayout.setVisibility(View.VISIBLE);

    float maxBuyPrice = 0.0f;
    try {
     maxBuyPrice = Float.parseFloat(quoteEvent.getHighLimit());
    } catch (Exception e) {
    }
    if (Float.compare(maxBuyPrice, 0.0f) == 0) {
     iepIevView.setText("");
    } else {
     iepIevView.setText(AppUtils.formatNonZero(quoteEvent
       .getHighLimit())
       + "/"
       + AppUtils.formatAbbreviated(settings.getLanguage(),
         quoteEvent.getTickSize(),
         QuoteActivity.this));
    }
    float maxOrderPrice = 0.0f;
    try {
     maxOrderPrice = Float.parseFloat(quoteEvent.getBuyPrice());
    } catch (Exception e) {
    }
    if (Float.compare(maxOrderPrice, 0.0f) == 0) {
     casRefPriceView.setText("");
    } else {
     casRefPriceView.setText(AppUtils.formatNonZero(quoteEvent
       .getBuyPrice()));
    }

    float minAskPrice = 0.0f;
    float minMatchPrice = 0.0f;
    float buyMatchLimit = 0;
    float sellMatchLimit = 0;
    // All four values are parsed in sequence in one try block. With sellPrice "1.2" and buyVolume
    // "bad", minAskPrice is 1.2 and the other three stay 0. The buy-limit row still shows text
    // because one side is non-zero, while the sell-limit row is empty.
    try {
     minAskPrice = Float.parseFloat(quoteEvent.getSellPrice());
     buyMatchLimit = Float.parseFloat(quoteEvent.getBuyVolume());
     sellMatchLimit = Float.parseFloat(quoteEvent
       .getSellVolume());
     minMatchPrice = Float.parseFloat(quoteEvent.getPosSellLimitHigh());
    } catch (Exception e) {
    }

    if (Float.compare(minAskPrice, 0.0f) == 0
      && Float.compare(buyMatchLimit, 0.0f) == 0) {
     casPriceLimitView.setText("");
    } else {
     casPriceLimitView.setText(AppUtils.formatNonZero(quoteEvent
       .getSellPrice())
       + "-"
       + AppUtils.formatNonZero(quoteEvent.getBuyVolume()));
    }
    if (Float.compare(sellMatchLimit, 0.0f) == 0
      && Float.compare(minMatchPrice, 0.0f) == 0) {
     posSellPriceLimitView.setText("");
    } else {
     posSellPriceLimitView.setText(AppUtils.formatNonZero(quoteEvent
       .getSellVolume())
       + "-"
       + AppUtils.formatNonZero(quoteEvent.getPosSellLimitHigh()));
    }

    float impbalance = 0.0f;
    try {
     impbalance = Float.parseFloat(quoteEvent.getLowLimit());
    } catch (Exception e) {
    }
    if (Float.compare(impbalance, 0.0f) == 0) {
     casImbalanceView.setText("0");
    } else {
     casImbalanceView.setText(AppUtils.formatAbbreviated(settings.getLanguage(),
       quoteEvent.getLowLimit(), QuoteActivity.this));
    }

    if ("N".equals(quoteEvent.getPosImbalanceSide())) {
     casImbalanceSideView
       .setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
    } else if ("B".equals(quoteEvent.getPosImbalanceSide())) {
     casImbalanceSideView
       .setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
    } else if ("S".equals(quoteEvent.getPosImbalanceSide())) {
     casImbalanceSideView
       .setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
    } else {
     casImbalanceSideView.setText("");
    }

   } else {
    // When neither the CAS/DC nor the POS condition holds, only the message set by the switch
    // above is shown.
    casMessageView.setVisibility(View.VISIBLE);
   }
  }

 }

 /**
  * Returns the popup to its closed state on the CAS/POS tab and clears all auto-popup flags. The
  * null checks let it run when the popup views were never built, as when the user is logged in.
  */
 private void resetBubblePopup() {
  if (bubblePopupButton != null) {
   bubblePopupButton.setSelected(false);
  }
  if (bubblePopupLayout != null) {
   casPosLayout.setVisibility(View.VISIBLE);
   vcmLayout.setVisibility(View.GONE);
   casButton.setSelected(true);
   vcmButton.setSelected(false);
   bubblePopupLayout.setVisibility(View.GONE);
   casPopupShown = false;
   posPopupShown = false;
   vcmPopupShown = false;
  }
 }

 /**
  * Clearing the flags lets the next matching quote open its popup automatically again.
  */
 private void clearAutoPopupFlags() {
  casPopupShown = false;
  posPopupShown = false;
  vcmPopupShown = false;
 }

 /**
  * The button is enabled only for a non-empty symbol not yet in favourites. An empty symbol or an
  * existing favourite shows it checked and disabled, with no listener, so button_add is never
  * clicked then.
  */
 private void updateAddButton() {
  if (!symbol.equals("")
    && !settings.getFavoriteCodes().contains(Integer.parseInt(symbol))) {
   addButton.setChecked(false);
   addButton.setEnabled(true);
   addButton.setOnClickListener(this);
  } else {
   addButton.setChecked(true);
   addButton.setEnabled(false);
   addButton.setOnClickListener(null);
  }
 }

 /**
  * Packs the quote box height, the placeholder button height and its window position into the
  * geometry object, with left alignment fixed to true.
  */
 public BubblePopupInfo getBubbleGeometry() {
  int quoteBoxHeight = contentLayout.getHeight();
  int bubbleButtonHeight = emptyBubbleButtonArea.getHeight();
  int[] bubbleButtonPos = new int[2];
  emptyBubbleButtonArea.getLocationInWindow(bubbleButtonPos);
  return new BubblePopupInfo(true, quoteBoxHeight,
    bubbleButtonHeight, bubbleButtonPos);
 }

 /**
  * Places the popup under the bubble button. A 1-dp line runs down the quote box and button
  * height, and the popup is half the screen width, pinned to the button's x shifted left by 1 dp.
  * It reads bubbleGeometry, so getBubbleGeometry must run first.
  */
 public void layoutBubblePopup() {
  boolean alignLeft = bubbleGeometry.isAlignLeft();
  int quoteBoxHeight = bubbleGeometry.getContentHeight();
  int bubbleButtonHeight = bubbleGeometry.getButtonHeight();
  int x = bubbleGeometry.getButtonLocation()[0];
  int y = bubbleGeometry.getButtonLocation()[1];

  int rule = RelativeLayout.ALIGN_PARENT_LEFT;
  if (!alignLeft) {
   rule = RelativeLayout.ALIGN_PARENT_RIGHT;
  }
  DisplayMetrics dm = new DisplayMetrics();
  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
  wm.getDefaultDisplay().getMetrics(dm);
  // convert window coordinates into the main layout's coordinates
  y -= dm.heightPixels - mainLayout.getMeasuredHeight();

  RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
    (int) dpToPx(1), quoteBoxHeight + bubbleButtonHeight);
  p.addRule(rule);
  bubbleLine.setLayoutParams(p);

  p = new RelativeLayout.LayoutParams(dm.widthPixels / 2,
    ViewGroup.LayoutParams.WRAP_CONTENT);
  bubblePopupLayout.setLayoutParams(p);
  bubblePopupLayout.setX(x - (int) dpToPx(1));
  bubblePopupLayout.setY(y);
 }

 /**
  * Colours the last price and change by the sign of the price difference. Positive uses the up
  * arrow and the up/down scheme, negative uses the down arrow and the down/up scheme, and zero
  * uses no arrow and neutral text. Each scheme is indexed by theme and then by the up/down colour
  * setting.
  */
 public void updatePriceColors(MarketQuote2 quoteEvent) {
  if (quoteEvent.getPriceDiff() > 0.0f) {
   priceArrow
     .setImageResource(ResourceMappings.stockArrowUpIcons[settings
       .getUpDownColor()]);
   lastPriceView.setTextColor(getResources().getColor(
     ResourceMappings.upDownColorSchemes[settings.getTheme()][settings
       .getUpDownColor()]));
   riseDropView.setTextColor(getResources().getColor(
     ResourceMappings.upDownColorSchemes[settings.getTheme()][settings
       .getUpDownColor()]));
  } else if (quoteEvent.getPriceDiff() < 0.0f) {
   priceArrow
     .setImageResource(ResourceMappings.stockArrowDownIcons[settings
       .getUpDownColor()]);
   lastPriceView.setTextColor(getResources().getColor(
     ResourceMappings.downUpColorSchemes[settings.getTheme()][settings
       .getUpDownColor()]));
   riseDropView.setTextColor(getResources().getColor(
     ResourceMappings.downUpColorSchemes[settings.getTheme()][settings
       .getUpDownColor()]));
  } else {
   priceArrow.setImageDrawable(null);
   lastPriceView.setTextColor(getResources().getColor(
     ResourceMappings.blackWhiteColors[settings.getTheme()]));
   riseDropView.setTextColor(getResources().getColor(
     ResourceMappings.blackWhiteColors[settings.getTheme()]));
  }

  // Row 11 is neutral for S. For W and C its colour follows the moneyness suffix, compared with
  // the localised itm, otm and atm strings. Other market types keep the row's current colour.
  if (quoteEvent.getMarketType().equals("S")) {
   quoteItems[11].setTextColorRight(getResources().getColor(
     ResourceMappings.blackYellowColors[settings.getTheme()]));
  } else if (quoteEvent.getMarketType().equals("W")) {
   if (quoteEvent.getMoneyness().endsWith(getString(R.string.itm))) {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.upDownColorSchemes[settings.getTheme()][settings
        .getUpDownColor()]));
   } else if (quoteEvent.getMoneyness().endsWith(
     getString(R.string.otm))) {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.downUpColorSchemes[settings.getTheme()][settings
        .getUpDownColor()]));
   } else if (quoteEvent.getMoneyness().endsWith(
     getString(R.string.atm))) {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.blackWhiteColors[settings.getTheme()]));
   } else {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.blackYellowColors[settings.getTheme()]));
   }
  } else if (quoteEvent.getMarketType().equals("C")) {
   if (quoteEvent.getMoneyness().endsWith(getString(R.string.itm))) {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.upDownColorSchemes[settings.getTheme()][settings
        .getUpDownColor()]));
   } else if (quoteEvent.getMoneyness().endsWith(
     getString(R.string.otm))) {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.downUpColorSchemes[settings.getTheme()][settings
        .getUpDownColor()]));
   } else if (quoteEvent.getMoneyness().endsWith(
     getString(R.string.atm))) {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.blackWhiteColors[settings.getTheme()]));
   } else {
    quoteItems[11].setTextColorRight(getResources().getColor(
      ResourceMappings.blackYellowColors[settings.getTheme()]));
   }
  }
 }

 /**
  * Records the chart size and loads a one-image HTML page. An empty symbol shows the bundled
  * default image scaled to the size. Otherwise the chart URL embeds the size, so the page must be
  * reloaded whenever the size or the symbol changes.
  */
 @Override
 public void onViewSizeChanged(int width, int height) {
  chartWidth = width;
  chartHeight = height;

  boolean isLoggedIn = ((MWinner) super.getApplication()).isLoggedIn();
  if (symbol.equals("")) {
   String dataString = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img height=\""
     + String.valueOf(chartHeight)
     + "\" "
     + "width=\""
     + String.valueOf(chartWidth)
     + "\" "
     + "src=\"file:///android_asset/default_chart.png\"/></body></html>";
   chartView.loadDataWithBaseURL(null, dataString, "text/html",
     "utf-8", null);
  } else {
   String dataString = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\""
     + DataFeed.getBaseChartUrl((MWinner) super
     .getApplication(), symbol, isLoggedIn,
     settings.getLanguage(), settings.getTheme(), chartWidth,
     chartHeight)
     + "\"/></body></html>";
   chartView.loadDataWithBaseURL(null, dataString, "text/html",
     "utf-8", null);
  }
 }

 /**
  * Dispatches on the request key. "58" is the default-quote reply, which updates only the method
  * label and meter. "0" is a symbol quote, which fills the whole screen.
  */
 @Override
 public void onDataReceived(String param, List<?> data) {
  if (param.equals("58")) {
   if (data != null && data.size() > 0) {
    MarketQuote2 quoteEvent = (MarketQuote2) data.get(0);
    ChartSettings settings = ((MWinner) super.getApplication())
      .getUserInfo();
    if (settings != null
      && settings.getSelectedIndex() == 1) {
     if (quoteEvent.getMessage() != null) {
      // A message ending in "R" selects the real-time label and hides the bid/ask delay markers;
      // any other message shows the 15-minute delay label and the markers.
      if (quoteEvent.getMessage().endsWith("R")) {
       methodLabel.setText(R.string.real_time_by_request);
       findViewById(R.id.text_view_bid_delay).setVisibility(
         View.INVISIBLE);
       findViewById(R.id.text_view_ask_delay).setVisibility(
         View.INVISIBLE);
      } else {
       methodLabel.setText(R.string.delay_15_mins);
       findViewById(R.id.text_view_bid_delay).setVisibility(
         View.VISIBLE);
       findViewById(R.id.text_view_ask_delay).setVisibility(
         View.VISIBLE);
      }
     }
     if (quoteMeterView != null) {
      quoteMeterView.setText("" + quoteEvent.getSequence());
     }
    }
   }
  } else if (param.equals("0")) {
   MarketQuote2 quoteEvent = (MarketQuote2) data.get(0);
   // Key "-1" shows the incorrect-code toast and key "-202" hands off to the duplicate-login
   // handling; neither updates the screen.
   if (quoteEvent.getKey().equals("-1")) {
    Toast.makeText((MWinner) super.getApplication(),
      R.string.incorrect_code, Toast.LENGTH_LONG).show();
   } else if (quoteEvent.getKey().equals("-202")) {
    super.onDuplicateLogin();
   } else {
    // The chart is reloaded only when its size is already known; otherwise the first
    // onViewSizeChanged loads it.
    if (chartWidth > 0 && chartHeight > 0) {
     onViewSizeChanged(chartWidth, chartHeight);
    }
    // Only a quote that passed the error checks puts the symbol at the front of recents, saves
    // them and broadcasts the code.
    settings.addRecentCode(Integer.parseInt(symbol));
    ChartSettingsStore.saveRecentCodes(QuoteActivity.this, settings);
    AppUtils.broadcastLatestCode(QuoteActivity.this, symbol);

    ChartSettings userInfo = ((MWinner) super.getApplication())
      .getUserInfo();
    if (userInfo != null
      && userInfo.getSelectedIndex() == 1) {
     if (quoteEvent.getMessage() != null) {
      if (quoteEvent.getMessage().endsWith("R")) {
       methodLabel.setText(R.string.real_time_by_request);
       findViewById(R.id.text_view_bid_delay).setVisibility(
         View.INVISIBLE);
       findViewById(R.id.text_view_ask_delay).setVisibility(
         View.INVISIBLE);
      } else {
       methodLabel.setText(R.string.delay_15_mins);
       findViewById(R.id.text_view_bid_delay).setVisibility(
         View.VISIBLE);
       findViewById(R.id.text_view_ask_delay).setVisibility(
         View.VISIBLE);
      }
     }
     if (quoteMeterView != null) {
      quoteMeterView.setText("" + quoteEvent.getSequence());
     }
     // The bubble popup is driven only when the selected index is 1 and its views were built.
     if (bubblePopupButton != null) {
      updateBubblePopup(quoteEvent);
     }
    }

    // Cleared before the market-type rows, so only a W or C quote with an integer underlying can
    // set it again.
    underlyingCode = null;

    lastUpdateView.setText(quoteEvent.getOpenPrice());
    nameView.setText(quoteEvent.getIssuer());
    symbolInputView.setText(quoteEvent.getKey() + ".HK");

    lastPriceView.setText(quoteEvent.getPrice());

    // For example, sign "+", change "0.50" and rate "1.2" give "+0.50(+1.2%)"; an empty rate gives
    // "+0.50(+N/A)".
    String percentage = quoteEvent.getRateOfReturn();
    if (percentage.equals(""))
     percentage = "N/A";
    else
     percentage += "%";
    riseDropView.setText(quoteEvent.getSign()
      + quoteEvent.getPriceChange() + "("
      + quoteEvent.getSign() + percentage + ")");

    lowHighView.setText(quoteEvent.getLimitUp() + "-"
      + quoteEvent.getLimitDown());

    bidPriceView.setText(quoteEvent.getSpread());
    askPriceView.setText(quoteEvent.getLastTradeTime());

    updatePriceColors(quoteEvent);

    // Each row pairs a label with the getter written beside it; the getter names do not follow the
    // labels, so keep these pairings when editing.
    if (quoteEvent.getMarketType().equals("S")) {
     quoteItems[0].setTextLeft(getString(R.string.open));
     quoteItems[0].setTextRight(quoteEvent.getBidSize());

     quoteItems[1].setTextLeft(getString(R.string.prev_close));
     quoteItems[1].setTextRight(quoteEvent.getPrevClose());

     quoteItems[2].setTextLeft(getString(R.string.volume));
     quoteItems[2].setTextRight(quoteEvent.getQuantity());

     quoteItems[3].setTextLeft(getString(R.string.turnover));
     quoteItems[3].setTextRight(quoteEvent.getTotalQuantity());

     quoteItems[4].setTextLeft(getString(R.string.eps));
     quoteItems[4].setTextRight(quoteEvent.getLastPrice());
     // Row 4 is reset to neutral for S because an earlier W or C quote may have left it blue.
     quoteItems[4].setTextColorRight(getResources().getColor(
       ResourceMappings.blackYellowColors[settings.getTheme()]));

     quoteItems[5].setTextLeft(getString(R.string.pe));
     quoteItems[5].setTextRight(quoteEvent.getPriceRatio());

     quoteItems[6].setTextLeft(getString(R.string.yield));
     quoteItems[6].setTextRight(quoteEvent.getChangePct());

     quoteItems[7].setTextLeft(getString(R.string.div_payout));
     quoteItems[7].setTextRight(quoteEvent.getChange());

     quoteItems[8].setTextLeft(getString(R.string.market_cap));
     quoteItems[8].setTextRight(quoteEvent.getMarketValue());

     quoteItems[9].setTextLeft(getString(R.string.lot_size));
     quoteItems[9].setTextRight(quoteEvent.getTimeText());

     quoteItems[10].setTextLeft(getString(R.string._52_week_lo));
     quoteItems[10].setTextRight(quoteEvent.getBidPrice());

     quoteItems[11].setTextLeft(getString(R.string._52_week_hi));
     quoteItems[11].setTextRight(quoteEvent.getAskPrice());
    } else if (quoteEvent.getMarketType().equals("W")) {

     quoteItems[0].setTextLeft(getString(R.string.open));
     quoteItems[0].setTextRight(quoteEvent.getBidSize());

     quoteItems[1].setTextLeft(getString(R.string.prev_close));
     quoteItems[1].setTextRight(quoteEvent.getPrevClose());

     quoteItems[2].setTextLeft(getString(R.string.volume));
     quoteItems[2].setTextRight(quoteEvent.getQuantity());

     quoteItems[3].setTextLeft(getString(R.string.turnover));
     quoteItems[3].setTextRight(quoteEvent.getTotalQuantity());

     quoteItems[4].setTextLeft(getString(R.string.underlying));
     quoteItems[4].setTextRight(quoteEvent.getSubType());
     // A successful parse drops leading zeros, so "00123" stores "123" and colours the row blue. A
     // NumberFormatException leaves underlyingCode null and the row neutral.
     try {
      underlyingCode = "" + Integer.parseInt(quoteEvent.getSubType());
      quoteItems[4].setTextColorRight(getResources().getColor(
        R.color.underlying_blue_color));
     } catch (NumberFormatException e) {
      quoteItems[4].setTextColorRight(getResources().getColor(
        ResourceMappings.blackYellowColors[settings.getTheme()]));
     }

     quoteItems[5].setTextLeft(getString(R.string.premium));
     quoteItems[5].setTextRight(quoteEvent.getMargin());

     quoteItems[6].setTextLeft(getString(R.string.eff_gearing));
     quoteItems[6].setTextRight(quoteEvent.getWarrantValue());

     quoteItems[7].setTextLeft(getString(R.string.imp_volatility));
     quoteItems[7].setTextRight(quoteEvent.getWarrantStatus());

     quoteItems[8].setTextLeft(getString(R.string.delta));
     quoteItems[8].setTextRight(quoteEvent.getWarrantType());

     quoteItems[9].setTextLeft(getString(R.string.strike));
     quoteItems[9].setTextRight(quoteEvent.getStrike());

     quoteItems[10].setTextLeft(getString(R.string.remaining_days));
     quoteItems[10].setTextRight(quoteEvent.getExpiryLabel());

     quoteItems[11].setTextLeft(getString(R.string.moneyness));
     quoteItems[11].setTextRight(quoteEvent.getMoneyness());

    } else if (quoteEvent.getMarketType().equals("C")) {

     quoteItems[0].setTextLeft(getString(R.string.open));
     quoteItems[0].setTextRight(quoteEvent.getBidSize());

     quoteItems[1].setTextLeft(getString(R.string.prev_close));
     quoteItems[1].setTextRight(quoteEvent.getPrevClose());

     quoteItems[2].setTextLeft(getString(R.string.volume));
     quoteItems[2].setTextRight(quoteEvent.getQuantity());

     quoteItems[3].setTextLeft(getString(R.string.turnover));
     quoteItems[3].setTextRight(quoteEvent.getTotalQuantity());

     quoteItems[4].setTextLeft(getString(R.string.underlying));
     quoteItems[4].setTextRight(quoteEvent.getSubType());
     try {
      underlyingCode = "" + Integer.parseInt(quoteEvent.getSubType());
      quoteItems[4].setTextColorRight(getResources().getColor(
        R.color.underlying_blue_color));
     } catch (NumberFormatException e) {
      quoteItems[4].setTextColorRight(getResources().getColor(
        ResourceMappings.blackYellowColors[settings.getTheme()]));
     }

     quoteItems[5].setTextLeft(getString(R.string.premium));
     quoteItems[5].setTextRight(quoteEvent.getMargin());

     quoteItems[6].setTextLeft(getString(R.string.gearing));
     quoteItems[6].setTextRight(quoteEvent.getImpliedVol());

     quoteItems[7].setTextLeft(getString(R.string.strike));
     quoteItems[7].setTextRight(quoteEvent.getStrike());

     quoteItems[8].setTextLeft(getString(R.string.call_price));
     quoteItems[8].setTextRight(quoteEvent.getPremium());

     quoteItems[9].setTextLeft(getString(R.string.spot_vs_call));
     quoteItems[9].setTextRight(quoteEvent.getPremiumPct());

     quoteItems[10].setTextLeft(getString(R.string.remaining_days));
     quoteItems[10].setTextRight(quoteEvent.getExpiryLabel());

     quoteItems[11].setTextLeft(getString(R.string.moneyness));
     quoteItems[11].setTextRight(quoteEvent.getMoneyness());
    }

    // When isActive() is true, the suspension dialog is shown after the fields are filled.
    if (quoteEvent.isActive()) {
     super.showErrorDialog(getString(R.string.suspension));
    }
   }
  }
 }

 /**
  * Handles taps on the symbol input, disclaimer, trade, help, news, favourites, underlying row and
  * bubble popup controls. Any other id goes to BaseActivity.
  */
 @Override
 public void onClick(View v) {
  Intent intent = null;
  Bundle bundle = null;
  Class targetClass = null;
  Bundle bundleLanding = null;
  switch (v.getId()) {
  case R.id.text_view_input:
   // The number pad is created once and reused; onSearch receives the entered code.
   if (inputDialog == null) {
    inputDialog = new NumPadDialog(this);
    inputDialog.setTitle(R.string.input_stock_symbol);
    inputDialog.setOnSearchListener(this);
   }
   inputDialog.show();
   break;

  case R.id.text_view_disclaimer:
   AppUtils.startActivity(this,
     DisclaimerActivity.class, true);
   break;
  case R.id.button_info:
   if (!symbol.equals("")) {
    bundle = new Bundle();
    targetClass = BasicFundamentalsActivity.class;
   } else
    break;
   AppUtils.startActivityWithExtras(this, targetClass, true, bundle);
   break;
  // Sends the same "0" quote request as onCreate and onSearch and records the same page path.
  case R.id.button_refresh:
   if (!symbol.equals("")) {
    loadingDialog.show();
    requestTask = new RequestTask();
    requestTask
      .execute(new String[] {
        "0",
        DataFeed
          .getDelayQuoteUrl(
            (MWinner) getApplication(),
            symbol, settings.getLanguage()) });
    String trackingPath = AppUtils.getLayoutSuffix(getApplication(),
      settings.getLanguage(), false, false, true) + "quote";
    AppUtils.noopContext(this, trackingPath);
    super.setPageName(trackingPath);
   }
   break;
  case R.id.button_bid:
   if (!symbol.equals("")) {
    bundle = new Bundle();
    // The trading screen receives the symbol as an int plus "is_buy", which is true for bid and
    // false for ask.
    bundle.putInt("symbol", Integer.parseInt(symbol));
    bundle.putBoolean("is_buy", true);
    targetClass = EnterpriseConstants.tradingActivityClass;
   } else
    break;
   AppUtils.startActivityWithExtras(this, targetClass, true, bundle);
   break;
  case R.id.button_ask:
   if (!symbol.equals("")) {
    bundle = new Bundle();
    bundle.putInt("symbol", Integer.parseInt(symbol));
    bundle.putBoolean("is_buy", false);
    targetClass = EnterpriseConstants.tradingActivityClass;
   } else
    break;
   AppUtils.startActivityWithExtras(this, targetClass, true, bundle);
   break;

  case R.id.image_view_bubble_pop_up_cas_info:
   String auctionUrl = "";
   // "POS" and "NO" open the POS help page; any other type, including "" before the first quote,
   // opens the CAS page. Each URL is indexed by language with "CAF" appended.
   if (auctionType.equalsIgnoreCase("POS")
     || auctionType.equalsIgnoreCase("NO")) {
    auctionUrl = DataFeed.POS_HELP_PAGE_URL[settings.getLanguage()] + "CAF";
    bundleLanding = new Bundle();
    bundleLanding.putString("message", auctionUrl);
    intent = new Intent(this, LandingActivity.class);
    intent.putExtra("bundle", bundleLanding);
    startActivity(intent);
   } else {
    auctionUrl = DataFeed.CAS_HELP_PAGE_URL[settings.getLanguage()] + "CAF";
    bundleLanding = new Bundle();
    bundleLanding.putString("message", auctionUrl);
    intent = new Intent(this, LandingActivity.class);
    intent.putExtra("bundle", bundleLanding);
    startActivity(intent);
   }

   break;

  case R.id.image_view_bubble_pop_up_vcm_info:
   String vcmUrl = DataFeed.VCM_HELP_PAGE_URL[settings.getLanguage()] + "CAF";
   bundleLanding = new Bundle();
   bundleLanding.putString("message", vcmUrl);
   intent = new Intent(this, LandingActivity.class);
   intent.putExtra("bundle", bundleLanding);
   startActivity(intent);
   break;
  case R.id.button_news:
   // Language 0 blocks news with a dialog before the symbol is checked.
   if (settings.getLanguage() == 0) {
    super.showErrorDialog(getString(R.string.support_chinese_only));
   } else if (!symbol.equals("")) {
    bundle = new Bundle();
    bundle.putString("symbol", symbol);
    AppUtils.startActivityWithExtras(this,
      CompanyNewsListActivity.class, false, bundle);
   }
   break;
  case R.id.quote_item_5:
   // Opens another QuoteActivity for the underlying, only when the last quote set a numeric
   // underlying code.
   if (underlyingCode != null) {
    bundle = new Bundle();
    bundle.putString("symbol", underlyingCode);
    targetClass = QuoteActivity.class;
   } else
    break;
   AppUtils.startActivityWithExtras(QuoteActivity.this, targetClass,
     true, bundle);
   break;
  case R.id.button_bubble_popup_cas:
   // Tab switching does nothing when the tab is already selected.
   if (!casButton.isSelected()) {
    casButton.setSelected(true);
    vcmButton.setSelected(false);
    casButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_selected_text_color));
    vcmButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_text_color));

    casPosLayout.setVisibility(View.VISIBLE);
    vcmLayout.setVisibility(View.GONE);
   }
   break;
  case R.id.button_bubble_popup_vcm:
   if (!vcmButton.isSelected()) {
    casButton.setSelected(false);
    vcmButton.setSelected(true);
    casButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_text_color));
    vcmButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_selected_text_color));
    casPosLayout.setVisibility(View.GONE);
    vcmLayout.setVisibility(View.VISIBLE);
   }
   break;
  case R.id.image_view_bubble_popup_button:
   // Each toggle re-measures the geometry and relays out the popup, because the button may have
   // moved.
   v.setSelected(!v.isSelected());
   bubbleGeometry = getBubbleGeometry();
   layoutBubblePopup();
   bubblePopupLayout
     .setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
   // Closing returns to the CAS/POS tab and clears the flags, so a later quote can open the popup
   // automatically again.
   if (bubblePopupLayout.getVisibility() == View.GONE) {
    casButton.setSelected(true);
    vcmButton.setSelected(false);
    casButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_selected_text_color));
    vcmButton
      .setTextColor(getResources()
        .getColor(
          R.color.teletext_bubble_popup_button_text_color));
    casPosLayout.setVisibility(View.VISIBLE);
    vcmLayout.setVisibility(View.GONE);
    clearAutoPopupFlags();
   }
   break;
  case R.id.button_add:
   // On success the portfolio is updated, saved and the button refreshed to disabled; on failure
   // only a toast is shown.
   if (settings.addFavorite(Integer.parseInt(symbol))) {
    settings.updatePortfolio();
    Toast.makeText(this, R.string.add_to_my_portfolio,
      Toast.LENGTH_LONG).show();
    ChartSettingsStore.saveFavorites(this, settings);

    updateAddButton();
   } else {
    Toast.makeText(this, R.string.add_to_my_portfolio_fail,
      Toast.LENGTH_LONG).show();
   }
   break;
  default:
   super.onClick(v);
   break;
  }
 }

 /**
  * Builds the screen, chooses the symbol and starts the first request.
  */
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.quote);

  MWinner _app = (MWinner) getApplication();
  String address = _app.getServerAddress();
  // Without a server address it opens the main menu and skips all setup, so the view fields stay
  // null.
  if (address == null) {
   AppUtils.openMainMenu(this, 101, false);
  } else {
   super.initViews();
   super.applyAdSettings(3, true);
   // The bubble popup views exist only when the user is not logged in and the selected index is 1.
   // Elsewhere bubblePopupButton stays null, and onDataReceived checks for that.
   if (!_app.isLoggedIn()) {
    ChartSettings settings = _app.getUserInfo();
    if (settings != null
      && settings.getSelectedIndex() == 1) {
     showDefaultQuote = true;
     AnimationUtils.loadAnimation(this,
       R.anim.slide_in_horizontal_next);
     AnimationUtils.loadAnimation(this,
       R.anim.slide_out_horizontal_next);
     AnimationUtils.loadAnimation(this,
       R.anim.slide_in_horizontal_previous);
     AnimationUtils.loadAnimation(this,
       R.anim.slide_out_horizontal_previous);

     mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
     // The popup is inflated with the main layout as parent so it gets matching layout params,
     // added by hand, and kept hidden until opened.
     View bubbleView = LayoutInflater.from(this).inflate(
       R.layout.bubble_popup, mainLayout, false);
     bubbleView.setVisibility(View.GONE);
     mainLayout.addView(bubbleView);
     contentLayout = (LinearLayout) findViewById(R.id.layout_main2);
     emptyBubbleButtonArea = findViewById(R.id.view_empty_bubble_popup_button);
     bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
     auctionLabel = (TextView) findViewById(R.id.text_view_auction);
     casTitleView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_cas_title);
     casMessageView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_cas_message);
     iepIevView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_pop_up_iep_iev);
     casRefPriceView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_cas_ref_price);
     priceLimitTitleView = (TextView) bubbleView
       .findViewById(R.id.text_view_cas_pos_price_limit_title);
     posSellLimitLayout = (LinearLayout) bubbleView
       .findViewById(R.id.linear_layout_pos_sell_price_limit);
     casPriceLimitView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_cas_price_limit);
     posSellPriceLimitView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_pos_sell_price_limit);
     casImbalanceView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_cas_imbalance);
     casImbalanceSideView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_cas_imbalance_side);
     vcmMessageView = (TextView) bubbleView
       .findViewById(R.id.text_view_bubble_popup_vcm_message);
     casInfoIcon = (ImageView) bubbleView
       .findViewById(R.id.image_view_bubble_pop_up_cas_info);
     vcmInfoIcon = (ImageView) bubbleView
       .findViewById(R.id.image_view_bubble_pop_up_vcm_info);
     casPosLayout = (LinearLayout) bubbleView
       .findViewById(R.id.layout_bubble_popup_cas_pos);
     vcmLayout = (LinearLayout) bubbleView
       .findViewById(R.id.layout_bubble_popup_vcm);
     LinearLayout buttonBar = (LinearLayout) bubbleView
       .findViewById(R.id.layout_bubble_popup_button);
     casButton = (Button) bubbleView
       .findViewById(R.id.button_bubble_popup_cas);
     vcmButton = (Button) bubbleView
       .findViewById(R.id.button_bubble_popup_vcm);
     vcmPager = (ViewPager2) bubbleView
       .findViewById(R.id.view_pager);
     pagerIndicator = (CircleIndicator3) bubbleView
       .findViewById(R.id.indicator_view);
     bubbleLine = bubbleView
       .findViewById(R.id.view_bubble_popup_line);
     // The inflated root is itself the popup container whose visibility the other methods toggle.
     bubblePopupLayout = (LinearLayout) bubbleView;

     casButton.setSelected(true);
     casButton.setOnClickListener(this);
     casButton.setTag(0);
     vcmButton.setSelected(false);
     vcmButton.setOnClickListener(this);
     vcmButton.setTag(0);
     bubblePopupButton.setOnClickListener(this);
     casInfoIcon.setOnClickListener(this);
     vcmInfoIcon.setOnClickListener(this);
    }
   }
   Bundle bundle = getIntent().getBundleExtra("bundle");
   // Symbol priority: an intent extra first, then empty for default-quote mode, then the most
   // recent code, and otherwise the field's initial "1".
   if (bundle != null && bundle.getString("symbol") != null) {
    symbol = bundle.getString("symbol");
    showDefaultQuote = false;
   } else if (showDefaultQuote) {
    symbol = "";
   } else if (settings.getRecentCodes().size() > 0) {
    symbol = ""
      + String.valueOf(settings.getRecentCodes().get(0));
   }
   // A non-empty symbol is recorded in recents and broadcast before its quote is requested.
   if (!symbol.equals("")) {
    settings.addRecentCode(Integer.parseInt(symbol));
    AppUtils.broadcastLatestCode(QuoteActivity.this, symbol);
    ChartSettingsStore.saveRecentCodes(QuoteActivity.this, settings);
   }

   addButton = (ToggleButton) findViewById(R.id.button_add);
   updateAddButton();

   // The regular bid/ask labels and backgrounds are hidden in favour of the enterprise labels.
   findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
   findViewById(R.id.text_view_bid_label).setVisibility(
     View.INVISIBLE);
   findViewById(R.id.text_view_enterprise_bid_label)
     .setVisibility(View.VISIBLE);

   findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
   findViewById(R.id.text_view_ask_label).setVisibility(
     View.INVISIBLE);
   findViewById(R.id.text_view_enterprise_ask_label)
     .setVisibility(View.VISIBLE);

   bidButton = findViewById(R.id.button_bid);
   bidButton.setVisibility(View.VISIBLE);
   bidButton.setOnClickListener(this);
   askButton = findViewById(R.id.button_ask);
   askButton.setVisibility(View.VISIBLE);
   askButton.setOnClickListener(this);
   lastLabel = (TextView) findViewById(R.id.text_view_last_label);
   methodLabel = (TextView) findViewById(R.id.text_view_method);
   lastUpdateView = (TextView) findViewById(R.id.text_view_last_update);
   // Not logged in with index 1 shows the snapshot area and quote meter with the real-time label.
   // Not logged in otherwise shows the delay label, and logged in shows real-time. An empty symbol
   // then blanks both labels.
   if (!_app.isLoggedIn()) {
    ChartSettings settings = _app.getUserInfo();
    if (settings != null
      && settings.getSelectedIndex() == 1) {
     findViewById(R.id.layout_enterprise_snapshot).setVisibility(
       View.VISIBLE);
     quoteMeterView = (TextView) findViewById(R.id.text_view_quote_meter);

     methodLabel.setText(R.string.real_time_by_request);
    } else {
     methodLabel.setText(R.string.delay_15_mins);
    }

   } else {
    methodLabel.setText(R.string.real_time_by_request);
   }
   if (symbol.equals("")) {
    methodLabel.setText("");
    lastUpdateView.setText("");
   }
   nameView = (TextView) findViewById(R.id.text_view_name);
   if (disclaimerMode == 1) {
    disclaimerView = (TextView) findViewById(R.id.text_view_disclaimer);
    disclaimerView.setOnClickListener(this);
   }
   symbolInputView = (TextView) findViewById(R.id.text_view_input);
   symbolInputView.setOnClickListener(this);

   lastPriceView = (TextView) findViewById(R.id.text_view_last_price);
   riseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
   lowHighView = (TextView) findViewById(R.id.text_view_low_high);
   bidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
   askPriceView = (TextView) findViewById(R.id.text_view_ask_price);
   priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
   chartView = (ChartWebView) findViewById(R.id.web_view_chart);
   chartView
     .setBackgroundColor(getResources().getColor(
       ResourceMappings.whiteBlackColors[settings
         .getTheme()]));
   chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
   chartView.setChartWebViewEventListener(this);
   chartView.setOnTouchListener(this);

   quoteItems = new QuoteItemView[12];
   // The id order sets the array indices, so quote_item_5 is quoteItems[4], the row that
   // onDataReceived fills with the underlying.
   int[] quoteItemsIds = { R.id.quote_item_1, R.id.quote_item_2,
     R.id.quote_item_3, R.id.quote_item_4, R.id.quote_item_5,
     R.id.quote_item_6, R.id.quote_item_7, R.id.quote_item_8,
     R.id.quote_item_9, R.id.quote_item_10,
     R.id.quote_item_11, R.id.quote_item_12 };
   for (int i = 0; i < quoteItems.length; i++) {
    quoteItems[i] = (QuoteItemView) findViewById(quoteItemsIds[i]);
    quoteItems[i].setTextColorLeft(getResources().getColor(
      ResourceMappings.blackYellowColors[settings
        .getTheme()]));
    quoteItems[i].setTextColorRight(getResources().getColor(
      ResourceMappings.blackYellowColors[settings
        .getTheme()]));
   }

   item5Container = findViewById(R.id.quote_item_5);
   item5Container.setOnClickListener(this);
   // Either the symbol's quote or, in default-quote mode, the default quote is requested; an empty
   // symbol outside that mode sends nothing.
   if (!symbol.equals("")) {
    loadingDialog.show();
    requestTask = new RequestTask();
    requestTask
      .execute(new String[] {
        "0",
        DataFeed
          .getDelayQuoteUrl(
            (MWinner) getApplication(),
            symbol, settings.getLanguage()) });
    String trackingPath = AppUtils.getLayoutSuffix(getApplication(),
      settings.getLanguage(), false, false, true) + "quote";
    AppUtils.noopContext(this, trackingPath);
    super.setPageName(trackingPath);
   } else if (showDefaultQuote) {
    requestDefaultQuote();
   }
  }
 }

 @Override
 protected void onDestroy() {
  super.onDestroy();
  if (inputDialog != null && inputDialog.isShowing()) {
   inputDialog.dismiss();
  }
 }

 @Override
 protected void onRestoreInstanceState(Bundle outState) {
  // Any exception from the base restore is caught and ignored.
  try {
   super.onRestoreInstanceState(outState);
  } catch (Exception e) {
  }
 }

 /**
  * A finger lift on the chart with a symbol opens StockChartActivity for that symbol. In
  * default-quote mode the screen is cleared back to the empty state first. Returning false leaves
  * the event to the WebView too.
  */
 @Override
 public boolean onTouch(View v, MotionEvent e) {
  if (v.getId() == R.id.web_view_chart) {
   if (e.getAction() == MotionEvent.ACTION_UP) {
    if (!symbol.equals("")) {
     // The symbol is copied because default-quote mode empties the field before the chart screen
     // is started.
     String tmpSymbol = symbol;
     if (showDefaultQuote) {
      symbol = "";
      methodLabel.setText("");
      lastUpdateView.setText("");

      updateAddButton();

      resetBubblePopup();
      bubblePopupButton.setVisibility(View.GONE);
      auctionLabel.setVisibility(View.INVISIBLE);

      findViewById(R.id.text_view_bid_delay).setVisibility(
        View.INVISIBLE);
      findViewById(R.id.text_view_ask_delay).setVisibility(
        View.INVISIBLE);

      priceArrow.setImageDrawable(null);
      nameView.setText("");
      symbolInputView.setText("");

      lastPriceView.setText("");
      riseDropView.setText("");
      lowHighView.setText("");

      bidPriceView.setText("");
      askPriceView.setText("");

      int j = 0;
      for (; j < quoteItems.length; j++) {
       quoteItems[j].setTextLeft("");
       quoteItems[j].setTextRight("");
      }

      // Row 4 may still be blue from an underlying code, so its colour is reset with the texts.
      quoteItems[4].setTextColorRight(getResources().getColor(
        ResourceMappings.blackYellowColors[settings
          .getTheme()]));

      // With the symbol now empty, the reload shows the default chart image.
      if (chartWidth > 0 && chartHeight > 0) {
       onViewSizeChanged(chartWidth, chartHeight);
      }
     }
     Bundle bundle = new Bundle();
     bundle.putString("symbol", tmpSymbol);
     AppUtils.startActivityWithExtras(this,
       StockChartActivity.class, false,
       bundle);
    }
   }
  }
  return false;
 }

 /**
  * Clears the previous symbol's popup state, switches to the entered code, refreshes the favourite
  * button and requests its quote; it returns true.
  */
 @Override
 public boolean onSearch(int symbolCode) {
  resetBubblePopup();
  symbol = "" + symbolCode;
  updateAddButton();
  loadingDialog.show();
  requestTask = new RequestTask();
  requestTask.execute(new String[] {
    "0",
    DataFeed.getDelayQuoteUrl((MWinner) getApplication(),
      symbol, settings.getLanguage()) });
  String trackingPath = AppUtils.getLayoutSuffix(getApplication(),
    settings.getLanguage(), false, false, true) + "quote";
  AppUtils.noopContext(this, trackingPath);
  super.setPageName(trackingPath);
  return true;
 }

 /**
  * Plain holder; the adapter rebuilds the page's contents in onBindViewHolder, not here.
  */
 private static class PopupRowHolder extends RecyclerView.ViewHolder {
  public PopupRowHolder(View itemView) {
   super(itemView);
  }

 }

 /**
  * Turns each row map into one pager page of label/value lines. It keeps the list it was given,
  * not a copy, so rows that updateBubblePopup adds later show after notifyDataSetChanged.
  */
 private static class PopupAdapter extends RecyclerView.Adapter<PopupRowHolder> {
  List<Map<String, String>> rows;

  PopupAdapter(List<Map<String, String>> cases) {
   this.rows = cases;
  }

  @Override
  public int getItemCount() {
   return rows.size();
  }

  @Override
  public void onBindViewHolder(PopupRowHolder holder, int position) {
   // Recycled pages keep old lines, so they are removed before one line is inflated per key in map
   // order. A root that is not a LinearLayout is left unchanged.
   Map<String, String> row = rows.get(position);
   View content = holder.itemView;
   if (content instanceof LinearLayout) {
    LinearLayout lines = (LinearLayout) content;
    lines.removeAllViews();
    for (String key : row.keySet()) {
     View line = LayoutInflater.from(lines.getContext())
       .inflate(
         R.layout.bubble_popup_content_pos_vcm_cas_row,
         lines, false);
     TextView left = (TextView) line
       .findViewById(R.id.text_view_left);
     TextView right = (TextView) line
       .findViewById(R.id.text_view_right);
     left.setText(key);
     right.setText(row.get(key));
     lines.addView(line);
    }
   }
  }

  @Override
  public PopupRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
   View view = LayoutInflater.from(parent.getContext()).inflate(
     R.layout.bubble_popup_content_pos_vcm_cas, parent, false);
   return new PopupRowHolder(view);
  }
 }

}
