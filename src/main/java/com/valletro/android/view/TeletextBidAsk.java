/*
 * Shows one instrument's quote screen: last price and change with an arrow and colours, a grid of
 * labelled quote rows, bid and ask prices with five-level queues, a trade list and a chart image
 * in a web view, plus a second set of ten-level bid, ask, row and trade views when the user's
 * ten-depth flag is on. The constructor picks one of two layouts from that flag and caches the
 * child views. init fills labels and values once, and update later rewrites only the parts whose
 * model object reports an updated flag, clearing that flag as it goes. Because update writes only
 * right-hand values, init must run first so the row labels exist. Child views call back with
 * measured text x positions, which this class copies to their siblings.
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
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.android.C;
import com.valletro.android.Util;
import com.valletro.android.model.BubblePopup;
import com.valletro.android.model.OrderQueue;
import com.valletro.android.model.Setting;
import com.valletro.android.model.Stock;
import com.valletro.android.model.TransactionQueue;
import com.valletro.android.model.User;

/**
 * Acts as listener for its own chart, bid queue, trade and quote row children, so one instance
 * receives callbacks from both the five-level and ten-level views.
 */
public class TeletextBidAsk extends LinearLayout implements
		ChartWebView.ChartWebViewEventListener, BidQueueView.BidQueueViewEventListener,
		TradeItemView.TradeItemViewEventListener, QuoteItemView.QuoteItemViewEventListener {
	public static final String TAG = "TeletextBidAsk";
	/**
	 * Eleven quote rows in the order of the id table in the constructor. init labels slots 0 to 6
	 * as high, low, open, previous close, average price, volume and turnover; slots 7 to 9 hold
	 * figures that depend on quote type, and slot 10 holds the lot size. A slot stays null if the
	 * inflated layout has no view with that id.
	 */
	private QuoteItemView[] mQuoteItemView = new QuoteItemView[11];
	/**
	 * Extra copies of rows 7 and 8 for the ten-depth layout; both entries stay null unless
	 * mIsTenDepth is true.
	 */
	private QuoteItemView[] mTenDepthQuoteItemView = new QuoteItemView[2];
	/**
	 * Off by default, so update starts no flashes until setDataFlash(true) is called.
	 */
	private boolean mIsDataFlash = false;
	/**
	 * Index into the theme-keyed colour tables in C, read once from Setting in the constructor.
	 */
	private int mThemeId = 0;
	/**
	 * Fixed at construction from User. Every ten-depth field below is looked up only when this is
	 * true and is null otherwise, so each use of those fields sits behind a check of this flag.
	 */
	private boolean	mIsTenDepth;
	/**
	 * Second index into the up/down colour and arrow tables. In update, the value 1 also reverses
	 * which sign of a text comparison starts the green or the red flash.
	 */
	private int		mUpDownColor;
	/**
	 * Passed to Util.formatNumString when volume and turnover are formatted.
	 */
	private int		mLanguageId;
	private ToggleButton mButtonAdd;
	private View mButtonBuy, mButtonSell;
	private View mViewLastDataFlashGreen, mViewLastDataFlashRed;
	private View mViewBidDataFlashGreen, mViewBidDataFlashRed;
	private View mViewAskDataFlashGreen, mViewAskDataFlashRed;
	private TextView mTextViewLastLabel, mTextViewDesp, mTextViewSymbol, mTextViewLast, mTextViewChange, mTextViewBid, mTextViewAsk;
	/**
	 * Placeholder next to the bubble button; getBubblePopup reports this view's height and window
	 * position, not the button's.
	 */
	private View mViewEmptyBubblePopup;
	private ImageView mImageViewBubblePopupButton;
	private TextView mTextViewAuction;
	private LinearLayout mLayoutMain2;
	private View mViewTenDepthBidDataFlashGreen, mViewTenDepthBidDataFlashRed;
	private View mViewTenDepthAskDataFlashGreen, mViewTenDepthAskDataFlashRed;
	private TextView mTextViewTenDepthBid, mTextViewTenDepthAsk;
	private ImageView mImageViewPriceArrow;
	private ChartWebView mWebViewChart;
	private BidQueueView mBidItemView;
	private AskQueueView mAskItemView;
	private BidQueueView mTenDepthBidItemView;
	private AskQueueView mTenDepthAskItemView;
	private TradeItemView mTradeItemView;
	private TradeItemView mTenDepthTradeItemView;
	/**
	 * Outside listener that onChartSizeChanged forwards to; it may be null.
	 */
	private ChartWebViewEventListener mChartWebViewEventListener;
	public ChartWebViewEventListener getChartWebViewEventListener() {
		return mChartWebViewEventListener;
	}
	public void setChartWebViewEventListener(ChartWebViewEventListener chartWebViewEventListener) {
		mChartWebViewEventListener = chartWebViewEventListener;
	}
	/**
	 * Last size reported by the chart web view; the setters below can also write these fields
	 * directly.
	 */
	private int mChartWidth;
	private int mChartHeight;
	
	/**
	 * Inflates the chosen layout straight into this view, so every findViewById below searches
	 * that layout. Ids that are used without a null check must exist in it, or the calls that
	 * follow throw NullPointerException.
	 */
	public TeletextBidAsk(Context context, Setting setting, User user) {
		super(context);
		mIsTenDepth = user.isTenDepth();
		
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mIsTenDepth) {
        	layoutInflater.inflate(R.layout.teletext_bid_ask_ten_depth, this);
        } else {
        	layoutInflater.inflate(R.layout.teletext_bid_ask, this);
        }
        // Both layouts get the same treatment: the bid and ask background views are hidden, and
        // the label views and trade buttons are shown.
        findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
        findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
        findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
        mButtonBuy = findViewById(R.id.button_bid);
    	mButtonBuy.setVisibility(View.VISIBLE);
		mButtonSell = findViewById(R.id.button_ask);
		mButtonSell.setVisibility(View.VISIBLE);
        
		mLanguageId = setting.getLanguage();
		mThemeId = setting.getTheme();
		mUpDownColor = setting.getUpDownColor();
		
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
		mLayoutMain2 = (LinearLayout) findViewById(R.id.layout_mian2);
		if (mIsTenDepth) {
	        mViewTenDepthBidDataFlashGreen = findViewById(R.id.view_ten_depth_bid_data_flash_green);
	        mViewTenDepthBidDataFlashRed = findViewById(R.id.view_ten_depth_bid_data_flash_red);
	        mViewTenDepthAskDataFlashGreen = findViewById(R.id.view_ten_depth_ask_data_flash_green);
	        mViewTenDepthAskDataFlashRed = findViewById(R.id.view_ten_depth_ask_data_flash_red);
	        mTextViewTenDepthBid = (TextView) findViewById(R.id.text_view_ten_depth_bid_price);
			mTextViewTenDepthAsk = (TextView) findViewById(R.id.text_view_ten_depth_ask_price);
		}
		mImageViewPriceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		mWebViewChart = (ChartWebView) findViewById(R.id.web_view_chart);
		// Theme colour and scrollbar style apply to the web view itself; the page content comes
		// later from loadChart.
		mWebViewChart.setBackgroundColor(getResources().getColor(C.COLOR_WHITE[mThemeId]));
		mWebViewChart.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Registering here lets onChartSizeChanged cache the size and pass it on.
		mWebViewChart.setChartWebViewEventListener(this);

        // This order fixes the slot numbers used everywhere else. Ids 101 to 107 fill slots 0 to
        // 6, and ids 1 to 4 fill slots 7 to 10, giving eleven entries to match the array length.
        int[] id = {
        		R.id.quote_item_101,
        		R.id.quote_item_102,
        		R.id.quote_item_103,
        		R.id.quote_item_104,
        		R.id.quote_item_105,
        		R.id.quote_item_106,
        		R.id.quote_item_107,
        		R.id.quote_item_1,
        		R.id.quote_item_2,
        		R.id.quote_item_3,
        		R.id.quote_item_4
        		};
        for (int i = 0; i < id.length; ++i) {
        	mQuoteItemView[i] = (QuoteItemView) findViewById(id[i]);
        	// The null check lets a layout leave out some ids. Later code indexes slots without
        	// checks, so every slot it writes must be present in the chosen layout.
        	if (mQuoteItemView[i] != null) {
        		mQuoteItemView[i].setTextColorLeft(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
        		mQuoteItemView[i].setTextColorRight(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
        	}
        }
        if (mIsTenDepth) {
            // In ten-depth mode only slot 7 and the first ten-depth row report draw positions.
            // onQuoteItemViewDraw then copies those positions to slots 7 to 9 and to both
            // ten-depth rows, so the second ten-depth row needs no listener.
            mQuoteItemView[7].setQuoteItemViewEventListener(this);
    		mTenDepthQuoteItemView[0] = (QuoteItemView) findViewById(R.id.ten_depth_quote_item_1);
    		mTenDepthQuoteItemView[0].setTextColorLeft(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
    		mTenDepthQuoteItemView[0].setTextColorRight(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
    		mTenDepthQuoteItemView[0].setQuoteItemViewEventListener(this);
    		mTenDepthQuoteItemView[1] = (QuoteItemView) findViewById(R.id.ten_depth_quote_item_2);
    		mTenDepthQuoteItemView[1].setTextColorLeft(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
    		mTenDepthQuoteItemView[1].setTextColorRight(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
		}
        // Only the bid queue views register as listeners; the ask views get their text positions
        // through onBidQueueViewDraw.
        mBidItemView = (BidQueueView) findViewById(R.id.quote_item_bid);
        mBidItemView.setBidQueueViewEventListener(this);
        mAskItemView = (AskQueueView) findViewById(R.id.quote_item_ask);
        if (mIsTenDepth) {
        	mTenDepthBidItemView = (BidQueueView) findViewById(R.id.ten_depth_quote_item_bid);
        	mTenDepthBidItemView.setBidQueueViewEventListener(this);
            mTenDepthAskItemView = (AskQueueView) findViewById(R.id.ten_depth_quote_item_ask);
        }
        // Both trade views register, unlike the ask queues.
        mTradeItemView = (TradeItemView) findViewById(R.id.quote_item_record);
        mTradeItemView.setTradeItemViewEventListener(this);
        if (mIsTenDepth) {
        	mTenDepthTradeItemView = (TradeItemView) findViewById(R.id.ten_depth_quote_item_record);
        	mTenDepthTradeItemView.setTradeItemViewEventListener(this);
        }
        
        // One Animation instance is started on every bid and ask label below, so all of them share
        // its timing.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        
        TextView textViewBid = (TextView) findViewById(R.id.text_view_bid_text);
        textViewBid.setTextColor(context.getResources().getColor(C.COLOR_TELETEXT_BID_BG_TEXT[mUpDownColor]));
        textViewBid.startAnimation(animation);
        
        TextView textViewAsk = (TextView) findViewById(R.id.text_view_ask_text);
        textViewAsk.setTextColor(context.getResources().getColor(C.COLOR_TELETEXT_ASK_BG_TEXT[mUpDownColor]));
        textViewAsk.startAnimation(animation);
        
        if (mIsTenDepth) {
            TextView textViewBid1 = (TextView) findViewById(R.id.text_view_ten_depth_bid_text);
            textViewBid1.setTextColor(context.getResources().getColor(C.COLOR_TELETEXT_BID_BG_TEXT[mUpDownColor]));
            textViewBid1.startAnimation(animation);
            
            TextView textViewAsk1 = (TextView) findViewById(R.id.text_view_ten_depth_ask_text);
            textViewAsk1.setTextColor(context.getResources().getColor(C.COLOR_TELETEXT_ASK_BG_TEXT[mUpDownColor]));
            textViewAsk1.startAnimation(animation);
        }
	}
	
	/**
	 * When inUserSymbol is true the toggle is shown checked and disabled so it can't be pressed;
	 * false makes it unchecked and clickable again.
	 */
	public void updateAddButtonStatus(boolean inUserSymbol) {
		if (inUserSymbol) {
			mButtonAdd.setChecked(true);
			mButtonAdd.setEnabled(false);
		} else {
			mButtonAdd.setChecked(false);
			mButtonAdd.setEnabled(true);
		}
	}
	
	// listeners
	
	@Override
	public void setOnClickListener(OnClickListener listener) {
		// The listener is not set on this layout itself. It goes to the bubble button, the symbol
		// text, the add toggle and the buy and sell buttons, so it must tell them apart by the
		// view it receives. Tag 0 is put on the bubble button for that listener to read.
		mImageViewBubblePopupButton.setOnClickListener(listener);
		mImageViewBubblePopupButton.setTag(0);
		
		mTextViewSymbol.setOnClickListener(listener);
		
		mButtonAdd.setOnClickListener(listener);
		
		if (mButtonBuy != null) {
			mButtonBuy.setOnClickListener(listener);
		}
		if (mButtonSell != null) {
			mButtonSell.setOnClickListener(listener);
		}
	}
	
	/**
	 * Touches are routed only to the chart web view, not to this layout.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		mWebViewChart.setOnTouchListener(listener);
	}
	
	/**
	 * Consumes change flags. Each block runs only when its model object is non-null and flagged,
	 * and it clears the flag, so a second call with the same unchanged objects redraws nothing.
	 * Any argument may be null. The stock is handled first for status, then for live data, then
	 * for type-specific figures.
	 */
	public void update(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue, TransactionQueue transactionQueue) {
		int diff;
		
		// A status-only change refreshes the bubble button and the last-price label without
		// touching prices.
		if (stock != null && stock.isCASUpdated()) {
			updateStockStatus(stock);
			stock.setCASUpdated(false);
		}
		
		// updateStockStatus also runs here, so a live-data change on its own still keeps the label
		// and auction marker current.
		if (stock != null && stock.isLiveDataUpdated()) {
			updateStockStatus(stock);
			stock.setLiveDataUpdated(false);
			
			// The flash decision must come before setText below, because compareText reads the
			// value still on screen. With mUpDownColor 0, a positive diff starts the green view
			// and hides the red, a negative diff does the reverse, and zero leaves both as they
			// were; mUpDownColor 1 swaps the signs.
			if (mIsDataFlash) {
				diff = Util.compareText(mTextViewLast, stock.getLast());
				if (mUpDownColor == 1) {
			        if (diff < 0 ) {
			        	startDataFlash(mViewLastDataFlashGreen);
			        	stopDataFlash(mViewLastDataFlashRed);
					} else if (diff > 0 ) {
						stopDataFlash(mViewLastDataFlashGreen);
						startDataFlash(mViewLastDataFlashRed);
					}
				} else {
					if (diff > 0 ) {
						startDataFlash(mViewLastDataFlashGreen);
						stopDataFlash(mViewLastDataFlashRed);
					} else if (diff < 0 ) {
						stopDataFlash(mViewLastDataFlashGreen);
						startDataFlash(mViewLastDataFlashRed);
					}
				}
			}
			
			mTextViewLast.setText(stock.getLast());
			String pctChange = stock.getPctChange();
			// Example: symbol "+", change "0.50" and percentage "1.2" give "+0.50(+1.2%)", while
			// an empty percentage gives "+0.50(+N/A)".
			if (pctChange.equals("")) {
				pctChange = "N/A";
			} else {
				pctChange += "%";
			}
			mTextViewChange.setText(stock.getChangeSymbol() + stock.getChange() + "(" + stock.getChangeSymbol() + pctChange + ")");
			// Only type "S" refreshes slots 8 and 9 here. For "W" and "C", those slots are
			// refreshed in the next block or by updateMoneyness, and slot 7 for "S" is never
			// refreshed by update.
			if (stock.getQuoteType().equals("S")) {
				mQuoteItemView[8].setTextRight(stock.getPeRatio());
				if (mIsTenDepth) {
					mTenDepthQuoteItemView[1].setTextRight(stock.getPeRatio());
				}
				mQuoteItemView[9].setTextRight(stock.getYield());
			}
			mQuoteItemView[2].setTextRight(stock.getOpen());
			mQuoteItemView[0].setTextRight(stock.getHigh());
			mQuoteItemView[1].setTextRight(stock.getLow());
			mQuoteItemView[4].setTextRight(stock.getAvgPrice());
			// Volume and turnover must parse as doubles. parseDouble throws NumberFormatException
			// on text such as an empty string, and that ends the rest of update.
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()), "0.00", getContext()));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
			
			// Colours depend on the new change value, so this runs after the texts are set.
			updateTextColor(stock);
		}
		
		// The flag is cleared first. Then slots 7 and 8 and their ten-depth copies get the "W" or
		// "C" figures, and updateMoneyness rewrites slot 9; other types reach only
		// updateMoneyness.
		if (stock != null && stock.isWarrantDataUpdated()) {
			stock.setWarrantDataUpdated(false);
			
			if (stock.getQuoteType().equals("W")) {
				mQuoteItemView[7].setTextRight(stock.getImpVol());
				mQuoteItemView[8].setTextRight(stock.getRemainingDay());
				if (mIsTenDepth) {
					mTenDepthQuoteItemView[0].setTextRight(stock.getImpVol());
					mTenDepthQuoteItemView[1].setTextRight(stock.getRemainingDay());
				}
			} else if (stock.getQuoteType().equals("C")) {
				mQuoteItemView[7].setTextRight(stock.getGearing());
				mQuoteItemView[8].setTextRight(stock.getPctSpotPriceCallLevel());
				if (mIsTenDepth) {
					mTenDepthQuoteItemView[0].setTextRight(stock.getGearing());
					mTenDepthQuoteItemView[1].setTextRight(stock.getPctSpotPriceCallLevel());
				}
			}
			updateMoneyness(stock);
		}
		
		// The bid price flash uses the same sign rules as the last price. It drives the five-level
		// and, in ten-depth mode, the ten-level flash views together.
		if (orderBidQueue != null && orderBidQueue.isUpdated()) {
			orderBidQueue.setUpdated(false);
			
			if (mIsDataFlash) {
				diff = Util.compareText(mTextViewBid, orderBidQueue.getPrice());
				if (mUpDownColor == 1) {
			        if (diff < 0 ) {
			        	startDataFlash(mViewBidDataFlashGreen);
			        	stopDataFlash(mViewBidDataFlashRed);
			        	if (mIsTenDepth) {
			        		startDataFlash(mViewTenDepthBidDataFlashGreen);
			        		stopDataFlash(mViewTenDepthBidDataFlashRed);
			        	}
					} else if (diff > 0 ) {
						stopDataFlash(mViewBidDataFlashGreen);
						startDataFlash(mViewBidDataFlashRed);
						if (mIsTenDepth) {
			        		stopDataFlash(mViewTenDepthBidDataFlashGreen);
			        		startDataFlash(mViewTenDepthBidDataFlashRed);
			        	}
					}
				} else {
					if (diff > 0 ) {
						startDataFlash(mViewBidDataFlashGreen);
						stopDataFlash(mViewBidDataFlashRed);
						if (mIsTenDepth) {
			        		startDataFlash(mViewTenDepthBidDataFlashGreen);
			        		stopDataFlash(mViewTenDepthBidDataFlashRed);
			        	}
					} else if (diff < 0 ) {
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
			// For each level, a flash is requested when either the share text or the order text
			// differs from what the row shows, again checked before setText. The share and order
			// lists need at least five entries, or ten in ten-depth mode, or indexing throws
			// ArrayIndexOutOfBoundsException.
			for (int i = 0; i < 5; ++i) {
				if (mIsDataFlash) {
					if (!Util.isTextEqual(mBidItemView.getText(i)[0], orderBidQueue.getShareList()[i])
							|| !Util.isTextEqual(mBidItemView.getText(i)[1], orderBidQueue.getOrderList()[i])) {
						mBidItemView.setDataFlash(i, true);
					}
				}
				mBidItemView.setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
			}
			if (mIsTenDepth) {
				// The ten-level price text mirrors the five-level one, and all ten levels come
				// from the same share and order lists.
				mTextViewTenDepthBid.setText(orderBidQueue.getPrice());
				for (int i = 0; i < 10; ++i) {
					if (mIsDataFlash) {
						if (!Util.isTextEqual(mTenDepthBidItemView.getText(i)[0], orderBidQueue.getShareList()[i])
								|| !Util.isTextEqual(mTenDepthBidItemView.getText(i)[1], orderBidQueue.getOrderList()[i])) {
							mTenDepthBidItemView.setDataFlash(i, true);
						}
					}
					mTenDepthBidItemView.setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
				}
			}
		}
		
		// Mirrors the bid block step for step, using the ask views and the ask queue.
		if (orderAskQueue != null && orderAskQueue.isUpdated()) {
			orderAskQueue.setUpdated(false);
			
			if (mIsDataFlash) {
				diff = Util.compareText(mTextViewAsk, orderAskQueue.getPrice());
				if (mUpDownColor == 1) {
			        if (diff < 0 ) {
			        	startDataFlash(mViewAskDataFlashGreen);
			        	stopDataFlash(mViewAskDataFlashRed);
			        	if (mIsTenDepth) {
			        		startDataFlash(mViewTenDepthAskDataFlashGreen);
			        		stopDataFlash(mViewTenDepthAskDataFlashRed);
			        	}
					} else if (diff > 0 ) {
						stopDataFlash(mViewAskDataFlashGreen);
						startDataFlash(mViewAskDataFlashRed);
						if (mIsTenDepth) {
			        		stopDataFlash(mViewTenDepthAskDataFlashGreen);
			        		startDataFlash(mViewTenDepthAskDataFlashRed);
			        	}
					}
				} else {
					if (diff > 0 ) {
						startDataFlash(mViewAskDataFlashGreen);
						stopDataFlash(mViewAskDataFlashRed);
						if (mIsTenDepth) {
			        		startDataFlash(mViewTenDepthAskDataFlashGreen);
			        		stopDataFlash(mViewTenDepthAskDataFlashRed);
			        	}
					} else if (diff < 0 ) {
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
			for (int i = 0; i < 5; ++i) {
				if (mIsDataFlash) {
					if (!Util.isTextEqual(mAskItemView.getText(i)[0], orderAskQueue.getShareList()[i])
							|| !Util.isTextEqual(mAskItemView.getText(i)[1], orderAskQueue.getOrderList()[i])) {
						mAskItemView.setDataFlash(i, true);
					}
				}
				mAskItemView.setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
			}
			if (mIsTenDepth) {
				mTextViewTenDepthAsk.setText(orderAskQueue.getPrice());
				for (int i = 0; i < 10; ++i) {
					if (mIsDataFlash) {
						if (!Util.isTextEqual(mTenDepthAskItemView.getText(i)[0], orderAskQueue.getShareList()[i])
								|| !Util.isTextEqual(mTenDepthAskItemView.getText(i)[1], orderAskQueue.getOrderList()[i])) {
							mTenDepthAskItemView.setDataFlash(i, true);
						}
					}
					mTenDepthAskItemView.setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
				}
			}
		}
		
		// Writes one row for each entry of the time list. The quantity, price and type lists are
		// read at the same index, so they must be at least as long.
		if (transactionQueue != null && transactionQueue.isUpdated()) {
			transactionQueue.setUpdated(false);
			for (int i = 0; i < transactionQueue.getTimeList().length; ++i) {
				mTradeItemView.setText(i, new String[] { transactionQueue.getTimeList()[i],
						transactionQueue.getQuantityList()[i], transactionQueue.getPriceList()[i], transactionQueue.getTypeList()[i] });
				if (mIsTenDepth) {
					mTenDepthTradeItemView.setText(i, new String[] { transactionQueue.getTimeList()[i],
							transactionQueue.getQuantityList()[i],  transactionQueue.getPriceList()[i], transactionQueue.getTypeList()[i] });
				}
			}
			// Compares column 2, the price just written, between rows 0 and 1. A positive result
			// calls setDataFlash with 2, a negative one with 1 and an equal one with 0, on both
			// trade views.
			if (mIsDataFlash) {
				diff = Util.compareText(mTradeItemView.getText(0)[2], mTradeItemView.getText(1)[2]);
				if (diff > 0 ) {
					mTradeItemView.setDataFlash(2, true);
					if (mIsTenDepth) {
						mTenDepthTradeItemView.setDataFlash(2, true);
					}
				} else if (diff < 0 ) {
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
	 * Makes the flash view visible and restarts its background animation; the background must be
	 * an AnimationDrawable, or the cast throws ClassCastException. Stopping first makes start
	 * begin again from the first frame even while an earlier flash is still running, since start
	 * does nothing on a running AnimationDrawable.
	 */
	public void startDataFlash(View view) {
		view.setVisibility(View.VISIBLE);
		
		AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
		frameAnimation.stop();
		frameAnimation.start();
	}
	
	/**
	 * Only hides the view and leaves its animation as it is; the next startDataFlash restarts it.
	 */
	public void stopDataFlash(View view) {
		view.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Full first draw that ignores the stock and order queue flags and leaves them set, so a later
	 * update redraws those parts again. stock, orderBidQueue and orderAskQueue must be non-null,
	 * and no flashes start. The trade list is drawn only when transactionQueue is non-null and
	 * flagged, and that flag is cleared.
	 */
	public void init(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue, TransactionQueue transactionQueue) {
		updateStockStatus(stock);
		mTextViewDesp.setText(stock.getDesp());
		// The symbol is shown with the literal ".HK" suffix appended.
		mTextViewSymbol.setText(stock.getSymbol() + ".HK");
		mTextViewLast.setText(stock.getLast());
		// Same percentage formatting as in update, including the N/A case.
		String pctChange = stock.getPctChange();
		if (pctChange.equals("")) {
			pctChange = "N/A";
		} else {
			pctChange += "%";
		}
		mTextViewChange.setText(stock.getChangeSymbol() + stock.getChange() + "(" + stock.getChangeSymbol() + pctChange + ")");
		mTextViewBid.setText(orderBidQueue.getPrice());
		mTextViewAsk.setText(orderAskQueue.getPrice());
		if (mIsTenDepth) {
			mTextViewTenDepthBid.setText(orderBidQueue.getPrice());
			mTextViewTenDepthAsk.setText(orderAskQueue.getPrice());
		}
		updateTextColor(stock);
		
		// Each quote type sets labels and values for every slot it uses. Slots 0 to 6 are the same
		// in all three branches, slots 7 to 9 differ, and slot 10 is filled only outside ten-depth
		// mode. A type other than "S", "W" or "C" leaves every row unchanged.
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
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()), "0.00", getContext()));
			mQuoteItemView[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
			
			mQuoteItemView[7].setTextLeft(getContext().getResources().getString(R.string._52_week));
			// The range is low then high; for example, low "10.2" and high "15.8" show as
			// "10.2-15.8".
			mQuoteItemView[7].setTextRight(stock.getWeekLow52W() + "-" + stock.getWeekHigh52W());
			mQuoteItemView[8].setTextLeft(getContext().getResources().getString(R.string.pe));
			mQuoteItemView[8].setTextRight(stock.getPeRatio());
			if (mIsTenDepth) {
				mTenDepthQuoteItemView[0].setTextLeft(getContext().getResources().getString(R.string._52_week));
				mTenDepthQuoteItemView[0].setTextRight(stock.getWeekLow52W() + "-" + stock.getWeekHigh52W());
				mTenDepthQuoteItemView[1].setTextLeft(getContext().getResources().getString(R.string.pe));
				mTenDepthQuoteItemView[1].setTextRight(stock.getPeRatio());
			}
			mQuoteItemView[9].setTextLeft(getContext().getResources().getString(R.string.yield));
			mQuoteItemView[9].setTextRight(stock.getYield());
			if (!mIsTenDepth) {
				mQuoteItemView[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
				mQuoteItemView[10].setTextRight(stock.getLotSize());
			}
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
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()), "0.00", getContext()));
			mQuoteItemView[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
			
			mQuoteItemView[7].setTextLeft(getContext().getResources().getString(R.string.imp_volatility));
			mQuoteItemView[7].setTextRight(stock.getImpVol());
			mQuoteItemView[8].setTextLeft(getContext().getResources().getString(R.string.remaining_days));
			mQuoteItemView[8].setTextRight(stock.getRemainingDay());
			if (mIsTenDepth) {
				mTenDepthQuoteItemView[0].setTextLeft(getContext().getResources().getString(R.string.imp_volatility));
				mTenDepthQuoteItemView[0].setTextRight(stock.getImpVol());
				mTenDepthQuoteItemView[1].setTextLeft(getContext().getResources().getString(R.string.remaining_days));
				mTenDepthQuoteItemView[1].setTextRight(stock.getRemainingDay());
			}
			// Only the label is set here; updateMoneyness below supplies the value and its colour.
			mQuoteItemView[9].setTextLeft(getContext().getResources().getString(R.string.moneyness));
			if (!mIsTenDepth) {
				mQuoteItemView[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
				mQuoteItemView[10].setTextRight(stock.getLotSize());
			}
			updateMoneyness(stock);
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
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()), "0.00", getContext()));
			mQuoteItemView[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()), "0.00", getContext()));
			
			mQuoteItemView[7].setTextLeft(getContext().getResources().getString(R.string.gearing));
			mQuoteItemView[7].setTextRight(stock.getGearing());
			mQuoteItemView[8].setTextLeft(getContext().getResources().getString(R.string.spot_vs_call));
			mQuoteItemView[8].setTextRight(stock.getPctSpotPriceCallLevel());
			if (mIsTenDepth) {
				mTenDepthQuoteItemView[0].setTextLeft(getContext().getResources().getString(R.string.gearing));
				mTenDepthQuoteItemView[0].setTextRight(stock.getGearing());
				mTenDepthQuoteItemView[1].setTextLeft(getContext().getResources().getString(R.string.spot_vs_call));
				mTenDepthQuoteItemView[1].setTextRight(stock.getPctSpotPriceCallLevel());
			}
			mQuoteItemView[9].setTextLeft(getContext().getResources().getString(R.string.moneyness));
			if (!mIsTenDepth) {
				mQuoteItemView[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
				mQuoteItemView[10].setTextRight(stock.getLotSize());
			}
			updateMoneyness(stock);
		}
		
		// Queue rows are written without any flash comparison; the list lengths must meet the same
		// minimums as in update.
		for (int i = 0; i < 5; ++i) {
			mBidItemView.setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
		}
		if (mIsTenDepth) {
			for (int i = 0; i < 10; ++i) {
				mTenDepthBidItemView.setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
			}
		}
		for (int i = 0; i < 5; ++i) {
			mAskItemView.setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
		}
		if (mIsTenDepth) {
			for (int i = 0; i < 10; ++i) {
				mTenDepthAskItemView.setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
			}
		}
		
		if (transactionQueue != null && transactionQueue.isUpdated()) {
			transactionQueue.setUpdated(false);
			for (int i = 0; i < transactionQueue.getTimeList().length; ++i) {
				mTradeItemView.setText(i, new String[] { transactionQueue.getTimeList()[i],
						transactionQueue.getQuantityList()[i], transactionQueue.getPriceList()[i], transactionQueue.getTypeList()[i] });
				if (mIsTenDepth) {
					mTenDepthTradeItemView.setText(i, new String[] { transactionQueue.getTimeList()[i],
							transactionQueue.getQuantityList()[i],  transactionQueue.getPriceList()[i], transactionQueue.getTypeList()[i] });
				}
			}
		}
	}
	
	/**
	 * Gives callers the bubble button, whose visibility updateStockStatus controls.
	 */
	public ImageView getImageViewBubblePopupButton() {
		return mImageViewBubblePopupButton;
	}
	
	/**
	 * The button is hidden only when both eligibility fields equal "X"; any other value, null
	 * included, shows it. Calling equals on the literal keeps a null field from throwing.
	 */
	public void updateStockStatus(Stock stock) {
		if ("X".equals(stock.getIsCASEligible()) && "X".equals(stock.getIsVCMEligible())) {
			mImageViewBubblePopupButton.setVisibility(View.GONE);
		} else {
			mImageViewBubblePopupButton.setVisibility(View.VISIBLE);
		}
		
		// Nominal type "C" takes priority: the label shows the closing-price text with the
		// currency in brackets, and the auction marker is hidden. Otherwise the marker shows only
		// when the CAS eligibility field is "Y" and isInCAS() returns true.
		if ("C".equals(stock.getNominalType())) {
			mTextViewLastLabel.setText(getContext().getString(R.string.closing_price) + "(" + stock.getCurrency() + ")");
			mTextViewAuction.setVisibility(View.INVISIBLE);
		} else if ("Y".equals(stock.getIsCASEligible()) && stock.isInCAS()) {
			mTextViewLastLabel.setText(getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
			mTextViewAuction.setVisibility(View.VISIBLE);
		} else {
			mTextViewLastLabel.setText(getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
			mTextViewAuction.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The sign of getChangeValue chooses the up arrow and colour or the down arrow and colour;
	 * zero clears the arrow and uses the theme's black. The colour tables are indexed first by
	 * theme, then by mUpDownColor.
	 */
	public void updateTextColor(Stock stock) {
		if (stock.getChangeValue() > 0) {
			mImageViewPriceArrow.setImageResource(C.IMAGE_ARROW_UP[mUpDownColor]);
			mTextViewLast.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			mTextViewChange.setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
		} else if (stock.getChangeValue() < 0) {
			mImageViewPriceArrow.setImageResource(C.IMAGE_ARROW_DOWN[mUpDownColor]);
			mTextViewLast.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			mTextViewChange.setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			mImageViewPriceArrow.setImageDrawable(null);
			mTextViewLast.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			mTextViewChange.setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}
		
		// For type "S" outside ten-depth mode, the slot 9 colour is reset to the plain row colour;
		// for other types, updateMoneyness sets that colour.
		if (stock.getQuoteType().equals("S") && !mIsTenDepth) {
			mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
		}
	}
	
	/**
	 * Chooses slot 9 text and colour from the moneyness suffix. For example, "5.2%ITM" ends with
	 * "ITM", so that text is replaced by the localized string and shown in the up colour; "OTM"
	 * uses the down colour and "ATM" uses black. Any other suffix keeps the old text and only sets
	 * black, and types other than "S", "W" and "C" change nothing.
	 */
	public void updateMoneyness(Stock stock) {
		if (stock.getQuoteType().equals("S")) {
			mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
		} else if (stock.getQuoteType().equals("W")) {
			if (stock.getMoneyness().endsWith("ITM")) {
				String value = stock.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				mQuoteItemView[9].setTextRight(value);
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("OTM")) {
				String value = stock.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				mQuoteItemView[9].setTextRight(value);
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("ATM")) {
				String value = stock.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				mQuoteItemView[9].setTextRight(value);
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			} else {
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			}
		} else if (stock.getQuoteType().equals("C")) {
			// The "C" branch repeats the "W" handling line for line.
			if (stock.getMoneyness().endsWith("ITM")) {
				String value = stock.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				mQuoteItemView[9].setTextRight(value);
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("OTM")) {
				String value = stock.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				mQuoteItemView[9].setTextRight(value);
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("ATM")) {
				String value = stock.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				mQuoteItemView[9].setTextRight(value);
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			} else {
				mQuoteItemView[9].setTextColorRight(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			}
		}
	}
	
	// ChartWebViewEventListener
	
	@Override
	public void onChartSizeChanged(int width, int height) {
		// The size is cached before forwarding, so getChartWidth and getChartHeight return the
		// last reported size even when no outside listener is set.
		mChartWidth = width;
		mChartHeight = height;
		if (mChartWebViewEventListener != null) {
			mChartWebViewEventListener.onChartSizeChanged(width, height);
		}
	}
	
	// get / set
	
	public void loadChart(String url) {
        // Wraps the URL in a single img tag on a white, margin-free page; the URL goes into the
        // src attribute exactly as given.
        mWebViewChart.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\""
        		+ url + "\"/></body></html>", "text/html", "utf-8", null);
	}
	
	public int getChartWidth() {
		return mChartWidth;
	}

	public void setChartWidth(int chartWidth) {
		mChartWidth = chartWidth;
	}

	public int getChartHeight() {
		return mChartHeight;
	}

	public void setChartHeight(int chartHeight) {
		mChartHeight = chartHeight;
	}
	
	public boolean isDataFlash() {
		return mIsDataFlash;
	}

	/**
	 * Takes effect on the next update call; flashes already running are not stopped.
	 */
	public void setDataFlash(boolean isDataFlash) {
		mIsDataFlash = isDataFlash;
	}
	
	// BidQueueViewEventListener
	
	@Override
	public void onBidQueueViewDraw(int[] textX) {
		// Positions measured by whichever bid queue drew are applied to both five-level queues
		// and, in ten-depth mode, to both ten-level queues.
		mBidItemView.setTextX(textX);
		mAskItemView.setTextX(textX);
		if (mIsTenDepth) {
			mTenDepthBidItemView.setTextX(textX);
			mTenDepthAskItemView.setTextX(textX);
		}
	}
	
	// TradeItemViewEventListener
	
	@Override
	public void onTradeItemViewDraw(int[] textX) {
		// Both trade views register, so whichever one draws pushes its positions to itself and to
		// the other.
		mTradeItemView.setTextX(textX);
		if (mIsTenDepth) {
			mTenDepthTradeItemView.setTextX(textX);
		}
	}
	
	// QuoteItemViewEventListener
	
	@Override
	public void onQuoteItemViewDraw(int textLeftX, int textRightX) {
		// Rows are aligned only in ten-depth mode, where slots 7 to 9 and both ten-depth rows
		// share the same left and right x positions.
		if (mIsTenDepth) {
			mQuoteItemView[7].setTextX(textLeftX, textRightX);
			mQuoteItemView[8].setTextX(textLeftX, textRightX);
			mQuoteItemView[9].setTextX(textLeftX, textRightX);
			mTenDepthQuoteItemView[0].setTextX(textLeftX, textRightX);
			mTenDepthQuoteItemView[1].setTextX(textLeftX, textRightX);
		}
	}
	
	// getBubblePopup
	
	public BubblePopup getBubblePopup() {
		// isLeft is always true here. lineHeight adds the second main layout's height to the
		// auction text's height, for example 48 + 20 = 68 pixels; the auction text is only made
		// visible or invisible, never gone, so its height counts either way. Heights read 0 before
		// layout, so this must be called after the views are laid out.
		boolean isLeft = true;
		int lineHeight = mLayoutMain2.getHeight() + mTextViewAuction.getHeight();
		int imageViewBubblePopupButtonHeight = mViewEmptyBubblePopup.getHeight();
		int[] location = new int[2];
		mViewEmptyBubblePopup.getLocationInWindow(location);
		return new BubblePopup(isLeft, lineHeight, imageViewBubblePopupButtonHeight, location);
	}
}
