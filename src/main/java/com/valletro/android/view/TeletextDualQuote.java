/*
 * Renders two stock quotes side by side: slot 0 holds the main quote and slot 1 the second quote,
 * and each slot is one inflated sub-layout whose child views are cached into parallel arrays
 * indexed by slot. A caller fills a slot once with init, then calls update with both sets of
 * models on each refresh. update redraws only the parts whose model "updated" flags are set, then
 * clears those flags. Before new text is written, the old text is compared with it so that a price
 * move can start a coloured flash animation. Colours and arrows come from lookup tables indexed by
 * the theme and up/down colour settings, which are read once from Setting.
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

public class TeletextDualQuote extends LinearLayout {

	public static final String TAG = "TeletextDualQuote";

	/**
	 * Number of quote slots; every per-slot array below has this length, and slot indexes passed
	 * to public methods must be 0 or 1.
	 */
	private static final int TOTAL = 2;

	private LinearLayout[] mLayoutRiseDrop = new LinearLayout[TOTAL];

	private TextView[] mTextViewLastLabel = new TextView[TOTAL];
	private TextView[] mTextViewDesp = new TextView[TOTAL];
	private TextView[] mTextViewSymbol = new TextView[TOTAL];
	private TextView[] mTextViewLast = new TextView[TOTAL];
	private TextView[] mTextViewBid = new TextView[TOTAL];
	private TextView[] mTextViewAsk = new TextView[TOTAL];
	private TextView[] mTextViewChange = new TextView[TOTAL];
	private ImageView[] mImageViewPriceArrow = new ImageView[TOTAL];

	/**
	 * Five label/value rows per slot. Row 0 is high, 1 is low, 2 is open, 3 is previous close and
	 * 4 is average price, as init assigns them.
	 */
	private QuoteItemView[][] mQuoteItemView = new QuoteItemView[TOTAL][5];
	private BidQueueView[] mBidItemView = new BidQueueView[TOTAL];
	private AskQueueView[] mAskItemView = new AskQueueView[TOTAL];
	private TradeItemView[] mTradeItemView = new TradeItemView[TOTAL];
	private ToggleButton[] mButtonAdd = new ToggleButton[TOTAL];
	private View[] mButtonBuy = new View[TOTAL];
	private View[] mButtonSell = new View[TOTAL];
	private TextView[] mTextViewAuction = new TextView[TOTAL];
	private ImageView[] mImageViewBubblePopupButton = new ImageView[TOTAL];
	private View[] mViewEmptyBubblePopup = new View[TOTAL];

	/**
	 * Overlay views for the last, bid and ask prices; startDataFlash shows one and replays its
	 * frame animation, stopDataFlash hides it.
	 */
	private View[] mViewLastDataFlashGreen = new View[TOTAL];
	private View[] mViewLastDataFlashRed = new View[TOTAL];
	private View[] mViewBidDataFlashGreen = new View[TOTAL];
	private View[] mViewBidDataFlashRed = new View[TOTAL];
	private View[] mViewAskDataFlashGreen = new View[TOTAL];
	private View[] mViewAskDataFlashRed = new View[TOTAL];

	/**
	 * Off by default; while false, update and updateTransactionQueueView still redraw text but
	 * skip every comparison and flash.
	 */
	private boolean mIsDataFlash = false;

	/**
	 * Both values are read once in the constructor and used as indexes into the colour and image
	 * tables; later changes to Setting are not picked up by an existing instance.
	 */
	private int mThemeId = 0;

	private int mUpDownColor;

	/**
	 * Inflates the dual layout into this view, then for each slot looks up and caches its children
	 * and applies fixed visibility and theme colours. The cached arrays must be filled before any
	 * other method runs, because each of them indexes these arrays without a null check.
	 */
	public TeletextDualQuote(Context context, Setting setting) {
		super(context);
		mThemeId = setting.getTheme();
		mUpDownColor = setting.getUpDownColor();
		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.teletext_dual_quote, this);

		int[] quoteViewId = { R.id.dual_quote_1, R.id.dual_quote_2 };
		for (int i = 0; i < quoteViewId.length; ++i) {
			View quoteView = findViewById(quoteViewId[i]);
			// Hides the bid and ask background views and shows the enterprise labels and the
			// buy/sell buttons in their place.
			quoteView.findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
			quoteView.findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
			quoteView.findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
			quoteView.findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
			mButtonBuy[i] = quoteView.findViewById(R.id.button_bid);
			mButtonBuy[i].setVisibility(View.VISIBLE);
			mButtonSell[i] = quoteView.findViewById(R.id.button_ask);
			mButtonSell[i].setVisibility(View.VISIBLE);
			mButtonAdd[i] = (ToggleButton) quoteView.findViewById(R.id.button_add);

			// data flash views
			mViewLastDataFlashGreen[i] = quoteView.findViewById(R.id.view_last_data_flash_green);
			mViewLastDataFlashRed[i] = quoteView.findViewById(R.id.view_last_data_flash_red);
			mViewBidDataFlashGreen[i] = quoteView.findViewById(R.id.view_bid_data_flash_green);
			mViewBidDataFlashRed[i] = quoteView.findViewById(R.id.view_bid_data_flash_red);
			mViewAskDataFlashGreen[i] = quoteView.findViewById(R.id.view_ask_data_flash_green);
			mViewAskDataFlashRed[i] = quoteView.findViewById(R.id.view_ask_data_flash_red);

			mTextViewLastLabel[i] = (TextView) quoteView.findViewById(R.id.text_view_last_label);
			mTextViewDesp[i] = (TextView) quoteView.findViewById(R.id.text_view_name);
			mTextViewSymbol[i] = (TextView) quoteView.findViewById(R.id.text_view_input);
			mTextViewLast[i] = (TextView) quoteView.findViewById(R.id.text_view_last_price);
			mTextViewChange[i] = (TextView) quoteView.findViewById(R.id.text_view_rise_drop);
			mTextViewBid[i] = (TextView) quoteView.findViewById(R.id.text_view_bid_price);
			mTextViewAsk[i] = (TextView) quoteView.findViewById(R.id.text_view_ask_price);
			mImageViewPriceArrow[i] = (ImageView) quoteView.findViewById(R.id.image_view_price_arrow);

			mLayoutRiseDrop[i] = (LinearLayout) quoteView.findViewById(R.id.layout_rise_drop);

			// bubble popup button
			mImageViewBubblePopupButton[i] = (ImageView) quoteView.findViewById(R.id.image_view_bubble_popup_button);
			mViewEmptyBubblePopup[i] = quoteView.findViewById(R.id.view_empty_bubble_popup_button);
			mTextViewAuction[i] = (TextView) quoteView.findViewById(R.id.text_view_auction);

			int[] id = new int[] { 
					R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105 
					};

			for (int j = 0; j < id.length; ++j) {
				mQuoteItemView[i][j] = (QuoteItemView) quoteView.findViewById(id[j]);
				// Both columns of every row get the same theme colour from C.COLOR_QUOTE_ITEM.
				mQuoteItemView[i][j].setTextColorLeft(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
				mQuoteItemView[i][j].setTextColorRight(context.getResources().getColor(C.COLOR_QUOTE_ITEM[mThemeId]));
			}
			mBidItemView[i] = (BidQueueView) quoteView.findViewById(R.id.quote_item_bid);
			mAskItemView[i] = (AskQueueView) quoteView.findViewById(R.id.quote_item_ask);
			mTradeItemView[i] = (TradeItemView) quoteView.findViewById(R.id.quote_item_record);

			// One animation instance is loaded per slot and started on both the bid and ask
			// caption views, so the two fade together.
			Animation fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out);
			TextView textViewBid = ((TextView) quoteView.findViewById(R.id.text_view_bid_text));
			textViewBid.setTextColor(context.getResources().getColor(C.COLOR_TELETEXT_BID_BG_TEXT[mUpDownColor]));
			textViewBid.startAnimation(fadeOut);
			TextView textViewAsk = (TextView) quoteView.findViewById(R.id.text_view_ask_text);
			textViewAsk.setTextColor(context.getResources().getColor(C.COLOR_TELETEXT_ASK_BG_TEXT[mUpDownColor]));
			textViewAsk.startAnimation(fadeOut);
			
		}
	}

	/**
	 * Once a slot is marked added, its toggle stays checked and disabled so it cannot be pressed
	 * again; calling with false re-enables it unchecked.
	 */
	public void updateAddButtonStatus(int index, boolean isAdded) {
		if (isAdded) {
			mButtonAdd[index].setChecked(true);
			mButtonAdd[index].setEnabled(false);
		} else {
			mButtonAdd[index].setChecked(false);
			mButtonAdd[index].setEnabled(true);
		}
	}

	/**
	 * Attaches the listener to the child controls of both slots instead of to this layout. Each
	 * control's tag is set to its slot index (0 or 1), so one handler can tell which quote was
	 * tapped.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		for (int i = 0; i < TOTAL; ++i) {
			mImageViewBubblePopupButton[i].setOnClickListener(onClickListener);
			mImageViewBubblePopupButton[i].setTag(i);

			mTextViewSymbol[i].setOnClickListener(onClickListener);
			mTextViewSymbol[i].setTag(i);

			mButtonAdd[i].setOnClickListener(onClickListener);
			mButtonAdd[i].setTag(i);

			if (mButtonBuy[i] != null) {
				mButtonBuy[i].setOnClickListener(onClickListener);
				mButtonBuy[i].setTag(i);
			}

			if (mButtonSell[i] != null) {
				mButtonSell[i].setOnClickListener(onClickListener);
				mButtonSell[i].setTag(i);
			}
		}
	}

	/**
	 * Redraws slot 0 from the first four models and slot 1 from the dual-quote models, skipping
	 * any model that is null or has no pending update. The same objects may be passed for both
	 * slots; in that case slot 0 leaves their update flags set so that slot 1 still sees the
	 * change, and slot 1 then clears them.
	 */
	public void update(Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue, TransactionQueue transactionQueue, Stock dualQuoteStock, OrderQueue dualQuoteOrderBidQueue,
			OrderQueue dualQuoteOrderAskQueue, TransactionQueue dualQuoteTransactionQueue) {

		int index = 0;

		// A CAS update and a live-data update each refresh the status row, so a stock carrying
		// both flags runs updateStockStatus twice.
		if (stock != null && stock.isCASUpdated()) {
			updateStockStatus(index, stock);
			// Leaving the flag set when the same Stock also fills slot 1 lets the slot 1 block
			// below draw it and clear it.
			if (stock != dualQuoteStock) {
				stock.setCASUpdated(false);
			}
		}

		if (stock != null && stock.isLiveDataUpdated()) {

			updateStockStatus(index, stock);

			if (stock != dualQuoteStock) {
				stock.setLiveDataUpdated(false);
			}

			// The comparison reads the text currently displayed, so it must run before setText
			// overwrites it. With mUpDownColor 1, a negative diff flashes green and a positive one
			// flashes red; any other setting swaps the colours. A diff of zero leaves both
			// overlays as they were.
			if (mIsDataFlash) {
				int diff = Util.compareText(mTextViewLast[index], stock.getLast());
				if (mUpDownColor == 1) {
					if (diff < 0) {
						startDataFlash(mViewLastDataFlashGreen[index]);
						stopDataFlash(mViewLastDataFlashRed[index]);
					} else if (diff > 0) {
						stopDataFlash(mViewLastDataFlashGreen[index]);
						startDataFlash(mViewLastDataFlashRed[index]);
					}
				} else {
					if (diff > 0) {
						startDataFlash(mViewLastDataFlashGreen[index]);
						stopDataFlash(mViewLastDataFlashRed[index]);
					} else if (diff < 0) {
						stopDataFlash(mViewLastDataFlashGreen[index]);
						startDataFlash(mViewLastDataFlashRed[index]);
					}
				}
			}

			mTextViewLast[index].setText(stock.getLast());

			// An empty percentage is shown as N/A; otherwise a percent sign is appended. For
			// example, symbol "+", change "0.30" and pct "1.25" give "+0.30(+1.25%)". A null pct
			// would throw here.
			String pctChange = stock.getPctChange();
			if (pctChange.equals(""))
				pctChange = "N/A";
			else
				pctChange = pctChange + "%";

			mTextViewChange[index].setText(stock.getChangeSymbol() + stock.getChange() + "(" + stock.getChangeSymbol() + pctChange + ")");

			// Live data refreshes open, high, low and average; row 3 (previous close) is written
			// only by init.
			mQuoteItemView[index][2].setTextRight(stock.getOpen());
			mQuoteItemView[index][0].setTextRight(stock.getHigh());
			mQuoteItemView[index][1].setTextRight(stock.getLow());
			mQuoteItemView[index][4].setTextRight(stock.getAvgPrice());

			updateTextColor(index, stock.getChangeValue());
		}

		// Same pattern as the stock block: the flag is kept when the queue also feeds slot 1, and
		// the best price is compared with the displayed text before it is replaced.
		if (orderBidQueue != null && orderBidQueue.isUpdated()) {

			if (orderBidQueue != dualQuoteOrderBidQueue) {
				orderBidQueue.setUpdated(false);
			}

			if (mIsDataFlash) {
				int diff = Util.compareText(mTextViewBid[index], orderBidQueue.getPrice());
				if (mUpDownColor == 1) {
					if (diff < 0) {
						startDataFlash(mViewBidDataFlashGreen[index]);
						stopDataFlash(mViewBidDataFlashRed[index]);
					} else if (diff > 0) {
						stopDataFlash(mViewBidDataFlashGreen[index]);
						startDataFlash(mViewBidDataFlashRed[index]);
					}
				} else {
					if (diff > 0) {
						startDataFlash(mViewBidDataFlashGreen[index]);
						stopDataFlash(mViewBidDataFlashRed[index]);
					} else if (diff < 0) {
						stopDataFlash(mViewBidDataFlashGreen[index]);
						startDataFlash(mViewBidDataFlashRed[index]);
					}
				}
			}

			mTextViewBid[index].setText(orderBidQueue.getPrice());

			// Exactly five depth rows are read, so the share and order lists must each hold at
			// least five entries. A row flashes when either its share or its order text differs
			// from what is shown.
			for (int i = 0; i < 5; i++) {
				if (mIsDataFlash
						&& (!Util.isTextEqual(mBidItemView[index].getText(i)[0], orderBidQueue.getShareList()[i]) || !Util.isTextEqual(mBidItemView[index].getText(i)[1], orderBidQueue.getOrderList()[i]))) {
					mBidItemView[index].setDataFlash(i, true);
				}

				mBidItemView[index].setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
			}
		}

		if (orderAskQueue != null && orderAskQueue.isUpdated()) {

			if (orderAskQueue != dualQuoteOrderAskQueue) {
				orderAskQueue.setUpdated(false);
			}

			if (mIsDataFlash) {
				int diff = Util.compareText(mTextViewAsk[index], orderAskQueue.getPrice());
				if (mUpDownColor == 1) {
					if (diff < 0) {
						startDataFlash(mViewAskDataFlashGreen[index]);
						stopDataFlash(mViewAskDataFlashRed[index]);
					} else if (diff > 0) {
						stopDataFlash(mViewAskDataFlashGreen[index]);
						startDataFlash(mViewAskDataFlashRed[index]);
					}
				} else {
					if (diff > 0) {
						startDataFlash(mViewAskDataFlashGreen[index]);
						stopDataFlash(mViewAskDataFlashRed[index]);
					} else if (diff < 0) {
						stopDataFlash(mViewAskDataFlashGreen[index]);
						startDataFlash(mViewAskDataFlashRed[index]);
					}
				}
			}

			mTextViewAsk[index].setText(orderAskQueue.getPrice());

			for (int i = 0; i < 5; i++) {
				if (mIsDataFlash
						&& (!Util.isTextEqual(mAskItemView[index].getText(i)[0], orderAskQueue.getShareList()[i]) || !Util.isTextEqual(mAskItemView[index].getText(i)[1], orderAskQueue.getOrderList()[i]))) {
					mAskItemView[index].setDataFlash(i, true);
				}

				mAskItemView[index].setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
			}
		}

		// Passing true when both slots share one transaction queue keeps its flag set for the slot
		// 1 call at the end.
		updateTransactionQueueView(index, transactionQueue, transactionQueue == dualQuoteTransactionQueue);

		// Everything below writes to slot 1 and clears each flag it consumes unconditionally.
		++index;

		if (dualQuoteStock != null && dualQuoteStock.isCASUpdated()) {

			updateStockStatus(index, dualQuoteStock);

			dualQuoteStock.setCASUpdated(false);
		}

		if (dualQuoteStock != null && dualQuoteStock.isLiveDataUpdated()) {

			updateStockStatus(index, dualQuoteStock);

			dualQuoteStock.setLiveDataUpdated(false);

			if (mIsDataFlash) {
				int diff = Util.compareText(mTextViewLast[index], dualQuoteStock.getLast());
				if (mUpDownColor == 1) {
					if (diff < 0) {
						startDataFlash(mViewLastDataFlashGreen[index]);
						stopDataFlash(mViewLastDataFlashRed[index]);
					} else if (diff > 0) {
						stopDataFlash(mViewLastDataFlashGreen[index]);
						startDataFlash(mViewLastDataFlashRed[index]);
					}
				} else {
					if (diff > 0) {
						startDataFlash(mViewLastDataFlashGreen[index]);
						stopDataFlash(mViewLastDataFlashRed[index]);
					} else if (diff < 0) {
						stopDataFlash(mViewLastDataFlashGreen[index]);
						startDataFlash(mViewLastDataFlashRed[index]);
					}
				}
			}

			mTextViewLast[index].setText(dualQuoteStock.getLast());

			String pctChange = dualQuoteStock.getPctChange();
			if (pctChange.equals(""))
				pctChange = "N/A";
			else
				pctChange = pctChange + "%";

			mTextViewChange[index].setText(dualQuoteStock.getChangeSymbol() + dualQuoteStock.getChange() + "(" + dualQuoteStock.getChangeSymbol() + pctChange + ")");

			mQuoteItemView[index][2].setTextRight(dualQuoteStock.getOpen());
			mQuoteItemView[index][0].setTextRight(dualQuoteStock.getHigh());
			mQuoteItemView[index][1].setTextRight(dualQuoteStock.getLow());
			mQuoteItemView[index][4].setTextRight(dualQuoteStock.getAvgPrice());

			updateTextColor(index, dualQuoteStock.getChangeValue());
		}

		if (dualQuoteOrderBidQueue != null && dualQuoteOrderBidQueue.isUpdated()) {

			dualQuoteOrderBidQueue.setUpdated(false);

			if (mIsDataFlash) {
				int diff = Util.compareText(mTextViewBid[index], dualQuoteOrderBidQueue.getPrice());
				if (mUpDownColor == 1) {
					if (diff < 0) {
						startDataFlash(mViewBidDataFlashGreen[index]);
						stopDataFlash(mViewBidDataFlashRed[index]);
					} else if (diff > 0) {
						stopDataFlash(mViewBidDataFlashGreen[index]);
						startDataFlash(mViewBidDataFlashRed[index]);
					}
				} else {
					if (diff > 0) {
						startDataFlash(mViewBidDataFlashGreen[index]);
						stopDataFlash(mViewBidDataFlashRed[index]);
					} else if (diff < 0) {
						stopDataFlash(mViewBidDataFlashGreen[index]);
						startDataFlash(mViewBidDataFlashRed[index]);
					}
				}
			}

			mTextViewBid[index].setText(dualQuoteOrderBidQueue.getPrice());

			for (int i = 0; i < 5; i++) {
				if (mIsDataFlash
						&& (!Util.isTextEqual(mBidItemView[index].getText(i)[0], dualQuoteOrderBidQueue.getShareList()[i]) || !Util.isTextEqual(mBidItemView[index].getText(i)[1],
								dualQuoteOrderBidQueue.getOrderList()[i]))) {
					mBidItemView[index].setDataFlash(i, true);
				}

				mBidItemView[index].setText(i, new String[] { dualQuoteOrderBidQueue.getShareList()[i], dualQuoteOrderBidQueue.getOrderList()[i] });
			}
		}

		if (dualQuoteOrderAskQueue != null && dualQuoteOrderAskQueue.isUpdated()) {

			dualQuoteOrderAskQueue.setUpdated(false);

			if (mIsDataFlash) {
				int diff = Util.compareText(mTextViewAsk[index], dualQuoteOrderAskQueue.getPrice());
				if (mUpDownColor == 1) {
					if (diff < 0) {
						startDataFlash(mViewAskDataFlashGreen[index]);
						stopDataFlash(mViewAskDataFlashRed[index]);
					} else if (diff > 0) {
						stopDataFlash(mViewAskDataFlashGreen[index]);
						startDataFlash(mViewAskDataFlashRed[index]);
					}
				} else {
					if (diff > 0) {
						startDataFlash(mViewAskDataFlashGreen[index]);
						stopDataFlash(mViewAskDataFlashRed[index]);
					} else if (diff < 0) {
						stopDataFlash(mViewAskDataFlashGreen[index]);
						startDataFlash(mViewAskDataFlashRed[index]);
					}
				}
			}

			mTextViewAsk[index].setText(dualQuoteOrderAskQueue.getPrice());

			for (int i = 0; i < 5; i++) {
				if (mIsDataFlash
						&& (!Util.isTextEqual(mAskItemView[index].getText(i)[0], dualQuoteOrderAskQueue.getShareList()[i]) || !Util.isTextEqual(mAskItemView[index].getText(i)[1],
								dualQuoteOrderAskQueue.getOrderList()[i]))) {
					mAskItemView[index].setDataFlash(i, true);
				}
				mAskItemView[index].setText(i, new String[] { dualQuoteOrderAskQueue.getShareList()[i], dualQuoteOrderAskQueue.getOrderList()[i] });
			}
		}

		updateTransactionQueueView(index, dualQuoteTransactionQueue, false);
	}

	/**
	 * Fills one slot from scratch, whether or not any update flags are set, and never starts a
	 * flash. The stock and both order queues must be non-null. isSame is passed on to
	 * updateTransactionQueueView to decide whether the trade queue's flag is left set.
	 */
	public void init(int index, Stock stock, OrderQueue orderBidQueue, OrderQueue orderAskQueue, TransactionQueue transactionQueue, boolean isSame) {

		updateStockStatus(index, stock);

		mTextViewDesp[index].setText(stock.getDesp());

		// The displayed symbol always gets the ".HK" suffix appended.
		mTextViewSymbol[index].setText(stock.getSymbol() + ".HK");

		mTextViewLast[index].setText(stock.getLast());

		String pctChange = stock.getPctChange();
		if (pctChange.equals(""))
			pctChange = "N/A";
		else
			pctChange = pctChange + "%";

		mTextViewChange[index].setText(stock.getChangeSymbol() + stock.getChange() + "(" + stock.getChangeSymbol() + pctChange + ")");

		mTextViewBid[index].setText(orderBidQueue.getPrice());

		mTextViewAsk[index].setText(orderAskQueue.getPrice());
		updateTextColor(index, stock.getChangeValue());

		// Quote types S, W and C set the same five labels and values; any other type leaves the
		// five rows as they were.
		if (stock.getQuoteType().equals("S")) {

			mQuoteItemView[index][0].setTextLeft(getContext().getString(R.string.high));
			mQuoteItemView[index][0].setTextRight(stock.getHigh());

			mQuoteItemView[index][1].setTextLeft(getContext().getString(R.string.low));
			mQuoteItemView[index][1].setTextRight(stock.getLow());

			mQuoteItemView[index][2].setTextLeft(getContext().getString(R.string.open));
			mQuoteItemView[index][2].setTextRight(stock.getOpen());

			mQuoteItemView[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
			mQuoteItemView[index][3].setTextRight(stock.getPrevClose());

			mQuoteItemView[index][4].setTextLeft(getContext().getString(R.string.avg_price));
			mQuoteItemView[index][4].setTextRight(stock.getAvgPrice());

		} else if (stock.getQuoteType().equals("W")) {
			mQuoteItemView[index][0].setTextLeft(getContext().getString(R.string.high));
			mQuoteItemView[index][0].setTextRight(stock.getHigh());

			mQuoteItemView[index][1].setTextLeft(getContext().getString(R.string.low));
			mQuoteItemView[index][1].setTextRight(stock.getLow());

			mQuoteItemView[index][2].setTextLeft(getContext().getString(R.string.open));
			mQuoteItemView[index][2].setTextRight(stock.getOpen());

			mQuoteItemView[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
			mQuoteItemView[index][3].setTextRight(stock.getPrevClose());

			mQuoteItemView[index][4].setTextLeft(getContext().getString(R.string.avg_price));
			mQuoteItemView[index][4].setTextRight(stock.getAvgPrice());

		} else if (stock.getQuoteType().equals("C")) {
			mQuoteItemView[index][0].setTextLeft(getContext().getString(R.string.high));
			mQuoteItemView[index][0].setTextRight(stock.getHigh());

			mQuoteItemView[index][1].setTextLeft(getContext().getString(R.string.low));
			mQuoteItemView[index][1].setTextRight(stock.getLow());

			mQuoteItemView[index][2].setTextLeft(getContext().getString(R.string.open));
			mQuoteItemView[index][2].setTextRight(stock.getOpen());

			mQuoteItemView[index][3].setTextLeft(getContext().getString(R.string.prev_cls));
			mQuoteItemView[index][3].setTextRight(stock.getPrevClose());

			mQuoteItemView[index][4].setTextLeft(getContext().getString(R.string.avg_price));
			mQuoteItemView[index][4].setTextRight(stock.getAvgPrice());

		}

		// As in update, each queue must supply at least five share and order entries.
		for (int i = 0; i < 5; i++) {
			mBidItemView[index].setText(i, new String[] { orderBidQueue.getShareList()[i], orderBidQueue.getOrderList()[i] });
		}

		for (int i = 0; i < 5; i++) {
			mAskItemView[index].setText(i, new String[] { orderAskQueue.getShareList()[i], orderAskQueue.getOrderList()[i] });
		}

		updateTransactionQueueView(index, transactionQueue, isSame);
	}

	/**
	 * A positive change shows the up arrow and up colour, a negative one the down arrow and
	 * colour, and exactly zero clears the arrow and uses the theme's neutral colour. The last
	 * price and the change text are always coloured together.
	 */
	public void updateTextColor(int index, float value) {

		if (value > 0) {
			mImageViewPriceArrow[index].setImageResource(C.IMAGE_ARROW_UP[mUpDownColor]);
			mTextViewLast[index].setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));
			mTextViewChange[index].setTextColor(getResources().getColor(C.COLOR_UP[mThemeId][mUpDownColor]));

		} else if (value < 0) {
			mImageViewPriceArrow[index].setImageResource(C.IMAGE_ARROW_DOWN[mUpDownColor]);
			mTextViewLast[index].setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
			mTextViewChange[index].setTextColor(getResources().getColor(C.COLOR_DOWN[mThemeId][mUpDownColor]));
		} else {
			mImageViewPriceArrow[index].setImageDrawable(null);
			mTextViewLast[index].setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
			mTextViewChange[index].setTextColor(getResources().getColor(C.COLOR_BLACK[mThemeId]));
		}
	}

	/**
	 * Does nothing unless the queue is non-null and flagged as updated. isSame true leaves the
	 * flag set so that a second call for the other slot still redraws from the same queue.
	 */
	public void updateTransactionQueueView(int index, TransactionQueue transactionQueue, boolean isSame) {
		if (transactionQueue != null && transactionQueue.isUpdated()) {

			if (!isSame) {
				transactionQueue.setUpdated(false);
			}

			// One row is written per time entry; the quantity, price and type lists must be at
			// least as long as the time list.
			for (int i = 0; i < transactionQueue.getTimeList().length; i++) {
				mTradeItemView[index].setText(i, new String[] { transactionQueue.getTimeList()[i], transactionQueue.getQuantityList()[i], transactionQueue.getPriceList()[i],
						transactionQueue.getTypeList()[i] });
			}

			// Compares the price column (element 2) of the first two rows just written. A positive
			// diff passes 2 to setDataFlash, a negative one passes 1, and equal prices pass 0.
			if (mIsDataFlash) {
				int diff = Util.compareText(mTradeItemView[index].getText(0)[2], mTradeItemView[index].getText(1)[2]);
				if (diff > 0) {
					mTradeItemView[index].setDataFlash(2, true);
				} else if (diff < 0) {
					mTradeItemView[index].setDataFlash(1, true);
				} else {
					mTradeItemView[index].setDataFlash(0, true);
				}
			}
		}
	}

	/**
	 * The view's background must be an AnimationDrawable, or the cast throws. Stopping before
	 * starting makes each call replay from the first frame, since start has no effect on an
	 * animation that is already running.
	 */
	public void startDataFlash(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
		frameAnimation.stop();
		frameAnimation.start();
	}

	/**
	 * Only hides the overlay; the frame animation itself is left as it is.
	 */
	public void stopDataFlash(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	public boolean isDataFlash() {
		return mIsDataFlash;
	}

	/**
	 * Takes effect from the next update or updateTransactionQueueView call; flashes already
	 * running are not stopped.
	 */
	public void setDataFlash(boolean isDataFlash) {
		this.mIsDataFlash = isDataFlash;
	}

	/**
	 * Returns the internal array itself, so callers see and share the same two button views.
	 */
	public ImageView[] getImageViewBubblePopupButton() {
		return mImageViewBubblePopupButton;
	}

	/**
	 * Sets the bubble button's visibility, the price label and the auction marker for one slot,
	 * and is called from both init and update.
	 */
	public void updateStockStatus(int index, Stock stock) {

		// The button is hidden only when both the CAS and VCM eligibility values are "X"; any
		// other combination, including null, shows it.
		if ("X".equals(stock.getIsCASEligible()) && "X".equals(stock.getIsVCMEligible())) {
			mImageViewBubblePopupButton[index].setVisibility(View.GONE);
		} else {
			mImageViewBubblePopupButton[index].setVisibility(View.VISIBLE);
		}

		// Nominal type "C" switches the label to the closing price and always hides the auction
		// marker. Otherwise the marker shows only when the stock is CAS-eligible ("Y") and isInCAS
		// is true. The currency is appended in brackets, for example "(HKD)".
		if ("C".equals(stock.getNominalType())) {
			mTextViewLastLabel[index]
					.setText(getContext().getString(R.string.closing_price) + "(" + stock.getCurrency() + ")");
			mTextViewAuction[index].setVisibility(View.INVISIBLE);
		} else {
			mTextViewLastLabel[index].setText(getContext().getString(R.string.last) + "(" + stock.getCurrency() + ")");
			if ("Y".equals(stock.getIsCASEligible()) && stock.isInCAS()) {
				mTextViewAuction[index].setVisibility(View.VISIBLE);
			} else {
				mTextViewAuction[index].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Builds the popup anchor from the placeholder view of slot 1 when isSecondBubblePopup is
	 * true, and of slot 0 otherwise. isLeft is always true and lineHeight is always 0.
	 */
	@SuppressWarnings("unused")
	public BubblePopup getBubblePopup(boolean isSecondBubblePopup) {
		int index = isSecondBubblePopup ? 1 : 0;

		boolean isLeft = true;
		int lineHeight = 0;
		// The height and the window location both read 0 until the placeholder has been laid out,
		// so this is only meaningful after layout.
		int imageViewBubblePopupButtonHeight = mViewEmptyBubblePopup[index].getHeight();
		int[] location = new int[2];
		mViewEmptyBubblePopup[index].getLocationInWindow(location);
		return new BubblePopup(isLeft, lineHeight, imageViewBubblePopupButtonHeight, location);
	}

}
