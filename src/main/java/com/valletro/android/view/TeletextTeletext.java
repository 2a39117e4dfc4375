/*
 * Builds and refreshes a single-stock quote panel: last, change, bid and ask prices, seven
 * labelled quote rows, five-level bid and ask queues, a trade list and two 20-slot broker queues.
 * The owner calls init once with a full snapshot and then calls update repeatedly. Each data
 * object carries an updated flag that these methods test and clear, so a change is drawn once.
 * When data flash is on, each new value is compared with the text still on screen before it is
 * overwritten. Broker cells that refer to a price level read share counts back from the order
 * queue views.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.Util;
import com.valletro.android.model.BrokerQueue;
import com.valletro.android.model.BubblePopup;
import com.valletro.android.model.OrderQueue;
import com.valletro.android.model.Setting;
import com.valletro.android.model.Stock;
import com.valletro.android.model.TransactionQueue;

import java.util.HashMap;

/**
 * The language, theme and up/down colour scheme are read from the Setting once, in the
 * constructor, so a later change to the setting needs a new instance to take effect.
 */
public class TeletextTeletext extends LinearLayout {
    public static final String TAG = "TeletextTeletext";

    private int mLanguageId;
    /**
     * Index into the up/down colour and arrow tables. The value 1 also swaps which sign of a price
     * comparison flashes green and which flashes red.
     */
    private int mUpDownColor;

    private View mButtonBuy;
    private View mButtonSell;
    private ToggleButton mButtonAdd;

    private View mViewLastDataFlashGreen;
    private View mViewLastDataFlashRed;
    private View mViewBidDataFlashGreen;
    private View mViewBidDataFlashRed;
    private View mViewAskDataFlashGreen;
    private View mViewAskDataFlashRed;

    private RelativeLayout mLayoutTip;

    private LinearLayout mLayoutMain2;

    private TextView mTextViewLastLabel;
    private TextView mTextViewAuction;

    private ImageView mImageViewPriceArrow;

    private TextView mTextViewDesp;
    private TextView mTextViewSymbol;

    private TextView mTextViewLast;
    private TextView mTextViewChange;
    private TextView mTextViewBid;
    private TextView mTextViewAsk;

    /**
     * Seven labelled rows in layout order. init assigns 0 high, 1 low, 2 open, 3 previous close, 4
     * average price, 5 volume and 6 turnover.
     */
    private QuoteItemView[] mQuoteItemView = new QuoteItemView[7];
    private AskQueueView mAskItemView;
    private BidQueueView mBidItemView;
    private TradeItemView mTradeItemView;

    private TableLayout mBrokerAskLayout;
    private TableLayout mBrokerBidLayout;

    /**
     * Twenty broker cells per side. Slot i is the left cell of table row i and slot i + 10 is the
     * right cell of the same row, so queue entries fill the left column top to bottom before the
     * right column.
     */
    private TextView[] mTextViewBrokerAskQueue = new TextView[20];
    private TextView[] mTextViewBrokerBidQueue = new TextView[20];

    private View mViewEmptyBubblePopup;
    private ImageView mImageViewBubblePopupButton;

    /**
     * Maps a broker code to a display name. It is consulted only while mIsShowBrokerName is true,
     * and codes without an entry are shown as they are.
     */
    private HashMap<String, String> mBrokerInfoMap;
    private boolean mIsShowBrokerName;
    /**
     * While false, updates overwrite values with no comparison and start no flash overlays.
     */
    private boolean mIsDataFlash = false;
    private int mThemeId = 0;

    public TeletextTeletext(Context context, Setting setting) {
        super(context);

        mLanguageId = setting.getLanguage();
        mThemeId = setting.getTheme();
        mUpDownColor = setting.getUpDownColor();

        // The layout is inflated directly into this LinearLayout, so every findViewById below
        // searches its children.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.teletext_teletext, this);

        // The coloured bid and ask backgrounds are hidden and the plain caption labels are shown
        // in their place.
        findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);

        findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);

        mButtonBuy = findViewById(R.id.button_bid);
        mButtonBuy.setVisibility(View.VISIBLE);

        mButtonSell = findViewById(R.id.button_ask);
        mButtonSell.setVisibility(View.VISIBLE);

        mButtonAdd = (ToggleButton) findViewById(R.id.button_add);

        mViewLastDataFlashGreen = findViewById(R.id.view_last_data_flash_green);
        mViewLastDataFlashRed = findViewById(R.id.view_last_data_flash_red);
        mViewBidDataFlashGreen = findViewById(R.id.view_bid_data_flash_green);
        mViewBidDataFlashRed = findViewById(R.id.view_bid_data_flash_red);
        mViewAskDataFlashGreen = findViewById(R.id.view_ask_data_flash_green);
        mViewAskDataFlashRed = findViewById(R.id.view_ask_data_flash_red);

        mTextViewLastLabel = (TextView) findViewById(R.id.text_view_last_label);

        mTextViewDesp = (TextView) findViewById(R.id.text_view_name);
        mTextViewSymbol = (TextView) findViewById(R.id.text_view_input);

        mTextViewLast = (TextView) findViewById(R.id.text_view_last_price);
        mTextViewChange = (TextView) findViewById(R.id.text_view_rise_drop);
        mTextViewBid = (TextView) findViewById(R.id.text_view_bid_price);
        mTextViewAsk = (TextView) findViewById(R.id.text_view_ask_price);

        mViewEmptyBubblePopup = findViewById(R.id.view_empty_bubble_popup_button);
        mImageViewBubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);

        mTextViewAuction = (TextView) findViewById(R.id.text_view_auction);
        mLayoutMain2 = (LinearLayout) findViewById(R.id.layout_main2);

        mImageViewPriceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);

        // These ids must stay in the same order as the row indices that init and update use for
        // each quote field.
        int[] id = {R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104,
                R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107};
        for (int i = 0; i < id.length; i++) {
            mQuoteItemView[i] = (QuoteItemView) findViewById(id[i]);
            // Both the left and right text of every row take the same theme colour.
            mQuoteItemView[i].setTextColorLeft(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
            mQuoteItemView[i].setTextColorRight(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
        }
        mBidItemView = (BidQueueView) findViewById(R.id.quote_item_bid);
        mAskItemView = (AskQueueView) findViewById(R.id.quote_item_ask);
        mTradeItemView = (TradeItemView) findViewById(R.id.quote_item_record);

        mBrokerBidLayout = (TableLayout) findViewById(R.id.layout_broker_bid_queue);
        // Assumes each broker table has at least ten TableRow children with two TextView cells
        // each. The first column feeds slots 0 to 9 and the second column feeds slots 10 to 19.
        for (int i = 0; i < 10; i++) {
            TableRow tableRow = (TableRow) mBrokerBidLayout.getChildAt(i);
            mTextViewBrokerBidQueue[i] = (TextView) tableRow.getChildAt(0);
            mTextViewBrokerBidQueue[i + 10] = (TextView) tableRow.getChildAt(1);
        }

        mBrokerAskLayout = (TableLayout) findViewById(R.id.layout_broker_ask_queue);
        for (int i = 0; i < 10; i++) {
            TableRow tableRow = (TableRow) mBrokerAskLayout.getChildAt(i);
            mTextViewBrokerAskQueue[i] = (TextView) tableRow.getChildAt(0);
            mTextViewBrokerAskQueue[i + 10] = (TextView) tableRow.getChildAt(1);
        }

        mLayoutTip = (RelativeLayout) findViewById(R.id.layout_tip);

        // This class only ever makes the tip visible and never hides it again. Taps on the tip go
        // to the listener given to setOnClickListener.
        if (setting.isShowBrokerInterchangeTip()) {
            mLayoutTip.setVisibility(View.VISIBLE);
        }

        // One Animation instance is started on both the bid and ask captions, so the two fade out
        // in step.
        Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);

        TextView textViewBid = (TextView) findViewById(R.id.text_view_bid_text);
        textViewBid.setTextColor(
                context.getResources().getColor(C.COLOR_TELETEXT_BID_BG_TEXT[mUpDownColor]));
        textViewBid.startAnimation(fadeOut);

        TextView textViewAsk = (TextView) findViewById(R.id.text_view_ask_text);
        textViewAsk.setTextColor(
                context.getResources().getColor(C.COLOR_TELETEXT_ASK_BG_TEXT[mUpDownColor]));
        textViewAsk.startAnimation(fadeOut);
    }

    /**
     * Once the stock is added, the toggle is held checked and disabled, so it cannot be switched
     * back from here. Passing false unchecks it and enables it again.
     */
    public void updateAddButtonStatus(boolean isAdded) {
        if (isAdded) {
            mButtonAdd.setChecked(true);
            mButtonAdd.setEnabled(false);
        } else {
            mButtonAdd.setChecked(false);
            mButtonAdd.setEnabled(true);
        }
    }

    /**
     * Hands one listener to each interactive child instead of to the panel itself, so the listener
     * must tell the views apart. The bubble button's tag is reset to 0 on every call.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mImageViewBubblePopupButton.setOnClickListener(onClickListener);
        mImageViewBubblePopupButton.setTag(0);
        mTextViewSymbol.setOnClickListener(onClickListener);
        mButtonAdd.setOnClickListener(onClickListener);
        mBrokerBidLayout.setOnClickListener(onClickListener);
        mBrokerAskLayout.setOnClickListener(onClickListener);
        mLayoutTip.setOnClickListener(onClickListener);

        if (mButtonBuy != null) {
            mButtonBuy.setOnClickListener(onClickListener);
        }
        if (mButtonSell != null) {
            mButtonSell.setOnClickListener(onClickListener);
        }
    }

    /**
     * Each part is redrawn only when its argument is non-null and flagged as updated, and each
     * flag is cleared after use. Order queues are drawn before the broker queues at the end,
     * because broker entries such as "+2" read share counts from the order queue rows.
     */
    public void update(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue,
            TransactionQueue transactionQueue, BrokerQueue brokerBidQueue, BrokerQueue brokerAskQueue) {

        // A CAS-only change refreshes the price label and auction marker without touching any
        // prices.
        if (stock != null && stock.isCASUpdated()) {
            updateStockStatus(stock);
            stock.setCASUpdated(false);
        }

        // Live data repeats the status refresh, then updates prices, quote rows and colours.
        if (stock != null && stock.isLiveDataUpdated()) {
            updateStockStatus(stock);
            stock.setLiveDataUpdated(false);
            if (mIsDataFlash) {
                // Compares against the price still displayed, so this must run before the setText
                // below. An equal price leaves both overlays in their current state.
                int diff = Util.compareText(mTextViewLast, stock.getLast());
                // Scheme 1 maps a negative comparison to green and a positive one to red. Every
                // other scheme uses the opposite mapping.
                if (mUpDownColor == 1) {
                    if (diff < 0) {
                        startDataFlash(mViewLastDataFlashGreen);
                        stopDataFlash(mViewLastDataFlashRed);
                    } else if (diff > 0) {
                        stopDataFlash(mViewLastDataFlashGreen);
                        startDataFlash(mViewLastDataFlashRed);
                    }
                } else {
                    if (diff > 0) {
                        startDataFlash(mViewLastDataFlashGreen);
                        stopDataFlash(mViewLastDataFlashRed);
                    } else if (diff < 0) {
                        stopDataFlash(mViewLastDataFlashGreen);
                        startDataFlash(mViewLastDataFlashRed);
                    }
                }
            }
            mTextViewLast.setText(stock.getLast());
            // An empty percentage shows as N/A; otherwise a percent sign is appended. With change
            // symbol "+", change "0.50" and percentage "1.25", the text is "+0.50(+1.25%)".
            String pctChange = stock.getPctChange();
            if (pctChange.equals("")) {
                pctChange = "N/A";
            } else {
                pctChange += "%";
            }
            mTextViewChange.setText(stock.getChangeSymbol() + stock.getChange()
                    + "(" + stock.getChangeSymbol() + pctChange + ")");

            // Previous close (row 3) is set only in init and is not refreshed here.
            mQuoteItemView[2].setTextRight(stock.getOpen());
            mQuoteItemView[0].setTextRight(stock.getHigh());
            mQuoteItemView[1].setTextRight(stock.getLow());
            mQuoteItemView[4].setTextRight(stock.getAvgPrice());

            // Volume and turnover are parsed as doubles and then reformatted for the current
            // language with the pattern "0.00".
            mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getVolume()), "0.00", getContext()));
            mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
            // The colours and arrow follow the numeric change value, not the text comparison
            // above.
            updateTextColor(stock.getChangeValue());
        }

        if (orderBidQueue != null && orderBidQueue.isUpdated()) {
            orderBidQueue.setUpdated(false);
            if (mIsDataFlash) {
                int diff = Util.compareText(mTextViewBid, orderBidQueue.getPrice());
                if (mUpDownColor == 1) {
                    if (diff < 0) {
                        startDataFlash(mViewBidDataFlashGreen);
                        stopDataFlash(mViewBidDataFlashRed);
                    } else if (diff > 0) {
                        stopDataFlash(mViewBidDataFlashGreen);
                        startDataFlash(mViewBidDataFlashRed);
                    }
                } else {
                    if (diff > 0) {
                        startDataFlash(mViewBidDataFlashGreen);
                        stopDataFlash(mViewBidDataFlashRed);
                    } else if (diff < 0) {
                        stopDataFlash(mViewBidDataFlashGreen);
                        startDataFlash(mViewBidDataFlashRed);
                    }
                }
            }
            mTextViewBid.setText(orderBidQueue.getPrice());
            // Draws five price levels. A row flashes when either its share count or its order
            // count differs from what is on screen, and that comparison again runs before the new
            // text is written.
            for (int i = 0; i < 5; i++) {
                if (mIsDataFlash) {
                    if (!Util.isTextEqual(mBidItemView.getText(i)[0], orderBidQueue.getShareList()[i])
                            || !Util.isTextEqual(mBidItemView.getText(i)[1], orderBidQueue.getOrderList()[i])) {
                        mBidItemView.setDataFlash(i, true);
                    }
                }
                mBidItemView.setText(i, new String[] {
                        orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
            }
        }
        // Same steps as the bid side, using the ask price text, the ask flash overlays and the ask
        // queue rows.
        if (orderAskQueue != null && orderAskQueue.isUpdated()) {
            orderAskQueue.setUpdated(false);
            if (mIsDataFlash) {
                int diff = Util.compareText(mTextViewAsk, orderAskQueue.getPrice());
                if (mUpDownColor == 1) {
                    if (diff < 0) {
                        startDataFlash(mViewAskDataFlashGreen);
                        stopDataFlash(mViewAskDataFlashRed);
                    } else if (diff > 0) {
                        stopDataFlash(mViewAskDataFlashGreen);
                        startDataFlash(mViewAskDataFlashRed);
                    }
                } else {
                    if (diff > 0) {
                        startDataFlash(mViewAskDataFlashGreen);
                        stopDataFlash(mViewAskDataFlashRed);
                    } else if (diff < 0) {
                        stopDataFlash(mViewAskDataFlashGreen);
                        startDataFlash(mViewAskDataFlashRed);
                    }
                }
            }
            mTextViewAsk.setText(orderAskQueue.getPrice());
            for (int i = 0; i < 5; i++) {
                if (mIsDataFlash) {
                    if (!Util.isTextEqual(mAskItemView.getText(i)[0], orderAskQueue.getShareList()[i])
                            || !Util.isTextEqual(mAskItemView.getText(i)[1], orderAskQueue.getOrderList()[i])) {
                        mAskItemView.setDataFlash(i, true);
                    }
                }
                mAskItemView.setText(i, new String[] {
                        orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
            }
        }

        // These two check their own null and updated flags, so calling them on every update is
        // harmless when nothing changed.
        updateTransactionQueueView(transactionQueue);
        updateBrokerQueueView(brokerBidQueue, brokerAskQueue);
    }

    /**
     * Unlike update, this method dereferences stock and both order queues without null checks,
     * ignores their updated flags and fills every field. Transaction and broker queues are still
     * drawn only if they are flagged.
     */
    public void init(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue,
            TransactionQueue transactionQueue, BrokerQueue brokerBidQueue, BrokerQueue brokerAskQueue) {
        updateStockStatus(stock);

        mTextViewDesp.setText(stock.getDesp());
        // The symbol is shown with a fixed .HK suffix.
        mTextViewSymbol.setText(stock.getSymbol() + ".HK");
        mTextViewLast.setText(stock.getLast());
        String pctChange = stock.getPctChange();
        if (pctChange.equals("")) {
            pctChange = "N/A";
        } else {
            pctChange += "%";
        }
        mTextViewChange.setText(stock.getChangeSymbol() + stock.getChange()
                + "(" + stock.getChangeSymbol() + pctChange + ")");

        mTextViewBid.setText(orderBidQueue.getPrice());
        mTextViewAsk.setText(orderAskQueue.getPrice());
        updateTextColor(stock.getChangeValue());

        // Quote types S, W and C label and fill the seven rows identically. Any other type sets no
        // row labels or values here.
        if (stock.getQuoteType().equals("S")) {
            mQuoteItemView[0].setTextLeft(getContext().getResources().getString(R.string.high));
            mQuoteItemView[0].setTextRight(stock.getHigh());

            mQuoteItemView[1].setTextLeft(getContext().getResources().getString(R.string.low));
            mQuoteItemView[1].setTextRight(stock.getLow());

            mQuoteItemView[2].setTextLeft(getContext().getResources().getString(R.string.open));
            mQuoteItemView[2].setTextRight(stock.getOpen());

            mQuoteItemView[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
            mQuoteItemView[3].setTextRight(stock.getPrevClose());

            mQuoteItemView[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
            mQuoteItemView[4].setTextRight(stock.getAvgPrice());

            mQuoteItemView[5].setTextLeft(getContext().getResources().getString(R.string.volume));
            mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getVolume()), "0.00", getContext()));

            mQuoteItemView[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
            mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
        } else if (stock.getQuoteType().equals("W")) {
            mQuoteItemView[0].setTextLeft(getContext().getResources().getString(R.string.high));
            mQuoteItemView[0].setTextRight(stock.getHigh());

            mQuoteItemView[1].setTextLeft(getContext().getResources().getString(R.string.low));
            mQuoteItemView[1].setTextRight(stock.getLow());

            mQuoteItemView[2].setTextLeft(getContext().getResources().getString(R.string.open));
            mQuoteItemView[2].setTextRight(stock.getOpen());

            mQuoteItemView[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
            mQuoteItemView[3].setTextRight(stock.getPrevClose());

            mQuoteItemView[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
            mQuoteItemView[4].setTextRight(stock.getAvgPrice());

            mQuoteItemView[5].setTextLeft(getContext().getResources().getString(R.string.volume));
            mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getVolume()), "0.00", getContext()));

            mQuoteItemView[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
            mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
        } else if (stock.getQuoteType().equals("C")) {
            mQuoteItemView[0].setTextLeft(getContext().getResources().getString(R.string.high));
            mQuoteItemView[0].setTextRight(stock.getHigh());

            mQuoteItemView[1].setTextLeft(getContext().getResources().getString(R.string.low));
            mQuoteItemView[1].setTextRight(stock.getLow());

            mQuoteItemView[2].setTextLeft(getContext().getResources().getString(R.string.open));
            mQuoteItemView[2].setTextRight(stock.getOpen());

            mQuoteItemView[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
            mQuoteItemView[3].setTextRight(stock.getPrevClose());

            mQuoteItemView[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
            mQuoteItemView[4].setTextRight(stock.getAvgPrice());

            mQuoteItemView[5].setTextLeft(getContext().getResources().getString(R.string.volume));
            mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getVolume()), "0.00", getContext()));

            mQuoteItemView[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
            mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId,
                    Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
        }

        // Order rows are filled before the broker queues below, because the broker queues may read
        // share counts from them.
        for (int i = 0; i < 5; i++) {
            mBidItemView.setText(i, new String[] {
                    orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
        }
        for (int i = 0; i < 5; i++) {
            mAskItemView.setText(i, new String[] {
                    orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
        }

        updateTransactionQueueView(transactionQueue);
        updateBrokerQueueView(brokerBidQueue, brokerAskQueue);
    }

    /**
     * Only the sign of the value matters. Positive picks the up arrow and up colour, negative
     * picks the down ones, and zero clears the arrow and uses the theme's neutral colour.
     */
    public void updateTextColor(float value) {
        if (value > 0) {
            mImageViewPriceArrow.setImageResource(C.IMAGE_ARROW_UP[mUpDownColor]);
            mTextViewLast.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
            mTextViewChange.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
        } else if (value < 0) {
            mImageViewPriceArrow.setImageResource(C.IMAGE_ARROW_DOWN[mUpDownColor]);
            mTextViewLast.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
            mTextViewChange.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
        } else {
            mImageViewPriceArrow.setImageDrawable(null);
            mTextViewLast.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
            mTextViewChange.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
        }
    }

    /**
     * Writes one trade row per entry in the time list. The quantity, price and type lists are read
     * at the same index, so they must be at least as long as the time list.
     */
    public void updateTransactionQueueView(TransactionQueue transactionQueue) {
        if (transactionQueue != null && transactionQueue.isUpdated()) {
            transactionQueue.setUpdated(false);
            for (int i = 0; i < transactionQueue.getTimeList().length; i++) {
                mTradeItemView.setText(i, new String[] {
                        transactionQueue.getTimeList()[i], transactionQueue.getQuantityList()[i],
                        transactionQueue.getPriceList()[i], transactionQueue.getTypeList()[i] });
            }
            if (mIsDataFlash) {
                // Compares the price column of the first two rows after they have been written. A
                // positive result passes 2 to setDataFlash, a negative one passes 1, and equality
                // passes 0.
                int diff = Util.compareText(mTradeItemView.getText(0)[2], mTradeItemView.getText(1)[2]);
                if (diff > 0) {
                    mTradeItemView.setDataFlash(2, true);
                } else if (diff < 0) {
                    mTradeItemView.setDataFlash(1, true);
                } else {
                    mTradeItemView.setDataFlash(0, true);
                }
            }
        }
    }

    /**
     * The view's background must be an AnimationDrawable. Stopping it before starting restarts the
     * frames from the beginning, even if a flash is still running.
     */
    public void startDataFlash(View view) {
        view.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
        frameAnimation.stop();
        frameAnimation.start();
    }

    /**
     * Only hides the overlay; its frame animation is left as it is.
     */
    public void stopDataFlash(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * Rewrites all 20 slots per side, so slots beyond the queue's length are blanked. Entries
     * starting with + or - stand for a price-level offset and get the highlighted background. Any
     * other entry is a broker code and gets a transparent background.
     */
    public void updateBrokerQueueView(BrokerQueue brokerBidQueue, BrokerQueue brokerAskQueue) {
        if (brokerBidQueue != null && brokerBidQueue.isUpdated()) {
            brokerBidQueue.setUpdated(false);
            for (int i = 0; i < mTextViewBrokerBidQueue.length; i++) {
                String text = "";
                // Any exception while reading the list leaves this slot blank instead of stopping
                // the redraw.
                try {
                    if (brokerBidQueue.getQueueList().size() > i) {
                        text = brokerBidQueue.getQueueList().get(i);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
                if (text.startsWith("+") || text.startsWith("-")) {
                    // The sign is dropped before parsing, so "+2" and "-2" both give level 2.
                    int order = Integer.parseInt(text.substring(1));
                    // Levels 5 and above have no order row, so only the bracketed entry is shown,
                    // for example "[+7]".
                    if (order >= 5) {
                        mTextViewBrokerBidQueue[i].setText("[" + text + "]");
                    } else {
                        // A lower level shows the share count from that bid row. Level 0 shows the
                        // count alone; level 2 shows "500 [+2]" when row 2 holds "500".
                        String share = mBidItemView.getText(order)[0];
                        if (order == 0) {
                            mTextViewBrokerBidQueue[i].setText(share);
                        } else {
                            mTextViewBrokerBidQueue[i].setText(share + " [" + text + "]");
                        }
                    }
                    mTextViewBrokerBidQueue[i].setBackgroundResource(
                            C.COLOR_TELETEXT_BROKER_QUEUE_TEXT_BG[mThemeId]);
                } else {
                    // With broker names on, a code missing from the map falls back to the raw
                    // code.
                    if (mIsShowBrokerName) {
                        String name = mBrokerInfoMap.get(text);
                        if (name == null) {
                            mTextViewBrokerBidQueue[i].setText(text);
                        } else {
                            mTextViewBrokerBidQueue[i].setText(name);
                        }
                    } else {
                        mTextViewBrokerBidQueue[i].setText(text);
                    }
                    mTextViewBrokerBidQueue[i].setBackgroundResource(R.color.transparent);
                }
            }
        }

        // Mirrors the bid loop, using the ask order rows and the ask cells.
        if (brokerAskQueue != null && brokerAskQueue.isUpdated()) {
            brokerAskQueue.setUpdated(false);

            for (int i = 0; i < mTextViewBrokerAskQueue.length; i++) {
                String text = "";
                try {
                    if (brokerAskQueue.getQueueList().size() > i) {
                        text = brokerAskQueue.getQueueList().get(i);
                    }
                } catch (Exception e) {
                    // Do nothing
                }
                if (text.startsWith("+") || text.startsWith("-")) {
                    int order = Integer.parseInt(text.substring(1));
                    if (order >= 5) {
                        mTextViewBrokerAskQueue[i].setText("[" + text + "]");
                    } else {
                        String share = mAskItemView.getText(order)[0];
                        if (order == 0) {
                            mTextViewBrokerAskQueue[i].setText(share);
                        } else {
                            mTextViewBrokerAskQueue[i].setText(share + " [" + text + "]");
                        }
                    }
                    mTextViewBrokerAskQueue[i].setBackgroundResource(
                            C.COLOR_TELETEXT_BROKER_QUEUE_TEXT_BG[mThemeId]);
                } else {
                    if (mIsShowBrokerName) {
                        String name = mBrokerInfoMap.get(text);
                        if (name == null) {
                            mTextViewBrokerAskQueue[i].setText(text);
                        } else {
                            mTextViewBrokerAskQueue[i].setText(name);
                        }
                    } else {
                        mTextViewBrokerAskQueue[i].setText(text);
                    }
                    mTextViewBrokerAskQueue[i].setBackgroundResource(R.color.transparent);
                }
            }
        }
    }

    public HashMap<String, String> getBrokerInfoMap() {
        return mBrokerInfoMap;
    }

    public void setBrokerInfoMap(HashMap<String, String> brokerInfoMap) {
        mBrokerInfoMap = brokerInfoMap;
    }

    public boolean isShowBrokerName() {
        return mIsShowBrokerName;
    }

    public void setShowBrokerName(boolean isShowBrokerName) {
        mIsShowBrokerName = isShowBrokerName;
    }

    public boolean isDataFlash() {
        return mIsDataFlash;
    }

    /**
     * Takes effect on the next update. init never flashes, whatever this is set to.
     */
    public void setDataFlash(boolean isDataFlash) {
        mIsDataFlash = isDataFlash;
    }

    public ImageView getImageViewBubblePopupButton() {
        return mImageViewBubblePopupButton;
    }

    /**
     * Runs from init and from update whenever live or CAS data changes. The popup button is hidden
     * only when both the CAS and VCM eligibility values are "X"; any other combination shows it.
     */
    public void updateStockStatus(Stock stock) {
        if ("X".equals(stock.getIsCASEligible()) && "X".equals(stock.getIsVCMEligible())) {
            mImageViewBubblePopupButton.setVisibility(View.GONE);
        } else {
            mImageViewBubblePopupButton.setVisibility(View.VISIBLE);
        }

        // Nominal type C switches the label to the closing price and always hides the auction
        // marker.
        if ("C".equals(stock.getNominalType())) {
            mTextViewLastLabel.setText(
                    getContext().getString(R.string.closing_price) + "(" + stock.getCurrency() + ")");
            mTextViewAuction.setVisibility(View.INVISIBLE);
        } else {
            // The auction marker appears only for a CAS-eligible stock that is currently in CAS.
            // The label text is the same in both branches.
            if ("Y".equals(stock.getIsCASEligible()) && stock.isInCAS()) {
                mTextViewLastLabel.setText(
                        getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
                mTextViewAuction.setVisibility(View.VISIBLE);
            } else {
                mTextViewLastLabel.setText(
                        getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
                mTextViewAuction.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads laid-out sizes, so it returns zero heights if called before layout. The line height
     * assumes all seven quote rows are as tall as the first: with 40-pixel rows and a 30-pixel
     * auction view it is 40 * 7 + 30 = 310.
     */
    public BubblePopup getBubblePopup() {
        boolean isLeft = true;
        int lineHeight = mQuoteItemView[0].getHeight() * mQuoteItemView.length + mTextViewAuction.getHeight();
        int imageViewBubblePopupButtonHeight = mViewEmptyBubblePopup.getHeight();
        int[] location = new int[2];
        // The position comes from the empty placeholder view, not the visible button, and is given
        // in window coordinates.
        mViewEmptyBubblePopup.getLocationInWindow(location);
        return new BubblePopup(isLeft, lineHeight, imageViewBubblePopupButtonHeight, location);
    }
}
