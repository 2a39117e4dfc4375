/*
 * Builds a quote panel for one stock showing last price, change, best bid and ask, order depth
 * rows, recent trades and broker queues, and can duplicate all of it into a second ten-row depth
 * layout chosen once at construction. The caller wires clicks through setOnClickListener, calls
 * init once with the full data set, then calls update repeatedly. Each data object carries an
 * updated flag that this class checks and clears, so unchanged parts are skipped. With data flash
 * on, new values are compared with the text still on screen before it is overwritten, and green or
 * red overlay animations or per-row flashes mark the direction. Every write to a five-depth view
 * is mirrored to its ten-depth twin when that layout is active, and the depth, trade and broker
 * views report column positions back so paired views stay aligned.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.valletro.android.model.User;

import java.util.HashMap;

public class TeletextBrokers extends LinearLayout implements BidQueueView.BidQueueViewEventListener, TradeItemView.TradeItemViewEventListener, BrokerQueueView.BrokerQueueViewEventListener {
    
    public static final String TAG = "TeletextBrokers"; 
    
    /**
     * Read once from the user in the constructor. It picks the inflated layout and guards every
     * access to the ten-depth fields, which stay null when it is false.
     */
    private boolean mIsTenDepth;
    
    /**
     * When true, broker queue entries are replaced by names from mBrokerInfoMap where a mapping
     * exists. It is read only during updateBrokerQueueView.
     */
    private boolean mIsShowBrokerName;
    /**
     * Maps queue entry strings to display names. It must be set before show-broker-name is turned
     * on, since the lookup dereferences it without a null check.
     */
    private HashMap<String, String> mBrokerInfoMap;
    
    private View mButtonBuy;
    private View mButtonSell;
    private ToggleButton mButtonAdd;
    
    private TextView mTextViewLastLabel;
    private TextView mTextViewDesp;
    private TextView mTextViewSymbol;
    private TextView mTextViewLast;
    private TextView mTextViewChange;
    private TextView mTextViewBid;
    private TextView mTextViewAsk;
    private ImageView mImageViewPriceArrow;
    private BidQueueView mBidItemView;
    private AskQueueView mAskItemView;
    private TradeItemView mTradeItemView;
    private BrokerQueueView mBidBrokerQueueView;
    private BrokerQueueView mAskBrokerQueueView;
    
    /**
     * Overlay views whose backgrounds must be AnimationDrawable frames, because startDataFlash
     * casts them. For each price, one colour is started while the other is hidden.
     */
    private View mViewLastDataFlashGreen;
    private View mViewLastDataFlashRed;
    private View mViewBidDataFlashGreen;
    private View mViewBidDataFlashRed;
    private View mViewAskDataFlashGreen;
    private View mViewAskDataFlashRed;
    
    private RelativeLayout mLayoutTip;

	/**
	 * Used only by getBubblePopup, for the height and window location it reports.
	 */
	private View mViewEmptyBubblePopup;
	private ImageView mImageViewBubblePopupButton;
    /**
     * Its height is reported as the line height in getBubblePopup.
     */
    private LinearLayout mLayoutMain2;
    
    private ToggleButton mButtonTenDepthAdd;
    
    private View mViewTenDepthLastDataFlashGreen;
    private View mViewTenDepthLastDataFlashRed;
    private View mViewTenDepthBidDataFlashGreen;
    private View mViewTenDepthBidDataFlashRed;
    private View mViewTenDepthAskDataFlashGreen;
    private View mViewTenDepthAskDataFlashRed;
    
    private TextView mTextViewTenDepthLastLabel;
    private TextView mTextViewTenDepthDesp;
    private TextView mTextViewTenDepthSymbol;
    private TextView mTextViewTenDepthLast;
    private TextView mTextViewTenDepthChange;
    private TextView mTextViewTenDepthBid;
    private TextView mTextViewTenDepthAsk;
    private ImageView mImageViewTenDepthPriceArrow;
    private BidQueueView mTenDepthBidItemView;
    private AskQueueView mTenDepthAskItemView;
    private TradeItemView mTenDepthTradeItemView;
    private BrokerQueueView mTenDepthBidBrokerQueueView;
    private BrokerQueueView mTenDepthAskBrokerQueueView;
    
    private View mButtonTenDepthBuy;
    private View mButtonTenDepthSell;
    
    /**
     * Off by default, so no flash runs until setDataFlash(true) is called. init never flashes
     * either way.
     */
    private boolean mIsDataFlash = false;
    
    /**
     * Taken from the setting. It is the second index into the colour and arrow tables in C, and
     * when it equals 1 it swaps which comparison result gets the green or the red flash.
     */
    private int mUpDownColor;
    
    /**
     * First index into the colour tables in C, so it must be a valid row for them.
     */
    private int mThemeId = 0;

    /**
     * Inflates the ten-depth or five-depth layout directly into this view, then caches its
     * children. The five-depth ids are looked up in either case, so both layouts must contain
     * them; the ten-depth ids are read only when mIsTenDepth is set.
     */
    public TeletextBrokers(Context context, Setting setting, User user) {
        super(context);
        mIsTenDepth = user.isTenDepth();
        mThemeId = setting.getTheme();
        mUpDownColor = setting.getUpDownColor();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mIsTenDepth) {
            inflater.inflate(R.layout.teletext_brokers_ten_depth, this);
        } else {
            inflater.inflate(R.layout.teletext_brokers, this);
        }

        // Swaps the bid and ask headers from the standard background and labels to the enterprise
        // labels and shows the buy and sell buttons. The ten-depth block below repeats this for
        // its copy.
        findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
        findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
        
        mButtonBuy = findViewById(R.id.button_bid);
        mButtonBuy.setVisibility(View.VISIBLE);
        mButtonSell = findViewById(R.id.button_ask);
        mButtonSell.setVisibility(View.VISIBLE);
        if (mIsTenDepth) {
            findViewById(R.id.view_ten_depth_bid_bg).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_ten_depth_bid_label).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_ten_depth_enterprise_bid_label).setVisibility(View.VISIBLE);
            findViewById(R.id.view_ten_depth_ask_bg).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_ten_depth_ask_label).setVisibility(View.INVISIBLE);
            findViewById(R.id.text_view_ten_depth_enterprise_ask_label).setVisibility(View.VISIBLE);
            
            mButtonTenDepthBuy = findViewById(R.id.button_ten_depth_bid);
            mButtonTenDepthBuy.setVisibility(View.VISIBLE);
            mButtonTenDepthSell = findViewById(R.id.button_ten_depth_ask);
            mButtonTenDepthSell.setVisibility(View.VISIBLE);
        }
        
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
        mImageViewPriceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
        mBidItemView = (BidQueueView) findViewById(R.id.quote_item_bid);
        // Only the bid depth view gets this listener. Its draw callback also lays out the ask
        // views through onBidQueueViewDraw, so the ask view registers none.
        mBidItemView.setBidQueueViewEventListener(this);
        mAskItemView = (AskQueueView) findViewById(R.id.quote_item_ask);
        mTradeItemView = (TradeItemView) findViewById(R.id.quote_item_record);
        mTradeItemView.setTradeItemViewEventListener(this);
        mBidBrokerQueueView = (BrokerQueueView) findViewById(R.id.layout_broker_bid_queue);
        // Likewise, the bid broker queue drives column positions for both broker queues through
        // onBrokerQueueViewDraw.
        mBidBrokerQueueView.setBrokerQueueViewEventListener(this);
        mAskBrokerQueueView = (BrokerQueueView) findViewById(R.id.layout_broker_ask_queue);
        mLayoutTip = (RelativeLayout) findViewById(R.id.layout_tip);
        mViewEmptyBubblePopup = findViewById(R.id.view_empty_bubble_popup_button);
        mImageViewBubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
        mLayoutMain2 = (LinearLayout) findViewById(R.id.layout_main2);
        
        // The tip is only ever made visible here. When the setting is off, it keeps whatever
        // visibility the layout gives it.
        if (setting.isShowBrokerScrollTip()) {
            mLayoutTip.setVisibility(View.VISIBLE);
        }
        
        if (mIsTenDepth) {
            mButtonTenDepthAdd = (ToggleButton) findViewById(R.id.button_ten_depth_add);
            mViewTenDepthLastDataFlashGreen = findViewById(R.id.view_ten_depth_last_data_flash_green);
            mViewTenDepthLastDataFlashRed = findViewById(R.id.view_ten_depth_last_data_flash_red);
            mViewTenDepthBidDataFlashGreen = findViewById(R.id.view_ten_depth_bid_data_flash_green);
            mViewTenDepthBidDataFlashRed = findViewById(R.id.view_ten_depth_bid_data_flash_red);
            mViewTenDepthAskDataFlashGreen = findViewById(R.id.view_ten_depth_ask_data_flash_green);
            mViewTenDepthAskDataFlashRed = findViewById(R.id.view_ten_depth_ask_data_flash_red);
            mTextViewTenDepthLastLabel = (TextView) findViewById(R.id.text_view_ten_depth_last_label);
            mTextViewTenDepthDesp = (TextView) findViewById(R.id.text_view_ten_depth_name);
            mTextViewTenDepthSymbol = (TextView) findViewById(R.id.text_view_ten_depth_input);
            mTextViewTenDepthLast = (TextView) findViewById(R.id.text_view_ten_depth_last_price);
            mTextViewTenDepthChange = (TextView) findViewById(R.id.text_view_ten_depth_rise_drop);
            mTextViewTenDepthBid = (TextView) findViewById(R.id.text_view_ten_depth_bid_price);
            mTextViewTenDepthAsk = (TextView) findViewById(R.id.text_view_ten_depth_ask_price);
            mImageViewTenDepthPriceArrow = (ImageView) findViewById(R.id.image_view_ten_depth_price_arrow);
            mTenDepthBidItemView = (BidQueueView) findViewById(R.id.ten_depth_quote_item_bid);
            mTenDepthBidItemView.setBidQueueViewEventListener(this);
            mTenDepthAskItemView = (AskQueueView) findViewById(R.id.ten_depth_quote_item_ask);
            mTenDepthTradeItemView = (TradeItemView) findViewById(R.id.ten_depth_quote_item_record);
            mTenDepthTradeItemView.setTradeItemViewEventListener(this);
            mTenDepthBidBrokerQueueView = (BrokerQueueView) findViewById(R.id.layout_ten_depth_broker_bid_queue);
            mTenDepthBidBrokerQueueView.setBrokerQueueViewEventListener(this);
            mTenDepthAskBrokerQueueView = (BrokerQueueView) findViewById(R.id.layout_ten_depth_broker_ask_queue);
        }
    }
    
    /**
     * Once a stock is added, the toggle is checked and disabled so it cannot be pressed again;
     * passing false unchecks and re-enables it. The ten-depth toggle mirrors the same state.
     */
    public void updateAddButtonStatus(boolean isAdded) {
        if (isAdded) {
            mButtonAdd.setChecked(true);
            mButtonAdd.setEnabled(false);
        } else {
            mButtonAdd.setChecked(false);
            mButtonAdd.setEnabled(true);
        }
        if (mIsTenDepth) {
            if (isAdded) {
                mButtonTenDepthAdd.setChecked(true);
                mButtonTenDepthAdd.setEnabled(false);
            } else {
                mButtonTenDepthAdd.setChecked(false);
                mButtonTenDepthAdd.setEnabled(true);
            }
        }
    }
    
    /**
     * Scrolls both scroll views in the same ScrollView.fullScroll direction, such as View.FOCUS_UP
     * or View.FOCUS_DOWN, so the two layouts stay at matching ends.
     */
    public void fullScroll(int direction) {
        ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.fullScroll(direction);
        if (mIsTenDepth) {
            ScrollView scrollViewTenDepth = (ScrollView) findViewById(R.id.scroll_view_ten_depth);
            scrollViewTenDepth.fullScroll(direction);
        }
    }
    
    /**
     * The listener is not attached to this layout itself but fanned out to its clickable children,
     * so the handler must tell them apart by view. The bubble button's tag is reset to 0 each time
     * a listener is installed.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mImageViewBubblePopupButton.setOnClickListener(onClickListener);
        mImageViewBubblePopupButton.setTag(0);
        
        mTextViewSymbol.setOnClickListener(onClickListener);
        mButtonAdd.setOnClickListener(onClickListener);
        mBidBrokerQueueView.setOnClickListener(onClickListener);
        mAskBrokerQueueView.setOnClickListener(onClickListener);
        mLayoutTip.setOnClickListener(onClickListener);
        if (mButtonBuy != null) {
            mButtonBuy.setOnClickListener(onClickListener);
        }
        if (mButtonSell != null) {
            mButtonSell.setOnClickListener(onClickListener);
        }
        // The bubble button and tip exist only once, so the ten-depth branch wires just its own
        // symbol, add toggle, broker queues and trade buttons.
        if (mIsTenDepth) {
            mTextViewTenDepthSymbol.setOnClickListener(onClickListener);
            mButtonTenDepthAdd.setOnClickListener(onClickListener);
            mTenDepthBidBrokerQueueView.setOnClickListener(onClickListener);
            mTenDepthAskBrokerQueueView.setOnClickListener(onClickListener);
            if (mButtonTenDepthBuy != null) {
                mButtonTenDepthBuy.setOnClickListener(onClickListener);
            }
            if (mButtonTenDepthSell != null) {
                mButtonTenDepthSell.setOnClickListener(onClickListener);
            }
        }
    }
    
    /**
     * Refreshes only parts whose updated flag is set and clears each flag after use, so repeated
     * calls with the same objects do no redundant work. Null arguments are skipped. Trade and
     * broker queues are handed to their own methods at the end.
     */
    public void update(Stock stockStatus, OrderQueue orderBidQueue, OrderQueue orderAskQueue,
            TransactionQueue transactionQueue, BrokerQueue brokerBidQueue, BrokerQueue brokerAskQueue) {
        // A CAS change only refreshes the label and bubble button. A live data change does that
        // too, and also rewrites prices, colours and flashes.
        if ((stockStatus != null) && stockStatus.isCASUpdated()) {
            updateStockStatus(stockStatus);
            stockStatus.setCASUpdated(false);
        }
        if ((stockStatus != null) && stockStatus.isLiveDataUpdated()) {
            updateStockStatus(stockStatus);
            stockStatus.setLiveDataUpdated(false);
            // The comparison reads the old text still on screen, so it must run before the setText
            // below; run afterwards, it would always compare equal values.
            if (mIsDataFlash) {
                int compare = Util.compareText(mTextViewLast, stockStatus.getLast());
                // When mUpDownColor is 1, a negative comparison starts the green overlay and a
                // positive one the red; otherwise the mapping is reversed. An equal result leaves
                // both overlays as they were.
                if (mUpDownColor == 1) {
                    if (compare < 0) {
                        startDataFlash(mViewLastDataFlashGreen);
                        stopDataFlash(mViewLastDataFlashRed);
                        if (mIsTenDepth) {
                            startDataFlash(mViewTenDepthLastDataFlashGreen);
                            stopDataFlash(mViewTenDepthLastDataFlashRed);
                        }
                    } else if (compare > 0) {
                        stopDataFlash(mViewLastDataFlashGreen);
                        startDataFlash(mViewLastDataFlashRed);
                        if (mIsTenDepth) {
                            stopDataFlash(mViewTenDepthLastDataFlashGreen);
                            startDataFlash(mViewTenDepthLastDataFlashRed);
                        }
                    }
                } else {
                    if (compare > 0) {
                        startDataFlash(mViewLastDataFlashGreen);
                        stopDataFlash(mViewLastDataFlashRed);
                        if (mIsTenDepth) {
                            startDataFlash(mViewTenDepthLastDataFlashGreen);
                            stopDataFlash(mViewTenDepthLastDataFlashRed);
                        }
                    } else if (compare < 0) {
                        stopDataFlash(mViewLastDataFlashGreen);
                        startDataFlash(mViewLastDataFlashRed);
                        if (mIsTenDepth) {
                            stopDataFlash(mViewTenDepthLastDataFlashGreen);
                            startDataFlash(mViewTenDepthLastDataFlashRed);
                        }
                    }
                }
            }
            mTextViewLast.setText(stockStatus.getLast());
            // An empty percentage becomes "N/A"; otherwise a percent sign is appended. For
            // example, symbol "+", change "0.20" and percentage "1.5" yield "+0.20(+1.5%)".
            String pctChangeStr = stockStatus.getPctChange();
            if (pctChangeStr.equals("")) {
                pctChangeStr = "N/A";
            } else {
                pctChangeStr += "%";
            }
            mTextViewChange.setText(stockStatus.getChangeSymbol() + stockStatus.getChange() + "(" + stockStatus.getChangeSymbol() + pctChangeStr + ")");
            if (mIsTenDepth) {
                mTextViewTenDepthLast.setText(stockStatus.getLast());
                mTextViewTenDepthChange.setText(stockStatus.getChangeSymbol() + stockStatus.getChange() + "(" + stockStatus.getChangeSymbol() + pctChangeStr + ")");
            }
            // Colour follows the numeric change value, not the text, so the arrow and colours
            // reflect the sign of getChangeValue.
            updateTextColor(stockStatus.getChangeValue());
        }
        if ((orderBidQueue != null) && orderBidQueue.isUpdated()) {
            orderBidQueue.setUpdated(false);
            // Same flash rules as for the last price, compared against the bid text before it is
            // replaced.
            if (mIsDataFlash) {
                int compare = Util.compareText(mTextViewBid, orderBidQueue.getPrice());
                if (mUpDownColor == 1) {
                    if (compare < 0) {
                        startDataFlash(mViewBidDataFlashGreen);
                        stopDataFlash(mViewBidDataFlashRed);
                        if (mIsTenDepth) {
                            startDataFlash(mViewTenDepthBidDataFlashGreen);
                            stopDataFlash(mViewTenDepthBidDataFlashRed);
                        }
                    } else if (compare > 0) {
                        stopDataFlash(mViewBidDataFlashGreen);
                        startDataFlash(mViewBidDataFlashRed);
                        if (mIsTenDepth) {
                            stopDataFlash(mViewTenDepthBidDataFlashGreen);
                            startDataFlash(mViewTenDepthBidDataFlashRed);
                        }
                    }
                } else {
                    if (compare > 0) {
                        startDataFlash(mViewBidDataFlashGreen);
                        stopDataFlash(mViewBidDataFlashRed);
                        if (mIsTenDepth) {
                            startDataFlash(mViewTenDepthBidDataFlashGreen);
                            stopDataFlash(mViewTenDepthBidDataFlashRed);
                        }
                    } else if (compare < 0) {
                        stopDataFlash(mViewBidDataFlashGreen);
                        startDataFlash(mViewBidDataFlashRed);
                        if (mIsTenDepth) {
                            stopDataFlash(mViewTenDepthBidDataFlashGreen);
                            startDataFlash(mViewTenDepthBidDataFlashRed);
                        }
                    }
                }
            }
            mTextViewBid.setText(orderBidQueue.getPrice());
            // Each of the five rows flashes if either its share or its order text differs from the
            // new value, again checked before the row is overwritten. The share and order lists
            // must hold at least five entries, or ten in ten-depth mode.
            for (int i = 0 ; i < 5 ; i++) {
                if (mIsDataFlash && (!Util.isTextEqual(mBidItemView.getText(i)[0], orderBidQueue.getShareList()[i])
                        || !Util.isTextEqual(mBidItemView.getText(i)[1], orderBidQueue.getOrderList()[i]))) {
                    mBidItemView.setDataFlash(i, true);
                }
                mBidItemView.setText(i, new String[]{orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i]});
            }
            if (mIsTenDepth) {
                mTextViewTenDepthBid.setText(orderBidQueue.getPrice());
                for (int i = 0 ; i < 10 ; i++) {
                    if (mIsDataFlash && (!Util.isTextEqual(mTenDepthBidItemView.getText(i)[0], orderBidQueue.getShareList()[i])
                            || !Util.isTextEqual(mTenDepthBidItemView.getText(i)[1], orderBidQueue.getOrderList()[i]))) {
                        mTenDepthBidItemView.setDataFlash(i, true);
                    }
                    mTenDepthBidItemView.setText(i, new String[]{orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i]});
                }
            }
        }
        // Mirror of the bid block for the ask side, with its own overlays and depth views.
        if ((orderAskQueue != null) && orderAskQueue.isUpdated()) {
            orderAskQueue.setUpdated(false);
            if (mIsDataFlash) {
                int compare = Util.compareText(mTextViewAsk, orderAskQueue.getPrice());
                if (mUpDownColor == 1) {
                    if (compare < 0) {
                        startDataFlash(mViewAskDataFlashGreen);
                        stopDataFlash(mViewAskDataFlashRed);
                        if (mIsTenDepth) {
                            startDataFlash(mViewTenDepthAskDataFlashGreen);
                            stopDataFlash(mViewTenDepthAskDataFlashRed);
                        }
                    } else if (compare > 0) {
                        stopDataFlash(mViewAskDataFlashGreen);
                        startDataFlash(mViewAskDataFlashRed);
                        if (mIsTenDepth) {
                            stopDataFlash(mViewTenDepthAskDataFlashGreen);
                            startDataFlash(mViewTenDepthAskDataFlashRed);
                        }
                    }
                } else {
                    if (compare > 0) {
                        startDataFlash(mViewAskDataFlashGreen);
                        stopDataFlash(mViewAskDataFlashRed);
                        if (mIsTenDepth) {
                            startDataFlash(mViewTenDepthAskDataFlashGreen);
                            stopDataFlash(mViewTenDepthAskDataFlashRed);
                        }
                    } else if (compare < 0) {
                        stopDataFlash(mViewAskDataFlashGreen);
                        startDataFlash(mViewAskDataFlashRed);
                        if (mIsTenDepth) {
                            stopDataFlash(mViewTenDepthAskDataFlashGreen);
                            startDataFlash(mViewTenDepthAskDataFlashRed);
                        }
                    }
                }
            }
            mTextViewAsk.setText(orderAskQueue.getPrice());
            for (int i = 0 ; i < 5 ; i++) {
                if (mIsDataFlash && (!Util.isTextEqual(mAskItemView.getText(i)[0], orderAskQueue.getShareList()[i])
                        || !Util.isTextEqual(mAskItemView.getText(i)[1], orderAskQueue.getOrderList()[i]))) {
                    mAskItemView.setDataFlash(i, true);
                }
                mAskItemView.setText(i, new String[]{orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i]});
            }
            if (mIsTenDepth) {
                mTextViewTenDepthAsk.setText(orderAskQueue.getPrice());
                for (int i = 0 ; i < 10 ; i++) {
                    if (mIsDataFlash && (!Util.isTextEqual(mTenDepthAskItemView.getText(i)[0], orderAskQueue.getShareList()[i])
                            || !Util.isTextEqual(mTenDepthAskItemView.getText(i)[1], orderAskQueue.getOrderList()[i]))) {
                        mTenDepthAskItemView.setDataFlash(i, true);
                    }
                    mTenDepthAskItemView.setText(i, new String[]{orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i]});
                }
            }
        }
        // These run on every call and check their own updated flags.
        updateTransactionQueueView(transactionQueue);
        updateBrokerQueueView(brokerBidQueue, brokerAskQueue);
    }
    
    /**
     * Unlike update, this writes stock status, prices and depth rows unconditionally and never
     * flashes, so the stock and both order queues must be non-null. Trade and broker queues still
     * pass through their flag checks and are shown only if flagged as updated.
     */
    public void init(Stock stockStatus, OrderQueue orderBidQueue, OrderQueue orderAskQueue,
            TransactionQueue transactionQueue, BrokerQueue brokerBidQueue, BrokerQueue brokerAskQueue) {
        updateStockStatus(stockStatus);
        mTextViewDesp.setText(stockStatus.getDesp());
        // The symbol is shown with a ".HK" suffix in both layouts.
        mTextViewSymbol.setText(stockStatus.getSymbol() + ".HK");
        mTextViewLast.setText(stockStatus.getLast());
        String pctChangeStr = stockStatus.getPctChange();
        if (pctChangeStr.equals("")) {
            pctChangeStr = "N/A";
        } else {
            pctChangeStr += "%";
        }
        mTextViewChange.setText(stockStatus.getChangeSymbol() + stockStatus.getChange() + "(" + stockStatus.getChangeSymbol() + pctChangeStr + ")");
        
        mTextViewBid.setText(orderBidQueue.getPrice());
        mTextViewAsk.setText(orderAskQueue.getPrice());
        
        if (mIsTenDepth) {
            // The ten-depth label is set only here, always with the last-price wording and
            // currency, because updateStockStatus writes only the five-depth label.
            mTextViewTenDepthLastLabel.setText(getContext().getString(R.string.last) + "(" + stockStatus.getCurrency() + ")");
            mTextViewTenDepthDesp.setText(stockStatus.getDesp());
            mTextViewTenDepthSymbol.setText(stockStatus.getSymbol() + ".HK");
            mTextViewTenDepthLast.setText(stockStatus.getLast());
            mTextViewTenDepthChange.setText(stockStatus.getChangeSymbol() + stockStatus.getChange() + "(" + stockStatus.getChangeSymbol() + pctChangeStr + ")");
            
            mTextViewTenDepthBid.setText(orderBidQueue.getPrice());
            mTextViewTenDepthAsk.setText(orderAskQueue.getPrice());
        }
        
        updateTextColor(stockStatus.getChangeValue());

        // Depth rows are written without flags or flashes. Share and order lists must cover five
        // rows, and ten in ten-depth mode.
        for (int i = 0 ; i < 5 ; i++) {
            mBidItemView.setText(i, new String[]{orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i]});
        }
        for (int i = 0 ; i < 5 ; i++) {
            mAskItemView.setText(i, new String[]{orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i]});
        }
        if (mIsTenDepth) {
            for (int i = 0; i < 10; i++) {
                mTenDepthBidItemView.setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
            }
            for (int i = 0; i < 10; i++) {
                mTenDepthAskItemView.setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
            }
        }
        updateTransactionQueueView(transactionQueue);
        updateBrokerQueueView(brokerBidQueue, brokerAskQueue);
    }
    
    /**
     * Positive values select the up arrow and up colour, negative values the down ones, and zero
     * removes the arrow and uses the theme's black. The tables in C are indexed by mThemeId and
     * mUpDownColor, so an out-of-range value throws ArrayIndexOutOfBoundsException.
     */
    public void updateTextColor(float changeValue) {
        if (changeValue > 0) {
            mImageViewPriceArrow.setImageResource(C.IMAGE_ARROW_UP[mUpDownColor]);
            mTextViewLast.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
            mTextViewChange.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
            if (mIsTenDepth) {
                mImageViewTenDepthPriceArrow.setImageResource(C.IMAGE_ARROW_UP[mUpDownColor]);
                mTextViewTenDepthLast.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
                mTextViewTenDepthChange.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
            }
        } else if (changeValue < 0) {
            mImageViewPriceArrow.setImageResource(C.IMAGE_ARROW_DOWN[mUpDownColor]);
            mTextViewLast.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
            mTextViewChange.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
            if (mIsTenDepth) {
                mImageViewTenDepthPriceArrow.setImageResource(C.IMAGE_ARROW_DOWN[mUpDownColor]);
                mTextViewTenDepthLast.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
                mTextViewTenDepthChange.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
            }
        } else {
            mImageViewPriceArrow.setImageDrawable(null);
            mTextViewLast.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
            mTextViewChange.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
            if (mIsTenDepth) {
                mImageViewTenDepthPriceArrow.setImageDrawable(null);
                mTextViewTenDepthLast.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
                mTextViewTenDepthChange.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
            }
        }
    }
    
    /**
     * Writes one trade row per entry in the time list, so the quantity, price and type lists must
     * be at least as long. Rows beyond that length keep their previous text.
     */
    public void updateTransactionQueueView(TransactionQueue transactionQueue) {
        if (transactionQueue != null && transactionQueue.isUpdated()) {
            transactionQueue.setUpdated(false);
            for (int i = 0; i < transactionQueue.getTimeList().length; i++) {
                mTradeItemView.setText(i, new String[] {
                        transactionQueue.getTimeList()[i],
                        transactionQueue.getQuantityList()[i],
                        transactionQueue.getPriceList()[i],
                        transactionQueue.getTypeList()[i] });
                if (mIsTenDepth) {
                    mTenDepthTradeItemView.setText(i, new String[] {
                            transactionQueue.getTimeList()[i],
                            transactionQueue.getQuantityList()[i],
                            transactionQueue.getPriceList()[i],
                            transactionQueue.getTypeList()[i] });
                }
            }
            // Compares the price column of the first two rows just written, so at least two rows
            // must exist. The sign chooses the index passed to setDataFlash: 2 for positive, 1 for
            // negative and 0 for equal.
            if (mIsDataFlash) {
                int compare = Util.compareText(mTradeItemView.getText(0)[2], mTradeItemView.getText(1)[2]);
                if (compare > 0) {
                    mTradeItemView.setDataFlash(2, true);
                    if (mIsTenDepth) {
                        mTenDepthTradeItemView.setDataFlash(2, true);
                    }
                } else if (compare < 0) {
                    mTradeItemView.setDataFlash(1, true);
                    if (mIsTenDepth) {
                        mTenDepthTradeItemView.setDataFlash(1, true);
                    }
                } else {
                    mTradeItemView.setDataFlash(0, true);
                    if (mIsTenDepth) {
                        mTenDepthTradeItemView.setDataFlash(0, true);
                    }
                }
            }
        }
    }
    
    /**
     * Makes the overlay visible and restarts its frame animation. AnimationDrawable.start does
     * nothing while already running, so stop is called first to replay from the first frame on
     * every change.
     */
    private void startDataFlash(View view) {
        view.setVisibility(View.VISIBLE);
        AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
        frameAnimation.stop();
        frameAnimation.start();
    }    
    
    /**
     * Only hides the overlay; the next startDataFlash restarts the animation.
     */
    private void stopDataFlash(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    /**
     * For each side whose queue is flagged as updated, clears the flag first and then fills 42
     * broker slots. Slots past the end of the queue list, or whose read throws, get an empty
     * string.
     */
    public void updateBrokerQueueView(BrokerQueue brokerBidQueue, BrokerQueue brokerAskQueue) {
        if (brokerBidQueue != null && brokerBidQueue.isUpdated()) {
            brokerBidQueue.setUpdated(false);
            for (int i = 0 ; i < 42 ; i++) {
                String queueStr = "";
                try {
                    if (brokerBidQueue.getQueueList().size() > i) {
                        queueStr = (String) brokerBidQueue.getQueueList().get(i);
                    }
                } catch (Exception e) {}
                // "+n" / "-n" entries mark a spread level rather than a broker number
                if (queueStr.startsWith("+") || queueStr.startsWith("-")) {
                    // The digits after the sign give a level. A sign followed by non-digits makes
                    // Integer.parseInt throw, and nothing here catches it.
                    int rang = Integer.parseInt(queueStr.substring(1));
                    // Levels of 5 or more show just the bracketed entry, for example "[+6]". Lower
                    // levels take the share text from that row of the five-row depth view, so "+0"
                    // shows only that share text and "+2" shows the share text followed by "
                    // [+2]".
                    if (rang >= 5) {
                        mBidBrokerQueueView.setText(i, "[" + queueStr + "]");
                        if (mIsTenDepth) {
                            mTenDepthBidBrokerQueueView.setText(i, "[" + queueStr + "]");
                        }
                    } else {
                        // The five-row view is read even in ten-depth mode, so this lookup relies
                        // on the level being below 5.
                        String share = mBidItemView.getText(rang)[0];
                        if (rang == 0) {
                            mBidBrokerQueueView.setText(i, share);
                            if (mIsTenDepth) {
                                mTenDepthBidBrokerQueueView.setText(i, share);
                            }
                        } else {
                            mBidBrokerQueueView.setText(i, share + " [" + queueStr + "]");
                            if (mIsTenDepth) {
                                mTenDepthBidBrokerQueueView.setText(i, share + " [" + queueStr + "]");
                            }
                        }
                    }
                    // Flags the slot as a level entry; plain broker entries are flagged false in
                    // the other branch.
                    mBidBrokerQueueView.setIsShare(i, true);
                    if (mIsTenDepth) {
                        mTenDepthBidBrokerQueueView.setIsShare(i, true);
                    }
                } else {
                    // With names enabled, an entry missing from mBrokerInfoMap falls back to the
                    // raw entry text.
                    if (mIsShowBrokerName) {
                        String brokerName = mBrokerInfoMap.get(queueStr);
                        if (brokerName == null) {
                            mBidBrokerQueueView.setText(i, queueStr);
                            if (mIsTenDepth) {
                                mTenDepthBidBrokerQueueView.setText(i, queueStr);
                            }
                        } else {
                            mBidBrokerQueueView.setText(i, brokerName);
                            if (mIsTenDepth) {
                                mTenDepthBidBrokerQueueView.setText(i, brokerName);
                            }
                        }
                    } else {
                        mBidBrokerQueueView.setText(i, queueStr);
                        if (mIsTenDepth) {
                            mTenDepthBidBrokerQueueView.setText(i, queueStr);
                        }
                    }
                    mBidBrokerQueueView.setIsShare(i, false);
                    if (mIsTenDepth) {
                        mTenDepthBidBrokerQueueView.setIsShare(i, false);
                    }
                }
            }
            // Requests a single redraw once all 42 slots have been written.
            mBidBrokerQueueView.invalidate();
            if (mIsTenDepth) {
                mTenDepthBidBrokerQueueView.invalidate();
            }
        }
        // The ask side follows the same rules, reading share text from the ask depth view.
        if (brokerAskQueue != null && brokerAskQueue.isUpdated()) {
            brokerAskQueue.setUpdated(false);
            for (int i = 0 ; i < 42 ; i++) {
                String queueStr = "";
                try {
                    if (brokerAskQueue.getQueueList().size() > i) {
                        queueStr = (String) brokerAskQueue.getQueueList().get(i);
                    }
                } catch (Exception e) {}
                if (queueStr.startsWith("+") || queueStr.startsWith("-")) {
                    int rang = Integer.parseInt(queueStr.substring(1));
                    if (rang >= 5) {
                        mAskBrokerQueueView.setText(i, "[" + queueStr + "]");
                        if (mIsTenDepth) {
                            mTenDepthAskBrokerQueueView.setText(i, "[" + queueStr + "]");
                        }
                    } else {
                        String share = mAskItemView.getText(rang)[0];
                        if (rang == 0) {
                            mAskBrokerQueueView.setText(i, share);
                            if (mIsTenDepth) {
                                mTenDepthAskBrokerQueueView.setText(i, share);
                            }
                        } else {
                            mAskBrokerQueueView.setText(i, share + " [" + queueStr + "]");
                            if (mIsTenDepth) {
                                mTenDepthAskBrokerQueueView.setText(i, share + " [" + queueStr + "]");
                            }
                        }
                    }
                    mAskBrokerQueueView.setIsShare(i, true);
                    if (mIsTenDepth) {
                        mTenDepthAskBrokerQueueView.setIsShare(i, true);
                    }
                } else {
                    if (mIsShowBrokerName) {
                        String brokerName = mBrokerInfoMap.get(queueStr);
                        if (brokerName == null) {
                            mAskBrokerQueueView.setText(i, queueStr);
                            if (mIsTenDepth) {
                                mTenDepthAskBrokerQueueView.setText(i, queueStr);
                            }
                        } else {
                            mAskBrokerQueueView.setText(i, brokerName);
                            if (mIsTenDepth) {
                                mTenDepthAskBrokerQueueView.setText(i, brokerName);
                            }
                        }
                    } else {
                        mAskBrokerQueueView.setText(i, queueStr);
                        if (mIsTenDepth) {
                            mTenDepthAskBrokerQueueView.setText(i, queueStr);
                        }
                    }
                    mAskBrokerQueueView.setIsShare(i, false);
                    if (mIsTenDepth) {
                        mTenDepthAskBrokerQueueView.setIsShare(i, false);
                    }
                }
            }
            mAskBrokerQueueView.invalidate();
            if (mIsTenDepth) {
                mTenDepthAskBrokerQueueView.invalidate();
            }
        }
    }
    
    public HashMap<String, String> getBrokerInfoMap() {
        return mBrokerInfoMap;
    }
    
    /**
     * Stored as given; updateBrokerQueueView reads this same map on each lookup.
     */
    public void setBrokerInfoMap(HashMap<String, String> brokerInfoMap) {
        mBrokerInfoMap = brokerInfoMap;
    }
    
    public boolean isShowBrokerName() {
        return mIsShowBrokerName;
    }
    
    /**
     * Takes effect on the next flagged broker queue update; slots already filled keep their text
     * until then.
     */
    public void setShowBrokerName(boolean isShowBrokerName) {
        mIsShowBrokerName = isShowBrokerName;
    }
    
    public boolean isDataFlash() {
        return mIsDataFlash;
    }
    
    /**
     * Affects only later updates and does not stop overlays already shown.
     */
    public void setDataFlash(boolean isDataFlash) {
        mIsDataFlash = isDataFlash;
    }
    
    /**
     * Called when the bid depth view draws. It passes that view's column x positions to the ask
     * view and the ten-depth depth views so all depth columns line up.
     */
    @Override
    public void onBidQueueViewDraw(int[] textX) {
        mBidItemView.setTextX(textX);
        mAskItemView.setTextX(textX);
        if (mIsTenDepth) {
            mTenDepthBidItemView.setTextX(textX);
            mTenDepthAskItemView.setTextX(textX);
        }
    }

    /**
     * Shares the trade view's column positions with its ten-depth copy.
     */
    @Override
    public void onTradeItemViewDraw(int[] textX) {
        mTradeItemView.setTextX(textX);
        if (mIsTenDepth) {
            mTenDepthTradeItemView.setTextX(textX);
        }
    }
    
    /**
     * Gives both broker queues, and their ten-depth copies, the bid broker queue's column
     * positions.
     */
    @Override
    public void onBrokerQueueViewDraw(int[] textX) {
        mBidBrokerQueueView.setTextX(textX);
        mAskBrokerQueueView.setTextX(textX);
        if (mIsTenDepth) {
            mTenDepthBidBrokerQueueView.setTextX(textX);
            mTenDepthAskBrokerQueueView.setTextX(textX);
        }
    }

    public ImageView getImageViewBubblePopupButton() {
        return mImageViewBubblePopupButton;
    }

    /**
     * Hides the bubble popup button only when both the CAS and VCM eligibility flags are "X"; any
     * other combination shows it.
     */
    public void updateStockStatus(Stock stockStatus) {
        if ("X".equals(stockStatus.getIsCASEligible()) && "X".equals(stockStatus.getIsVCMEligible())) {
            mImageViewBubblePopupButton.setVisibility(View.GONE);
        } else {
            mImageViewBubblePopupButton.setVisibility(View.VISIBLE);
        }

        // A nominal type of "C" switches the label to the closing price. Every other case shows
        // the last-price label, with the currency in brackets either way.
        if ("C".equals(stockStatus.getNominalType())) {
            mTextViewLastLabel.setText(
                    getContext().getString(R.string.closing_price) + "(" + stockStatus.getCurrency() + ")");
        } else if ("Y".equals(stockStatus.getIsCASEligible()) && stockStatus.isInCAS()) {
            mTextViewLastLabel.setText(
                    getContext().getString(R.string.last) + "(" + stockStatus.getCurrency() + ")");
        } else {
            mTextViewLastLabel.setText(getContext().getString(R.string.last) + "(" + stockStatus.getCurrency() + ")");
        }
	}

	/**
	 * Reads on-screen sizes and positions, so it must run after layout; before that, heights and
	 * window locations are 0. The returned flag is false.
	 */
	public BubblePopup getBubblePopup(int statusBarHeight, int indicesHeight) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		
		boolean result = false;
		int lineHeight = mLayoutMain2.getHeight();
		int imageViewBubblePopupButtonHeight = mViewEmptyBubblePopup.getHeight();

		int[] location = new int[2];
		mViewEmptyBubblePopup.getLocationInWindow(location);

		int[] location2 = new int[2];
		mLayoutMain2.getLocationInWindow(location2);

		// x is half the screen width minus the placeholder's distance from the right edge, plus 2.
		// For example, a 1080-pixel width with the placeholder at x 1000 gives 540 - 80 + 2 = 462.
		// y subtracts the status bar and indices heights, so y 600 with heights 60 and 100 gives
		// 440.
		int[] locationResult = { (dm.widthPixels/2 - (dm.widthPixels - location[0])) + 2, location[1] - (statusBarHeight + indicesHeight) };

		return new BubblePopup(result, lineHeight, imageViewBubblePopupButtonHeight, locationResult);
	}
}
