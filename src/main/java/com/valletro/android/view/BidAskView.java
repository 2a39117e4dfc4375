/*
 * Builds a stock quote panel from one of two layouts and keeps it filled from MarketQuote2,
 * DetailSection and QuoteHistory objects. The ten-depth layout is used when the chart settings are
 * interactive. setData fills every field at once. updateData redraws only the sections whose flags
 * (hasExtra/hasSchedule, visible, parsed, loaded) are set, and clears each flag it consumes. When
 * dataFlash is on, updateData compares the text on screen with the incoming values before
 * overwriting it, and uses the result to start green/red flashes and row highlights. The ten-depth
 * views stay null unless tenDepth is true, so every use of them is guarded. Colours are looked up
 * in ResourceMappings tables by colorIndex and priceColorMode.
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

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.BubblePopupInfo;
import app.quote.ChartSettings;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.QuoteHistory;
import app.quote.ViewState;

import com.valletro.abci.hk.R;

/**
 * Implements the child views' listener interfaces so that layout callbacks from one child come
 * back here and are passed on to its sibling views, keeping their columns aligned.
 */
public class BidAskView extends LinearLayout implements ChartWebView.ChartWebViewEventListener,
		BidQueueView.BidQueueViewEventListener, TradeItemView.TradeItemViewEventListener,
		QuoteItemView.QuoteItemViewEventListener {

	/**
	 * Filled in the order of quoteItemIds in the constructor. Slots 0 to 6 hold the same fields
	 * for every market type, slots 7 to 9 depend on the market type, and slot 10 is only written
	 * outside ten-depth mode.
	 */
	private QuoteItemView[] quoteItems = new QuoteItemView[11];
	/**
	 * Ten-depth only; these mirror the label and value of quoteItems[7] and quoteItems[8].
	 */
	private QuoteItemView[] tenDepthQuoteItems = new QuoteItemView[2];

	private View bidButton;
	private View askButton;

	private TextView auctionView;
	private ChartWebView chartWebView;
	/**
	 * Updated by onViewSizeChanged or setChartHeight; stays 0 until one of them runs.
	 */
	private int chartHeight;
	/**
	 * Optional downstream listener; onViewSizeChanged forwards to it only when it is non-null.
	 */
	private ChartWebView.ChartWebViewEventListener chartWebViewEventListener;
	private int chartWidth;
	/**
	 * Theme index from ViewState, used as the first index into every ResourceMappings colour
	 * table.
	 */
	private int colorIndex;
	private TextView lastLabel;
	private TextView lastPriceView;
	private ToggleButton addToggle;
	private TextView nameView;
	private TextView codeView;
	private TextView riseDropView;
	private TextView bidPriceView;
	private TextView askPriceView;
	private TextView tenDepthBidPrice;
	private TextView tenDepthAskPrice;
	private ImageView priceArrow;

	private BidQueueView bidQueue;
	private AskQueueView askQueue;
	private BidQueueView tenDepthBidQueue;
	private AskQueueView tenDepthAskQueue;

	private TradeItemView tradeRecords;
	private TradeItemView tenDepthTradeRecords;

	/**
	 * Read from viewState.getLanguage() and passed unchanged as the first argument of every
	 * AppUtils.formatAmount call.
	 */
	private int decimalPlaces;
	/**
	 * False by default. While it is false, updateData overwrites values without any compare, flash
	 * or highlight.
	 */
	private boolean dataFlash = false;
	/**
	 * Each flash view is shown and its background AnimationDrawable restarted by startFlash, so
	 * these views need AnimationDrawable backgrounds or the cast in startFlash fails.
	 */
	private View lastFlashGreen;
	private View lastFlashRed;
	private View bidFlashGreen;
	private View bidFlashRed;
	private View askFlashGreen;
	private View askFlashRed;
	/**
	 * Looked up only in ten-depth mode; null otherwise.
	 */
	private View tenDepthBidFlashGreen;
	private View tenDepthBidFlashRed;
	private View tenDepthAskFlashGreen;
	private View tenDepthAskFlashRed;

	/**
	 * From viewState.getUpDownColor(). It selects the arrow icon and the column of the up/down
	 * colour schemes, and when it is 1 updateData swaps which flash marks a higher or lower value.
	 */
	private int priceColorMode;
	private View bubblePopupEmptyButton;
	private ImageView bubblePopupButton;
	private LinearLayout middleLayout;

	/**
	 * Fixed in the constructor; decides which layout is inflated and whether the mirrored
	 * ten-depth views exist.
	 */
	private boolean tenDepth;

	public BidAskView(Context context, ViewState viewState, ChartSettings chartSettings) {
		super(context);

		// Must be set before inflating, because the choice of layout and every later ten-depth
		// lookup depend on it.
		tenDepth = chartSettings.isInteractive();

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				tenDepth ? R.layout.teletext_bid_ask_ten_depth : R.layout.teletext_bid_ask, this);

		// Hides the bid/ask background views and shows their labels, in whichever layout was
		// inflated.
		findViewById(R.id.view_bid_bg).setVisibility(INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(VISIBLE);
		findViewById(R.id.view_ask_bg).setVisibility(INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(VISIBLE);

		bidButton = findViewById(R.id.button_bid);
		bidButton.setVisibility(View.VISIBLE);
		askButton = findViewById(R.id.button_ask);
		askButton.setVisibility(View.VISIBLE);

		decimalPlaces = viewState.getLanguage();
		this.colorIndex = viewState.getTheme();
		priceColorMode = viewState.getUpDownColor();
		addToggle = (ToggleButton) findViewById(R.id.button_add);
		lastFlashGreen = findViewById(R.id.view_last_data_flash_green);
		lastFlashRed = findViewById(R.id.view_last_data_flash_red);
		bidFlashGreen = findViewById(R.id.view_bid_data_flash_green);
		bidFlashRed = findViewById(R.id.view_bid_data_flash_red);
		askFlashGreen = findViewById(R.id.view_ask_data_flash_green);
		askFlashRed = findViewById(R.id.view_ask_data_flash_red);
		lastLabel = (TextView) findViewById(R.id.text_view_last_label);
		nameView = (TextView) findViewById(R.id.text_view_name);
		codeView = (TextView) findViewById(R.id.text_view_input);
		lastPriceView = (TextView) findViewById(R.id.text_view_last_price);
		riseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
		bidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
		askPriceView = (TextView) findViewById(R.id.text_view_ask_price);
		bubblePopupEmptyButton = findViewById(R.id.view_empty_bubble_popup_button);
		bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		auctionView = (TextView) findViewById(R.id.text_view_auction);
		middleLayout = (LinearLayout) findViewById(R.id.layout_mian2);

		// These ids exist only in the ten-depth layout; looking them up in the other layout would
		// leave the fields null anyway.
		if (tenDepth) {
			tenDepthBidFlashGreen = findViewById(R.id.view_ten_depth_bid_data_flash_green);
			tenDepthBidFlashRed = findViewById(R.id.view_ten_depth_bid_data_flash_red);
			tenDepthAskFlashGreen = findViewById(R.id.view_ten_depth_ask_data_flash_green);
			tenDepthAskFlashRed = findViewById(R.id.view_ten_depth_ask_data_flash_red);
			tenDepthBidPrice = (TextView) findViewById(R.id.text_view_ten_depth_bid_price);
			tenDepthAskPrice = (TextView) findViewById(R.id.text_view_ten_depth_ask_price);
		}
		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		chartWebView = (ChartWebView) findViewById(R.id.web_view_chart);
		// colorIndex must also index whiteBlackColors.
		chartWebView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[colorIndex]));
		chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		chartWebView.setChartWebViewEventListener(this);

		// The order of these ids fixes the meaning of each quoteItems index that setData,
		// updateData and updateOptionColor rely on.
		final int[] quoteItemIds = new int[] { R.id.quote_item_101,
				R.id.quote_item_102,
				R.id.quote_item_103,
				R.id.quote_item_104,
				R.id.quote_item_105,
				R.id.quote_item_106,
				R.id.quote_item_107,
				R.id.quote_item_1,
				R.id.quote_item_2,
				R.id.quote_item_3,
				R.id.quote_item_4 };
		// Slots whose id is missing from the inflated layout stay null; this colouring loop skips
		// them.
		for (int i = 0; i < 11; i++) {
			quoteItems[i] = (QuoteItemView) findViewById(quoteItemIds[i]);
			if (quoteItems[i] != null) {
				quoteItems[i].setTextColorLeft(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
				quoteItems[i].setTextColorRight(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			}
		}

		// The ten-depth layout has two extra quote items
		if (tenDepth) {
			// In ten-depth mode only quoteItems[7] and tenDepthQuoteItems[0] report positions.
			// onPositionsChanged then applies those positions to slots 7 to 9 and to both
			// ten-depth items.
			quoteItems[7].setQuoteItemViewEventListener(this);
			tenDepthQuoteItems[0] = (QuoteItemView) findViewById(R.id.ten_depth_quote_item_1);
			tenDepthQuoteItems[0].setTextColorLeft(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			tenDepthQuoteItems[0].setTextColorRight(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			tenDepthQuoteItems[0].setQuoteItemViewEventListener(this);
			tenDepthQuoteItems[1] = (QuoteItemView) findViewById(R.id.ten_depth_quote_item_2);
			tenDepthQuoteItems[1].setTextColorLeft(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			tenDepthQuoteItems[1].setTextColorRight(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
		}

		// Only the bid queue gets a listener. Its text positions (onTextPositionsChanged) are
		// applied to the ask queue and the ten-depth queues as well.
		bidQueue = (BidQueueView) findViewById(R.id.quote_item_bid);
		bidQueue.setBidQueueViewEventListener(this);
		askQueue = (AskQueueView) findViewById(R.id.quote_item_ask);

		if (tenDepth) {
			tenDepthBidQueue = (BidQueueView) findViewById(R.id.ten_depth_quote_item_bid);
			tenDepthBidQueue.setBidQueueViewEventListener(this);
			tenDepthAskQueue = (AskQueueView) findViewById(R.id.ten_depth_quote_item_ask);
		}

		// Column positions reported by the trade list arrive in onColumnsChanged.
		tradeRecords = (TradeItemView) findViewById(R.id.quote_item_record);
		tradeRecords.setTradeItemViewEventListener(this);

		if (tenDepth) {
			tenDepthTradeRecords = (TradeItemView) findViewById(R.id.ten_depth_quote_item_record);
			tenDepthTradeRecords.setTradeItemViewEventListener(this);
		}

		// One Animation object, loaded from R.anim.fade_out, is started on every bid/ask text
		// label.
		final Animation blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		TextView bidTextView = (TextView) findViewById(R.id.text_view_bid_text);
		// Bid labels use teletextBidAskTextColors and ask labels use teletextAskBidTextColors,
		// both indexed by priceColorMode.
		bidTextView.setTextColor(context.getResources().getColor(ResourceMappings.teletextBidAskTextColors[priceColorMode]));
		bidTextView.startAnimation(blinkAnimation);

		TextView askTextView = (TextView) findViewById(R.id.text_view_ask_text);
		askTextView.setTextColor(context.getResources().getColor(ResourceMappings.teletextAskBidTextColors[priceColorMode]));
		askTextView.startAnimation(blinkAnimation);

		if (tenDepth) {
			TextView bidTenDepth = (TextView) findViewById(R.id.text_view_ten_depth_bid_text);
			bidTenDepth.setTextColor(context.getResources().getColor(ResourceMappings.teletextBidAskTextColors[priceColorMode]));
			bidTenDepth.startAnimation(blinkAnimation);

			TextView askTenDepth = (TextView) findViewById(R.id.text_view_ten_depth_ask_text);
			askTenDepth.setTextColor(context.getResources().getColor(ResourceMappings.teletextAskBidTextColors[priceColorMode]));
			askTenDepth.startAnimation(blinkAnimation);
		}
	}

	@Override
	public void onColumnsChanged(int[] xs) {
		// Applies the trade list's own column positions to the ten-depth trade list, so both show
		// the same columns.
		this.tradeRecords.setTextX(xs);

		if (tenDepth) {
			this.tenDepthTradeRecords.setTextX(xs);
		}

	}

	/**
	 * Full fill of the panel. marketQuote and both detail sections must be non-null; each section
	 * needs at least 5 values and labels, or 10 in ten-depth mode. quoteHistory may be null.
	 */
	public void setData(MarketQuote2 marketQuote, DetailSection bidDetailSection, DetailSection askDetailSection,
			QuoteHistory quoteHistory) {

		updateLastLabel(marketQuote);

		nameView.setText(marketQuote.getIssuer());
		// The code view always shows the key with ".HK" appended.
		codeView.setText(marketQuote.getKey() + ".HK");
		lastPriceView.setText(marketQuote.getPrice());

		String rateOfReturn = marketQuote.getRateOfReturn();
		// An empty rate becomes "N/A". For example, sign "+", change "0.50" and rate "1.25" give
		// "+0.50(+1.25%)"; an empty rate gives "+0.50(+N/A)".
		rateOfReturn = rateOfReturn.equals("") ? "N/A" : rateOfReturn + "%";
		riseDropView.setText(marketQuote.getSign() + marketQuote.getPriceChange() + "("
				+ marketQuote.getSign() + rateOfReturn + ")");
		bidPriceView.setText(bidDetailSection.getHeader());
		askPriceView.setText(askDetailSection.getHeader());

		if (tenDepth) {
			tenDepthBidPrice.setText(bidDetailSection.getHeader());
			tenDepthAskPrice.setText(askDetailSection.getHeader());
		}

		// Runs before the market-type branch, so in the "W" and "C" branches the later
		// updateOptionColor call sets the final colour of slot 9.
		updateColors(marketQuote);

		// Only market types "S", "W" and "C" set the quote items. Any other type leaves them as
		// they were, but the queues and history below are still filled.
		if (marketQuote.getMarketType().equals("S")) {
			quoteItems[0].setTextLeft(getContext().getResources().getString(R.string.high));
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getResources().getString(R.string.low));
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getResources().getString(R.string.open));
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
			quoteItems[3].setTextRight(marketQuote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
			quoteItems[4].setTextRight(marketQuote.getRatio());
			quoteItems[5].setTextLeft(getContext().getResources().getString(R.string.volume));
			// Double.parseDouble throws on a non-numeric or null quantity, which ends setData
			// before the queues are filled.
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote
					.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote
					.getTotalQuantity()), "0.00", getContext()));
			quoteItems[7].setTextLeft(getContext().getResources().getString(R.string._52_week));
			// Shown as "down-up", e.g. limits 10.2 and 15.8 give "10.2-15.8".
			quoteItems[7].setTextRight(marketQuote.getLimitDown() + "-" + marketQuote.getLimitUp());
			quoteItems[8].setTextLeft(getContext().getResources().getString(R.string.pe));
			quoteItems[8].setTextRight(marketQuote.getPriceRatio());

			if (tenDepth) {
				tenDepthQuoteItems[0].setTextLeft(getContext().getResources().getString(R.string._52_week));
				tenDepthQuoteItems[0].setTextRight(marketQuote.getLimitDown() + "-" + marketQuote.getLimitUp());
				tenDepthQuoteItems[1].setTextLeft(getContext().getResources().getString(R.string.pe));
				tenDepthQuoteItems[1].setTextRight(marketQuote.getPriceRatio());
			}

			quoteItems[9].setTextLeft(getContext().getResources().getString(R.string.yield));
			quoteItems[9].setTextRight(marketQuote.getChangePct());

			// Slot 10 is skipped in ten-depth mode.
			if (tenDepth == false) {
				quoteItems[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
				quoteItems[10].setTextRight(marketQuote.getTimeText());
			}
		} else if (marketQuote.getMarketType().equals("W")) {
			quoteItems[0].setTextLeft(getContext().getResources().getString(R.string.high));
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getResources().getString(R.string.low));
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getResources().getString(R.string.open));
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
			quoteItems[3].setTextRight(marketQuote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
			quoteItems[4].setTextRight(marketQuote.getRatio());
			quoteItems[5].setTextLeft(getContext().getResources().getString(R.string.volume));
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote
					.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote
					.getTotalQuantity()), "0.00", getContext()));
			quoteItems[7].setTextLeft(getContext().getResources().getString(R.string.imp_volatility));
			quoteItems[7].setTextRight(marketQuote.getWarrantStatus());
			quoteItems[8].setTextLeft(getContext().getResources().getString(R.string.remaining_days));
			quoteItems[8].setTextRight(marketQuote.getExpiryLabel());

			if (tenDepth) {
				tenDepthQuoteItems[0].setTextLeft(getContext().getResources().getString(R.string.imp_volatility));
				tenDepthQuoteItems[0].setTextRight(marketQuote.getWarrantStatus());
				tenDepthQuoteItems[1].setTextLeft(getContext().getResources().getString(R.string.remaining_days));
				tenDepthQuoteItems[1].setTextRight(marketQuote.getExpiryLabel());
			}

			// For "W" only the label of slot 9 is set here; its value and colour come from
			// updateOptionColor at the end of this branch.
			quoteItems[9].setTextLeft(getContext().getResources().getString(R.string.moneyness));

			if (tenDepth == false) {
				quoteItems[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
				quoteItems[10].setTextRight(marketQuote.getTimeText());
			}

			updateOptionColor(marketQuote);
		} else if (marketQuote.getMarketType().equals("C")) {
			quoteItems[0].setTextLeft(getContext().getResources().getString(R.string.high));
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getResources().getString(R.string.low));
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getResources().getString(R.string.open));
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getResources().getString(R.string.prev_cls));
			quoteItems[3].setTextRight(marketQuote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getResources().getString(R.string.avg_price));
			quoteItems[4].setTextRight(marketQuote.getRatio());
			quoteItems[5].setTextLeft(getContext().getResources().getString(R.string.volume));
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote
					.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getResources().getString(R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote
					.getTotalQuantity()), "0.00", getContext()));
			quoteItems[7].setTextLeft(getContext().getResources().getString(R.string.gearing));
			quoteItems[7].setTextRight(marketQuote.getImpliedVol());
			quoteItems[8].setTextLeft(getContext().getResources().getString(R.string.spot_vs_call));
			quoteItems[8].setTextRight(marketQuote.getPremiumPct());

			if (tenDepth) {
				tenDepthQuoteItems[0].setTextLeft(getContext().getResources().getString(R.string.gearing));
				tenDepthQuoteItems[0].setTextRight(marketQuote.getImpliedVol());
				tenDepthQuoteItems[1].setTextLeft(getContext().getResources().getString(R.string.spot_vs_call));
				tenDepthQuoteItems[1].setTextRight(marketQuote.getPremiumPct());
			}

			quoteItems[9].setTextLeft(getContext().getResources().getString(R.string.moneyness));

			if (tenDepth == false) {
				quoteItems[10].setTextLeft(getContext().getResources().getString(R.string.lot_size));
				quoteItems[10].setTextRight(marketQuote.getTimeText());
			}

			updateOptionColor(marketQuote);
		}

		// Copies the first five values and labels of the section into the queue rows; shorter
		// arrays throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 5; i++) {
			bidQueue.setBidQueueRow(i, new String[] { bidDetailSection.getValues()[i],
					bidDetailSection.getLabels()[i], });
		}

		if (tenDepth) {
			for (int i = 0; i < 10; i++) {
				tenDepthBidQueue.setBidQueueRow(i, new String[] { bidDetailSection.getValues()[i],
						bidDetailSection.getLabels()[i], });
			}
		}

		for (int i = 0; i < 5; i++) {
			askQueue.setBidQueueRow(i, new String[] { askDetailSection.getValues()[i],
					askDetailSection.getLabels()[i], });
		}

		if (tenDepth) {
			for (int i = 0; i < 10; i++) {
				tenDepthAskQueue.setBidQueueRow(i, new String[] { askDetailSection.getValues()[i],
						askDetailSection.getLabels()[i], });
			}
		}

		// Clearing the loaded flag marks this history as drawn, so updateData will not redraw it
		// until the flag is set again. The names, prices and changes arrays must be at least as
		// long as codes.
		if (quoteHistory != null && quoteHistory.isLoaded()) {
			quoteHistory.setLoaded(false);
			for (int i = 0; i < quoteHistory.getCodes().length; i++) {
				tradeRecords.setRow(i, new String[] { quoteHistory.getCodes()[i], quoteHistory.getNames()[i],
						quoteHistory.getPrices()[i], quoteHistory.getChanges()[i] });

				if (tenDepth) {
					tenDepthTradeRecords.setRow(i, new String[] { quoteHistory.getCodes()[i],
							quoteHistory.getNames()[i], quoteHistory.getPrices()[i], quoteHistory.getChanges()[i] });
				}
			}
		}
	}

	public BubblePopupInfo getBubblePopup() {
		// Heights are 0 until the views have been laid out, so this is only meaningful after the
		// first layout pass.
		int contentHeight = middleLayout.getHeight() + auctionView.getHeight();
		int yOffset = bubblePopupEmptyButton.getHeight();
		int[] location = new int[2];
		// Fills location with the button's x and y in window coordinates, which is the anchor the
		// popup info carries.
		bubblePopupEmptyButton.getLocationInWindow(location);

		BubblePopupInfo bubblePopup = new BubblePopupInfo(true, contentHeight, yOffset, location);
		return bubblePopup;
	}

	public int getChartHeight() {
		return chartHeight;
	}

	public ChartWebView.ChartWebViewEventListener getChartWebViewEventListener() {
		return chartWebViewEventListener;
	}

	public int getChartWidth() {
		return chartWidth;
	}

	public ImageView getImageViewBubblePopupButton() {
		return bubblePopupButton;
	}

	@Override
	public void onPositionsChanged(int x, int y) {
		// Does nothing outside ten-depth mode, where no quote item has this view registered as its
		// listener.
		if (tenDepth) {
			quoteItems[7].initPositions(x, y);
			quoteItems[8].initPositions(x, y);
			quoteItems[9].initPositions(x, y);

			tenDepthQuoteItems[0].initPositions(x, y);
			tenDepthQuoteItems[1].initPositions(x, y);
		}
	}

	@Override
	public void onViewSizeChanged(int width, int height) {
		// Caches the size for the getters, then forwards it when a downstream listener is set.
		chartWidth = width;
		chartHeight = height;

		if (chartWebViewEventListener != null) {
			chartWebViewEventListener.onViewSizeChanged(width, height);
		}
	}

	/**
	 * Wraps the given image source in a minimal HTML page with a white background and no margin,
	 * and loads it into the chart view with no base URL.
	 */
	public void loadBubbleImage(String string) {
		StringBuilder data = new StringBuilder();
		data.append("<html>");
		data.append("<body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\">");
		data.append("<img src=\"" + string + "\"/>");
		data.append("</body>");
		data.append("</html>");
		chartWebView.loadDataWithBaseURL(null, data.toString(), "text/html", "utf-8", null);
	}

	/**
	 * Stopping before starting restarts the frame animation from its first frame, even if it is
	 * still running from an earlier change.
	 */
	public void startFlash(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationDrawable frameAnimation = (AnimationDrawable) view.getBackground();
		frameAnimation.stop();
		frameAnimation.start();
	}

	/**
	 * Only hides the view; the background animation is not stopped here.
	 */
	public void stopFlash(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onTextPositionsChanged(int[] xs) {
		// Positions reported by the bid queue are applied to all four queues, so bid and ask
		// columns line up.
		bidQueue.setTextX(xs);
		askQueue.setTextX(xs);

		if (tenDepth) {
			tenDepthBidQueue.setTextX(xs);
			tenDepthAskQueue.setTextX(xs);
		}
	}

	/**
	 * Incremental refresh. Each block runs only when its object is non-null and its flag is set,
	 * and it clears that flag first, so a second call with unchanged objects does nothing.
	 */
	public void updateData(MarketQuote2 marketQuote2, DetailSection bidDetailSection,
			DetailSection askDetailSection, QuoteHistory quoteHistory) {

		// Only relabels. If both flags are set, hasExtra is cleared first and hasSchedule is left
		// set, so the next call relabels again and then clears it.
		if (marketQuote2 != null && (marketQuote2.getHasExtra() || marketQuote2.getHasSchedule())) {
			updateLastLabel(marketQuote2);

			if (marketQuote2.getHasExtra()) {
				marketQuote2.setHasExtra(false);
			} else {
				marketQuote2.setHasSchedule(false);
			}
		}

		if (marketQuote2 != null && marketQuote2.isVisible()) {
			updateLastLabel(marketQuote2);
			marketQuote2.setVisible(false);

			if (dataFlash) {
				// The compare must run before setText below, because it reads the text currently
				// on screen.
				int compare = AppUtils.compareViewValue(lastPriceView, marketQuote2.getPrice());
				// Colour mode 1 reverses which flash marks a rise or a fall
				if (priceColorMode == 1) {
					if (compare < 0) {
						startFlash(lastFlashGreen);
						stopFlash(lastFlashRed);
					} else if (compare > 0) {
						stopFlash(lastFlashGreen);
						startFlash(lastFlashRed);
					}
				} else {
					// In the default mode a positive compare shows green and hides red, and a
					// negative one does the opposite. Zero leaves both flashes as they were.
					if (compare > 0) {
						startFlash(lastFlashGreen);
						stopFlash(lastFlashRed);
					} else if (compare < 0) {
						stopFlash(lastFlashGreen);
						startFlash(lastFlashRed);
					}
				}
			}

			lastPriceView.setText(marketQuote2.getPrice());

			String rateOfReturn = marketQuote2.getRateOfReturn();
			rateOfReturn = rateOfReturn.equals("") ? "N/A" : rateOfReturn + "%";
			riseDropView.setText(marketQuote2.getSign() + marketQuote2.getPriceChange() + "("
					+ marketQuote2.getSign() + rateOfReturn + ")");

			// Only "S" refreshes slots 8 and 9 on this path; for "W" and "C" those slots are
			// refreshed in the parsed block below.
			if (marketQuote2.getMarketType().equals("S")) {
				quoteItems[8].setTextRight(marketQuote2.getPriceRatio());

				if (tenDepth) {
					tenDepthQuoteItems[1].setTextRight(marketQuote2.getPriceRatio());
				}
			
				quoteItems[9].setTextRight(marketQuote2.getChangePct());				
			}

			// Slot 3 (previous close) is not refreshed here; it is written only by setData.
			quoteItems[2].setTextRight(marketQuote2.getBidSize());
			quoteItems[0].setTextRight(marketQuote2.getBidPrice());
			quoteItems[1].setTextRight(marketQuote2.getAskPrice());
			quoteItems[4].setTextRight(marketQuote2.getRatio());
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote2
					.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces, Double.parseDouble(marketQuote2
					.getTotalQuantity()), "0.00", getContext()));
			updateColors(marketQuote2);
		}

		// Handles the market-type-specific values of slots 7 and 8. It then recolours slot 9, and
		// for "W" or "C" rewrites it.
		if (marketQuote2 != null && marketQuote2.isParsed()) {
			marketQuote2.setParsed(false);

			if (marketQuote2.getMarketType().equals("W")) {
				quoteItems[7].setTextRight(marketQuote2.getWarrantStatus());
				quoteItems[8].setTextRight(marketQuote2.getExpiryLabel());

				if (tenDepth) {
					tenDepthQuoteItems[0].setTextRight(marketQuote2.getWarrantStatus());
					tenDepthQuoteItems[1].setTextRight(marketQuote2.getExpiryLabel());
				}				
			} else if (marketQuote2.getMarketType().equals("C")) {
				quoteItems[7].setTextRight(marketQuote2.getImpliedVol());
				quoteItems[8].setTextRight(marketQuote2.getPremiumPct());

				if (tenDepth) {
					tenDepthQuoteItems[0].setTextRight(marketQuote2.getImpliedVol());
					tenDepthQuoteItems[1].setTextRight(marketQuote2.getPremiumPct());
				}				
			}

			updateOptionColor(marketQuote2);
		}

		// The compare reads bidPriceView before it is overwritten. The same flash result is
		// mirrored to the ten-depth bid flashes.
		if (bidDetailSection != null && bidDetailSection.isLoaded()) {
			bidDetailSection.setLoaded(false);
			if (dataFlash) {
				int compare = AppUtils.compareViewValue(bidPriceView, bidDetailSection.getHeader());
				if (priceColorMode == 1) {
					if (compare < 0) {
						startFlash(bidFlashGreen);
						stopFlash(bidFlashRed);
						
						if (tenDepth) {
							startFlash(tenDepthBidFlashGreen);
							stopFlash(tenDepthBidFlashRed);
						}	
					} else if (compare > 0) {
						stopFlash(bidFlashGreen);
						startFlash(bidFlashRed);
						
						if (tenDepth) {
							stopFlash(tenDepthBidFlashGreen);
							startFlash(tenDepthBidFlashRed);
						}						
					}
				} else {
					if (compare > 0) {
						startFlash(bidFlashGreen);
						stopFlash(bidFlashRed);
						
						if (tenDepth) {
							startFlash(tenDepthBidFlashGreen);
							stopFlash(tenDepthBidFlashRed);
						}								
					} else if (compare < 0) {
						stopFlash(bidFlashGreen);
						startFlash(bidFlashRed);
						
						if (tenDepth) {
							stopFlash(tenDepthBidFlashGreen);
							startFlash(tenDepthBidFlashRed);
						}								
					}
				}
			}

			bidPriceView.setText(bidDetailSection.getHeader());

			// A row is highlighted when its shown value or label differs from the incoming one.
			// The check reads the old row, so it has to come before setBidQueueRow. This path only
			// ever turns highlighting on.
			for (int i = 0; i < 5; i++) {
				if (dataFlash
						&& (!AppUtils.isStringEqual(bidQueue.getBidQueueRow(i)[0], bidDetailSection
								.getValues()[i]) || !AppUtils.isStringEqual(bidQueue.getBidQueueRow(i)[1], bidDetailSection
								.getLabels()[i]))) {
					bidQueue.highlightRow(i, true);
				}

				bidQueue.setBidQueueRow(i, new String[] { bidDetailSection.getValues()[i],
						bidDetailSection.getLabels()[i] });
			}

			// The ten-depth queue repeats the same compare and highlight over ten rows, and needs
			// sections with at least ten entries.
			if (tenDepth) {
				tenDepthBidPrice.setText(bidDetailSection.getHeader());
			
				for (int i = 0; i < 10; i++) {
					if (dataFlash
							&& (!AppUtils.isStringEqual(tenDepthBidQueue.getBidQueueRow(i)[0], bidDetailSection
									.getValues()[i]) || !AppUtils.isStringEqual(tenDepthBidQueue.getBidQueueRow(i)[1],
									bidDetailSection.getLabels()[i]))) {
						tenDepthBidQueue.highlightRow(i, true);
					}
	
					tenDepthBidQueue.setBidQueueRow(i, new String[] { bidDetailSection.getValues()[i],
							bidDetailSection.getLabels()[i], });
				}
			}
		}

		// Same steps as the bid block. The ask queue is driven through the same
		// getBidQueueRow/setBidQueueRow methods.
		if (askDetailSection != null && askDetailSection.isLoaded()) {
			askDetailSection.setLoaded(false);
			if (dataFlash) {
				int compare = AppUtils.compareViewValue(askPriceView, askDetailSection.getHeader());
				if (priceColorMode == 1) {
					if (compare < 0) {
						startFlash(askFlashGreen);
						stopFlash(askFlashRed);
						
						if (tenDepth) {
							startFlash(tenDepthAskFlashGreen);
							stopFlash(tenDepthAskFlashRed);
						}							
					} else if (compare > 0) {
						stopFlash(askFlashGreen);
						startFlash(askFlashRed);						
						if (tenDepth) {
							stopFlash(tenDepthAskFlashGreen);
							startFlash(tenDepthAskFlashRed);
						}							
					}
				} else {
					if (compare > 0) {
						startFlash(askFlashGreen);
						stopFlash(askFlashRed);
						if (tenDepth) {
							startFlash(tenDepthAskFlashGreen);
							stopFlash(tenDepthAskFlashRed);
						}							
					} else if (compare < 0) {
						stopFlash(askFlashGreen);
						startFlash(askFlashRed);
						
						if (tenDepth) {
							stopFlash(tenDepthAskFlashGreen);
							startFlash(tenDepthAskFlashRed);
						}							
					}
				}
			}

			askPriceView.setText(askDetailSection.getHeader());

			for (int i = 0; i < 5; i++) {
				if (dataFlash
						&& (!AppUtils.isStringEqual(askQueue.getBidQueueRow(i)[0], askDetailSection
								.getValues()[i]) || !AppUtils.isStringEqual(askQueue.getBidQueueRow(i)[1], askDetailSection
								.getLabels()[i]))) {
					askQueue.highlightRow(i, true);
				}

				askQueue.setBidQueueRow(i, new String[] { askDetailSection.getValues()[i],
						askDetailSection.getLabels()[i] });
			}


			if (tenDepth) {
				tenDepthAskPrice.setText(askDetailSection.getHeader());

				for (int i = 0; i < 10; i++) {
					if (dataFlash
							&& (!AppUtils.isStringEqual(tenDepthAskQueue.getBidQueueRow(i)[0], askDetailSection
									.getValues()[i]) || !AppUtils.isStringEqual(tenDepthAskQueue.getBidQueueRow(i)[1],
									askDetailSection.getLabels()[i]))) {
						tenDepthAskQueue.highlightRow(i, true);
					}
	
					tenDepthAskQueue.setBidQueueRow(i, new String[] { askDetailSection.getValues()[i],
							askDetailSection.getLabels()[i] });
				}
			}

		}

		if (quoteHistory != null && quoteHistory.isLoaded()) {
			quoteHistory.setLoaded(false);

			// Rows are written first, so the compare below sees the new data.
			for (int i = 0; i < quoteHistory.getCodes().length; i++) {
				tradeRecords.setRow(i, new String[] { quoteHistory.getCodes()[i], quoteHistory.getNames()[i],
						quoteHistory.getPrices()[i], quoteHistory.getChanges()[i] });

				if (tenDepth) {
					tenDepthTradeRecords.setRow(i, new String[] { quoteHistory.getCodes()[i],
							quoteHistory.getNames()[i], quoteHistory.getPrices()[i], quoteHistory.getChanges()[i] });
				}
			}

			if (dataFlash) {
				// Compares the price column (index 2) of the first two rows, so at least two rows
				// must exist. A positive result passes 2 to highlight, a negative one 1, and
				// equality 0; the ten-depth list gets the same value.
				int compare = AppUtils.compareFloatStrings(tradeRecords.getRow(0)[2], tradeRecords.getRow(1)[2]);

				if (compare > 0) {
					tradeRecords.highlight(2, true);
					if (tenDepth) {
						tenDepthTradeRecords.highlight(2, true);
					}
				} else if (compare < 0) {
					tradeRecords.highlight(1, true);
					if (tenDepth) {
						tenDepthTradeRecords.highlight(1, true);
					}
				} else {
					tradeRecords.highlight(0, true);
					if (tenDepth) {
						tenDepthTradeRecords.highlight(0, true);
					}
				}
			}
		}
	}

	/**
	 * Checking also disables the toggle, so the user cannot clear it; unchecking enables it again.
	 */
	public void setAddChecked(boolean checked) {
		if (checked) {
			addToggle.setChecked(true);
			addToggle.setEnabled(false);
		} else {
			addToggle.setChecked(false);
			addToggle.setEnabled(true);
		}
	}

	/**
	 * For "S" this only resets the colour of slot 9. For "W" and "C" the moneyness suffix is
	 * swapped for a localized string, e.g. "5% ITM" has "ITM" replaced by R.string.itm. ITM takes
	 * the up colour, OTM the down colour, and ATM the neutral colour. Any other suffix keeps the
	 * existing text and gets the neutral colour.
	 */
	public void updateOptionColor(MarketQuote2 marketQuote) {
		if (marketQuote.getMarketType().equals("S")) {
			quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
		} else if (marketQuote.getMarketType().equals("W")) {
			if (marketQuote.getMoneyness().endsWith("ITM")) {
				// String.replace swaps every occurrence of the marker, not only the trailing one.
				String moneyness = marketQuote.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				quoteItems[9].setTextRight(moneyness);
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][priceColorMode]));
			} else if (marketQuote.getMoneyness().endsWith("OTM")) {
				String moneyness = marketQuote.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				quoteItems[9].setTextRight(moneyness);
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][priceColorMode]));
			} else if (marketQuote.getMoneyness().endsWith("ATM")) {
				String moneyness = marketQuote.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				quoteItems[9].setTextRight(moneyness);
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			} else {
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			}
		} else if (marketQuote.getMarketType().equals("C")) {
			if (marketQuote.getMoneyness().endsWith("ITM")) {
				String moneyness = marketQuote.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				quoteItems[9].setTextRight(moneyness);
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][priceColorMode]));
			} else if (marketQuote.getMoneyness().endsWith("OTM")) {
				String moneyness = marketQuote.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				quoteItems[9].setTextRight(moneyness);
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][priceColorMode]));
			} else if (marketQuote.getMoneyness().endsWith("ATM")) {
				String moneyness = marketQuote.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				quoteItems[9].setTextRight(moneyness);
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			} else {
				quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			}
		}
	}

	public void setChartHeight(int chartHeight) {
		this.chartHeight = chartHeight;
	}

	public void setChartWebViewEventListener(ChartWebView.ChartWebViewEventListener chartWebViewEventListener) {
		this.chartWebViewEventListener = chartWebViewEventListener;
	}

	public void setChartWidth(int chartWidth) {
		this.chartWidth = chartWidth;
	}

	public void setDataFlash(boolean dataFlash) {
		this.dataFlash = dataFlash;
	}

	/**
	 * The listener goes to the child controls rather than to this layout. The bubble button gets
	 * tag 0 so that the shared listener can tell it apart.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		bubblePopupButton.setOnClickListener(l);
		bubblePopupButton.setTag(0);
		codeView.setOnClickListener(l);
		addToggle.setOnClickListener(l);

		if (bidButton != null) {
			bidButton.setOnClickListener(l);
		}
		if (askButton != null) {
			askButton.setOnClickListener(l);
		}

	}

	@Override
	public void setOnTouchListener(View.OnTouchListener l) {
		// Touches are captured only on the chart view.
		chartWebView.setOnTouchListener(l);
	}

	/**
	 * The bubble button is hidden only when FlagA and FlagB are both "X". A name of "C" switches
	 * the label to closing price and always hides the auction view. Otherwise the auction view is
	 * shown when FlagA is "Y" with CAS eligibility and a positive detail1 price, or when FlagC is
	 * "Y" with POS eligibility and a positive buy price.
	 */
	public void updateLastLabel(MarketQuote2 MarketQuote2) {

		if ("X".equals(MarketQuote2.getFlagA()) && "X".equals(MarketQuote2.getFlagB())) {
			bubblePopupButton.setVisibility(GONE);
		} else {
			bubblePopupButton.setVisibility(VISIBLE);
		}

		// A value that fails to parse leaves 0, so the matching "> 0" check below fails and that
		// auction branch is not taken.
		float buyPrice = 0.0f;
		try {
			buyPrice = Float.parseFloat(MarketQuote2.getBuyPrice());
		} catch (Exception e) {
		}

		float detail1Price = 0.0f;
		try {
			detail1Price = Float.parseFloat(MarketQuote2.getDetail1());
		} catch (Exception e) {
		}

		if (!"C".equals(MarketQuote2.getName())) {
			if ("Y".equals(MarketQuote2.getFlagA()) && MarketQuote2.isCasEligible() && Float.compare(detail1Price, 0) > 0) {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + MarketQuote2.getTimestamp() + ")");
				auctionView.setVisibility(VISIBLE);
			} else if ("Y".equals(MarketQuote2.getFlagC()) && MarketQuote2.isPosEligible() && Float.compare(buyPrice, 0) > 0) {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + MarketQuote2.getTimestamp() + ")");
				auctionView.setVisibility(VISIBLE);
			} else {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + MarketQuote2.getTimestamp() + ")");
				auctionView.setVisibility(INVISIBLE);
			}
		} else {
			lastLabel.setText(getContext().getString(R.string.closing_price) + "(" + MarketQuote2.getTimestamp() + ")");
			auctionView.setVisibility(INVISIBLE);
		}
	}

	/**
	 * A positive price difference shows the up arrow and up colour, a negative one the down arrow
	 * and down colour, and zero clears the arrow and uses the neutral colour. For "S" outside
	 * ten-depth mode, slot 9 is also reset to the theme colour.
	 */
	public void updateColors(MarketQuote2 marketQR) {
		if (marketQR.getPriceDiff() > 0) {
			priceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[priceColorMode]);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][priceColorMode]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][priceColorMode]));
		} else if (marketQR.getPriceDiff() < 0) {
			priceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[priceColorMode]);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][priceColorMode]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][priceColorMode]));
		} else {
			priceArrow.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
		}

		if (marketQR.getMarketType().equals("S") && tenDepth == false) {
			quoteItems[9].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
		}
	}

}
