/*
 * A quote panel for one stock: it shows the last price and change, the best bid and ask with five
 * depth rows each, the trade records and two broker queues. The constructor inflates one of two
 * layouts, and in ten-depth mode every update is also written into a second set of widgets with
 * ten depth rows. bindData fills everything at once. updateQuote applies only the sections whose
 * loaded or visible flags are set, clears those flags, and can flash or highlight values that
 * changed. Broker queue level entries read their prices back from the depth rows, so both update
 * paths write depth rows before broker queues.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.Resources;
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

import app.common.AppUtils;
import app.quote.BubblePopupInfo;
import app.quote.ChartSettings;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.QuoteHistory;
import app.quote.TokenList;
import app.quote.ViewState;
import app.common.ResourceMappings;

import java.util.HashMap;

/**
 * Implements the three listener interfaces to relay layout changes. Only the standard bid queue,
 * trade record and broker bid queue register it, and each callback copies their text positions or
 * column widths to the sibling views so the columns line up.
 */
public class TeletextBrokersView extends LinearLayout implements BidQueueView.BidQueueViewEventListener, TradeItemView.TradeItemViewEventListener, BrokerQueueView.BrokerQueueEventListener {

	/** Whether to use 10-depth or not */
	private boolean mTenDepth;
	/**
	 * Click target for the ask side. In ten-depth mode the constructor replaces it with the
	 * ten-depth button, so the standard panel's ask button is shown but gets no listener from
	 * setOnClickListener.
	 */
	private View mButtonAsk;
	/**
	 * Click target for the bid side, replaced in ten-depth mode in the same way as mButtonAsk.
	 */
	private View mButtonBid;
	/** Whether apply data flash or not */
	private boolean mDataFlash;
	/** The colour scheme */
	private int mColorIndex;
	/** The trend direction to apply */
	private int mTrendIndex;
	// Widgets
	private ToggleButton mAddButton;
	/**
	 * Each flash view's background must be an AnimationDrawable, because startFlash casts it
	 * without a check.
	 */
	private View mLastFlashGreen;
	private View mLastFlashRed;
	private View mBidFlashGreen;
	private View mBidFlashRed;
	private View mAskFlashGreen;
	private View mAskFlashRed;
	private TextView mLastLabel;
	private TextView mNameView;
	private TextView mCodeView;
	private TextView mLastPriceView;
	private TextView mRiseDropView;
	private TextView mBidPriceView;
	private TextView mAskPriceView;
	private ImageView mPriceArrow;
	/**
	 * Its rows are read back by updateBrokerQueues for the prices of level entries, in both
	 * panels.
	 */
	private BidQueueView mBidQueue;
	private AskQueueView mAskQueue;
	private TradeItemView mTradeRecord;
	private BrokerQueueView mBrokerBidQueue;
	private BrokerQueueView mBrokerAskQueue;
	private ImageView mBubblePopupButton;
	private View mEmptyBubbleButton;
	private LinearLayout mMainLayout;
	private RelativeLayout mTipLayout;
	/**
	 * Maps a broker queue entry to a display name. It stays null until setBrokerInfoMap is called
	 * and must be set before a broker update runs with mShowBrokerName true.
	 */
	private HashMap<String, String> mBrokerInfoMap;
	private boolean mShowBrokerName;

	/**
	 * The ten-depth fields are assigned only when mTenDepth is true. Otherwise they stay null,
	 * which is why every use of them sits behind an mTenDepth check.
	 */
	private ToggleButton mTenDepthAddButton;
	private View mTenDepthLastFlashGreen;
	private View mTenDepthLastFlashRed;
	private View mTenDepthBidFlashGreen;
	private View mTenDepthBidFlashRed;
	private View mTenDepthAskFlashGreen;
	private View mTenDepthAskFlashRed;
	private TextView mTenDepthLastLabel;
	private TextView mTenDepthNameView;
	private TextView mTenDepthCodeView;
	private TextView mTenDepthLastPriceView;
	private TextView mTenDepthRiseDropView;
	private TextView mTenDepthBidPriceView;
	private TextView mTenDepthAskPriceView;
	private ImageView mTenDepthPriceArrow;
	private BidQueueView mTenDepthBidQueue;
	private AskQueueView mTenDepthAskQueue;
	private TradeItemView mTenDepthTradeRecord;
	private BrokerQueueView mTenDepthBrokerBidQueue;
	private BrokerQueueView mTenDepthBrokerAskQueue;
	private View mExtraBidButton;
	private View mExtraAskButton;

	/**
	 * The mode is read once here. The layout is inflated only once, so the mode can't change for
	 * the life of the view.
	 */
	public TeletextBrokersView(Context context, ViewState viewState, ChartSettings chartSettings) {
		super(context);
		mDataFlash = false;
		mColorIndex = 0;
		mTenDepth = chartSettings.isInteractive();
		mColorIndex = viewState.getTheme();
		mTrendIndex = viewState.getUpDownColor();
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both layouts must define the standard ids, since those are looked up below whatever the
		// mode.
		inflater.inflate(mTenDepth ? R.layout.teletext_brokers_ten_depth : R.layout.teletext_brokers, this);
		// Hides the plain bid and ask backgrounds and labels, and shows the enterprise labels and
		// the bid and ask buttons in their place.
		findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
		findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
		mButtonBid = findViewById(R.id.button_bid);
		mButtonBid.setVisibility(View.VISIBLE);
		mButtonAsk = findViewById(R.id.button_ask);
		mButtonAsk.setVisibility(View.VISIBLE);
		// The same label switch for the ten-depth panel. Here the button fields are reassigned to
		// the ten-depth buttons.
		if (mTenDepth) {
			findViewById(R.id.view_ten_depth_bid_bg).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_view_ten_depth_bid_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_view_ten_depth_enterprise_bid_label).setVisibility(View.VISIBLE);
			findViewById(R.id.view_ten_depth_ask_bg).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_view_ten_depth_ask_label).setVisibility(View.INVISIBLE);
			findViewById(R.id.text_view_ten_depth_enterprise_ask_label).setVisibility(View.VISIBLE);
			mButtonBid = findViewById(R.id.button_ten_depth_bid);
			mButtonBid.setVisibility(View.VISIBLE);
			mButtonAsk = findViewById(R.id.button_ten_depth_ask);
			mButtonAsk.setVisibility(View.VISIBLE);
		}
		mAddButton = (ToggleButton) findViewById(R.id.button_add);
		mLastFlashGreen = findViewById(R.id.view_last_data_flash_green);
		mLastFlashRed = findViewById(R.id.view_last_data_flash_red);
		mBidFlashGreen = findViewById(R.id.view_bid_data_flash_green);
		mBidFlashRed = findViewById(R.id.view_bid_data_flash_red);
		mAskFlashGreen = findViewById(R.id.view_ask_data_flash_green);
		mAskFlashRed = findViewById(R.id.view_ask_data_flash_red);
		mLastLabel = (TextView) findViewById(R.id.text_view_last_label);
		mNameView = (TextView) findViewById(R.id.text_view_name);
		mCodeView = (TextView) findViewById(R.id.text_view_input);
		mLastPriceView = (TextView) findViewById(R.id.text_view_last_price);
		mRiseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
		mBidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
		mAskPriceView = (TextView) findViewById(R.id.text_view_ask_price);
		mPriceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		mBidQueue = (BidQueueView) findViewById(R.id.quote_item_bid);
		// Only these three children get this view as their listener. Their layout callbacks drive
		// the matching ask-side and ten-depth views.
		mBidQueue.setBidQueueViewEventListener(this);
		mAskQueue = (AskQueueView) findViewById(R.id.quote_item_ask);
		mTradeRecord = (TradeItemView) findViewById(R.id.quote_item_record);
		mTradeRecord.setTradeItemViewEventListener(this);
		mBrokerBidQueue = (BrokerQueueView) findViewById(R.id.layout_broker_bid_queue);
		mBrokerBidQueue.setBrokerQueueViewEventListener(this);
		mBrokerAskQueue = (BrokerQueueView) findViewById(R.id.layout_broker_ask_queue);
		mTipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
		mEmptyBubbleButton = findViewById(R.id.view_empty_bubble_popup_button);
		mBubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		mMainLayout = (LinearLayout) findViewById(R.id.layout_main2);
		// The tip is shown only when the view state asks for it. Otherwise it keeps the visibility
		// the layout gives it.
		if (viewState.isShowBrokerScrollTip()) {
			mTipLayout.setVisibility(View.VISIBLE);
		}
		if (mTenDepth) {
			mTenDepthAddButton = (ToggleButton) findViewById(R.id.button_ten_depth_add);
			mTenDepthLastFlashGreen = findViewById(R.id.view_ten_depth_last_data_flash_green);
			mTenDepthLastFlashRed = findViewById(R.id.view_ten_depth_last_data_flash_red);
			mTenDepthBidFlashGreen = findViewById(R.id.view_ten_depth_bid_data_flash_green);
			mTenDepthBidFlashRed = findViewById(R.id.view_ten_depth_bid_data_flash_red);
			mTenDepthAskFlashGreen = findViewById(R.id.view_ten_depth_ask_data_flash_green);
			mTenDepthAskFlashRed = findViewById(R.id.view_ten_depth_ask_data_flash_red);
			mTenDepthLastLabel = (TextView) findViewById(R.id.text_view_ten_depth_last_label);
			mTenDepthNameView = (TextView) findViewById(R.id.text_view_ten_depth_name);
			mTenDepthCodeView = (TextView) findViewById(R.id.text_view_ten_depth_input);
			mTenDepthLastPriceView = (TextView) findViewById(R.id.text_view_ten_depth_last_price);
			mTenDepthRiseDropView = (TextView) findViewById(R.id.text_view_ten_depth_rise_drop);
			mTenDepthBidPriceView = (TextView) findViewById(R.id.text_view_ten_depth_bid_price);
			mTenDepthAskPriceView = (TextView) findViewById(R.id.text_view_ten_depth_ask_price);
			mTenDepthPriceArrow = (ImageView) findViewById(R.id.image_view_ten_depth_price_arrow);
			mTenDepthBidQueue = (BidQueueView) findViewById(R.id.ten_depth_quote_item_bid);
			mTenDepthBidQueue.setBidQueueViewEventListener(this);
			mTenDepthAskQueue = (AskQueueView) findViewById(R.id.ten_depth_quote_item_ask);
			mTenDepthTradeRecord = (TradeItemView) findViewById(R.id.ten_depth_quote_item_record);
			mTenDepthTradeRecord.setTradeItemViewEventListener(this);
			mTenDepthBrokerBidQueue = (BrokerQueueView) findViewById(R.id.layout_ten_depth_broker_bid_queue);
			mTenDepthBrokerBidQueue.setBrokerQueueViewEventListener(this);
			mTenDepthBrokerAskQueue = (BrokerQueueView) findViewById(R.id.layout_ten_depth_broker_ask_queue);
		}
	}

	@Override
	public void onTextPositionsChanged(int[] positions) {
		// Both panels get the same x positions so the bid and ask columns align with each other.
		mBidQueue.setTextX(positions);
		mAskQueue.setTextX(positions);
		if (mTenDepth) {
			mTenDepthBidQueue.setTextX(positions);
			mTenDepthAskQueue.setTextX(positions);
		}
	}

	@Override
	public void onColumnsChanged(int[] columnWidths) {
		// Column widths come from the standard trade record and are copied to the ten-depth one.
		mTradeRecord.setTextX(columnWidths);
		if (mTenDepth) {
			mTenDepthTradeRecord.setTextX(columnWidths);
		}
	}

	/**
	 * Update display data.
	 * 
	 * @param item
	 * @param detailBid
	 * @param detailAsk
	 * @param stockHistory
	 * @param bidQueue
	 * @param askQueue
	 */
	public void bindData(MarketQuote2 item, DetailSection detailBid, DetailSection detailAsk, QuoteHistory stockHistory, TokenList bidQueue,
	        TokenList askQueue) {
		// Writes every field without checking any flag, so item, detailBid and detailAsk must be
		// non-null. Their value and label arrays need at least 5 entries, or 10 in ten-depth mode.
		// Nothing flashes here, even with data flash on.
		updateLastLabel(item);
		mNameView.setText(item.getIssuer());
		mCodeView.setText(item.getKey() + ".HK");
		mLastPriceView.setText(item.getPrice());
		// Builds the change text. For example, sign "+", change "0.30" and rate "1.25" give
		// "+0.30(+1.25%)". An empty rate gives "+0.30(+N/A)". A null rate throws on equals.
		String change = item.getRateOfReturn();
		if (change.equals("")) {
			change = "N/A";
		} else {
			change += "%";
		}
		mRiseDropView.setText(item.getSign() + item.getPriceChange() + "(" + item.getSign() + change + ")");
		mBidPriceView.setText(detailBid.getHeader());
		mAskPriceView.setText(detailAsk.getHeader());
		if (mTenDepth) {
			mTenDepthLastLabel.setText(getContext().getString(R.string.last) + "(" + item.getTimestamp() + ")");
			mTenDepthNameView.setText(item.getIssuer());
			mTenDepthCodeView.setText(item.getKey() + ".HK");
			mTenDepthLastPriceView.setText(item.getPrice());
			mTenDepthRiseDropView.setText(item.getSign() + item.getPriceChange() + "(" + item.getSign() + change + ")");
			mTenDepthBidPriceView.setText(detailBid.getHeader());
			mTenDepthAskPriceView.setText(detailAsk.getHeader());
		}
		// Arrow and colours follow the sign of the price difference, not of the change text.
		updateTrendColor(item.getPriceDiff());

		// Each depth row is a pair of value and label. These are written before the broker queues
		// are updated, because broker level entries read their prices from these rows.
		for (int i = 0; i < 5; i++) {
			String str[] = { detailBid.getValues()[i], detailBid.getLabels()[i] };
			mBidQueue.setBidQueueRow(i, str);
		}
		for (int i = 0; i < 5; i++) {
			String str[] = { detailAsk.getValues()[i], detailAsk.getLabels()[i] };
			mAskQueue.setAskQueueRow(i, str);
		}
		if (mTenDepth) {
			for (int i = 0; i < 10; i++) {
				String str[] = { detailBid.getValues()[i], detailBid.getLabels()[i] };
				mTenDepthBidQueue.setBidQueueRow(i, str);
			}
			for (int i = 0; i < 10; i++) {
				String str[] = { detailAsk.getValues()[i], detailAsk.getLabels()[i] };
				mTenDepthAskQueue.setAskQueueRow(i, str);
			}
		}

		// These two only change anything if their own loaded flags are set, and they clear those
		// flags.
		updateTradeRecords(stockHistory);
		updateBrokerQueues(bidQueue, askQueue);
	}

	/**
	 * Update the parts of the display whose data has changed.
	 * 
	 * @param item
	 * @param detailBid
	 * @param detailAsk
	 * @param stockHistory
	 * @param bidQueue
	 * @param askQueue
	 */
	public void updateQuote(MarketQuote2 item, DetailSection detailBid, DetailSection detailAsk, QuoteHistory stockHistory, TokenList bidQueue,
	        TokenList askQueue) {
		
		// Refreshes the label when the extra or schedule flag is set, then clears one flag per
		// call. If both are set, hasExtra is cleared now and hasSchedule on the next call, which
		// refreshes the label again.
		if (item != null && (item.getHasExtra() || item.getHasSchedule())) {
			updateLastLabel(item);

			if (item.getHasExtra()) {
				item.setHasExtra(false);
			} else {
				item.setHasSchedule(false);
			}
		}
		
		// The visible flag marks a new last price. It is cleared so the same item object isn't
		// applied twice.
		if (item != null && item.isVisible()) {
			updateLastLabel(item);
			item.setVisible(false);

			if (mDataFlash) {
				// Compares the text still on screen with the new price, so this has to run before
				// the setText below.
				int result = AppUtils.compareViewValue(mLastPriceView, item.getPrice());
				// With mTrendIndex 1 the flash colours swap: a negative result flashes green and a
				// positive one red. In every other scheme a positive result flashes green. A zero
				// result leaves both flash views as they were.
				if (mTrendIndex == 1) {
					if (result < 0) {
						startFlash(mLastFlashGreen);
						hideFlash(mLastFlashRed);

						if (mTenDepth) {
							startFlash(mTenDepthLastFlashGreen);
							hideFlash(mTenDepthLastFlashRed);
						}
					} else if (result > 0) {
						hideFlash(mLastFlashGreen);
						startFlash(mLastFlashRed);

						if (mTenDepth) {
							hideFlash(mTenDepthLastFlashGreen);
							startFlash(mTenDepthLastFlashRed);
						}
					}
				} else {
					if (result > 0) {
						startFlash(mLastFlashGreen);
						hideFlash(mLastFlashRed);

						if (mTenDepth) {
							startFlash(mTenDepthLastFlashGreen);
							hideFlash(mTenDepthLastFlashRed);
						}
					} else if (result < 0) {
						hideFlash(mLastFlashGreen);
						startFlash(mLastFlashRed);
						
						if (mTenDepth) {
							hideFlash(mTenDepthLastFlashGreen);
							startFlash(mTenDepthLastFlashRed);
						}
					}
				}
			}

			// Written only after the comparison above has read the old text.
			mLastPriceView.setText(item.getPrice());
			String change = item.getRateOfReturn();
			if (change.equals("")) {
				change = "N/A";
			} else {
				change += "%";
			}
			mRiseDropView.setText(item.getSign() + item.getPriceChange() + "(" + item.getSign() + change + ")");
			
			if (mTenDepth) {
				mTenDepthLastPriceView.setText(item.getPrice());
				mTenDepthRiseDropView.setText(item.getSign() + item.getPriceChange() + "(" + item.getSign() + change + ")");
			}
			
			updateTrendColor(item.getPriceDiff());
		}

		// The bid header follows the same pattern: clear the loaded flag, compare the old and new
		// text for the flash, then write.
		if (detailBid != null && detailBid.isLoaded()) {
			detailBid.setLoaded(false);

			if (mDataFlash) {
				int result = AppUtils.compareViewValue(mBidPriceView, detailBid.getHeader());
				if (mTrendIndex == 1) {
					if (result < 0) {
						startFlash(mBidFlashGreen);
						hideFlash(mBidFlashRed);

						if (mTenDepth) {
							startFlash(mTenDepthBidFlashGreen);
							hideFlash(mTenDepthBidFlashRed);
						}
					} else if (result > 0) {
						hideFlash(mBidFlashGreen);
						startFlash(mBidFlashRed);

						if (mTenDepth) {
							hideFlash(mTenDepthBidFlashGreen);
							startFlash(mTenDepthBidFlashRed);
						}
					}
				} else {
					if (result > 0) {
						startFlash(mBidFlashGreen);
						hideFlash(mBidFlashRed);

						if (mTenDepth) {
							startFlash(mTenDepthBidFlashGreen);
							hideFlash(mTenDepthBidFlashRed);
						}
					} else if (result < 0) {
						hideFlash(mBidFlashGreen);
						startFlash(mBidFlashRed);

						if (mTenDepth) {
							hideFlash(mTenDepthBidFlashGreen);
							startFlash(mTenDepthBidFlashRed);
						}
					}
				}
			}
			mBidPriceView.setText(detailBid.getHeader());
			for (int i = 0; i < 5; i++) {
				// Each row is compared with its new value and label before it is overwritten. Only
				// changed rows are highlighted, and only with data flash on. Unchanged rows are
				// not unhighlighted here.
				if (mDataFlash && (!AppUtils.isStringEqual(mBidQueue.getBidQueueRow(i)[0], detailBid.getValues()[i]) || !AppUtils.isStringEqual(mBidQueue.getBidQueueRow(i)[1], detailBid.getLabels()[i]))) {
					mBidQueue.highlightRow(i, true);
				}
				String str[] = { detailBid.getValues()[i], detailBid.getLabels()[i] };
				mBidQueue.setBidQueueRow(i, str);
			}
			if (mTenDepth) {
				mTenDepthBidPriceView.setText(detailBid.getHeader());
				// The ten-depth queue reads indexes 0 to 9, so the detail arrays must hold at
				// least 10 entries.
				for (int i = 0; i < 10; i++) {
					if (mDataFlash && (!AppUtils.isStringEqual(mTenDepthBidQueue.getBidQueueRow(i)[0], detailBid.getValues()[i]) || !AppUtils.isStringEqual(mTenDepthBidQueue.getBidQueueRow(i)[1], detailBid.getLabels()[i]))) {
						mTenDepthBidQueue.highlightRow(i, true);
					}
					String str[] = { detailBid.getValues()[i], detailBid.getLabels()[i] };
					mTenDepthBidQueue.setBidQueueRow(i, str);
				}
			}
		}

		// The ask side mirrors the bid logic, using the ask views and flash views.
		if (detailAsk != null && detailAsk.isLoaded()) {
			detailAsk.setLoaded(false);

			if (mDataFlash) {
				int result = AppUtils.compareViewValue(mAskPriceView, detailAsk.getHeader());
				if (mTrendIndex == 1) {
					if (result < 0) {
						startFlash(mAskFlashGreen);
						hideFlash(mAskFlashRed);
						
						if (mTenDepth) {
							startFlash(mTenDepthAskFlashGreen);
							hideFlash(mTenDepthAskFlashRed);
						}
					} else if (result > 0) {
						hideFlash(mAskFlashGreen);
						startFlash(mAskFlashRed);

						if (mTenDepth) {
							hideFlash(mTenDepthAskFlashGreen);
							startFlash(mTenDepthAskFlashRed);
						}
					}
				} else {
					if (result > 0) {
						startFlash(mAskFlashGreen);
						hideFlash(mAskFlashRed);

						if (mTenDepth) {
							startFlash(mTenDepthAskFlashGreen);
							hideFlash(mTenDepthAskFlashRed);
						}
					} else if (result < 0) {
						hideFlash(mAskFlashGreen);
						startFlash(mAskFlashRed);

						if (mTenDepth) {
							hideFlash(mTenDepthAskFlashGreen);
							startFlash(mTenDepthAskFlashRed);
						}
					}
				}
			}
			mAskPriceView.setText(detailAsk.getHeader());
			for (int i = 0; i < 5; i++) {
				if (mDataFlash && (!AppUtils.isStringEqual(mAskQueue.getAskQueueRow(i)[0], detailAsk.getValues()[i]) || !AppUtils.isStringEqual(mAskQueue.getAskQueueRow(i)[1], detailAsk.getLabels()[i]))) {
					mAskQueue.highlightRow(i, true);
				}
				String str[] = { detailAsk.getValues()[i], detailAsk.getLabels()[i] };
				mAskQueue.setAskQueueRow(i, str);
			}
			if (mTenDepth) {
				mTenDepthAskPriceView.setText(detailAsk.getHeader());
				for (int i = 0; i < 10; i++) {
					if (mDataFlash && (!AppUtils.isStringEqual(mTenDepthAskQueue.getAskQueueRow(i)[0], detailAsk.getValues()[i]) || !AppUtils.isStringEqual(mTenDepthAskQueue.getAskQueueRow(i)[1], detailAsk.getLabels()[i]))) {
						mTenDepthAskQueue.highlightRow(i, true);
					}
					String str[] = { detailAsk.getValues()[i], detailAsk.getLabels()[i] };
					mTenDepthAskQueue.setAskQueueRow(i, str);
				}
			}
		}
		// These run on every call, each guarded by its own loaded flag. Broker queues come after
		// the depth rows so that level entries show fresh prices.
		updateTradeRecords(stockHistory);
		updateBrokerQueues(bidQueue, askQueue);
	}

	/**
	 * Update the bubble popup button visibility and the last price label.
	 * 
	 * @param item
	 */
	public void updateLastLabel(MarketQuote2 item) {
		// The popup button is hidden only when both flags equal "X". Any other combination, null
		// included, shows it.
		if ("X".equals(item.getFlagA()) && "X".equals(item.getFlagB())) {
			mBubblePopupButton.setVisibility(View.GONE);
		} else {
			mBubblePopupButton.setVisibility(View.VISIBLE);
		}
		if ("C".equals(item.getName())) { // has closing price flag
			mLastLabel.setText(getContext().getString(R.string.closing_price) + "(" + item.getTimestamp() + ")");
		} else if ("Y".equals(item.getFlagA()) && item.isCasEligible()) {
			mLastLabel.setText(getContext().getString(R.string.last) + "(" + item.getTimestamp() + ")");
		} else if ("Y".equals(item.getFlagC()) && item.isPosEligible()) {
			mLastLabel.setText(getContext().getString(R.string.last) + "(" + item.getTimestamp() + ")");
		} else {
			mLastLabel.setText(getContext().getString(R.string.last) + "(" + item.getTimestamp() + ")");
		}
	}

	/**
	 * Update trend color.
	 * 
	 * @param trend
	 */
	public void updateTrendColor(float trend) {
		// A positive trend uses the up arrow and upDownColorSchemes[mColorIndex][mTrendIndex]. A
		// negative trend uses the down arrow and downUpColorSchemes. Zero clears the arrow and
		// uses the neutral colour. Both indexes must be in range for these arrays.
		if (trend > 0) {
			mPriceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[mTrendIndex]);
			mLastPriceView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[mColorIndex][mTrendIndex]));
			mRiseDropView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[mColorIndex][mTrendIndex]));
			if (mTenDepth) {
				mTenDepthPriceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[mTrendIndex]);
				mTenDepthLastPriceView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[mColorIndex][mTrendIndex]));
				mTenDepthRiseDropView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[mColorIndex][mTrendIndex]));
			}
		} else if (trend < 0) {
			mPriceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[mTrendIndex]);
			mLastPriceView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[mColorIndex][mTrendIndex]));
			mRiseDropView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[mColorIndex][mTrendIndex]));
			if (mTenDepth) {
				mTenDepthPriceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[mTrendIndex]);
				mTenDepthLastPriceView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[mColorIndex][mTrendIndex]));
				mTenDepthRiseDropView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[mColorIndex][mTrendIndex]));
			}
		} else {
			mPriceArrow.setImageDrawable(null);
			mLastPriceView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[mColorIndex]));
			mRiseDropView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[mColorIndex]));
			if (mTenDepth) {
				mTenDepthPriceArrow.setImageDrawable(null);
				mTenDepthLastPriceView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[mColorIndex]));
				mTenDepthRiseDropView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[mColorIndex]));
			}
		}
	}

	/**
	 * Makes the flash view visible and restarts its animation.
	 */
	private void startFlash(View view) {
		view.setVisibility(View.VISIBLE);

		AnimationDrawable anim = (AnimationDrawable) view.getBackground();
		// AnimationDrawable.start does nothing while the animation is running, so stopping first
		// makes a repeated change restart the flash from its first frame.
		anim.stop();
		anim.start();
	}

	private void hideFlash(View view) {
		// INVISIBLE rather than GONE keeps the flash view's space, so the layout doesn't shift.
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Update the bid and ask broker queues.
	 * 
	 * @param bidQueue
	 * @param askQueue
	 */
	public void updateBrokerQueues(TokenList bidQueue, TokenList askQueue) {
		// The loaded flag is cleared first. All 42 slots are then rewritten, and slots past the
		// end of the list get "", which clears entries left from the last update.
		if (bidQueue != null && bidQueue.isLoaded()) {
			bidQueue.setLoaded(false);
			for (int i = 0; i < 42; i++) {
				String kv = "";
				try {
					if (bidQueue.getItems().size() > i) {
						kv = (String) bidQueue.getItems().get(i);
					}
				} catch (Exception ex) {
					// an unreadable entry is shown as empty
				}
				// An entry starting with "+" or "-" is a level marker. The digits after the sign
				// are parsed, so "-3" gives level 3, and text that isn't an integer throws
				// NumberFormatException. Level 0 shows only row 0's price. Levels 1 to 4 show the
				// price and the marker, for example "+2" with row 2 at "10.50" gives "10.50 [+2]".
				// Level 5 and up show only "[+5]", since mBidQueue has five rows.
				if (kv.startsWith("+") || kv.startsWith("-")) {
					int level = Integer.parseInt(kv.substring(1));
					if (level >= 5) {
						mBrokerBidQueue.setItemText(i, "[" + kv + "]");
						if (mTenDepth) {
							mTenDepthBrokerBidQueue.setItemText(i, "[" + kv + "]");
						}
					} else {
						// Both panels take the price from the standard five-row queue, even in
						// ten-depth mode.
						String price = mBidQueue.getBidQueueRow(level)[0];
						if (level == 0) {
							mBrokerBidQueue.setItemText(i, price);
							if (mTenDepth) {
								mTenDepthBrokerBidQueue.setItemText(i, price);
							}
						} else {
							mBrokerBidQueue.setItemText(i, price + " [" + kv + "]");
							if (mTenDepth) {
								mTenDepthBrokerBidQueue.setItemText(i, price + " [" + kv + "]");
							}
						}
					}
					mBrokerBidQueue.setLevelItem(i, true);
					if (mTenDepth) {
						mTenDepthBrokerBidQueue.setLevelItem(i, true);
					}
				} else {
					// Any other entry is treated as a broker code. It is shown as the mapped name
					// when names are on and the map has it, and otherwise as the code itself. The
					// map must be non-null when names are on.
					if (mShowBrokerName) {
						String brokerName = mBrokerInfoMap.get(kv);
						if (brokerName != null) {
							mBrokerBidQueue.setItemText(i, brokerName);
							if (mTenDepth) {
								mTenDepthBrokerBidQueue.setItemText(i, brokerName);
							}
						} else {
							mBrokerBidQueue.setItemText(i, kv);
							if (mTenDepth) {
								mTenDepthBrokerBidQueue.setItemText(i, kv);
							}
						}
					} else {
						mBrokerBidQueue.setItemText(i, kv);
						if (mTenDepth) {
							mTenDepthBrokerBidQueue.setItemText(i, kv);
						}
					}
					// Marks the slot as a plain entry rather than a level row, matching the true
					// flag set for markers above.
					mBrokerBidQueue.setLevelItem(i, false);
					if (mTenDepth) {
						mTenDepthBrokerBidQueue.setLevelItem(i, false);
					}
				}
			}

			// redraw with the new entries
			mBrokerBidQueue.invalidate();
			if (mTenDepth) {
				mTenDepthBrokerBidQueue.invalidate();
			}
		}
		// The ask queue follows the same rules, taking level prices from mAskQueue.
		if (askQueue != null && askQueue.isLoaded()) {
			askQueue.setLoaded(false);
			for (int i = 0; i < 42; i++) {
				String kv = "";
				try {
					if (askQueue.getItems().size() > i) {
						kv = (String) askQueue.getItems().get(i);
					}
				} catch (Exception ex) {
					// an unreadable entry is shown as empty
				}
				if (kv.startsWith("+") || kv.startsWith("-")) {
					int level = Integer.parseInt(kv.substring(1));
					if (level >= 5) {
						mBrokerAskQueue.setItemText(i, "[" + kv + "]");
						if (mTenDepth) {
							mTenDepthBrokerAskQueue.setItemText(i, "[" + kv + "]");
						}
					} else {
						String price = mAskQueue.getAskQueueRow(level)[0];
						if (level == 0) {
							mBrokerAskQueue.setItemText(i, price);
							if (mTenDepth) {
								mTenDepthBrokerAskQueue.setItemText(i, price);
							}
						} else {
							mBrokerAskQueue.setItemText(i, price + " [" + kv + "]");
							if (mTenDepth) {
								mTenDepthBrokerAskQueue.setItemText(i, price + " [" + kv + "]");
							}
						}
					}
					mBrokerAskQueue.setLevelItem(i, true);
					if (mTenDepth) {
						mTenDepthBrokerAskQueue.setLevelItem(i, true);
					}
				} else {
					if (mShowBrokerName) {
						String brokerName = mBrokerInfoMap.get(kv);
						if (brokerName != null) {
							mBrokerAskQueue.setItemText(i, brokerName);
							if (mTenDepth) {
								mTenDepthBrokerAskQueue.setItemText(i, brokerName);
							}
						} else {
							mBrokerAskQueue.setItemText(i, kv);
							if (mTenDepth) {
								mTenDepthBrokerAskQueue.setItemText(i, kv);
							}
						}
					} else {
						mBrokerAskQueue.setItemText(i, kv);
						if (mTenDepth) {
							mTenDepthBrokerAskQueue.setItemText(i, kv);
						}
					}
					mBrokerAskQueue.setLevelItem(i, false);
					if (mTenDepth) {
						mTenDepthBrokerAskQueue.setLevelItem(i, false);
					}
				}
			}
			// redraw with the new entries
			mBrokerAskQueue.invalidate();
			if (mTenDepth) {
				mTenDepthBrokerAskQueue.invalidate();
			}
		}
	}

	/**
	 * Update the trade records.
	 * 
	 * @param history
	 */
	public void updateTradeRecords(QuoteHistory history) {
		// Only runs when the history is loaded, and clears the flag. The number of rows written is
		// the length of the codes array, so the names, prices and changes arrays must be at least
		// that long.
		if (history != null && history.isLoaded()) {
			history.setLoaded(false);
			for (int i = 0; i < history.getCodes().length; i++) {
				String[] str = { history.getCodes()[i], history.getNames()[i], history.getPrices()[i], history.getChanges()[i] };
				mTradeRecord.setRow(i, str);
				if (mTenDepth) {
					mTenDepthTradeRecord.setRow(i, new String[] { history.getCodes()[i], history.getNames()[i], history.getPrices()[i], history.getChanges()[i] });
				}
			}
			// Compares the price column of row 0 with row 1, so the trade view needs at least two
			// rows. It passes 2 to highlight when row 0's price is greater, 1 when it is smaller
			// and 0 when they are equal.
			if (mDataFlash) {
				int result = AppUtils.compareFloatStrings(mTradeRecord.getRow(0)[2], mTradeRecord.getRow(1)[2]);
				if (result > 0) {
					mTradeRecord.highlight(2, true);
					if (mTenDepth) {
						mTenDepthTradeRecord.highlight(2, true);
					}
				} else if (result < 0) {
					mTradeRecord.highlight(1, true);
					if (mTenDepth) {
						mTenDepthTradeRecord.highlight(1, true);
					}
				} else {
					mTradeRecord.highlight(0, true);
					if (mTenDepth) {
						mTenDepthTradeRecord.highlight(0, true);
					}
				}
			}
		}
	}

	@Override
	public void onBrokerQueueTextPositionsChanged(int[] positions) {
		// Keeps the broker bid and ask columns aligned in both panels.
		mBrokerBidQueue.setTextX(positions);
		mBrokerAskQueue.setTextX(positions);
		if (mTenDepth) {
			mTenDepthBrokerBidQueue.setTextX(positions);
			mTenDepthBrokerAskQueue.setTextX(positions);
		}
	}
	
	/**
	 * The value goes straight to ScrollView.fullScroll, which expects View.FOCUS_UP or
	 * View.FOCUS_DOWN. Both panels scroll in the same direction.
	 */
	public void scrollFull(int position) {
		ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
		scrollView.fullScroll(position);
		
		if (mTenDepth) {
			ScrollView scrollViewTenDepth = (ScrollView) findViewById(R.id.scroll_view_ten_depth);
			scrollViewTenDepth.fullScroll(position);
		}
	}

	public HashMap<String, String> getBrokerInfoMap() {
		return mBrokerInfoMap;
	}

	public ImageView getImageViewBubblePopupButton() {
		return mBubblePopupButton;
	}

	/**
	 * @param statusBarHeight
	 * @param captionHeight
	 * @return BubblePopupInfo
	 */
	public BubblePopupInfo getPopupPosition(int statusBarHeight, int captionHeight) {
		// Needs the view to be laid out, since heights and window locations read as zero before
		// layout.
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

		int layoutHeight = mMainLayout.getHeight();
		int bubblePopupButtonHeight = mEmptyBubbleButton.getHeight();
		int[] location2 = new int[2];
		mEmptyBubbleButton.getLocationInWindow(location2);
		int[] locationMainView = new int[2];
		mMainLayout.getLocationInWindow(locationMainView);
		int[] position = new int[2];
		// Simplifies to buttonX - width/2 + 2. For example, a width of 1080 and a button at x 900
		// give 540 - 180 + 2 = 362.
		position[0] = metrics.widthPixels / 2 - (metrics.widthPixels - location2[0]) + 2;
		// The vertical position is the button's window y minus the status bar and caption heights
		// that the caller passes in.
		position[1] = location2[1] - statusBarHeight - captionHeight;

		return new BubblePopupInfo(false, layoutHeight, bubblePopupButtonHeight, position);
	}

	/**
	 * Only affects later calls of updateQuote and updateTradeRecords, because bindData never
	 * flashes or highlights.
	 */
	public void setDataFlash(boolean flash) {
		mDataFlash = flash;
	}

	/**
	 * Overridden so that one listener serves every control, while the container itself gets none.
	 * The bubble button is tagged 0. Both button fields are null-checked before use.
	 */
	@Override
	public void setOnClickListener(OnClickListener onClickListener) {
		mBubblePopupButton.setOnClickListener(onClickListener);
		mBubblePopupButton.setTag(0);
		mCodeView.setOnClickListener(onClickListener);
		mAddButton.setOnClickListener(onClickListener);
		mBrokerBidQueue.setOnClickListener(onClickListener);
		mBrokerAskQueue.setOnClickListener(onClickListener);
		mTipLayout.setOnClickListener(onClickListener);

		if (mButtonBid != null) {
			mButtonBid.setOnClickListener(onClickListener);
		}

		if (mButtonAsk != null) {
			mButtonAsk.setOnClickListener(onClickListener);
		}

		if (mTenDepth) {
			mTenDepthCodeView.setOnClickListener(onClickListener);
			mTenDepthAddButton.setOnClickListener(onClickListener);
			mTenDepthBrokerBidQueue.setOnClickListener(onClickListener);
			mTenDepthBrokerAskQueue.setOnClickListener(onClickListener);

			if (mExtraBidButton != null) {
				mExtraBidButton.setOnClickListener(onClickListener);
			}

			if (mExtraAskButton != null) {
				mExtraAskButton.setOnClickListener(onClickListener);
			}
		}
	}

	/**
	 * A checked add button is also disabled, so the user can't uncheck it. Unchecking enables it
	 * again.
	 */
	public void setAddChecked(boolean isChecked) {
		if (isChecked) {
			mAddButton.setChecked(true);
			mAddButton.setEnabled(false);
		} else {
			mAddButton.setChecked(false);
			mAddButton.setEnabled(true);
		}
		if (mTenDepth) {
			if (isChecked) {
				mTenDepthAddButton.setChecked(true);
				mTenDepthAddButton.setEnabled(false);
			} else {
				mTenDepthAddButton.setChecked(false);
				mTenDepthAddButton.setEnabled(true);
			}
		}
	}

	/**
	 * Keeps the caller's map reference as is. Names show on the next broker update whose loaded
	 * flag is set.
	 */
	public void setBrokerInfoMap(HashMap<String, String> brokerInfoMap) {
		mBrokerInfoMap = brokerInfoMap;
	}

	/**
	 * Takes effect on the next loaded broker update. Entries already on screen are not redrawn.
	 */
	public void setShowBrokerName(boolean erp) {
		mShowBrokerName = erp;
	}
}
