/*
 * Hosts five tabbed market-data screens for one main stock code, plus a second code used by the
 * dual-quote tab, all fed by a PushClient subscription. The push callback onStocksUpdated only
 * appends snapshots to lists guarded by dataLock. dataRefreshRunnable drains those lists every 100
 * ms on the main handler, keeps the newest snapshot of each kind, renders it into whichever tab
 * view viewMode selects, and calls bindBubblePopup to drive the CAS, POS and VCM bubble popups.
 * Connection state sets the order of calls: onResume creates and connects the client, onConnected
 * posts quoteLoadRunnable, which subscribes, calls requestQuotes and starts the refresh loop,
 * onDisconnected schedules a reconnect after 3 seconds, and onPause tears all of it down.
 * onTabSelected rebuilds the container and rebinds the two popup view sets, while onSearch moves
 * subscriptions when the user enters a new code.
 */
package com.valletro.dzh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.valletro.abci.hk.R;
import com.valletro.android.view.BidAskView;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.DualQuoteView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.QuoteView;
import com.valletro.android.view.TeletextBrokersView;
import com.valletro.android.view.TeletextDemoView;
import com.valletro.android.view.TeletextTabBar;
import com.valletro.android.view.TeletextView;

import com.valletro.android.DataFeed;
import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.common.ResourceMappings;
import app.common.EnterpriseConstants;
import app.common.PushClient;
import app.quote.BubblePopupInfo;
import app.quote.ChartSettings;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.Position;
import app.quote.QuoteHistory;
import app.quote.TokenList;
import app.quote.ViewState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import me.relex.circleindicator.CircleIndicator3;

/**
 * The activity is its own listener for chart size changes, clicks, number-pad searches, tab
 * selection, push events and chart touches, so nearly every callback below reads and writes the
 * same shared fields instead of passing state between objects.
 */
public class TeletextActivity extends BaseActivity implements ChartWebView.ChartWebViewEventListener, View.OnClickListener,
        NumPadDialog.OnSearchListener, TeletextTabBar.TeletextTabBarEventListener, PushClient.PushListener,
        View.OnTouchListener {

    /**
     * Holds exactly one tab view at a time; every branch of onTabSelected empties it before adding
     * the view for the chosen mode.
     */
    private FrameLayout container;

    /**
     * Tab views are created lazily the first time their tab is selected and then reused, so each
     * stays null until its tab has been shown once; resetAllBubblePopups checks them for null for
     * that reason.
     */
    private QuoteView quoteView;
    private BidAskView bidAskView;
    private DualQuoteView dualQuoteView;
    private TeletextView brokerTeletextView;
    private TeletextBrokersView brokerView;
    /**
     * Shown in place of tabs 1 to 4 when the user level index is 2; created once on first need and
     * reused afterwards.
     */
    private TeletextDemoView demoView;

    /**
     * Created on the first tap of an input field and reused; inputSecondSymbol records which
     * position the next onSearch result applies to.
     */
    private NumPadDialog symbolInputDialog;
    /**
     * Its checked state decides whether drawerRunnable slides the tab bar down to the title bar or
     * up out of view.
     */
    private ToggleButton drawerToggle;
    private TeletextTabBar tabBar;
    /**
     * Taken from the application's user info in onCreate; the activity finishes unless its
     * selected index is 2 or 3, and at index 2 only tab 0 gets live data.
     */
    private ChartSettings userLevel;

    /**
     * Every popup array below has two slots: index 0 for the main symbol, and index 1 for the
     * second symbol of the dual view. onTabSelected refills them with findViewById on every tab
     * change, so they always point into the popup layouts of the current tab.
     */
    private LinearLayout[] bubblePopupRoots = new LinearLayout[2];
    private LinearLayout[] casPosLayouts = new LinearLayout[2];
    private LinearLayout[] vcmLayouts = new LinearLayout[2];
    private LinearLayout[] buttonLayouts = new LinearLayout[2];
    private ImageView[] casInfoIcons = new ImageView[2];
    private ImageView[] vcmInfoIcons = new ImageView[2];
    private View[] popupLines = new View[2];
    private TextView[] popupTitles = new TextView[2];
    private TextView[] popupMessages = new TextView[2];
    private TextView[] ironValues = new TextView[2];
    private TextView[] refPriceTexts = new TextView[2];
    private LinearLayout[] posSellLayouts = new LinearLayout[2];
    private TextView[] priceLimitTitles = new TextView[2];
    private TextView[] priceLimitTexts = new TextView[2];
    private TextView[] posSellPriceLimits = new TextView[2];
    private TextView[] imbalanceTexts = new TextView[2];
    private TextView[] imbalanceSideTexts = new TextView[2];
    private TextView[] vcmMessages = new TextView[2];
    private Button[] casButtons = new Button[2];
    private Button[] vcmButtons = new Button[2];

    /**
     * Per-position latches that keep bindBubblePopup from reopening a popup on every 100 ms pass
     * once it has opened it automatically. They are cleared by resetPopupFlags, resetBubblePopup,
     * resetAllBubblePopups, a change of selected symbol, or closing the popup with its button.
     */
    private boolean[] casPopupShown = {false, false};
    private boolean[] posPopupShown = {false, false};
    private boolean[] vcmPopupShown = {false, false};
    /**
     * Number of VCM pages last built for each position. When the length of getBrokerCode differs
     * from it, the VCM latch for that position is cleared; for example, a change from 1 entry to 2
     * lets the VCM popup open again automatically.
     */
    private int[] vcmItemCounts = {0, 0};

    /**
     * Pager, page indicator and adapter for each position's list of VCM pages; bindBubblePopup
     * replaces the adapter with a new one on every pass that has VCM entries.
     */
    private ViewPager2[] viewPagers = new ViewPager2[2];
    private CircleIndicator3[] indicators = new CircleIndicator3[2];
    private BubblePopupAdapter[] vcmAdapters = new BubblePopupAdapter[2];

    /**
     * Anchor data for the popup about to be shown (side, height, offset, screen location),
     * captured from the current tab view when a popup button is tapped and read right after by
     * positionBubblePopup.
     */
    private BubblePopupInfo currentBubblePopup;

    /**
     * True when the number pad was opened from the second-position input (view tag 1), so onSearch
     * changes secondSymbol instead of symbol.
     */
    private boolean inputSecondSymbol = false;
    /**
     * Loaded from storage in onCreate and reloaded by brokerUpdateReceiver; handed to the two
     * broker-capable views when they are created or when the map changes.
     */
    private HashMap<String, String> brokerInfoMap;

    /**
     * Null between onPause and the next onResume, and between onDisconnected and the delayed
     * reconnect; onSearch checks for null before subscribing.
     */
    private PushClient quoteSubscription;

    /**
     * Last chart size reported through onViewSizeChanged; the refresh button reloads the chart
     * only when both values are positive.
     */
    private int chartWidth;
    private int chartHeight;

    private RelativeLayout mainLayout;

    /**
     * Integer.MIN_VALUE means not yet measured; drawerRunnable sets it from the title bar's bottom
     * on its first run, by which time the layout has been measured.
     */
    private int tabBarTopLimit = Integer.MIN_VALUE;

    /**
     * Codes are held as decimal strings and parsed with Integer.parseInt in many places, so any
     * value stored here must be numeric. onCreate replaces symbol when the intent or the recent
     * codes supply one, and always replaces secondSymbol with the stored offset.
     */
    private String symbol = "1";
    private String secondSymbol = "388";
    /**
     * Code that was active before the last onSearch; its feeds are dropped after a switch, and
     * dataRefreshRunnable returns to it when a new code has an empty name.
     */
    private String previousSymbol = "1";
    // Shown tab: 0 quote, 1 bid/ask, 2 dual quote, 3 teletext, 4 brokers
    private int viewMode = -1;

    /**
     * drawerRunnable animates the tab bar by moving it 10 px per run and reposting itself on this
     * handler until the bar reaches its target, so the button handler restarts it by removing any
     * pending run first.
     */
    private Handler drawerHandler = new Handler();
    private Runnable drawerRunnable = new Runnable() {

        @Override
        public void run() {
            int y;
            // Measured lazily because the title bar has no bottom position until it has been laid
            // out.
            if (tabBarTopLimit == Integer.MIN_VALUE) {
                tabBarTopLimit = titleBar.getBottom();
            }
            // Opening: step down toward tabBarTopLimit and clamp so the last step never
            // overshoots. Example with top 0 and limit 25: 10, 20, then 30 clamped to 25, after
            // which the run returns without reposting.
            if (drawerToggle.isChecked()) {
                y = tabBar.getTop();
                if (y < tabBarTopLimit) {
                    y = y + 10;
                }
                if (y > tabBarTopLimit) {
                    y = tabBarTopLimit;
                }
                // The bar is moved by rewriting its top margin inside the RelativeLayout rather
                // than by translation.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
                lp.topMargin = y;
                tabBar.setLayoutParams(lp);
                if (y == tabBarTopLimit) {
                    return;
                }
            } else {
                // Closing: step up toward -20 the same way. Example from 25: 15, 5, -5, -15, then
                // -25 clamped to -20, where the run stops.
                y = tabBar.getTop();
                if (y > -20) {
                    y = y - 10;
                }
                if (y < -20) {
                    y = -20;
                }
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tabBar.getLayoutParams();
                lp.topMargin = y;
                tabBar.setLayoutParams(lp);
                if (y == -20) {
                    return;
                }
            }
            // Reached only while the target is not yet met; each run advances one step.
            drawerHandler.post(this);
        }
    };

    private MarketQuote2 quote;
    private DetailSection orderBook;
    private DetailSection orderBookSide;
    private QuoteHistory trades;
    private TokenList brokerQueue;
    private TokenList brokerQueueSide;

    private MarketQuote2 secondQuote;
    private DetailSection secondOrderBook;
    private DetailSection secondOrderBookSide;
    private QuoteHistory secondTrades;

    /**
     * Queues filled by onStocksUpdated and drained by dataRefreshRunnable. Every read and write of
     * them is inside dataLock. Only the newest element matters, because older ones are discarded
     * on each drain.
     */
    private List<MarketQuote2> pendingQuotes = new Vector<MarketQuote2>();
    private List<DetailSection> pendingOrderBooks = new Vector<DetailSection>();
    private List<DetailSection> pendingOrderBookSides = new Vector<DetailSection>();
    private List<QuoteHistory> pendingTrades = new Vector<QuoteHistory>();
    private List<TokenList> pendingBrokerQueues = new Vector<TokenList>();
    private List<TokenList> pendingBrokerQueueSides = new Vector<TokenList>();

    /**
     * Account type of the last quote bound at position 0. A change forces a popup rebind even
     * without new data, and the CAS info button chooses its help page from it.
     */
    private String lastCasType = "";

    private List<MarketQuote2> pendingSecondQuotes = new Vector<MarketQuote2>();
    private List<DetailSection> pendingSecondOrderBooks = new Vector<DetailSection>();
    private List<DetailSection> pendingSecondOrderBookSides = new Vector<DetailSection>();
    private List<QuoteHistory> pendingSecondTrades = new Vector<QuoteHistory>();

    /**
     * Held across all appends in onStocksUpdated and across the whole drain, so the quote, books,
     * trades and queues of one update are taken together.
     */
    private final Object dataLock = new Object();

    /**
     * dataRefreshRunnable is the only reader of the pending lists; quoteLoadRunnable starts it and
     * onPause stops it.
     */
    private Handler dataRefreshHandler = new Handler();
    private Runnable dataRefreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Set to 0 when either symbol comes back with an empty name, which sends the pass to
            // the unknown-code branch instead of rendering.
            int quoteValid = 1;
            // Takes only the last element of each list and then clears them all. A field whose
            // list is empty keeps its previous snapshot, so a view may receive a new quote
            // together with an older order book.
            synchronized (dataLock) {
                if (pendingQuotes.size() > 0) {
                    quote = pendingQuotes.get(pendingQuotes.size() - 1);
                }

                if (pendingOrderBooks.size() > 0) {
                    orderBook = pendingOrderBooks.get(pendingOrderBooks.size() - 1);
                }

                if (pendingOrderBookSides.size() > 0) {
                    orderBookSide = pendingOrderBookSides.get(pendingOrderBookSides.size() - 1);
                }

                if (pendingTrades.size() > 0) {
                    trades = pendingTrades.get(pendingTrades.size() - 1);
                }

                if (pendingBrokerQueues.size() > 0) {
                    brokerQueue = pendingBrokerQueues.get(pendingBrokerQueues.size() - 1);
                }

                if (pendingBrokerQueueSides.size() > 0) {
                    brokerQueueSide = pendingBrokerQueueSides.get(pendingBrokerQueueSides.size() - 1);
                }

                if (pendingSecondQuotes.size() > 0) {
                    secondQuote = pendingSecondQuotes.get(pendingSecondQuotes.size() - 1);
                }

                if (pendingSecondOrderBooks.size() > 0) {
                    secondOrderBook = pendingSecondOrderBooks.get(pendingSecondOrderBooks.size() - 1);
                }

                if (pendingSecondOrderBookSides.size() > 0) {
                    secondOrderBookSide = pendingSecondOrderBookSides.get(pendingSecondOrderBookSides.size() - 1);
                }

                if (pendingSecondTrades.size() > 0) {
                    secondTrades = pendingSecondTrades.get(pendingSecondTrades.size() - 1);
                }

                pendingQuotes.clear();
                pendingOrderBooks.clear();
                pendingOrderBookSides.clear();
                pendingTrades.clear();
                pendingBrokerQueues.clear();
                pendingBrokerQueueSides.clear();

                pendingSecondQuotes.clear();
                pendingSecondOrderBooks.clear();
                pendingSecondOrderBookSides.clear();
                pendingSecondTrades.clear();
            }

            // At user level index 2 only tab 0 is rendered; the other tabs show the demo view and
            // skip rendering, though the loop still reposts.
            if (userLevel.getSelectedIndex() != 2 || viewMode == 0) {
                if (quote != null) {
                    // isEnabled marks a snapshot that still needs a full bind. Only such a
                    // snapshot is checked: a blank name means an unknown code, and an active one
                    // raises the suspension dialog.
                    if (quote.isEnabled()) {
                        if (quote.getName().trim().equals("")) {
                            quote = null;
                            quoteValid = 0;
                        } else if (quote.isActive()) {
                            showErrorDialog(getString(R.string.suspension));
                        }
                    }
                }

                if (secondQuote != null) {
                    if (secondQuote.isEnabled()) {
                        if (secondQuote.getName().trim().equals("")) {
                            secondQuote = null;
                            quoteValid = 0;
                        } else {
                            if (secondQuote.isActive()) {
                                showErrorDialog(getString(R.string.suspension));
                            }
                        }
                    }
                }

                if (quoteValid != 0) {
                    if (quote != null) {
                        // Rebinds position 0 when the quote has new data or its account type
                        // differs from the last one bound.
                        if (quote.getHasData() || !quote.getAccountType().equals(lastCasType)) {
                            // When both positions show the same symbol, quote and secondQuote are
                            // the same object. In the dual view the popup flag is left set so that
                            // the position-1 check below also sees it and binds its own popup.
                            if (quote != secondQuote || viewMode != 2) {
                                quote.setHasData(false);
                            }
                            lastCasType = quote.getAccountType();
                            bindBubblePopup(0, quote);
                        }
                    }

                    // Each tab does a full bind while the quote is still enabled, then clears the
                    // enabled and loaded flags so later passes take the view's update method. When
                    // no quote has arrived yet, that update method receives null.
                    switch (viewMode) {
                        case 0:
                            if (quote != null && quote.isEnabled()) {
                                quote.setEnabled(false);
                                orderBook.setLoaded(false);
                                orderBookSide.setLoaded(false);
                                quoteView.setData(quote, orderBook, orderBookSide);
                            } else {
                                quoteView.updateData(quote, orderBook, orderBookSide);
                            }
                            break;
                        case 1:
                            if (quote != null && quote.isEnabled()) {
                                quote.setEnabled(false);
                                orderBook.setLoaded(false);
                                orderBookSide.setLoaded(false);
                                bidAskView.setData(quote, orderBook, orderBookSide, trades);
                            } else {
                                bidAskView.updateData(quote, orderBook, orderBookSide, trades);
                            }
                            break;
                        case 2:
                            // When both positions share one quote object, its enabled flag is left
                            // on here so the position-1 block below also does a full bind and
                            // clears it there. The last argument tells the view whether both
                            // positions share one trade list.
                            if (quote != null) {
                                if (quote.isEnabled()) {
                                    if (quote != secondQuote) {
                                        quote.setEnabled(false);
                                        orderBook.setLoaded(false);
                                        orderBookSide.setLoaded(false);
                                    }
                                    dualQuoteView.setQuote(0, quote, orderBook, orderBookSide, trades, trades == secondTrades);
                                }
                            }

                            // Position 1 is rebound only when it has new data, unlike position 0,
                            // which also rebinds when its account type changes.
                            if (secondQuote != null) {
                                if (secondQuote.getHasData()) {
                                    secondQuote.setHasData(false);
                                    bindBubblePopup(1, secondQuote);
                                }
                                if (secondQuote.isEnabled()) {
                                    secondQuote.setEnabled(false);
                                    secondOrderBook.setLoaded(false);
                                    secondOrderBookSide.setLoaded(false);

                                    dualQuoteView.setQuote(1, secondQuote, secondOrderBook, secondOrderBookSide, secondTrades, trades == secondTrades);
                                }
                            }

                            // Runs on every pass after any full binds above, so incremental
                            // changes reach both halves of the dual view.
                            dualQuoteView.updateQuotes(quote, orderBook, orderBookSide, trades, secondQuote, secondOrderBook, secondOrderBookSide, secondTrades);
                            break;
                        case 3:
                            if (quote != null && quote.isEnabled()) {
                                quote.setEnabled(false);
                                orderBook.setLoaded(false);
                                orderBookSide.setLoaded(false);
                                brokerTeletextView.updateQuote(quote, orderBook, orderBookSide, trades, brokerQueue, brokerQueueSide);
                            } else {
                                brokerTeletextView.updateChanges(quote, orderBook, orderBookSide, trades, brokerQueue, brokerQueueSide);
                            }
                            break;
                        case 4:
                            if (quote != null && quote.isEnabled()) {
                                quote.setEnabled(false);
                                orderBook.setLoaded(false);
                                orderBookSide.setLoaded(false);
                                brokerView.bindData(quote, orderBook, orderBookSide, trades, brokerQueue, brokerQueueSide);
                            } else {
                                brokerView.updateQuote(quote, orderBook, orderBookSide, trades, brokerQueue, brokerQueueSide);
                            }
                            break;
                    }
                } else {
                    // Unknown code: drop it from the recent codes, save, show a long toast, then
                    // return to the previous code through onSearch, which moves the subscriptions
                    // back.
                    settings.getRecentCodes().remove(Integer.valueOf(symbol));
                    ChartSettingsStore.saveRecentCodes(TeletextActivity.this, settings);
                    Toast.makeText((MWinner) getApplication(), R.string.incorrect_code, 1).show();
                    onSearch(Integer.parseInt(previousSymbol));
                }
            }
            // Reposts itself every 100 ms until onPause removes it; quoteLoadRunnable removes any
            // pending copy before posting, so one loop runs at a time.
            dataRefreshHandler.postDelayed(this, 100);
        }
    };

    private Handler quoteLoadHandler = new Handler();
    private Runnable quoteLoadRunnable = new Runnable() {

        @Override
        public void run() {
            // Subscribes the main code's stock feed, lets requestQuotes set the trade and broker
            // feeds for the current tab, then restarts the refresh loop.
            quoteSubscription.subscribeStock(AppUtils.formatString(symbol, "000000"));
            requestQuotes(viewMode);
            dataRefreshHandler.removeCallbacks(dataRefreshRunnable);
            dataRefreshHandler.post(dataRefreshRunnable);
        }
    };

    private Handler reconnectHandler = new Handler();
    private Runnable reconnectRunnable = new Runnable() {

        @Override
        public void run() {
            // Replaces the dropped client with a new one; when it connects, onConnected repeats
            // the subscribe sequence.
            TeletextActivity.super.dismissProgress();
            quoteSubscription = new PushClient((MWinner) getApplication());
            quoteSubscription.setListener(TeletextActivity.this);
            quoteSubscription.connect(settings.getLanguage());
        }
    };

    private BroadcastReceiver brokerUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the broker-update action is handled. Views not created yet are skipped, and
            // they get the map when onTabSelected creates them.
            if (action != null && action.equals("com.valletro.abci.hk.action.UPDATE_BROKER")) {
                brokerInfoMap = ChartSettingsStore.loadBrokerMap(context);

                if (brokerTeletextView != null) {
                    brokerTeletextView.setBrokerInfoMap(brokerInfoMap);
                }

                if (brokerView != null) {
                    brokerView.setBrokerInfoMap(brokerInfoMap);
                }
            }
        }
    };

    private float dpToPx(float dp) {
        // Scales by densityDpi over the 160 dpi baseline; for example, 1 dp at 480 dpi gives 3 px.
        return dp * (getResources().getDisplayMetrics().densityDpi / 160f);
    }

    private static Map<String, String> newLinkedMap() {
        // Insertion order matters: BubblePopupAdapter shows one row per key in iteration order, so
        // reference price, price limit and cooling period appear in the order they are put.
        return new LinkedHashMap<>();
    }

    /**
     * Updates one popup position from a quote: it decides whether to open the CAS/POS or VCM panel
     * automatically, rebuilds the VCM pages, and fills the CAS or POS fields. Position 0 compares
     * the quote's key with symbol, position 1 with secondSymbol, both formatted with the
     * five-character pattern; a mismatch clears all three latches for that position. Automatic
     * opening simulates a tap on the current tab's popup button through onClick, which also
     * positions the popup.
     */
    private void bindBubblePopup(int position, MarketQuote2 quote) {
        boolean isSelected;
        if (position == 0) {
            isSelected = quote != null && AppUtils.formatString(symbol, "00000").equals(quote.getKey());
        } else {
            isSelected = AppUtils.formatString(secondSymbol, "00000").equals(quote.getKey());
        }
        if (!isSelected) {
            resetPopupFlags(position);
        }
        boolean bubblePopupShowed = false;
        // CAS opening comes first: once it sets bubblePopupShowed, the POS and VCM blocks below do
        // not open in the same pass. A name equal to "C" never opens CAS.
        if ("Y".equals(quote.getFlagA()) && quote.isCasEligible()) {
            if (quote.getAccountType().equals("CAS") && !"C".equals(quote.getName()) && !casPopupShown[position]) {
                AppUtils.noopPair("TeletextActivity", "[Teletext] auto popup CAS");
                casPopupShown[position] = true;
                casPosLayouts[position].setVisibility(View.VISIBLE);
                vcmLayouts[position].setVisibility(View.GONE);
                casButtons[position].setSelected(true);
                vcmButtons[position].setSelected(false);
                casButtons[position].setTextColor(getResources().
                        getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                vcmButtons[position].setTextColor(getResources().
                        getColor(R.color.teletext_bubble_popup_button_text_color));
                View button = null;
                switch (viewMode) {
                    case 0:
                        button = quoteView.getImageViewBubblePopupButton();
                        break;
                    case 1:
                        button = bidAskView.getImageViewBubblePopupButton();
                        break;
                    case 2:
                        button = dualQuoteView.getImageViewBubblePopupButton()[position];
                        break;
                    case 3:
                        button = brokerTeletextView.getImageViewBubblePopupButton();
                        break;
                    case 4:
                        button = brokerView.getImageViewBubblePopupButton();
                        break;
                }
                // Tapped only when not already selected, because onClick toggles the selection and
                // would otherwise close the popup.
                if (!button.isSelected()) {
                    onClick(button);
                }
                bubblePopupShowed = true;
            }
        }

        // POS applies only with flag C, POS eligibility and account type POS; inside that, a
        // positive buy price opens the popup and a zero or unparsable one closes it.
        if ("Y".equals(quote.getFlagC()) && quote.isPosEligible() && quote.getAccountType().equals("POS")) {
            float referencePrice = 0;
            try {
                referencePrice = Float.parseFloat(quote.getBuyPrice());
            } catch (Exception e) {
            }

            // Examples: "abc" throws inside parseFloat and leaves 0, and "0" parses to 0, so both
            // close; "5.2" parses to a positive value and may open.
            if (Float.compare(referencePrice, 0) > 0) {
                if (!bubblePopupShowed && !posPopupShown[position]) {
                    AppUtils.noopPair("TeletextActivity", "[Teletext] auto popup POS");
                    posPopupShown[position] = true;
                    casPosLayouts[position].setVisibility(View.VISIBLE);
                    vcmLayouts[position].setVisibility(View.GONE);
                    casButtons[position].setSelected(true);
                    vcmButtons[position].setSelected(false);
                    casButtons[position].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButtons[position].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_text_color));
                    View button = null;
                    switch (viewMode) {
                        case 0:
                            button = quoteView.getImageViewBubblePopupButton();
                            break;
                        case 1:
                            button = bidAskView.getImageViewBubblePopupButton();
                            break;
                        case 2:
                            button = dualQuoteView.getImageViewBubblePopupButton()[position];
                            break;
                        case 3:
                            button = brokerTeletextView.getImageViewBubblePopupButton();
                            break;
                        case 4:
                            button = brokerView.getImageViewBubblePopupButton();
                            break;
                    }
                    if (!button.isSelected()) {
                        onClick(button);
                    }
                    bubblePopupShowed = true;
                }
            } else {
                AppUtils.noopPair("TeletextActivity", "[Teletext] auto dismiss POS. Ref. price = 0");
                bubblePopupRoots[position].setVisibility(View.GONE);
                posPopupShown[position] = false;
                // Deselects the first view with this id in the activity's hierarchy.
                findViewById(R.id.image_view_bubble_popup_button).setSelected(false);
            }
        } else {
            // When POS no longer applies to the selected symbol, a visible POS popup is closed,
            // but only while its CAS/POS panel is the one showing.
            if (isSelected) {
                if (posPopupShown[position] && bubblePopupRoots[position].getVisibility() == View.VISIBLE) {
                    if (casButtons[position].isSelected()) {
                        AppUtils.noopPair("TeletextActivity", "[Teletext] auto dismiss POS");
                        bubblePopupRoots[position].setVisibility(View.GONE);
                        posPopupShown[position] = false;
                        findViewById(R.id.image_view_bubble_popup_button).setSelected(false);
                    }
                }
            }
        }

        // Index of the VCM session that covers the current time, or -1 when none does; it both
        // allows automatic opening and chooses the page the pager shows.
        int currentItem = quote.findSessionIndex(AppUtils.currentTimeWithOffset());
        if ("Y".equals(quote.getFlagB())) {
            // A change in the entry count re-arms the VCM latch, so an added cooling period opens
            // the popup again.
            if (vcmItemCounts[position] != quote.getBrokerCode().length) {
                vcmPopupShown[position] = false;
            }
        }

        // VCM opens only if neither CAS nor POS opened in this pass and the latch is clear; it
        // switches the panel and button colours to the VCM side before simulating the tap.
        if ("Y".equals(quote.getFlagB()) && !"C".equals(quote.getName()) && currentItem != -1) {
            if (!bubblePopupShowed && !vcmPopupShown[position]) {
                vcmPopupShown[position] = true;
                casPosLayouts[position].setVisibility(View.GONE);
                vcmLayouts[position].setVisibility(View.VISIBLE);
                casButtons[position].setSelected(false);
                vcmButtons[position].setSelected(true);
                casButtons[position].setTextColor(getResources().
                        getColor(R.color.teletext_bubble_popup_button_text_color));
                vcmButtons[position].setTextColor(getResources().
                        getColor(R.color.teletext_bubble_popup_button_selected_text_color));

                View button = null;
                switch (viewMode) {
                    case 0:
                        button = quoteView.getImageViewBubblePopupButton();
                        break;
                    case 1:
                        button = bidAskView.getImageViewBubblePopupButton();
                        break;
                    case 2:
                        button = dualQuoteView.getImageViewBubblePopupButton()[position];
                        break;
                    case 3:
                        button = brokerTeletextView.getImageViewBubblePopupButton();
                        break;
                    case 4:
                        button = brokerView.getImageViewBubblePopupButton();
                        break;
                }
                if (!button.isSelected()) {
                    onClick(button);
                }
            }
        } else {
            // When VCM no longer applies to the selected symbol, a visible popup is closed only
            // while its VCM side is selected.
            if (isSelected) {
                if (vcmPopupShown[position] && bubblePopupRoots[position].getVisibility() == View.VISIBLE) {
                    if (vcmButtons[position].isSelected()) {
                        AppUtils.noopPair("TeletextActivity", "[Teletext] auto dismiss VCM");
                        bubblePopupRoots[position].setVisibility(View.GONE);
                        vcmPopupShown[position] = false;
                        findViewById(R.id.image_view_bubble_popup_button).setSelected(false);
                    }
                }
            }
        }

        // Flag B with no valid flags shows the no-trigger text; otherwise one page is built per
        // entry. The list is filled after setAdapter and the indicator is registered on the new
        // adapter, so notifyDataSetChanged below is what makes the pages appear.
        if ("Y".equals(quote.getFlagB())) {
            if (quote.getValidFlags().length == 0) {
                vcmMessages[position].setVisibility(View.VISIBLE);
                vcmMessages[position].setText(R.string.teletext_bubble_popup_no_trigger_text);
            } else {
                vcmMessages[position].setVisibility(View.GONE);
                List<Map<String, String>> items = new ArrayList<Map<String, String>>();
                vcmAdapters[position] = new BubblePopupAdapter(items);
                viewPagers[position].setAdapter(vcmAdapters[position]);
                indicators[position].setViewPager(viewPagers[position]);
                vcmAdapters[position].registerAdapterDataObserver(indicators[position].getAdapterDataObserver());
                vcmItemCounts[position] = quote.getBrokerCode().length;

                // getBrokerCode, getBrokerName, getBrokerVolume, getStartTimes and getEndTimes are
                // all read at the same index i for each page.
                for (int i = 0; i < vcmItemCounts[position]; i++) {
                    Map<String, String> data = newLinkedMap();
                    float referencePrice = 0;
                    try {
                        referencePrice = Float.parseFloat(quote.getBrokerCode()[i]);
                    } catch (Exception e) {
                    }
                    // A zero or unparsable reference price shows as an empty value.
                    if (Float.compare(referencePrice, 0) == 0) {
                        data.put(getString(R.string.teletext_bubble_popup_cas_ref_price), "");
                    } else {
                        data.put(getString(R.string.teletext_bubble_popup_cas_ref_price), AppUtils.formatNonZero(quote.getBrokerCode()[i]));
                    }
                    float priceLimitFrom = 0;
                    float priceLimitTo = 0;
                    try {
                        priceLimitFrom = Float.parseFloat(quote.getBrokerName()[i]);
                        priceLimitTo = Float.parseFloat(quote.getBrokerVolume()[i]);
                    } catch (Exception e) {
                    }
                    // Blank only when both bounds are zero. If the first parse fails, the second
                    // is never tried and both stay 0, so a bad lower bound blanks the whole range.
                    if (Float.compare(priceLimitFrom, 0) == 0 && Float.compare(priceLimitTo, 0) == 0) {
                        data.put(getString(R.string.teletext_bubble_popup_cas_price_limit), "");
                    } else {
                        data.put(getString(R.string.teletext_bubble_popup_cas_price_limit), AppUtils.formatNonZero(quote.getBrokerName()[i]) + "-" + AppUtils.formatNonZero(quote.getBrokerVolume()[i]));
                    }

                    try {
                        // Keeps the part after the first space of each value; for a start of "A B"
                        // and an end of "C D" the text is "B-D". If either has no space the index
                        // fails and the raw values are joined instead.
                        data.put(getString(R.string.teletext_bubble_popup_vcm_cooling_period), quote.getStartTimes()[i].split(" ")[1] + "-" + quote.getEndTimes()[i].split(" ")[1]);
                    } catch (Exception e) {
                        data.put(getString(R.string.teletext_bubble_popup_vcm_cooling_period), quote.getStartTimes()[i] + "-" + quote.getEndTimes()[i]);
                    }
                    items.add(data);
                }

                vcmAdapters[position].notifyDataSetChanged();
                // Opens the pager on the session that covers the current time.
                if (currentItem != -1) {
                    AppUtils.noopPair("TeletextActivity", "[Teletext] set VCM current item");

                    viewPagers[position].setCurrentItem(currentItem);
                }
            }
        } else {
            // For "N" only the message changes; for any other value that is not "Y" the CAS and
            // VCM switch buttons are also hidden.
            if ("N".equals(quote.getFlagB())) {
                vcmMessages[position].setVisibility(View.VISIBLE);
                vcmMessages[position].setText(R.string.teletext_bubble_popup_no_suitable_text);
            } else {
                vcmMessages[position].setVisibility(View.VISIBLE);
                vcmMessages[position].setText(R.string.teletext_bubble_popup_no_suitable_text);
                casButtons[position].setVisibility(View.INVISIBLE);
                vcmButtons[position].setVisibility(View.INVISIBLE);
            }
        }

        // POS and NO use the POS title, button text and message keyed on flag C; every other type
        // uses the CAS wording keyed on flag A. Both checks here ignore case, unlike the exact "Y"
        // checks elsewhere.
        String casType = quote.getAccountType();
        if (casType != null) {
            switch (casType) {
                case "POS":
                case "NO":
                    popupTitles[position].setText(R.string.teletext_bubble_popup_pos_title);
                    if ("Y".equalsIgnoreCase(quote.getFlagC())) {
                        popupMessages[position].setText(R.string.teletext_bubble_popup_start_time_pos_text);
                    } else {
                        popupMessages[position].setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButtons[position].setText(R.string.teletext_bubble_popup_pos_button_text);
                    break;
                default:
                    popupTitles[position].setText(R.string.teletext_bubble_popup_cas_title);
                    if ("Y".equalsIgnoreCase(quote.getFlagA())) {
                        popupMessages[position].setText(R.string.teletext_bubble_popup_start_time_text);
                    } else {
                        popupMessages[position].setText(R.string.teletext_bubble_popup_no_suitable_text);
                    }
                    casButtons[position].setText(R.string.teletext_bubble_popup_cas_button_text);
                    break;
            }
        }

        // CAS or DC with flag A fills IEP/IEV from the notes and the rest from detail1 to detail5
        // and hides the POS sell row. POS with flag C shows that row and reads reference, limits,
        // imbalance and side from the buy, sell, limit and tick-size getters. Any other case shows
        // only the generic message.
        if ("Y".equals(quote.getFlagA()) && (casType.equals("CAS") || casType.equals("DC"))) {
            popupMessages[position].setVisibility(View.GONE);
            priceLimitTitles[position].setText(R.string.teletext_bubble_popup_cas_price_limit);
            posSellLayouts[position].setVisibility(View.GONE);
            float estOpeningPrice = 0;
            try {
                estOpeningPrice = Float.parseFloat(quote.getNote1());
            } catch (Exception e) {
            }
            if (Float.compare(estOpeningPrice, 0) == 0) {
                ironValues[position].setText("");
            } else {
                // Shows getNote1 and getNote2 (IEP/IEV) joined by "/". A zero or unparsable IEP blanks the
                // field.
                ironValues[position].setText(AppUtils.formatNonZero(quote.getNote1()) + "/" + AppUtils.formatAbbreviated(settings.getLanguage(), quote.getNote2(), TeletextActivity.this));
            }
            // Reference price is blanked when zero or unparsable, like the other numeric fields
            // here.
            float casReferencePrice = 0;
            try {
                casReferencePrice = Float.parseFloat(quote.getDetail1());
            } catch (Exception e) {
            }
            if (Float.compare(casReferencePrice, 0) == 0) {
                refPriceTexts[position].setText("");
            } else {
                refPriceTexts[position].setText(AppUtils.formatNonZero(quote.getDetail1()));
            }
            float casPriceLimitFrom = 0;
            float casPriceLimitTo = 0;
            try {
                casPriceLimitFrom = Float.parseFloat(quote.getDetail2());
                casPriceLimitTo = Float.parseFloat(quote.getDetail3());
            } catch (Exception e) {
            }
            // Blank only when both ends are zero; a failed first parse leaves both at 0 and blanks
            // the range.
            if (Float.compare(casPriceLimitFrom, 0) == 0 && Float.compare(casPriceLimitTo, 0) == 0) {
                priceLimitTexts[position].setText("");
            } else {
                priceLimitTexts[position].setText(AppUtils.formatNonZero(quote.getDetail2()) + "-" + AppUtils.formatNonZero(quote.getDetail3()));
            }
            float casEstImbalance = 0;
            try {
                casEstImbalance = Float.parseFloat(quote.getDetail4());
            } catch (Exception e) {
            }
            // Imbalance shows "0" rather than blank when it is zero or unparsable.
            if (Float.compare(casEstImbalance, 0) == 0) {
                imbalanceTexts[position].setText("0");
            } else {
                imbalanceTexts[position].setText(AppUtils.formatAbbreviated(settings.getLanguage(), quote.getDetail4(), TeletextActivity.this));
            }
            // Side codes N, B and S map to their own labels; any other value, including null,
            // blanks the field.
            if ("N".equals(quote.getDetail5())) {
                imbalanceSideTexts[position].setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
            } else if ("B".equals(quote.getDetail5())) {
                imbalanceSideTexts[position].setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
            } else if ("S".equals(quote.getDetail5())) {
                imbalanceSideTexts[position].setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
            } else {
                imbalanceSideTexts[position].setText("");
            }
        } else if ("Y".equals(quote.getFlagC()) && casType.equals("POS")) {
            popupMessages[position].setVisibility(View.GONE);
            // Reuses the price-limit row for the POS buy limit and shows the extra sell-limit row.
            priceLimitTitles[position].setText(R.string.teletext_bubble_popup_pos_buy_limit);
            posSellLayouts[position].setVisibility(View.VISIBLE);
            float estOpeningPrice = 0;
            try {
                estOpeningPrice = Float.parseFloat(quote.getNote1());
            } catch (Exception e) {
            }
            if (Float.compare(estOpeningPrice, 0) == 0) {
                ironValues[position].setText("");
            } else {
                ironValues[position].setText(AppUtils.formatNonZero(quote.getNote1()) + "/" + AppUtils.formatAbbreviated(settings.getLanguage(), quote.getNote2(), TeletextActivity.this));
            }
            float posReferencePrice = 0;
            try {
                posReferencePrice = Float.parseFloat(quote.getBuyPrice());
            } catch (Exception e) {
            }
            if (Float.compare(posReferencePrice, 0) == 0) {
                refPriceTexts[position].setText("");
            } else {
                refPriceTexts[position].setText(AppUtils.formatNonZero(quote.getBuyPrice()));
            }
            float posBidPriceLimitFrom = 0;
            float posBidPriceLimitTo = 0;
            float posAskPriceLimitFrom = 0;
            float posAskPriceLimitTo = 0;
            // One try covers all four parses, so a failure stops at the first bad value and later
            // bounds stay 0; a bad sell price leaves all four at 0 and blanks both ranges.
            try {
                posBidPriceLimitFrom = Float.parseFloat(quote.getSellPrice());
                posBidPriceLimitTo = Float.parseFloat(quote.getBuyVolume());
                posAskPriceLimitFrom = Float.parseFloat(quote.getSellVolume());
                posAskPriceLimitTo = Float.parseFloat(quote.getHighLimit());
            } catch (Exception e) {

            }
            if (Float.compare(posBidPriceLimitFrom, 0) == 0 && Float.compare(posBidPriceLimitTo, 0) == 0) {
                priceLimitTexts[position].setText("");
            } else {
                priceLimitTexts[position].setText(AppUtils.formatNonZero(quote.getSellPrice()) + "-" + AppUtils.formatNonZero(quote.getBuyVolume()));
            }
            if (Float.compare(posAskPriceLimitFrom, 0) == 0 && Float.compare(posAskPriceLimitTo, 0) == 0) {
                posSellPriceLimits[position].setText("");
            } else {
                posSellPriceLimits[position].setText(AppUtils.formatNonZero(quote.getSellVolume()) + "-" + AppUtils.formatNonZero(quote.getHighLimit()));
            }
            float posEstBuyImbalance = 0;
            try {
                posEstBuyImbalance = Float.parseFloat(quote.getLowLimit());
            } catch (Exception e) {
            }
            if (Float.compare(posEstBuyImbalance, 0) == 0) {
                imbalanceTexts[position].setText("0");
            } else {
                imbalanceTexts[position].setText(AppUtils.formatAbbreviated(settings.getLanguage(), quote.getLowLimit(), TeletextActivity.this));
            }
            // POS takes its imbalance side from the tick-size getter with the same N, B and S
            // labels as CAS.
            if ("N".equals(quote.getTickSize())) {
                imbalanceSideTexts[position].setText(R.string.teletext_bubble_popup_cas_imbalance_side_n);
            } else if ("B".equals(quote.getTickSize())) {
                imbalanceSideTexts[position].setText(R.string.teletext_bubble_popup_cas_imbalance_side_b);
            } else if ("S".equals(quote.getTickSize())) {
                imbalanceSideTexts[position].setText(R.string.teletext_bubble_popup_cas_imbalance_side_s);
            } else {
                imbalanceSideTexts[position].setText("");
            }
        } else {
            // Neither CAS nor POS detail applies, so only the generic message is shown.
            popupMessages[position].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Deselects the popup button or buttons of the current tab, then closes both positions and
     * returns them to the CAS/POS panel with their latches cleared. On the first call from
     * onCreate viewMode is -1 and the arrays are still empty, so nothing is touched.
     */
    private void resetAllBubblePopups() {
        View button = null;
        View button2 = null;
        switch (this.viewMode) {
            case 0:
                if (this.quoteView == null) {
                    button = null;
                    break;
                }
                button = this.quoteView.getImageViewBubblePopupButton();
                button2 = null;
                break;
            case 1:
                if (this.bidAskView == null) {
                    button = null;
                    break;
                }
                button = this.bidAskView.getImageViewBubblePopupButton();
                button2 = null;
                break;
            case 2:
                if (this.dualQuoteView == null) {
                    button2 = button;
                    break;
                }
                button = this.dualQuoteView.getImageViewBubblePopupButton()[0];
                button2 = this.dualQuoteView.getImageViewBubblePopupButton()[1];
                break;
            case 3:
                if (this.brokerTeletextView == null) {
                    button2 = button;
                    break;
                }
                button = this.brokerTeletextView.getImageViewBubblePopupButton();
                button2 = null;
                break;
            case 4:
                if (this.brokerView == null) {
                    button2 = button;
                    break;
                }
                button = this.brokerView.getImageViewBubblePopupButton();
                button2 = null;
                break;
            default:
                button2 = button;
                break;
        }
        if (button != null) {
            button.setSelected(false);
        }
        if (button2 != null) {
            button2.setSelected(false);
        }
        // bubblePopupRoots[0] is filled by onTabSelected together with all the other popup arrays,
        // so it shows whether they can be used.
        if (this.bubblePopupRoots[0] != null) {
            for (int i = 0; i < 2; i++) {
                this.casPosLayouts[i].setVisibility(View.VISIBLE);
                this.vcmLayouts[i].setVisibility(View.GONE);
                this.casButtons[i].setSelected(true);
                this.vcmButtons[i].setSelected(false);
                this.bubblePopupRoots[i].setVisibility(View.GONE);

                this.casPopupShown[i] = false;
                this.posPopupShown[i] = false;
                this.vcmPopupShown[i] = false;
            }
        }
    }

    /**
     * Closes one position of the dual view and clears its latches; it reads dualQuoteView without
     * a null check, so it expects that view to exist.
     */
    private void resetBubblePopup(int buttonIndex) {
        View button = this.dualQuoteView.getImageViewBubblePopupButton()[buttonIndex];
        if (button != null) {
            button.setSelected(false);
        }

        if (this.bubblePopupRoots[0] != null) {
            this.casPosLayouts[buttonIndex].setVisibility(View.VISIBLE);
            this.vcmLayouts[buttonIndex].setVisibility(View.GONE);
            this.casButtons[buttonIndex].setSelected(true);
            this.vcmButtons[buttonIndex].setSelected(false);
            this.bubblePopupRoots[buttonIndex].setVisibility(View.GONE);

            this.casPopupShown[buttonIndex] = false;
            this.posPopupShown[buttonIndex] = false;
            this.vcmPopupShown[buttonIndex] = false;
        }
    }

    /**
     * Clears only the latches; the popup views are left as they are.
     */
    private void resetPopupFlags(int position) {
        casPopupShown[position] = false;
        posPopupShown[position] = false;
        vcmPopupShown[position] = false;
    }

    /**
     * Places popup index at the anchor in currentBubblePopup, so it must follow the capture in
     * onClick. The anchor's screen y is lifted by the gap between display height and mainLayout's
     * measured height; for example, display 2000 px and layout 1900 px lifts it by 100 px. The
     * connector line is 1 dp wide and height plus offset tall, aligned to the anchor's side; the
     * popup is half the screen wide and x is pulled left by 1 dp.
     */
    public void positionBubblePopup(int index) {
        boolean alignLeft = currentBubblePopup.isAlignLeft();
        int height = currentBubblePopup.getHeight();
        int offset = currentBubblePopup.getOffset();
        int x = currentBubblePopup.getLocation()[0];
        int y = currentBubblePopup.getLocation()[1];
        int alignRule = alignLeft ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);

        int navigationHeight = displayMetrics.heightPixels - mainLayout.getMeasuredHeight();
        y -= navigationHeight;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) dpToPx(1), (height + offset));
        lp.addRule(alignRule);
        popupLines[index].setLayoutParams(lp);

        lp = new RelativeLayout.LayoutParams(displayMetrics.widthPixels / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bubblePopupRoots[index].setLayoutParams(lp);

        x -= (int) dpToPx(1);

        bubblePopupRoots[index].setX(x);
        bubblePopupRoots[index].setY(y);
    }

    @Override
    public void onDisconnected() {
        // Drops the client, shows the connecting progress on the UI thread, and schedules
        // reconnectRunnable in 3 s, removing any pending attempt first so repeated drops lead to
        // one reconnect.
        if (quoteSubscription != null) {
            quoteSubscription.disconnect();
            quoteSubscription = null;
            System.gc();
        }
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TeletextActivity.super.showProgress(R.string.connecting);
            }
        });

        reconnectHandler.removeCallbacks(reconnectRunnable);
        reconnectHandler.postDelayed(reconnectRunnable, 3000);
    }

    @Override
    public void onTabSelected(int mode) {
        // Selecting the current mode again does nothing. Otherwise popups are reset first, because
        // their view references are about to be looked up again in the new tab's layout.
        if (mode != this.viewMode) {
            resetAllBubblePopups();
            if (this.userLevel.getSelectedIndex() == 2 && mode != 0) {
                // Only the quote tab is live at this level; the others show the demo view
                this.container.removeAllViews();
                if (this.demoView == null) {
                    this.demoView = new TeletextDemoView(this);
                    this.demoView.setOnClickListener(this);
                }
                this.container.addView(this.demoView);
                // Demo tabs update viewMode but are not saved as the stored tab.
                this.viewMode = mode;
            } else {
                // Suffix passed to AppUtils.noopContext after the switch; tab 0 keeps this
                // default.
                String elementName = "teletextquote";
                switch (mode) {
                    case 0:
                        this.container.removeAllViews();
                        if (this.quoteView == null) {
                            this.quoteView = new QuoteView(this, this.settings);
                            this.quoteView.setDataFlash(this.settings.getTabIndex() == 1);
                            this.quoteView.setChartWebViewEventListener(this);
                            this.quoteView.setOnTouchListener(this);
                            this.quoteView.setOnClickListener(this);
                        } else {
                            // A reused view reloads its chart for the current symbol at its own
                            // chart size. A newly created view registers this activity as its
                            // chart listener, and onViewSizeChanged loads the chart.
                            String url = DataFeed.getBaseChartUrl((MWinner) super.getApplication(), this.symbol, true, this.settings.getLanguage(), this.settings.getTheme(), this.quoteView.getChartWidth(), this.quoteView.getChartHeight());
                            this.quoteView.loadChart(url);
                        }
                        super.setTitleText(getString(R.string.page_title_teletext_quote));
                        // Restores the favourite state for the main code each time the tab is
                        // shown.
                        this.quoteView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        this.container.addView(this.quoteView);
                        break;
                    case 1:
                        this.container.removeAllViews();
                        if (this.bidAskView == null) {
                            this.bidAskView = new BidAskView(this, this.settings, this.userLevel);
                            this.bidAskView.setDataFlash(this.settings.getTabIndex() == 1);
                            this.bidAskView.setChartWebViewEventListener(this);
                            this.bidAskView.setOnTouchListener(this);
                            this.bidAskView.setOnClickListener(this);
                        } else {
                            String url = DataFeed.getBaseChartUrl((MWinner) super.getApplication(), this.symbol, true, this.settings.getLanguage(), this.settings.getTheme(), this.bidAskView.getChartWidth(), this.bidAskView.getChartHeight());
                            this.bidAskView.loadBubbleImage(url);
                        }
                        super.setTitleText(getString(R.string.page_title_teletext_bid_ask));
                        this.bidAskView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        this.container.addView(this.bidAskView);
                        elementName = "teletextbidask";
                        break;
                    case 2:
                        this.container.removeAllViews();
                        if (this.dualQuoteView == null) {
                            this.dualQuoteView = new DualQuoteView(this, this.settings);
                            this.dualQuoteView.setDataFlash(this.settings.getTabIndex() == 1);
                            this.dualQuoteView.setOnClickListener(this);
                        }
                        super.setTitleText(getString(R.string.page_title_teletext_dual_quote));
                        this.dualQuoteView.setAddChecked(0, this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        // The dual view shows favourite state for both codes, using position
                        // indexes 0 and 1.
                        this.dualQuoteView.setAddChecked(1, this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.secondSymbol))));
                        this.container.addView(this.dualQuoteView);
                        elementName = "teletextdual";
                        break;
                    case 3:
                        this.container.removeAllViews();
                        if (this.brokerTeletextView == null) {
                            this.brokerTeletextView = new TeletextView(this, this.settings);
                            this.brokerTeletextView.setDataFlash(this.settings.getTabIndex() == 1);
                            this.brokerTeletextView.setOnClickListener(this);
                            this.brokerTeletextView.setBrokerInfoMap(this.brokerInfoMap);
                        }
                        // The broker-name display follows the settings flag read by isSoundOn,
                        // which the broker queue taps in onClick toggle.
                        this.brokerTeletextView.setShowBrokerName(this.settings.isSoundOn());
                        super.setTitleText(getString(R.string.page_title_teletext_teletext));
                        this.brokerTeletextView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        this.container.addView(this.brokerTeletextView);
                        elementName = "teletext";
                        break;
                    case 4:
                        this.container.removeAllViews();
                        if (this.brokerView == null) {
                            this.brokerView = new TeletextBrokersView(this, this.settings, this.userLevel);
                            this.brokerView.setDataFlash(this.settings.getTabIndex() == 1);
                            this.brokerView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                            this.brokerView.setOnClickListener(this);
                            this.brokerView.setBrokerInfoMap(this.brokerInfoMap);
                        }
                        this.brokerView.setShowBrokerName(this.settings.isSoundOn());
                        super.setTitleText(getString(R.string.page_title_teletext_brokers));
                        this.container.addView(this.brokerView);
                        elementName = "teletextbrokers";
                        break;
                }
                // Tab 4 uses its own popup layout for position 0; all tabs use bubble_popup_2 for
                // position 1. Both are found in the whole activity and then their children are
                // bound into the arrays.
                int[] bubblePopupIds = null;
                if (mode == 4) {
                    bubblePopupIds = new int[]{R.id.bubble_popup_in_broker, R.id.bubble_popup_2};
                } else {
                    bubblePopupIds = new int[]{R.id.bubble_popup_1, R.id.bubble_popup_2};
                }
                for (int i = 0; i < bubblePopupIds.length; i++) {
                    View container = findViewById(bubblePopupIds[i]);
                    this.popupTitles[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_cas_title);
                    this.popupMessages[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_cas_message);
                    this.ironValues[i] = (TextView) container.findViewById(R.id.text_view_bubble_pop_up_iep_iev);
                    this.refPriceTexts[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_cas_ref_price);
                    this.priceLimitTitles[i] = (TextView) container.findViewById(R.id.text_view_cas_pos_price_limit_title);
                    this.posSellLayouts[i] = (LinearLayout) container.findViewById(R.id.linear_layout_pos_sell_price_limit);
                    this.priceLimitTexts[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_cas_price_limit);
                    this.posSellPriceLimits[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_pos_sell_price_limit);
                    this.imbalanceTexts[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_cas_imbalance);
                    this.imbalanceSideTexts[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_cas_imbalance_side);
                    this.vcmMessages[i] = (TextView) container.findViewById(R.id.text_view_bubble_popup_vcm_message);
                    this.casInfoIcons[i] = (ImageView) container.findViewById(R.id.image_view_bubble_pop_up_cas_info);
                    this.vcmInfoIcons[i] = (ImageView) container.findViewById(R.id.image_view_bubble_pop_up_vcm_info);
                    this.casPosLayouts[i] = (LinearLayout) container.findViewById(R.id.layout_bubble_popup_cas_pos);
                    this.vcmLayouts[i] = (LinearLayout) container.findViewById(R.id.layout_bubble_popup_vcm);
                    this.buttonLayouts[i] = (LinearLayout) container.findViewById(R.id.layout_bubble_popup_button);
                    this.casButtons[i] = (Button) container.findViewById(R.id.button_bubble_popup_cas);
                    this.vcmButtons[i] = (Button) container.findViewById(R.id.button_bubble_popup_vcm);
                    this.viewPagers[i] = (ViewPager2) container.findViewById(R.id.view_pager);
                    this.indicators[i] = (CircleIndicator3) container.findViewById(R.id.indicator_view);
                    this.popupLines[i] = container.findViewById(R.id.view_bubble_popup_line);
                    // View.findViewById matches the view itself, so the root is the container
                    // found above.
                    this.bubblePopupRoots[i] = (LinearLayout) container.findViewById(bubblePopupIds[i]);
                    this.casButtons[i].setSelected(true);
                    this.casButtons[i].setOnClickListener(this);
                    // The tag carries the position so onClick can index the arrays for the button
                    // that was tapped.
                    this.casButtons[i].setTag(Integer.valueOf(i));
                    this.vcmButtons[i].setSelected(false);
                    this.vcmButtons[i].setOnClickListener(this);
                    this.vcmButtons[i].setTag(Integer.valueOf(i));
                    this.casInfoIcons[i].setOnClickListener(this);
                    this.vcmInfoIcons[i].setOnClickListener(this);
                }
                // viewMode is set only after the views and arrays are ready; setSortMode and
                // saveTeletextTab store the tab so onCreate can restore it.
                this.viewMode = mode;
                this.settings.setSortMode(mode);
                ChartSettingsStore.saveTeletextTab(this, this.settings);
                ViewState appData = ChartSettingsStore.loadViewState(this);
                AppUtils.noopContext(this, AppUtils.getLayoutSuffix(getApplication(),
                        appData.getLanguage(), false, true, true) + elementName);
            }
        }
    }

    @Override
    public void onInfosUpdated(HashMap<String, Position> hashMap) {
    }

    /**
     * Sets trade and broker feeds for a tab: tab 0 needs neither, tabs 1 and 2 need trades, tabs 3
     * and 4 also need brokers. The second code's stock and trade feeds are kept only in tab 2 and
     * dropped elsewhere, but only when the two codes differ, since the same string would also drop
     * the main code's feeds. At level index 2 only tab 0 does anything.
     */
    @Override
    public void requestQuotes(int mode) {
        if (this.userLevel.getSelectedIndex() != 2 || mode == 0) {
            String symbolFormated = AppUtils.formatString(this.symbol, "000000");
            String symbolFormated2 = AppUtils.formatString(this.secondSymbol, "000000");
            switch (mode) {
                case 0:
                    this.quoteSubscription.unsubscribeTrade(symbolFormated);
                    this.quoteSubscription.unsubscribeBroker(symbolFormated);
                    if (!symbolFormated2.equals(symbolFormated)) {
                        this.quoteSubscription.unsubscribeTrade(symbolFormated2);
                        this.quoteSubscription.unsubscribeStock(symbolFormated2);
                    }
                    break;
                case 1:
                    this.quoteSubscription.subscribeTrade(symbolFormated);
                    this.quoteSubscription.unsubscribeBroker(symbolFormated);
                    if (!symbolFormated2.equals(symbolFormated)) {
                        this.quoteSubscription.unsubscribeTrade(symbolFormated2);
                        this.quoteSubscription.unsubscribeStock(symbolFormated2);
                    }
                    break;
                case 2:
                    this.quoteSubscription.subscribeTrade(symbolFormated);
                    this.quoteSubscription.unsubscribeBroker(symbolFormated);
                    if (!symbolFormated2.equals(symbolFormated)) {
                        this.quoteSubscription.subscribeStock(symbolFormated2);
                        this.quoteSubscription.subscribeTrade(symbolFormated2);
                    }
                    break;
                case 3:
                    this.quoteSubscription.subscribeTrade(symbolFormated);
                    this.quoteSubscription.subscribeBroker(symbolFormated);
                    if (!symbolFormated2.equals(symbolFormated)) {
                        this.quoteSubscription.unsubscribeTrade(symbolFormated2);
                        this.quoteSubscription.unsubscribeStock(symbolFormated2);
                    }
                    break;
                case 4:
                    this.quoteSubscription.subscribeTrade(symbolFormated);
                    this.quoteSubscription.subscribeBroker(symbolFormated);
                    if (!symbolFormated2.equals(symbolFormated)) {
                        this.quoteSubscription.unsubscribeTrade(symbolFormated2);
                        this.quoteSubscription.unsubscribeStock(symbolFormated2);
                    }
                    break;
            }
            // Ends with a full refresh request for the main code so the tab gets a complete
            // snapshot.
            this.quoteSubscription.requestStockRefresh(AppUtils.formatString(this.symbol, "000000"));
        }
    }

    @Override
    public void onStocksUpdated(HashMap<String, MarketQuote2> hashMapQuote,
                  HashMap<String, DetailSection> hashMapOrderBook, HashMap<String, DetailSection> hashMapOrderBookSide,
                  HashMap<String, QuoteHistory> hashMapTrades, HashMap<String, TokenList> hashMapBrokerQueue,
                  HashMap<String, TokenList> hashMapBrokerQueueSide) {
        // Queues data only when the map has a quote for the main code; the second code is queued
        // only in that case too.
        String symbolFormated = AppUtils.formatString(this.symbol, "000000");
        MarketQuote2 currentQuote = hashMapQuote.get(symbolFormated);
        if (currentQuote != null) {
            synchronized (this.dataLock) {
                this.pendingQuotes.add(currentQuote);
                // Book, trade and queue entries missing from their maps are queued as null, and a
                // null that is queued last replaces the field when the lists are drained.
                this.pendingOrderBooks.add(hashMapOrderBook.get(symbolFormated));
                this.pendingOrderBookSides.add(hashMapOrderBookSide.get(symbolFormated));
                this.pendingTrades.add(hashMapTrades.get(symbolFormated));
                this.pendingBrokerQueues.add(hashMapBrokerQueue.get(symbolFormated));
                this.pendingBrokerQueueSides.add(hashMapBrokerQueueSide.get(symbolFormated));

                String symbolFormated2 = AppUtils.formatString(this.secondSymbol, "000000");
                MarketQuote2 secondQuote = hashMapQuote.get(symbolFormated2);
                if (secondQuote != null) {
                    this.pendingSecondQuotes.add(secondQuote);
                    this.pendingSecondOrderBooks.add(hashMapOrderBook.get(symbolFormated2));
                    this.pendingSecondOrderBookSides.add(hashMapOrderBookSide.get(symbolFormated2));
                    this.pendingSecondTrades.add(hashMapTrades.get(symbolFormated2));
                }
            }
        }
    }

    @Override
    public void onViewSizeChanged(int width, int height) {
        // Stores the size for the refresh button and reloads the chart for tab 0 or 1; other tabs
        // have no chart and ignore the call. onSearch also calls it to reload the chart for a new
        // code.
        this.chartWidth = width;
        this.chartHeight = height;
        String url = null;
        switch (this.viewMode) {
            case 0:
                url = DataFeed.getBaseChartUrl((MWinner) super.getApplication(), this.symbol, true, this.settings.getLanguage(), this.settings.getTheme(), width, height);
                this.quoteView.loadChart(url);
                return;
            case 1:
                url = DataFeed.getBaseChartUrl((MWinner) super.getApplication(), this.symbol, true, this.settings.getLanguage(), this.settings.getTheme(), width, height);
                this.bidAskView.loadBubbleImage(url);
                return;
            default:
                return;
        }
    }

    @Override
    public void onDataReceived(String id, List<?> items) {
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.button_add:
            case R.id.button_ten_depth_add:
                boolean added;
                // Tag 1 marks the dual view's second position; no tag or any other value means the
                // main code.
                if (v.getTag() != null && ((Integer) v.getTag()).intValue() == 1) {
                    added = this.settings.addFavorite(Integer.parseInt(this.secondSymbol));
                } else {
                    added = this.settings.addFavorite(Integer.parseInt(this.symbol));
                }
                Toast toast;
                if (added) {
                    ChartSettingsStore.saveFavorites(this, this.settings);
                    this.settings.updatePortfolio();
                    toast = Toast.makeText(this, R.string.add_to_my_portfolio, 1);
                } else {
                    toast = Toast.makeText(this, R.string.add_to_my_portfolio_fail, 1);
                }
                toast.show();
                // After a successful or failed add, each tab's add button is refreshed from the
                // stored favourites, both positions in the dual view.
                switch (this.viewMode) {
                    case 0:
                        this.quoteView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        return;
                    case 1:
                        this.bidAskView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        return;
                    case 2:
                        this.dualQuoteView.setAddChecked(0, this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        this.dualQuoteView.setAddChecked(1, this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.secondSymbol))));
                        return;
                    case 3:
                        this.brokerTeletextView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        return;
                    case 4:
                        this.brokerView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        return;
                    default:
                        return;
                }
            case R.id.button_ask:
                bundle = new Bundle();
                bundle.putInt("symbol", Integer.parseInt(v.getTag() != null && ((Integer) v.getTag()).intValue() == 1 ? this.secondSymbol : this.symbol));
                bundle.putBoolean("is_buy", false);
                AppUtils.startActivityWithExtras(this, EnterpriseConstants.tradingActivityClass, true, bundle);
                return;
            case R.id.button_bid:
                bundle = new Bundle();
                bundle.putInt("symbol", Integer.parseInt(v.getTag() != null && ((Integer) v.getTag()).intValue() == 1 ? this.secondSymbol : this.symbol));
                bundle.putBoolean("is_buy", true);
                AppUtils.startActivityWithExtras(this, EnterpriseConstants.tradingActivityClass, true, bundle);
                return;
            case R.id.button_bubble_popup_cas:
                int position = ((Integer) v.getTag()).intValue();
                // Switches panels only when the tapped side is not already selected, so repeated
                // taps do nothing.
                if (!this.casButtons[position].isSelected()) {
                    this.casButtons[position].setSelected(true);
                    this.vcmButtons[position].setSelected(false);
                    this.casButtons[position].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    this.vcmButtons[position].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_text_color));
                    this.casPosLayouts[position].setVisibility(View.VISIBLE);
                    this.vcmLayouts[position].setVisibility(View.GONE);
                    return;
                }
                return;
            case R.id.button_bubble_popup_vcm:
                int position2 = ((Integer) v.getTag()).intValue();
                if (!this.vcmButtons[position2].isSelected()) {
                    this.casButtons[position2].setSelected(false);
                    this.vcmButtons[position2].setSelected(true);
                    this.casButtons[position2].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_text_color));
                    this.vcmButtons[position2].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    this.casPosLayouts[position2].setVisibility(View.GONE);
                    this.vcmLayouts[position2].setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case R.id.button_demo_left:
                // The title changes only for a non-negative page index.
                int prevIndex = this.demoView.showPrevious();
                if (prevIndex >= 0) {
                    super.setTitleText(getString(ResourceMappings.teletextPageTitles[prevIndex]));
                    return;
                }
                return;
            case R.id.button_demo_reg:
                Intent url = new Intent("android.intent.action.VIEW", Uri.parse(DataFeed.getRegUrl(this.settings.getLanguage())));
                startActivity(url);
                return;
            case R.id.button_info:
                AppUtils.startActivityWithExtras(this, BasicFundamentalsActivity.class, true, new Bundle());
                return;
            case R.id.button_demo_right:
                // The title changes only for an index below getChildTotal.
                int nextIndex = this.demoView.showNext();
                if (nextIndex < this.demoView.getChildTotal()) {
                    super.setTitleText(getString(ResourceMappings.teletextPageTitles[nextIndex]));
                    return;
                }
                return;
            case R.id.button_news:
                // Language index 0 gets an error dialog instead of the news list.
                if (this.settings.getLanguage() == 0) {
                    showErrorDialog(getString(R.string.support_chinese_only));
                    return;
                }
                bundle = new Bundle();
                bundle.putString("symbol", this.symbol);
                AppUtils.startActivityWithExtras(this, CompanyNewsListActivity.class, false, bundle);
                return;
            case R.id.button_refresh:
                // Reloads the chart at the last reported size; before any size is known the tap
                // does nothing.
                if (this.chartWidth > 0 && this.chartHeight > 0) {
                    onViewSizeChanged(this.chartWidth, this.chartHeight);
                    return;
                }
                return;
            case R.id.button_teletext_drawer:
                // Restarts the slide; the toggle has already flipped its checked state, which sets
                // the direction.
                this.drawerHandler.removeCallbacks(this.drawerRunnable);
                this.drawerHandler.post(this.drawerRunnable);
                return;
            case R.id.image_view_bubble_pop_up_cas_info:
                String url1;
                // The help page follows the last bound account type: POS or NO open the POS page,
                // anything else the CAS page, chosen by language index and handed to
                // LandingActivity inside a bundle.
                if (lastCasType.equalsIgnoreCase("POS")
                        || lastCasType.equalsIgnoreCase("NO")) {
                    url1 = DataFeed.POS_HELP_PAGE_URL[this.settings.getLanguage()] + "CAF";
                } else {
                    url1 = DataFeed.CAS_HELP_PAGE_URL[this.settings.getLanguage()] + "CAF";
                }

                Intent vcmIntent1 = new Intent(this, LandingActivity.class);
                Bundle vcmBundle1 = new Bundle();
                vcmBundle1.putString("message", url1);
                vcmIntent1.putExtra("bundle", vcmBundle1);
                startActivity(vcmIntent1);
                return;
            case R.id.image_view_bubble_pop_up_vcm_info:
                String url2 = DataFeed.VCM_HELP_PAGE_URL[this.settings.getLanguage()] + "CAF";

                Intent vcmIntent = new Intent(this, LandingActivity.class);
                Bundle vcmBundle = new Bundle();
                vcmBundle.putString("message", url2);
                vcmIntent.putExtra("bundle", vcmBundle);
                startActivity(vcmIntent);
            default:
                super.onClick(v);
                return;
            case R.id.image_view_bubble_popup_button:
                // Toggles selection, captures the anchor from the current tab view (the dual view
                // picks its side by whether the tag is non-zero), positions popup tag, and shows
                // or hides it to match. Closing also returns that position to the CAS/POS panel
                // and clears its latches, so bindBubblePopup may open it again on a later pass.
                v.setSelected(!v.isSelected());
                switch (viewMode) {
                    case 0:
                        currentBubblePopup = quoteView.getBubblePopup();
                        break;
                    case 1:
                        currentBubblePopup = bidAskView.getBubblePopup();
                        break;
                    case 2:
                        currentBubblePopup = dualQuoteView.getAnchorInfo((int) v.getTag() != 0);
                        break;
                    case 3:
                        currentBubblePopup = brokerTeletextView.getBubblePopup();
                        break;
                    case 4:
                        currentBubblePopup = brokerView.getPopupPosition(titleBar.getHeight(), mainMenuBar.getHeight());
                        break;
                    default:
                        break;
                }
                positionBubblePopup((int) v.getTag());

                bubblePopupRoots[(int) v.getTag()].setVisibility(v.isSelected() ? View.VISIBLE : View.GONE);
                if (bubblePopupRoots[(int) v.getTag()].getVisibility() == View.GONE) {
                    casButtons[(int) v.getTag()].setSelected(true);
                    vcmButtons[(int) v.getTag()].setSelected(false);
                    casButtons[(int) v.getTag()].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_selected_text_color));
                    vcmButtons[(int) v.getTag()].setTextColor(getResources().
                            getColor(R.color.teletext_bubble_popup_button_text_color));
                    casPosLayouts[(int) v.getTag()].setVisibility(View.VISIBLE);
                    vcmLayouts[(int) v.getTag()].setVisibility(View.GONE);
                    resetPopupFlags((int) v.getTag());
                }
                return;
            case R.id.layout_broker_ask_queue:
            case R.id.layout_broker_bid_queue:
            case R.id.layout_ten_depth_broker_ask_queue:
            case R.id.layout_ten_depth_broker_bid_queue:
                // Flips the stored broker-name flag, saves it, and in tabs 3 and 4 passes it to
                // the view and marks the held queues loaded before redrawing them.
                this.settings.setSoundOn(!this.settings.isSoundOn());
                ChartSettingsStore.saveShowBrokerName(this, this.settings);
                switch (this.viewMode) {
                    case 3:
                        this.brokerTeletextView.setShowBrokerName(this.settings.isSoundOn());
                        if (this.brokerQueue != null) {
                            this.brokerQueue.setLoaded(true);
                        }
                        if (this.brokerQueueSide != null) {
                            this.brokerQueueSide.setLoaded(true);
                        }
                        this.brokerTeletextView.updateBrokerQueues(this.brokerQueue, this.brokerQueueSide);
                        return;
                    case 4:
                        this.brokerView.setShowBrokerName(this.settings.isSoundOn());
                        if (this.brokerQueue != null) {
                            this.brokerQueue.setLoaded(true);
                        }
                        if (this.brokerQueueSide != null) {
                            this.brokerQueueSide.setLoaded(true);
                        }
                        this.brokerView.updateBrokerQueues(this.brokerQueue, this.brokerQueueSide);
                        return;
                    default:
                        return;
                }
            case R.id.layout_tip:
                // Dismisses the tip permanently: the flag is saved, the view is hidden and stops
                // listening; tab 4 also scrolls its list to the top.
                switch (this.viewMode) {
                    case 3:
                        this.settings.setShowBrokerInterchangeTip(false);
                        ChartSettingsStore.saveTeletextTip(this, this.settings);
                        v.setVisibility(View.INVISIBLE);
                        v.setOnClickListener(null);
                        return;
                    case 4:
                        this.settings.setShowBrokerScrollTip(false);
                        ChartSettingsStore.saveBrokersTip(this, this.settings);
                        v.setVisibility(View.INVISIBLE);
                        v.setOnClickListener(null);
                        this.brokerView.scrollFull(View.FOCUS_UP);
                        return;
                    default:
                        return;
                }
            case R.id.quote_item_6:
                // Jumps to the underlying code shown in tab 0: records it as recent, saves,
                // broadcasts it, and in tab 0 reloads the chart and moves the stock feed from the
                // old code to the new one. previousSymbol is not updated.
                if (this.quoteView != null && this.quoteView.getUnderlyingSymbol() != null) {
                    String temp = this.symbol;
                    this.settings.addRecentCode(Integer.parseInt(this.quoteView.getUnderlyingSymbol()));
                    ChartSettingsStore.saveRecentCodes(this, this.settings);
                    this.symbol = this.quoteView.getUnderlyingSymbol();
                    AppUtils.broadcastLatestCode(this, this.symbol);
                    if (!this.symbol.equals(temp) && this.viewMode == 0) {
                        this.quoteView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                        onViewSizeChanged(this.quoteView.getChartWidth(), this.quoteView.getChartHeight());
                        this.quoteSubscription.subscribeStock(AppUtils.formatString(this.symbol, "000000"));
                        this.quoteSubscription.unsubscribeStock(AppUtils.formatString(temp, "000000"));
                        return;
                    }
                    return;
                }
                return;
            case R.id.text_view_input:
            case R.id.text_view_ten_depth_input:
                // Records which position the next search applies to, then shows the one shared
                // dialog.
                if (v.getTag() != null && ((Integer) v.getTag()).intValue() == 1) {
                    this.inputSecondSymbol = true;
                } else {
                    this.inputSecondSymbol = false;
                }
                if (this.symbolInputDialog == null) {
                    this.symbolInputDialog = new NumPadDialog(this);
                    this.symbolInputDialog.setTitle(R.string.input_stock_symbol);
                    this.symbolInputDialog.setOnSearchListener(this);
                }
                this.symbolInputDialog.show();
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without user info the main menu is opened and the layout is never set.
        if (((MWinner) getApplication()).getUserInfo() == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            setContentView(R.layout.teletext);
            super.initViews();

            this.brokerInfoMap = ChartSettingsStore.loadBrokerMap(this);

            this.userLevel = ((MWinner) getApplication()).getUserInfo();
            // Any level index outside 2 to 3 finishes the activity; index 2 forces the stored tab
            // to 0.
            if (userLevel == null || userLevel.getSelectedIndex() < 2 || userLevel.getSelectedIndex() > 3) {
                finish();
            } else {
                if (this.userLevel.getSelectedIndex() == 2) {
                    this.settings.setSortMode(0);
                }

                // The main code comes from the intent bundle, else the most recent code, else the
                // field default; it is then put at the front of the recent codes and broadcast.
                Bundle bundle = this.getIntent().getBundleExtra("bundle");
                if (bundle != null && bundle.getString("symbol") != null) {
                    this.symbol = bundle.getString("symbol");
                } else if (this.settings.getRecentCodes().size() > 0) {
                    this.symbol = this.settings.getRecentCodes().get(0) + "";
                }
                this.secondSymbol = this.settings.getOffset() + "";

                this.settings.addRecentCode(Integer.parseInt(this.symbol));
                ChartSettingsStore.saveRecentCodes(this, this.settings);
                AppUtils.broadcastLatestCode(this, this.symbol);

                this.container = (FrameLayout) this.findViewById(R.id.layout_teletext_container);
                this.drawerToggle = (ToggleButton) this.findViewById(R.id.button_teletext_drawer);
                this.drawerToggle.setOnClickListener(this);
                this.tabBar = (TeletextTabBar) this.findViewById(R.id.layout_teletext_tab_bar);
                this.tabBar.setChecked(this.settings.getSortMode());
                // Builds the initial tab; viewMode is still -1, so this call always goes through.
                onTabSelected(this.settings.getSortMode());
                this.tabBar.setTeletextTabBarEventListener(this);

                AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_next);
                AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_next);
                AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_previous);
                AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_previous);
                this.mainLayout = (RelativeLayout) this.findViewById(R.id.layout_main);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            // unregisterReceiver throws when the receiver is not registered, and that exception is
            // swallowed here.
            unregisterReceiver(this.brokerUpdateReceiver);
        } catch (Exception e) {
        }

        // Stops all four handler loops and detaches and disconnects the client; nothing is
        // subscribed again until onResume creates a new client and onConnected fires.
        drawerHandler.removeCallbacks(drawerRunnable);
        dataRefreshHandler.removeCallbacks(dataRefreshRunnable);
        quoteLoadHandler.removeCallbacks(quoteLoadRunnable);
        reconnectHandler.removeCallbacks(reconnectRunnable);
        if (quoteSubscription != null) {
            quoteSubscription.setListener(null);
            quoteSubscription.disconnect();
            quoteSubscription = null;
            System.gc();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.valletro.abci.hk.action.UPDATE_BROKER");
        // On API 33 and later the receiver is registered as not exported; on older versions it
        // requires a permission named after the package instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(brokerUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(brokerUpdateReceiver, intentFilter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // A new client is created on every resume; its onConnected callback starts loading.
        quoteSubscription = new PushClient((MWinner) getApplication());
        quoteSubscription.setListener(this);
        quoteSubscription.connect(settings.getLanguage());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Lifting a finger on the chart web view opens the full chart for the main code; returning
        // false lets the view still handle the event itself.
        switch (view.getId()) {
            case R.id.web_view_chart:
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        Bundle bundle = new Bundle();
                        bundle.putString("symbol", this.symbol);
                        AppUtils.startActivityWithExtras(this, StockChartActivity.class, false, bundle);
                        break;
                }
        }
        return false;
    }

    @Override
    public boolean onSearch(int symbol) {
        if (this.inputSecondSymbol) {
            resetBubblePopup(1);
            this.previousSymbol = this.secondSymbol;
            this.settings.setOffset(symbol);
            ChartSettingsStore.saveDualQuoteSymbol(this, this.settings);
            this.secondSymbol = symbol + "";
            if (this.secondSymbol.equals(this.previousSymbol)) {
                return true;
            }
            this.dualQuoteView.setAddChecked(1, this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.secondSymbol))));
            if (this.quoteSubscription == null) {
                return true;
            }
            this.quoteSubscription.subscribeStock(AppUtils.formatString(this.secondSymbol, "000000"));
            this.quoteSubscription.subscribeTrade(AppUtils.formatString(this.secondSymbol, "000000"));
            // If the old second code equals the main code, its feeds are still needed by position
            // 0, so nothing is dropped.
            if (this.previousSymbol.equals(this.symbol)) {
                return true;
            }
            this.quoteSubscription.unsubscribeTrade(AppUtils.formatString(this.previousSymbol, "000000"));
        } else {
            if (this.viewMode == 2) {
                resetBubblePopup(0);
            } else {
                resetAllBubblePopups();
            }
            this.previousSymbol = this.symbol;
            this.settings.addRecentCode(symbol);
            ChartSettingsStore.saveRecentCodes(this, this.settings);
            this.symbol = symbol + "";
            AppUtils.broadcastLatestCode(this, this.symbol);
            if (this.symbol.equals(this.previousSymbol)) {
                return true;
            }
            // Each tab subscribes the new code to what it needs: the stock feed always, trades
            // from tab 1 on, brokers in tabs 3 and 4, then drops the old code's matching feeds.
            switch (this.viewMode) {
                case 0:
                    this.quoteView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                    onViewSizeChanged(this.quoteView.getChartWidth(), this.quoteView.getChartHeight());
                    if (this.quoteSubscription == null) {
                        return true;
                    }
                    this.quoteSubscription.subscribeStock(AppUtils.formatString(this.symbol, "000000"));
                    break;
                case 1:
                    this.bidAskView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                    onViewSizeChanged(this.bidAskView.getChartWidth(), this.bidAskView.getChartHeight());
                    if (this.quoteSubscription == null) {
                        return true;
                    }
                    this.quoteSubscription.subscribeStock(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.subscribeTrade(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.unsubscribeTrade(AppUtils.formatString(this.previousSymbol, "000000"));
                    break;
                case 2:
                    this.dualQuoteView.setAddChecked(0, this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                    if (this.quoteSubscription == null) {
                        return true;
                    }
                    this.quoteSubscription.subscribeStock(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.subscribeTrade(AppUtils.formatString(this.symbol, "000000"));
                    // In the dual view the old code may still be the second code; its feeds are
                    // kept in that case.
                    if (this.previousSymbol.equals(this.secondSymbol)) {
                        return true;
                    }
                    this.quoteSubscription.unsubscribeTrade(AppUtils.formatString(this.previousSymbol, "000000"));
                    break;
                case 3:
                    this.brokerTeletextView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                    if (this.quoteSubscription == null) {
                        return true;
                    }
                    this.quoteSubscription.subscribeStock(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.subscribeTrade(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.subscribeBroker(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.unsubscribeBroker(AppUtils.formatString(this.previousSymbol, "000000"));
                    this.quoteSubscription.unsubscribeTrade(AppUtils.formatString(this.previousSymbol, "000000"));
                    break;
                case 4:
                    this.brokerView.setAddChecked(this.settings.getFavoriteCodes().contains(Integer.valueOf(Integer.parseInt(this.symbol))));
                    if (this.quoteSubscription == null) {
                        return true;
                    }
                    this.quoteSubscription.subscribeStock(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.subscribeTrade(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.subscribeBroker(AppUtils.formatString(this.symbol, "000000"));
                    this.quoteSubscription.unsubscribeBroker(AppUtils.formatString(this.previousSymbol, "000000"));
                    this.quoteSubscription.unsubscribeTrade(AppUtils.formatString(this.previousSymbol, "000000"));
                    break;
                default:
                    return true;
            }
        }
        // Reached after the branches above, except those that return early; the old code's stock
        // feed is dropped last.
        this.quoteSubscription.unsubscribeStock(AppUtils.formatString(this.previousSymbol, "000000"));
        return true;
    }

    @Override
    public void onConnected() {
        // Posts the load step to the main handler, removing any pending one, so subscribing and
        // the refresh loop run there.
        this.quoteLoadHandler.removeCallbacks(this.quoteLoadRunnable);
        this.quoteLoadHandler.post(this.quoteLoadRunnable);
    }

    /**
     * Plain holder; all binding is done directly on its itemView by the adapter.
     */
    private static class BubblePopupViewHolder extends RecyclerView.ViewHolder {

        public BubblePopupViewHolder(View view) {
            super(view);
        }
    }

    /**
     * One pager page per map; each page is a LinearLayout filled with one title/value row per key,
     * in the map's iteration order.
     */
    private static class BubblePopupAdapter extends RecyclerView.Adapter<BubblePopupViewHolder> {

        /**
         * Shared with bindBubblePopup, which fills the list after the adapter is built and then
         * calls notifyDataSetChanged.
         */
        List<Map<String, String>> items;

        BubblePopupAdapter(List<Map<String, String>> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(BubblePopupViewHolder holder, int position) {
            Map<String, String> map = items.get(position);
            if (holder.itemView instanceof LinearLayout) {
                LinearLayout container = (LinearLayout) holder.itemView;
                // Holders are reused between pages, so old rows are removed before the rows for
                // this position are added.
                container.removeAllViews();
                for (String key : map.keySet()) {
                    View row = LayoutInflater.from(container.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas_row, container, false);
                    TextView title = (TextView) row.findViewById(R.id.text_view_left);
                    TextView value = (TextView) row.findViewById(R.id.text_view_right);
                    title.setText(key);
                    value.setText(map.get(key));
                    container.addView(row);
                }
            }
        }

        @Override
        public BubblePopupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false so the pager attaches the page view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bubble_popup_content_pos_vcm_cas, parent, false);
            return new BubblePopupViewHolder(view);
        }
    }
}
