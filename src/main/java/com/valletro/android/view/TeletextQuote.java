/*
 * Shows a live quote panel for one instrument of quote type S, W or C. It fills the panel from
 * Stock and OrderQueue beans and embeds a chart web view. The constructor looks up every child
 * view and colours the eighteen label/value rows by theme. init must then run once per instrument
 * to give each row its label by quote type and fill every value. After that, update is called
 * again and again and refreshes only the parts whose updated flags are set, clearing each flag it
 * uses. Price rises and falls can flash green or red overlays, and the spread row is derived from
 * the spread map. Chart size events from the web view pass through this class to an optional outer
 * listener.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.HashMap;
import java.util.List;

/**
 * TeletextQuote shows the quote information of a single stock.
 */
public class TeletextQuote extends LinearLayout implements ChartWebView.ChartWebViewEventListener {

	public static final String TAG = TeletextQuote.class.getSimpleName();

	/**
	 * Passed to Util.formatNumString when formatting volume, turnover and market cap.
	 */
	private int mLanguageId;
	/**
	 * Used as the first index into the C colour arrays, so it must lie within their bounds.
	 */
	private int mThemeId = 0;
	/**
	 * Picks the column of C.COLOR_UP, C.COLOR_DOWN and the arrow images. When it is 1, it also
	 * swaps which flash overlay a rise or a fall starts.
	 */
	private int mUpDownColor;
	/**
	 * Reset to null by each init call. It is set again only for W and C quote types whose
	 * underlying value parses as an integer.
	 */
	private String mUnderlyingSymbol = null;

	/**
	 * Flashing is off until setDataFlash(true) is called. While it is off, update still writes the
	 * new prices but starts and stops no overlay.
	 */
	private boolean mIsDataFlash = false;

	/**
	 * Each of the last, bid and ask prices has a green and a red overlay. A flash starts one of
	 * the pair and hides the other.
	 */
	private View mViewLastDataFlashGreen;
	private View mViewLastDataFlashRed;
	private View mViewBidDataFlashGreen;
	private View mViewBidDataFlashRed;
	private View mViewAskDataFlashGreen;
	private View mViewAskDataFlashRed;

	private TextView mTextViewSymbol;
	private TextView mTextViewLast;
	private TextView mTextViewChange;
	private TextView mTextViewBid;
	private TextView mTextViewAsk;
	private TextView mTextViewDesp;
	private TextView mTextViewLastLabel;
	private ImageView mImageViewPriceArrow;
	private ChartWebView mWebViewChart;
	private View mViewEmptyBubblePopup;
	private ImageView mImageViewBubblePopupButton;
	private TextView mTextViewAuction;

	private LinearLayout mLayoutMain2;

	/**
	 * Set by onChartSizeChanged or by the setters below, whichever runs last.
	 */
	private int mChartWidth;
	private int mChartHeight;

	private ToggleButton mButtonAdd;
	private View mButtonBuy;
	private View mButtonSell;
	private View mViewUnderlying;

	/**
	 * Eighteen rows whose labels depend on the quote type. The index order follows the id array in
	 * the constructor, not the numbers in the resource names.
	 */
	private QuoteItemView[] mQuoteItemView;
	/**
	 * Keys are price thresholds that updateSpreadText parses as floats; values are the spread text
	 * shown for a price at or under that threshold.
	 */
	private HashMap<String, String> mSpreadMap;
	/**
	 * Symbols whose spread is fixed at 0.05 on both sides, skipping the map search.
	 */
	private List<String> mSpecialSpreadList;

	/**
	 * Optional outer listener. While it is null, chart size changes are only recorded here.
	 */
	private ChartWebView.ChartWebViewEventListener mChartWebViewEventListener;

	public ChartWebView.ChartWebViewEventListener getChartWebViewEventListener() {
		return mChartWebViewEventListener;
	}

	public void setChartWebViewEventListener(ChartWebView.ChartWebViewEventListener chartWebViewEventListener) {
		this.mChartWebViewEventListener = chartWebViewEventListener;
	}

	/**
	 * Quote teletext constructor.
	 * 
	 * @param context
	 *            the context of the activity.
	 * @param setting
	 *            the UI setting for quote teletext.
	 */
	public TeletextQuote(Context context, Setting setting, HashMap<String, String> spreadMap,
			List<String> specialSpreadList) {
		super(context);
		// The setting values are read once here, and this view has no way to change them later.
		mLanguageId = setting.getLanguage();
		mThemeId = setting.getTheme();
		mUpDownColor = setting.getUpDownColor();
		mSpreadMap = spreadMap;
		mSpecialSpreadList = specialSpreadList;
		// The layout is inflated into this view, so every findViewById call below searches the
		// inflated children.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.teletext_quote, this);

		// The standard bid and ask backgrounds and labels are hidden but keep their layout space
		// (INVISIBLE rather than GONE), while the enterprise labels are shown in their place.
		findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);

		findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);

		// The buy and sell buttons get their click listener from setOnClickListener.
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
		mLayoutMain2 = (LinearLayout) findViewById(R.id.layout_main2);
		mImageViewPriceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		mWebViewChart = (ChartWebView) findViewById(R.id.web_view_chart);
		// The chart background takes the theme's white so it matches the panel before any image
		// loads.
		mWebViewChart.setBackgroundColor(getResources().getColor(C.COLOR_WHITE[mThemeId]));
		mWebViewChart.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Registering this view as the chart's listener lets onChartSizeChanged record the size
		// before forwarding it.
		mWebViewChart.setChartWebViewEventListener(this);

		mViewEmptyBubblePopup = findViewById(R.id.view_empty_bubble_popup_button);
		mImageViewBubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		mTextViewAuction = (TextView) findViewById(R.id.text_view_auction);

		// One slot per row id below. Every id must name a QuoteItemView, or the cast in the loop
		// throws.
		mQuoteItemView = new QuoteItemView[18];
		int[] id = { R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104,
				R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107, R.id.quote_item_1, R.id.quote_item_2,
				R.id.quote_item_3, R.id.quote_item_4, R.id.quote_item_5, R.id.quote_item_6, R.id.quote_item_7,
				R.id.quote_item_8, R.id.quote_item_9, R.id.quote_item_10, R.id.quote_item_11 };
		for (int i = 0; i < id.length; i++) {
			mQuoteItemView[i] = (QuoteItemView) findViewById(id[i]);
			// Both sides of every row start in the theme's quote item colour. Later, only the
			// right side of row 15 is recoloured.
			mQuoteItemView[i].setTextColorLeft(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
			mQuoteItemView[i].setTextColorRight(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
		}
		// Underlying
		mViewUnderlying = findViewById(id[12]);
	}

	/**
	 * Update button to add/remove watchlist.
	 * 
	 * @param isAdded
	 *            the add button is checked or not.
	 */
	public void updateAddButtonStatus(boolean isAdded) {
		// Once added, the button is checked and disabled, so the user cannot toggle it off from
		// this view. Otherwise it is unchecked and clickable.
		if (isAdded) {
			mButtonAdd.setChecked(true);
			mButtonAdd.setEnabled(false);
		} else {
			mButtonAdd.setChecked(false);
			mButtonAdd.setEnabled(true);
		}
	}

	/**
	 * @see android.view.View#setOnClickListener(android.view.View.OnClickListener)
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		// super is not called, so the layout itself gets no listener; only these child views do.
		// The popup button's tag is set to 0 each time a listener is installed.
		mImageViewBubblePopupButton.setOnClickListener(onClickListener);
		mImageViewBubblePopupButton.setTag(0);
		mTextViewSymbol.setOnClickListener(onClickListener);
		mButtonAdd.setOnClickListener(onClickListener);
		mViewUnderlying.setOnClickListener(onClickListener);
		if (mButtonBuy != null)
			mButtonBuy.setOnClickListener(onClickListener);
		if (mButtonSell != null)
			mButtonSell.setOnClickListener(onClickListener);
	}

	/**
	 * @see android.view.View#setOnTouchListener(android.view.View.OnTouchListener)
	 */
	@Override
	public void setOnTouchListener(OnTouchListener onTouchListener) {
		// Only the chart receives the touch listener; the rest of the panel does not.
		mWebViewChart.setOnTouchListener(onTouchListener);
	}

	/**
	 * Update the view to show data from bean.
	 * 
	 * @param stock
	 *            the stock object used for some fields.
	 * @param orderBidQueue
	 *            the bid order queue object.
	 * @param orderAskQueue
	 *            the ask order queue object.
	 */
	public void update(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue) {

		// Update basic info
		if (stock != null && stock.isCASUpdated()) {
			// Both the CAS flag and the live data flag refresh the status views. Each flag is
			// cleared after use, so the next update skips that block unless the model sets the
			// flag again.
			updateStockStatus(stock);
			stock.setCASUpdated(false);
		}

		// Update live data
		if (stock != null && stock.isLiveDataUpdated()) {
			updateStockStatus(stock);
			stock.setLiveDataUpdated(false);

			// compareText is given the TextView while it still holds the previous price, so this
			// check must run before the setText further down.
			if (mIsDataFlash) {
				// Check if UP/DOWN is found
				int diff = Util.compareText(mTextViewLast, stock.getLast());

				// Check if the app needs reverse the color
				if (mUpDownColor == 1) {

					// Start or Stop data UP/DOWN
					if (diff < 0) {

						// With mUpDownColor 1, a negative diff starts green and a positive one
						// starts red, the reverse of the else branch. A diff of 0 leaves both
						// overlays as they were.
						startDataFlash(mViewLastDataFlashGreen);
						stopDataFlash(mViewLastDataFlashRed);

					} else if (diff > 0) {

						stopDataFlash(mViewLastDataFlashGreen);
						startDataFlash(mViewLastDataFlashRed);
					}
				} else {

					// Start or Stop data UP/DOWN
					if (diff > 0) {

						// In the usual colour setting, a positive diff flashes green and a
						// negative one flashes red.
						startDataFlash(mViewLastDataFlashGreen); // Up message
						stopDataFlash(mViewLastDataFlashRed);

					} else if (diff < 0) {

						stopDataFlash(mViewLastDataFlashGreen);
						startDataFlash(mViewLastDataFlashRed);

					}
				}
			}

			mTextViewLast.setText(stock.getLast());
			// An empty percentage shows as N/A. For example, change symbol "+", change "0.12" and
			// percentage "1.5" give "+0.12(+1.5%)".
			String pctChange = stock.getPctChange();
			if (pctChange.equals(""))
				pctChange = "N/A";
			else
				pctChange = pctChange + "%";
			mTextViewChange
					.setText(stock.getChangeSymbol() + stock.getChange() + "(" + stock.getChangeSymbol() + pctChange
							+ ")");
			// For type S, only the rows that move during trading are rewritten. The indexes match
			// the labels init gave them: 10 P/E, 8 IEP/IEV, 15 payout, 11 yield and 12 market cap.
			if (stock.getQuoteType().equals("S")) {
				mQuoteItemView[10].setTextRight(stock.getPeRatio());
				mQuoteItemView[8].setTextRight(stock.getIep() + "/" + stock.getIev());
				mQuoteItemView[15].setTextRight(stock.getDivPayout());
				mQuoteItemView[11].setTextRight(stock.getYield());
				mQuoteItemView[12].setTextRight(Util.formatNumString(mLanguageId,
						Double.parseDouble(stock.getMarketCap()), "0.00", getContext()));
			}
			mQuoteItemView[2].setTextRight(stock.getOpen());
			mQuoteItemView[0].setTextRight(stock.getHigh());
			mQuoteItemView[1].setTextRight(stock.getLow());
			mQuoteItemView[4].setTextRight(stock.getAvgPrice());
			// Volume, turnover and market cap are parsed with Double.parseDouble, so non-numeric
			// text throws NumberFormatException out of update.
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()),
					"0.00", getContext()));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()),
					"0.00", getContext()));

			// Update all TextView color
			updateTextColor(stock);
		}

		// Update warrant live data
		if (stock != null && stock.isWarrantDataUpdated()) {
			// Row positions differ by quote type. Row 8, for example, holds effective gearing for
			// W but gearing for C, matching init.
			stock.setWarrantDataUpdated(false);

			if (stock.getQuoteType().equals("W")) {
				mQuoteItemView[10].setTextRight(stock.getImpVol());
				mQuoteItemView[11].setTextRight(stock.getDelta());
				mQuoteItemView[8].setTextRight(stock.getEffGearing());
				mQuoteItemView[7].setTextRight(stock.getPremium());
				mQuoteItemView[9].setTextRight(stock.getGearing());
			} else if (stock.getQuoteType().equals("C")) {
				mQuoteItemView[7].setTextRight(stock.getPremium());
				mQuoteItemView[8].setTextRight(stock.getGearing());
				mQuoteItemView[9].setTextRight(stock.getPctSpotPriceCallLevel());
			}

			// Runs after the rows are written so that moneyness text and colour reflect the latest
			// warrant data.
			updateMoneyness(stock);
		}

		// Update order queue
		if (orderBidQueue != null && orderBidQueue.isUpdated()) {
			// Bid block: same flag, flash and text order as the live data block, using the bid
			// overlays.
			orderBidQueue.setUpdated(false);

			if (mIsDataFlash) {
				// Check if UP/DOWN is found
				int diff = Util.compareText(mTextViewBid, orderBidQueue.getPrice());

				// Check if the app needs reverse the color
				if (mUpDownColor == 1) {

					// Start or Stop data UP/DOWN
					if (diff < 0) {

						startDataFlash(mViewBidDataFlashGreen);
						stopDataFlash(mViewBidDataFlashRed);

					} else if (diff > 0) {

						stopDataFlash(mViewBidDataFlashGreen);
						startDataFlash(mViewBidDataFlashRed);
					}
				} else {

					// Start or Stop data UP/DOWN
					if (diff > 0) {

						startDataFlash(mViewBidDataFlashGreen); // Up message
						stopDataFlash(mViewBidDataFlashRed);

					} else if (diff < 0) {

						stopDataFlash(mViewBidDataFlashGreen);
						startDataFlash(mViewBidDataFlashRed);

					}
				}
			}

			// Written after the flash check so the next comparison starts from this price.
			mTextViewBid.setText(orderBidQueue.getPrice());

			// The spread needs both prices, so it is rebuilt whenever either side updates.
			if (stock != null && orderAskQueue != null && stock.getQuoteType().equals("S")) {
				updateSpreadText(mQuoteItemView[14], stock.getSymbol(), orderBidQueue.getPrice(),
						orderAskQueue.getPrice());
			}
		}

		// Ask block: same flow as the bid block, using the ask overlays.
		if (orderAskQueue != null && orderAskQueue.isUpdated()) {
			orderAskQueue.setUpdated(false);

			if (mIsDataFlash) {
				// Check if UP/DOWN is found
				int diff = Util.compareText(mTextViewAsk, orderAskQueue.getPrice());

				// Check if the app needs reverse the color
				if (mUpDownColor == 1) {

					// Start or Stop data UP/DOWN
					if (diff < 0) {

						startDataFlash(mViewAskDataFlashGreen);
						stopDataFlash(mViewAskDataFlashRed);
					} else if (diff > 0) {

						stopDataFlash(mViewAskDataFlashGreen);
						startDataFlash(mViewAskDataFlashRed);

					}
				} else {

					// Start or Stop data UP/DOWN
					if (diff > 0) {

						startDataFlash(mViewAskDataFlashGreen); // Up message
						stopDataFlash(mViewAskDataFlashRed);
					} else if (diff < 0) {

						stopDataFlash(mViewAskDataFlashGreen);
						startDataFlash(mViewAskDataFlashRed);
					}
				}
			}

			mTextViewAsk.setText(orderAskQueue.getPrice());

			// When both sides update in one call, the spread row is rebuilt twice with the same
			// two prices, so the result is the same.
			if (stock != null && orderBidQueue != null && stock.getQuoteType().equals("S")) {
				updateSpreadText(mQuoteItemView[14], stock.getSymbol(), orderBidQueue.getPrice(),
						orderAskQueue.getPrice());
			}
		}
	}

	/**
	 * Writes "bidSpread/askSpread" into the given row. Each side starts at "0.0" and keeps that
	 * value when no map key qualifies.
	 */
	private void updateSpreadText(QuoteItemView quoteItemView, String stockId, String bid, String ask) {
		String bidSpread = "0.0";
		String askSpread = "0.0";
		// A listed symbol gets "0.05/0.05" no matter its prices.
		if (mSpecialSpreadList.contains(stockId)) {
			bidSpread = "0.05";
			askSpread = "0.05";
		} else {
			// A bid, ask or key that does not parse as a float ends the search, keeping whatever
			// spreads were found up to that point.
			try {
				// The bid search keeps the smallest map key that is not below the bid. With keys
				// 0.25, 0.5 and 10.00 and a bid of 0.3, only 0.5 and 10.00 qualify, so lastK ends
				// at 0.5 and the bid uses the spread stored under "0.5". The ask test keeps its
				// own smallest qualifying key in askK.
				float lastK = Float.MAX_VALUE;
				// The ask test is strict (a < k). With keys 0.25, 0.5 and 10.00 and an ask of 0.5,
				// only 10.00 qualifies, while a bid of 0.5 would still pick 0.5.
				float askK = Float.MAX_VALUE;
				float b = Float.parseFloat(bid), a = Float.parseFloat(ask);
				float k;
				for (String key : mSpreadMap.keySet()) {
					k = Float.parseFloat(key);
					// Two keys with the same float value, such as "0.5" and "0.50", tie on k <=
					// lastK. The one visited later wins, and HashMap iteration order is
					// unspecified.
					if (k <= lastK && b <= k) {
						bidSpread = mSpreadMap.get(key);
						lastK = k;
					}
					if (k <= askK && a < k) {
						askSpread = mSpreadMap.get(key);
						askK = k;
					}
				}
			} catch (Exception e) {
			}
		}
		// Written even on the special-list path and after a parse failure, so the row always shows
		// something.
		quoteItemView.setTextRight(bidSpread + "/" + askSpread);
	}

	/**
	 * Initialize the view with stock object.
	 * 
	 * @param stock
	 *            the stock object.
	 * @param orderBidQueue
	 *            the bid order queue object.
	 * @param orderAskQueue
	 *            the ask order queue object.
	 */
	public void init(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue) {

		// Basic info
		updateStockStatus(stock);
		// stock and both queues are dereferenced without null checks, so callers must pass
		// non-null objects.
		mTextViewDesp.setText(stock.getDesp());
		// The displayed symbol gets ".HK" appended; the raw symbol is still what updateSpreadText
		// checks against the special list.
		mTextViewSymbol.setText(stock.getSymbol() + ".HK");

		// Live data
		mTextViewLast.setText(stock.getLast());
		String pctChange = stock.getPctChange();
		if (pctChange.equals(""))
			pctChange = "N/A";
		else
			pctChange = pctChange + "%";
		mTextViewChange
				.setText(stock.getChangeSymbol() + stock.getChange() + "(" + stock.getChangeSymbol() + pctChange + ")");

		mTextViewBid.setText(orderBidQueue.getPrice());
		mTextViewAsk.setText(orderAskQueue.getPrice());

		// Update all TextView color
		updateTextColor(stock);
		// Cleared first so a previous instrument's underlying does not carry over when this one is
		// type S or has a non-numeric underlying.
		mUnderlyingSymbol = null;
		// Each of the S, W and C branches assigns a label and a value to all eighteen rows. Any
		// other quote type leaves the rows as the previous instrument set them.
		if (stock.getQuoteType().equals("S")) {
			mQuoteItemView[0].setTextLeft(getContext().getString(R.string.high));
			mQuoteItemView[0].setTextRight(stock.getHigh());
			mQuoteItemView[1].setTextLeft(getContext().getString(R.string.low));
			mQuoteItemView[1].setTextRight(stock.getLow());
			mQuoteItemView[2].setTextLeft(getContext().getString(R.string.open));
			mQuoteItemView[2].setTextRight(stock.getOpen());
			mQuoteItemView[3].setTextLeft(getContext().getString(R.string.prev_cls));
			mQuoteItemView[3].setTextRight(stock.getPrevClose());
			mQuoteItemView[4].setTextLeft(getContext().getString(R.string.avg_price));
			mQuoteItemView[4].setTextRight(stock.getAvgPrice());
			mQuoteItemView[5].setTextLeft(getContext().getString(R.string.volume));
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()),
					"0.00", getContext()));
			mQuoteItemView[6].setTextLeft(getContext().getString(R.string.turnover));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()),
					"0.00", getContext()));
			mQuoteItemView[7].setTextLeft(getContext().getString(R.string._52_week));
			mQuoteItemView[7].setTextRight(stock.getWeekLow52W() + "-" + stock.getWeekHigh52W());
			mQuoteItemView[8].setTextLeft(getContext().getString(R.string.iep_iev));
			mQuoteItemView[8].setTextRight(stock.getIep() + "/" + stock.getIev());
			mQuoteItemView[9].setTextLeft(getContext().getString(R.string.eps));
			mQuoteItemView[9].setTextRight(stock.getEps());
			mQuoteItemView[10].setTextLeft(getContext().getString(R.string.pe));
			mQuoteItemView[10].setTextRight(stock.getPeRatio());
			mQuoteItemView[11].setTextLeft(getContext().getString(R.string.yield));
			mQuoteItemView[11].setTextRight(stock.getYield());
			mQuoteItemView[12].setTextLeft(getContext().getString(R.string.cap));
			mQuoteItemView[12].setTextRight(Util.formatNumString(mLanguageId,
					Double.parseDouble(stock.getMarketCap()), "0.00", getContext()));
			mQuoteItemView[13].setTextLeft(getContext().getString(R.string.lot_size));
			mQuoteItemView[13].setTextRight(stock.getLotSize());
			mQuoteItemView[14].setTextLeft(getContext().getString(R.string.spread));
			// The spread row is only computed here for S; W and C use row 14 for the strike.
			updateSpreadText(mQuoteItemView[14], stock.getSymbol(), orderBidQueue.getPrice(), orderAskQueue.getPrice());
			mQuoteItemView[15].setTextLeft(getContext().getString(R.string.div_payout));
			mQuoteItemView[15].setTextRight(stock.getDivPayout());
			mQuoteItemView[16].setTextLeft(getContext().getString(R.string.dividend));
			mQuoteItemView[16].setTextRight(stock.getDividend());
			mQuoteItemView[17].setTextLeft(getContext().getString(R.string.shares_issued));
			mQuoteItemView[17].setTextRight(stock.getSharesIssued());
			// Row 12 holds market cap for S, so its underlying flag is turned off.
			mQuoteItemView[12].setUnderlying(false);
		} else if (stock.getQuoteType().equals("W")) {
			mQuoteItemView[0].setTextLeft(getContext().getString(R.string.high));
			mQuoteItemView[0].setTextRight(stock.getHigh());
			mQuoteItemView[1].setTextLeft(getContext().getString(R.string.low));
			mQuoteItemView[1].setTextRight(stock.getLow());
			mQuoteItemView[2].setTextLeft(getContext().getString(R.string.open));
			mQuoteItemView[2].setTextRight(stock.getOpen());
			mQuoteItemView[3].setTextLeft(getContext().getString(R.string.prev_cls));
			mQuoteItemView[3].setTextRight(stock.getPrevClose());
			mQuoteItemView[4].setTextLeft(getContext().getString(R.string.avg_price));
			mQuoteItemView[4].setTextRight(stock.getAvgPrice());
			mQuoteItemView[5].setTextLeft(getContext().getString(R.string.volume));
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()),
					"0.00", getContext()));
			mQuoteItemView[6].setTextLeft(getContext().getString(R.string.turnover));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()),
					"0.00", getContext()));
			mQuoteItemView[7].setTextLeft(getContext().getString(R.string.premium));
			mQuoteItemView[7].setTextRight(stock.getPremium());
			mQuoteItemView[8].setTextLeft(getContext().getString(R.string.eff_gearing));
			mQuoteItemView[8].setTextRight(stock.getEffGearing());
			mQuoteItemView[9].setTextLeft(getContext().getString(R.string.gearing));
			mQuoteItemView[9].setTextRight(stock.getGearing());
			mQuoteItemView[10].setTextLeft(getContext().getString(R.string.imp_volatility));
			mQuoteItemView[10].setTextRight(stock.getImpVol());
			mQuoteItemView[11].setTextLeft(getContext().getString(R.string.delta));
			mQuoteItemView[11].setTextRight(stock.getDelta());
			mQuoteItemView[12].setTextLeft(getContext().getString(R.string.underlying));
			mQuoteItemView[12].setTextRight(stock.getUnderlyingStock());
			mQuoteItemView[13].setTextLeft(getContext().getString(R.string.lot_size));
			mQuoteItemView[13].setTextRight(stock.getLotSize());
			mQuoteItemView[14].setTextLeft(getContext().getString(R.string.strike));
			mQuoteItemView[14].setTextRight(stock.getStrike());
			// The right-hand text is cleared here and then filled by updateMoneyness, which
			// sets text only for values ending in ITM, OTM or ATM.
			mQuoteItemView[15].setTextLeft(getContext().getString(R.string.moneyness));
			mQuoteItemView[15].setTextRight("");
			mQuoteItemView[16].setTextLeft(getContext().getString(R.string.remaining_days));
			mQuoteItemView[16].setTextRight(stock.getRemainingDay());
			mQuoteItemView[17].setTextLeft(getContext().getString(R.string.last_trade));
			mQuoteItemView[17].setTextRight(stock.getLastTradingDate());
			try {
				// Parsing drops leading zeros: an underlying of "00700" is stored as "700".
				// Non-numeric text leaves the symbol null and the row's underlying flag off.
				mUnderlyingSymbol = "" + Integer.parseInt(stock.getUnderlyingStock());
				mQuoteItemView[12].setUnderlying(true);
			} catch (NumberFormatException e) {
				mQuoteItemView[12].setUnderlying(false);
			}
			// Fills row 15, which the line above cleared, when the moneyness value ends in ITM,
			// OTM or ATM.
			updateMoneyness(stock);
		} else if (stock.getQuoteType().equals("C")) {
			mQuoteItemView[0].setTextLeft(getContext().getString(R.string.high));
			mQuoteItemView[0].setTextRight(stock.getHigh());
			mQuoteItemView[1].setTextLeft(getContext().getString(R.string.low));
			mQuoteItemView[1].setTextRight(stock.getLow());
			mQuoteItemView[2].setTextLeft(getContext().getString(R.string.open));
			mQuoteItemView[2].setTextRight(stock.getOpen());
			mQuoteItemView[3].setTextLeft(getContext().getString(R.string.prev_cls));
			mQuoteItemView[3].setTextRight(stock.getPrevClose());
			mQuoteItemView[4].setTextLeft(getContext().getString(R.string.avg_price));
			mQuoteItemView[4].setTextRight(stock.getAvgPrice());
			mQuoteItemView[5].setTextLeft(getContext().getString(R.string.volume));
			mQuoteItemView[5].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getVolume()),
					"0.00", getContext()));
			mQuoteItemView[6].setTextLeft(getContext().getString(R.string.turnover));
			mQuoteItemView[6].setTextRight(Util.formatNumString(mLanguageId, Double.parseDouble(stock.getTurnover()),
					"0.00", getContext()));
			mQuoteItemView[7].setTextLeft(getContext().getString(R.string.premium));
			mQuoteItemView[7].setTextRight(stock.getPremium());
			mQuoteItemView[8].setTextLeft(getContext().getString(R.string.gearing));
			mQuoteItemView[8].setTextRight(stock.getGearing());
			mQuoteItemView[9].setTextLeft(getContext().getString(R.string.spot_vs_call));
			mQuoteItemView[9].setTextRight(stock.getPctSpotPriceCallLevel());
			mQuoteItemView[10].setTextLeft(getContext().getString(R.string.call_price));
			mQuoteItemView[10].setTextRight(stock.getCallLevel());
			mQuoteItemView[11].setTextLeft(getContext().getString(R.string.conv_ratio));
			mQuoteItemView[11].setTextRight(stock.getConvRatio());
			mQuoteItemView[12].setTextLeft(getContext().getString(R.string.underlying));
			mQuoteItemView[12].setTextRight(stock.getUnderlyingStock());
			mQuoteItemView[13].setTextLeft(getContext().getString(R.string.lot_size));
			mQuoteItemView[13].setTextRight(stock.getLotSize());
			mQuoteItemView[14].setTextLeft(getContext().getString(R.string.strike));
			mQuoteItemView[14].setTextRight(stock.getStrike());
			mQuoteItemView[15].setTextLeft(getContext().getString(R.string.moneyness));
			// As for W, row 15 stays empty unless updateMoneyness finds a known suffix.
			mQuoteItemView[15].setTextRight("");
			mQuoteItemView[16].setTextLeft(getContext().getString(R.string.remaining_days));
			mQuoteItemView[16].setTextRight(stock.getRemainingDay());
			mQuoteItemView[17].setTextLeft(getContext().getString(R.string.last_trade));
			mQuoteItemView[17].setTextRight(stock.getLastTradingDate());
			try {
				// Same underlying parsing as the W branch, with the same leading-zero and
				// non-numeric cases.
				mUnderlyingSymbol = "" + Integer.parseInt(stock.getUnderlyingStock());
				mQuoteItemView[12].setUnderlying(true);
			} catch (NumberFormatException e) {
				mQuoteItemView[12].setUnderlying(false);
			}
			updateMoneyness(stock);
		}
	}

	/**
	 * Start the data flash view animation.
	 * 
	 * @param view
	 *            the target view.
	 */
	public void startDataFlash(View view) {
		// Made visible before the animation restarts so the first frame shows at once.
		view.setVisibility(View.VISIBLE);
		// The view's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
		// Stopping first makes start begin again from the first frame, so a second price change
		// during a running flash restarts it instead of being ignored.
		frameAnimation.stop();
		frameAnimation.start();
	}

	/**
	 * Stop the data flash view animation.
	 * 
	 * @param view
	 *            the target view.
	 */
	public void stopDataFlash(View view) {
		// Only hides the overlay; its animation is left as it is until the next startDataFlash
		// restarts it.
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Update corresponding text view according to the stock
	 * 
	 * @param stock
	 *            the quote content data.
	 */
	public void updateStockStatus(Stock stock) {
		// The popup button is hidden only when both eligibility flags equal "X". Any other value,
		// null included, shows it, since "X".equals accepts null.
		if ("X".equals(stock.getIsCASEligible()) && "X".equals(stock.getIsVCMEligible())) {
			mImageViewBubblePopupButton.setVisibility(View.GONE);
		} else {
			mImageViewBubblePopupButton.setVisibility(View.VISIBLE);
		}

		// A nominal type of "C" takes precedence: the label switches to the closing price and the
		// auction text is hidden even during CAS.
		if ("C".equals(stock.getNominalType())) {
			mTextViewLastLabel.setText(getContext().getString(R.string.closing_price) + "(" + stock.getCurrency() + ")");
			mTextViewAuction.setVisibility(View.INVISIBLE);
		} else if ("Y".equals(stock.getIsCASEligible()) && stock.isInCAS()) {
			// The auction text shows only when CAS eligibility is "Y" and the stock is currently
			// in CAS. The label reads the last-price string followed by the currency in brackets.
			mTextViewLastLabel.setText(getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
			mTextViewAuction.setVisibility(View.VISIBLE);
		} else {
			mTextViewLastLabel.setText(getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
			mTextViewAuction.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Update the color of text view according to live quote data.
	 * 
	 * @param stock
	 *            the stock object contain live quote data.
	 */
	public void updateTextColor(Stock stock) {
		// A positive change picks the up arrow and colour, a negative one the down arrow and
		// colour, and zero clears the arrow and uses the theme's black.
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

		// For type S, row 15 is reset to the plain item colour so no moneyness colour from an
		// earlier W or C instrument remains.
		if (stock.getQuoteType().equals("S")) {
			mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
		}
	}

	/**
	 * Update the color of moneyness according to live quote data.
	 * 
	 * @param stock
	 *            the stock object contain live quote data.
	 */
	public void updateMoneyness(Stock stock) {
		// For S, only the colour is reset; the row text stays as init or update set it.
		if (stock.getQuoteType().equals("S")) {
			mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
		} else if (stock.getQuoteType().equals("W")) {
			// Update moneyness color
			if (stock.getMoneyness() == null) {
				// A null moneyness keeps the current text and uses the plain item colour.
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
			} else if (stock.getMoneyness().endsWith("ITM")) {
				// replace swaps every "ITM" in the value for the localized string, not only the
				// suffix, and the row uses the up colour.
				String value = stock.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				mQuoteItemView[15].setTextRight(value);
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("OTM")) {
				String value = stock.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				mQuoteItemView[15].setTextRight(value);
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("ATM")) {
				String value = stock.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				mQuoteItemView[15].setTextRight(value);
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			} else {
				// Values with no known suffix keep the empty text init set and the plain item
				// colour.
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
			}
		} else if (stock.getQuoteType().equals("C")) {
			// Update moneyness color
			if (stock.getMoneyness() == null) {
				// Same rules as the W branch: null and unknown suffixes only reset the colour.
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
			} else if (stock.getMoneyness().endsWith("ITM")) {
				String value = stock.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				mQuoteItemView[15].setTextRight(value);
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("OTM")) {
				String value = stock.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				mQuoteItemView[15].setTextRight(value);
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			} else if (stock.getMoneyness().endsWith("ATM")) {
				String value = stock.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				mQuoteItemView[15].setTextRight(value);
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			} else {
				mQuoteItemView[15].setTextColorRight(getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
			}
		}
	}

	/**
	 * @see com.valletro.android.view.ChartWebView.ChartWebViewEventListener#onChartSizeChanged(int, int)
	 */
	@Override
	public void onChartSizeChanged(int width, int height) {
		// The size is stored before forwarding so getChartWidth and getChartHeight already hold it
		// when the outer listener runs.
		mChartWidth = width;
		mChartHeight = height;

		if (mChartWebViewEventListener != null)
			mChartWebViewEventListener.onChartSizeChanged(width, height);
	}

	/**
	 * Load chart and fit the chart the screen width.
	 * 
	 * @param url
	 *            the image url.
	 */
	public void loadChart(String url) {
		StringBuffer buffer = new StringBuffer();
		// The page has no margins and a white background, and the image is shown at its own size;
		// no width or height is set here.
		buffer.append("<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\"");
		buffer.append(url);
		buffer.append("\"/></body></html>");
		// A null base URL and null history URL are passed, and the HTML is treated as UTF-8 text.
		mWebViewChart.loadDataWithBaseURL(null, buffer.toString(), "text/html", "utf-8", null);
	}

	/**
	 * @return chart width.
	 */
	public int getChartWidth() {
		return mChartWidth;
	}

	/**
	 * @param chartWidth
	 */
	public void setChartWidth(int chartWidth) {
		// Overwritten by the next onChartSizeChanged call.
		this.mChartWidth = chartWidth;
	}

	/**
	 * @return chart height.
	 */
	public int getChartHeight() {
		return mChartHeight;
	}

	/**
	 * @param chartHeight
	 */
	public void setChartHeight(int chartHeight) {
		this.mChartHeight = chartHeight;
	}

	/**
	 * @return whether to flash data or not.
	 */
	public boolean isDataFlash() {
		return mIsDataFlash;
	}

	/**
	 * @param isDataFlash
	 *            to flash data or not.
	 */
	public void setDataFlash(boolean isDataFlash) {
		// Takes effect on the next update call; a flash that is already running is not stopped.
		this.mIsDataFlash = isDataFlash;
	}

	/**
	 * @return string of underlying symbol.
	 */
	public String getUnderlyingSymbol() {
		// Null for type S, before init, and when the underlying is not an integer.
		return mUnderlyingSymbol;
	}

	/**
	 * @param underlyingSymbol
	 *            string of underlying symbol.
	 */
	public void setUnderlyingSymbol(String underlyingSymbol) {
		// Overwritten by the next init call.
		this.mUnderlyingSymbol = underlyingSymbol;
	}

	/**
	 * @return button of image view.
	 */
	public ImageView getImageViewBubblePopupButton() {
		return mImageViewBubblePopupButton;
	}

	/**
	 * @return the bubble popup.
	 */
	public BubblePopup getBubblePopup() {
		// Filled by getLocationInWindow with the anchor's x and y in window coordinates.
		int[] location = new int[2];
		mViewEmptyBubblePopup.getLocationInWindow(location);
		// The height adds the auction text even while it is INVISIBLE, since invisible views keep
		// their layout size. Before layout, every height here is 0.
		return new BubblePopup(true, mLayoutMain2.getHeight() + mTextViewAuction.getHeight(),
				mViewEmptyBubblePopup.getHeight(), location);
	}

}
