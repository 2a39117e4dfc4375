/*
 * Shows one quote as a panel of prices, a chart and 18 label/value rows taken from an inflated
 * layout. setData fills everything for a new quote and picks row labels and getters by market type
 * S, W or C. updateData then refreshes only what the flags on the quote and the two detail
 * sections mark as changed, and it clears each flag it handles. Because updateData writes
 * right-hand texts only, row labels always come from the last setData. Price changes can flash
 * green or red overlays, and chart size events pass from the chart through this view to an outer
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

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.common.pricing.SpreadManager;
import app.quote.BubblePopupInfo;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.ViewState;

public class QuoteView extends LinearLayout implements ChartWebView.ChartWebViewEventListener {
	/**
	 * The constructor makes the bid and ask buttons visible, and both receive the listener given
	 * to setOnClickListener.
	 */
	private View bidButton;
	private View askButton;
	/**
	 * Off until setDataFlash(true). While it is off, updateData changes prices without starting
	 * any flash.
	 */
	private boolean dataFlash = false;
	private TextView lastLabel;
	/**
	 * Each green/red overlay pair is handled together. A change shows one overlay with startFlash
	 * and hides the other, and an unchanged value leaves both as they were.
	 */
	private View lastFlashGreen;
	private View lastFlashRed;
	private View bidFlashGreen;
	private View bidFlashRed;
	private View askFlashGreen;
	private View askFlashRed;
	private TextView nameView;
	private TextView codeView;
	private TextView lastPriceView;
	private TextView riseDropView;
	private TextView bidPriceView;
	private TextView askPriceView;
	private LinearLayout mainLayout;
	private ImageView priceArrow;
	private ChartWebView chartWebView;
	private View emptyBubbleButton;
	private ImageView bubblePopupButton;
	private ToggleButton addButton;
	private TextView auctionView;
	/**
	 * Row order comes from the constructor's id array. setData, updateData and
	 * updateMoneynessColor address rows by this index, not by id.
	 */
	private QuoteItemView[] quoteItems;
	private View extraItemView;
	/**
	 * Last chart size reported through onViewSizeChanged or given through the setters. It is 0
	 * until then.
	 */
	private int chartWidth;
	private int chartHeight;
	/**
	 * Theme index from ViewState, used as the first index into every ResourceMappings color table.
	 */
	private int colorIndex = 0;
	/**
	 * Second index into the up/down color schemes and the index into the arrow icon arrays. A
	 * value of 1 also swaps which overlay flashes for a rise or a fall.
	 */
	private int upDownColor;
	/**
	 * Passed to AppUtils.formatAmount for every amount row.
	 */
	private int language;
	/**
	 * Numeric underlying code for W and C quotes, or null when there is none. setData rebuilds it
	 * on every bind.
	 */
	private String underlyingSymbol = null;
	/**
	 * Outer listener that onViewSizeChanged forwards chart sizes to. It may stay null.
	 */
	private ChartWebView.ChartWebViewEventListener eventListener;

	public QuoteView(Context context, ViewState viewState) {
		super(context);
		
		language = viewState.getLanguage();
		colorIndex = viewState.getTheme();
		upDownColor = viewState.getUpDownColor();
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
			       Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root adds the layout's views as children, so the findViewById
		// calls below can find them.
		inflater.inflate(R.layout.teletext_quote, this);
		
		// INVISIBLE keeps the default bid and ask backgrounds and labels in the layout so the
		// enterprise labels shown in their place keep the same position.
		findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_bid_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(View.VISIBLE);
		
		findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_ask_label).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(View.VISIBLE);
		
		// Both buttons are forced visible, whatever the layout sets.
		bidButton = findViewById(R.id.button_bid);
		bidButton.setVisibility(View.VISIBLE);
		askButton = findViewById(R.id.button_ask);
		askButton.setVisibility(View.VISIBLE);
		addButton = (ToggleButton) findViewById(R.id.button_add);
		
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
		mainLayout = (LinearLayout) findViewById(R.id.layout_main2);
		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		chartWebView = (ChartWebView) findViewById(R.id.web_view_chart);
		// colorIndex selects an entry in every ResourceMappings color table, so it must be a valid
		// index into each of them.
		chartWebView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[colorIndex]));
		chartWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// With this view registered, chart size changes reach onViewSizeChanged, which stores them
		// before the outer listener sees them.
		chartWebView.setChartWebViewEventListener(this);
		emptyBubbleButton = findViewById(R.id.view_empty_bubble_popup_button);
		bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		auctionView = (TextView) findViewById(R.id.text_view_auction);
		
		// The order of QUOTE_ITEM_IDS fixes the row index that setData and updateData use. Index
		// 12 is the underlying or cap row, 14 is spread or strike, and 15 is dividend payout or
		// moneyness. The loop runs to quoteItems.length, so the id array must hold at least 18
		// entries.
		quoteItems = new QuoteItemView[18];
		int[] QUOTE_ITEM_IDS = 
			new int[] {R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103, R.id.quote_item_104,  
					   R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107, R.id.quote_item_1,
					   R.id.quote_item_2,   R.id.quote_item_3,   R.id.quote_item_4,   R.id.quote_item_5,
					   R.id.quote_item_6,   R.id.quote_item_7,   R.id.quote_item_8,   R.id.quote_item_9,
					   R.id.quote_item_10,  R.id.quote_item_11};
		for (int i = 0; i < quoteItems.length; i++) {
			quoteItems[i] = (QuoteItemView) findViewById(QUOTE_ITEM_IDS[i]);
			// Left and right texts start in the same theme color. Only row 15's right-hand color
			// is changed later, by the moneyness and trend code.
			quoteItems[i].setTextColorLeft(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			quoteItems[i].setTextColorRight(context.getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
		}
		// Counting from 101..107 as indexes 0-6, quote_item_6 lands at index 12. So this is the
		// same view as quoteItems[12], the underlying row for W and C quotes, and clicks on it
		// reach the listener given to setOnClickListener.
		extraItemView = findViewById(R.id.quote_item_6);
	}

	/**
	 * Builds "bidSpread/askSpread", with the first lookup passing true and the second false.
	 * Double.parseDouble throws NumberFormatException if either header is empty or non-numeric.
	 */
	private void updateSpread(QuoteItemView quoteItem, String elert_code, String bid, String ask) {
		StringBuffer buf = new StringBuffer();
		// setTextRight runs only after both lookups succeed, so if either parse throws, the row
		// keeps its previous text.
		buf.append(SpreadManager.getInstance().getSpread(true, elert_code, Double.parseDouble(bid)));
		buf.append("/");
		buf.append(SpreadManager.getInstance().getSpread(false, elert_code, Double.parseDouble(ask)));
		quoteItem.setTextRight(buf.toString());
	}

	public void setData(MarketQuote2 marketQuote, DetailSection detailSection0, DetailSection detailSection1) {
		// Runs first, so the last label, the auction view and the bubble button reflect this quote
		// before any row is filled.
		updateLastLabel(marketQuote);
		nameView.setText(marketQuote.getIssuer());
		// Example: key 700 shows as 700.HK.
		codeView.setText(marketQuote.getKey() + ".HK");
		lastPriceView.setText(marketQuote.getPrice());
		String rateOfReturn = marketQuote.getRateOfReturn();
		// An empty rate shows as "N/A", otherwise it gets a "%" suffix. The sign prefixes both
		// parts, so sign "+", change "0.20" and rate "1.5" give "+0.20(+1.5%)".
		String changeRate = rateOfReturn.equals("") ? "N/A" : rateOfReturn + "%";
		riseDropView.setText(marketQuote.getSign()
				+ marketQuote.getPriceChange() + "("
				+ marketQuote.getSign()
				+ changeRate + ")");
		// The bid and ask prices shown are the raw header strings of the two detail sections.
		bidPriceView.setText(detailSection0.getHeader());
		askPriceView.setText(detailSection1.getHeader());

		// Colors the last price and the change line by the sign of the price difference, and
		// resets row 15's color for S quotes.
		updateTrendColor(marketQuote);

		// Cleared on every bind so a symbol from an earlier W or C quote does not carry over. Only
		// a numeric sub type in the W or C branches sets it again.
		underlyingSymbol = null;

		// Market types other than S, W and C leave every row as the previous bind set it.
		if (marketQuote.getMarketType().equals("S")) {
			// Rows 0-6 and 13 take the same getters in all three branches, and the branches differ
			// in rows 7-12 and 14-17. Each row pairs a label resource with whatever its getter
			// returns.
			quoteItems[0].setTextLeft(getContext().getString(R.string.high));
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getString(R.string.low));
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getString(R.string.open));
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[3].setTextRight(marketQuote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[4].setTextRight(marketQuote.getRatio());
			quoteItems[5].setTextLeft(getContext().getString(R.string.volume));
			// formatAmount receives a double parsed from the raw string, so an empty or
			// non-numeric quantity throws here.
			quoteItems[5].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getString(R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getTotalQuantity()), "0.00", getContext()));
			quoteItems[7].setTextLeft(getContext().getString(R.string._52_week));
			quoteItems[7].setTextRight(marketQuote.getLimitDown() + "-" + marketQuote.getLimitUp());
			quoteItems[8].setTextLeft(getContext().getString(R.string.iep_iev));
			quoteItems[8].setTextRight(marketQuote.getNote1() + "/" + marketQuote.getNote2());
			quoteItems[9].setTextLeft(getContext().getString(R.string.eps));
			quoteItems[9].setTextRight(marketQuote.getLastPrice());
			quoteItems[10].setTextLeft(getContext().getString(R.string.pe));
			quoteItems[10].setTextRight(marketQuote.getPriceRatio());
			quoteItems[11].setTextLeft(getContext().getString(R.string.yield));
			quoteItems[11].setTextRight(marketQuote.getChangePct());
			quoteItems[12].setTextLeft(getContext().getString(R.string.cap));
			// Like rows 5 and 6, this parses the raw value first. An empty market value throws
			// here, and rows 13-17 keep their text from the previous bind.
			quoteItems[12].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getMarketValue()), "0.00", getContext()));
			quoteItems[13].setTextLeft(getContext().getString(R.string.lot_size));
			quoteItems[13].setTextRight(marketQuote.getTimeText());
			quoteItems[14].setTextLeft(getContext().getString(R.string.spread));
			// If the spread parse throws, rows 15-17 keep their previous text and row 12 keeps its
			// previous underlying state.
			updateSpread(quoteItems[14], marketQuote.getKey(), detailSection0.getHeader(), detailSection1.getHeader());
			quoteItems[15].setTextLeft(getContext().getString(R.string.div_payout));
			quoteItems[15].setTextRight(marketQuote.getChangeRate());
			quoteItems[16].setTextLeft(getContext().getString(R.string.dividend));
			quoteItems[16].setTextRight(marketQuote.getChange());
			quoteItems[17].setTextLeft(getContext().getString(R.string.shares_issued));
			quoteItems[17].setTextRight(marketQuote.getUnits());

			// In S mode row 12 shows the cap, so it must not act as an underlying link.
			quoteItems[12].setUnderlying(false);
		} else if (marketQuote.getMarketType().equals("W")) {
			quoteItems[0].setTextLeft(getContext().getString(R.string.high));
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getString(R.string.low));
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getString(R.string.open));
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[3].setTextRight(marketQuote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[4].setTextRight(marketQuote.getRatio());
			quoteItems[5].setTextLeft(getContext().getString(R.string.volume));
			quoteItems[5].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getString(R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getTotalQuantity()), "0.00", getContext()));
			quoteItems[7].setTextLeft(getContext().getString(R.string.premium));
			quoteItems[7].setTextRight(marketQuote.getMargin());
			quoteItems[8].setTextLeft(getContext().getString(R.string.eff_gearing));
			quoteItems[8].setTextRight(marketQuote.getWarrantValue());
			quoteItems[9].setTextLeft(getContext().getString(R.string.gearing));
			quoteItems[9].setTextRight(marketQuote.getImpliedVol());
			quoteItems[10].setTextLeft(getContext().getString(R.string.imp_volatility));
			quoteItems[10].setTextRight(marketQuote.getWarrantStatus());
			quoteItems[11].setTextLeft(getContext().getString(R.string.delta));
			quoteItems[11].setTextRight(marketQuote.getWarrantType());
			quoteItems[12].setTextLeft(getContext().getString(R.string.underlying));
			// The raw sub type is shown here. Only the normalized form below is stored.
			quoteItems[12].setTextRight(marketQuote.getSubType());
			quoteItems[13].setTextLeft(getContext().getString(R.string.lot_size));
			quoteItems[13].setTextRight(marketQuote.getTimeText());
			quoteItems[14].setTextLeft(getContext().getString(R.string.strike));
			quoteItems[14].setTextRight(marketQuote.getStrike());
			// The right-hand text is cleared here. updateMoneynessColor, called at the end of this
			// branch, fills it.
			quoteItems[15].setTextLeft(getContext().getString(R.string.moneyness));
			quoteItems[15].setTextRight("");
			quoteItems[16].setTextLeft(getContext().getString(R.string.remaining_days));
			quoteItems[16].setTextRight(marketQuote.getExpiryLabel());
			quoteItems[17].setTextLeft(getContext().getString(R.string.last_trade));
			quoteItems[17].setTextRight(marketQuote.getMaturityDate());

			// Integer.parseInt normalizes the sub type, so "00700" becomes "700". A non-numeric
			// sub type leaves underlyingSymbol null and the row unlinked.
			try {
				underlyingSymbol = Integer.parseInt(marketQuote.getSubType()) + "";
				quoteItems[12].setUnderlying(true);
			} catch (NumberFormatException e) {
				quoteItems[12].setUnderlying(false);
			}
			// Called last, after row 15 was cleared. A moneyness that is null or has no known
			// suffix therefore leaves the row blank.
			updateMoneynessColor(marketQuote);
		} else if (marketQuote.getMarketType().equals("C")) {
			// C rows match W except rows 8-11, which use other labels and getters.
			quoteItems[0].setTextLeft(getContext().getString(R.string.high));
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getString(R.string.low));
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getString(R.string.open));
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getString(R.string.prev_cls));
			quoteItems[3].setTextRight(marketQuote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getString(R.string.avg_price));
			quoteItems[4].setTextRight(marketQuote.getRatio());
			quoteItems[5].setTextLeft(getContext().getString(R.string.volume));
			quoteItems[5].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getString(R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getTotalQuantity()), "0.00", getContext()));
			quoteItems[7].setTextLeft(getContext().getString(R.string.premium));
			quoteItems[7].setTextRight(marketQuote.getMargin());
			quoteItems[8].setTextLeft(getContext().getString(R.string.gearing));
			quoteItems[8].setTextRight(marketQuote.getImpliedVol());
			quoteItems[9].setTextLeft(getContext().getString(R.string.spot_vs_call));
			quoteItems[9].setTextRight(marketQuote.getPremiumPct());
			quoteItems[10].setTextLeft(getContext().getString(R.string.call_price));
			quoteItems[10].setTextRight(marketQuote.getPremium());
			quoteItems[11].setTextLeft(getContext().getString(R.string.conv_ratio));
			quoteItems[11].setTextRight(marketQuote.getSettleDate());
			quoteItems[12].setTextLeft(getContext().getString(R.string.underlying));
			quoteItems[12].setTextRight(marketQuote.getSubType());
			quoteItems[13].setTextLeft(getContext().getString(R.string.lot_size));
			quoteItems[13].setTextRight(marketQuote.getTimeText());
			quoteItems[14].setTextLeft(getContext().getString(R.string.strike));
			quoteItems[14].setTextRight(marketQuote.getStrike());
			quoteItems[15].setTextLeft(getContext().getString(R.string.moneyness));
			quoteItems[15].setTextRight("");
			quoteItems[16].setTextLeft(getContext().getString(R.string.remaining_days));
			quoteItems[16].setTextRight(marketQuote.getExpiryLabel());
			quoteItems[17].setTextLeft(getContext().getString(R.string.last_trade));
			quoteItems[17].setTextRight(marketQuote.getMaturityDate());

			// Same normalization and fallback as in the W branch.
			try {
				underlyingSymbol = Integer.parseInt(marketQuote.getSubType()) + "";
				quoteItems[12].setUnderlying(true);
			} catch (NumberFormatException e) {
				quoteItems[12].setUnderlying(false);
			}
			// As in the W branch, this fills the row 15 text that was just cleared.
			updateMoneynessColor(marketQuote);
		}
	}

	public BubblePopupInfo getBubblePopup() {
		BubblePopupInfo bubblePopupInfo;
		// The offset is the main layout height plus the auction view height, for example 300 + 40
		// = 340 px. Before the first layout pass every height is 0. The array receives the
		// button's x and y in window coordinates.
		int offset = mainLayout.getHeight() + auctionView.getHeight();
		// The overlay value is the empty button's own height, which is also 0 before layout.
		int overlay = emptyBubbleButton.getHeight();
		int[] buttonInScreenCoordination = new int[2];
		emptyBubbleButton.getLocationInWindow(buttonInScreenCoordination);
		bubblePopupInfo = new BubblePopupInfo(true, offset, overlay, buttonInScreenCoordination);
		return bubblePopupInfo;
	}

	public int getChartHeight() {
		return chartHeight;
	}

	public ChartWebView.ChartWebViewEventListener getChartWebViewEventListener() {
		return eventListener;
	}

	public int getChartWidth() {
		return chartWidth;
	}

	public ImageView getImageViewBubblePopupButton() {
		return bubblePopupButton;
	}

	/**
	 * Null unless the last setData saw a numeric W or C sub type, or setUnderlyingSymbol set it
	 * since.
	 */
	public String getUnderlyingSymbol() {
		return underlyingSymbol;
	}

	/**
	 * The chart view calls this because the constructor registers this view as its listener. The
	 * size is stored first and then passed on to the outer listener, if one is set.
	 */
	@Override
	public void onViewSizeChanged(int width, int height) {
		chartWidth = width;
		chartHeight = height;
		if (eventListener != null) {
			eventListener.onViewSizeChanged(width, height);
		}
	}

	/**
	 * The page body is always white, whatever color the constructor gave the web view. With a null
	 * base URL, chartUrl has to be absolute for the image to load.
	 */
	public void loadChart(String chartUrl) {
		// The zero body margin places the image flush with the web view edges.
		chartWebView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\""
				+ chartUrl + "\"/></body></html>", "text/html", "utf-8", null);
	}

	/**
	 * Calling stop before start restarts a running animation from its first frame, so repeated
	 * ticks re-flash. The background must be an AnimationDrawable or the cast throws.
	 */
	public void startFlash(View view) {
		view.setVisibility(View.VISIBLE);
		AnimationDrawable drawable = (AnimationDrawable) view.getBackground();
		drawable.stop();
		drawable.start();
	}
	
	/**
	 * INVISIBLE keeps the overlay's space in the layout, so hiding it does not shift neighbouring
	 * views.
	 */
	public void hideFlash(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each block handles one flag on the quote or section and clears it afterwards, so the same
	 * change is not redrawn on the next call. Null arguments skip their blocks.
	 */
	public void updateData(MarketQuote2 marketQuote, DetailSection detailSection0, DetailSection detailSection1) {
		// If hasExtra and hasSchedule are both set, only hasExtra is cleared here. hasSchedule
		// stays set and triggers this block again on the next call.
		if ((marketQuote != null) && (marketQuote.getHasExtra() || marketQuote.getHasSchedule())) {
			updateLastLabel(marketQuote);
			if (marketQuote.getHasExtra())
				marketQuote.setHasExtra(false);
			else {
				marketQuote.setHasSchedule(false);
			}
		}

		// The visible flag marks a price update. If the block above also ran, updateLastLabel runs
		// twice in this call with the same result.
		if ((marketQuote != null) && (marketQuote.isVisible())) {
			updateLastLabel(marketQuote);
			marketQuote.setVisible(false);
			// The compare must run before setText below, because it compares the new price against
			// the text still shown. A result of 0 leaves both flash views as they are. When
			// upDownColor is 1 the green/red mapping is reversed, matching the upDownColor column used
			// to pick colors elsewhere.
			if (dataFlash) {
				int ret = AppUtils.compareViewValue(lastPriceView, marketQuote.getPrice());
				if (upDownColor == 1) {
					if (ret < 0) {
						startFlash(lastFlashGreen);
						hideFlash(lastFlashRed);
					} else if (ret > 0) {
						hideFlash(lastFlashGreen);
						startFlash(lastFlashRed);
					}
				} else if (ret > 0) {
					startFlash(lastFlashGreen);
					hideFlash(lastFlashRed);
				} else if (ret < 0) {
					hideFlash(lastFlashGreen);
					startFlash(lastFlashRed);
				}
			}
			lastPriceView.setText(marketQuote.getPrice());
			
			String rateText = marketQuote.getRateOfReturn();
			// Same N/A and % rule as in setData.
			rateText = rateText.equals("") ? "N/A" : rateText + "%";
			
			riseDropView.setText(
					 marketQuote.getSign()
	                + marketQuote.getPriceChange()
	                + "(" + marketQuote.getSign()
	                + rateText
	                + ")");
			// For S quotes, rows 8, 10, 11, 12 and 15 are refreshed as well.
			if (marketQuote.getMarketType().equals("S")) {
				quoteItems[10].setTextRight(marketQuote.getPriceRatio());
				quoteItems[8].setTextRight(marketQuote.getNote1() + "/" + marketQuote.getNote2());
				quoteItems[15].setTextRight(marketQuote.getChangeRate());
				quoteItems[11].setTextRight(marketQuote.getChangePct());
				quoteItems[12].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getMarketValue()), "0.00", getContext()));
			}
			// These rows are refreshed for every market type. Rows 3, 13, 16 and 17 are written
			// only by setData.
			quoteItems[2].setTextRight(marketQuote.getBidSize());
			quoteItems[0].setTextRight(marketQuote.getBidPrice());
			quoteItems[1].setTextRight(marketQuote.getAskPrice());
			quoteItems[4].setTextRight(marketQuote.getRatio());
			// A non-numeric quantity throws here, after the price texts are already updated, and
			// the later blocks of this call do not run.
			quoteItems[5].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getQuantity()) , "0.00", getContext()));
			quoteItems[6].setTextRight(AppUtils.formatAmount(language, Double.parseDouble(marketQuote.getTotalQuantity()), "0.00", getContext()));
			// Reads getPriceDiff from the quote, not the text just set, so it does not depend on
			// the line above.
			updateTrendColor(marketQuote);
		}

		// updateMoneynessColor runs for every market type here. For S it only resets row 15 to the
		// neutral color.
		if ((marketQuote != null) && (marketQuote.isParsed())) {
			// The parsed flag marks a refresh of the W or C analytics rows. It is cleared before
			// the rows are written.
			marketQuote.setParsed(false);
			if (marketQuote.getMarketType().equals("W")) {
				quoteItems[10].setTextRight(marketQuote.getWarrantStatus());
				quoteItems[11].setTextRight(marketQuote.getWarrantType());
				quoteItems[8].setTextRight(marketQuote.getWarrantValue());
				quoteItems[7].setTextRight(marketQuote.getMargin());
				quoteItems[9].setTextRight(marketQuote.getImpliedVol());
			} else if (marketQuote.getMarketType().equals("C")) {
				quoteItems[7].setTextRight(marketQuote.getMargin());
				quoteItems[8].setTextRight(marketQuote.getImpliedVol());
				quoteItems[9].setTextRight(marketQuote.getPremiumPct());
			}
			updateMoneynessColor(marketQuote);
		}

		// The loaded flag marks a new bid header. Flashing compares that header with the bid text
		// still on screen.
		if ((detailSection0 != null) && (detailSection0.isLoaded())) {
			detailSection0.setLoaded(false);
			if (dataFlash) {
				int ret = AppUtils.compareViewValue(bidPriceView, detailSection0.getHeader());
				if (upDownColor == 1) {
					if (ret < 0) {
						startFlash(bidFlashGreen);
						hideFlash(bidFlashRed);
					} else if (ret > 0) {
						hideFlash(bidFlashGreen);
						startFlash(bidFlashRed);
					}
				} else if (ret > 0) {
					startFlash(bidFlashGreen);
					hideFlash(bidFlashRed);
				} else if (ret < 0) {
					hideFlash(bidFlashGreen);
					startFlash(bidFlashRed);
				}
			}
			bidPriceView.setText(detailSection0.getHeader());

			// The spread is rebuilt from both current headers whenever either side loads, so the
			// row always pairs the latest bid with the latest ask.
			if ((marketQuote != null) && (detailSection1 != null) && (marketQuote.getMarketType().equals("S"))) {
				updateSpread(quoteItems[14], marketQuote.getKey(), detailSection0.getHeader(), detailSection1.getHeader());
			}
		}

		// Mirrors the bid block for the ask side. If both sections load in one call, the spread is
		// rebuilt twice from the same headers.
		if ((detailSection1 != null) && (detailSection1.isLoaded())) {
			detailSection1.setLoaded(false);
			if (dataFlash) {
				int ret = AppUtils.compareViewValue(askPriceView, detailSection1.getHeader());
				if (upDownColor == 1) {
					if (ret < 0) {
						startFlash(askFlashGreen);
						hideFlash(askFlashRed);
					} else if (ret > 0) {
						hideFlash(askFlashGreen);
						startFlash(askFlashRed);
					}
				} else if (ret > 0) {
					startFlash(askFlashGreen);
					hideFlash(askFlashRed);
				} else if (ret < 0) {
					hideFlash(askFlashGreen);
					startFlash(askFlashRed);
				}
			}
			askPriceView.setText(detailSection1.getHeader());

			if ((marketQuote != null) && (detailSection0 != null) && (marketQuote.getMarketType().equals("S")))
				updateSpread(quoteItems[14], marketQuote.getKey(), detailSection0.getHeader(), detailSection1.getHeader());
		}
	}

	/**
	 * Once checked, the button is disabled so the user cannot uncheck it. Unchecking re-enables
	 * it.
	 */
	public void setAddChecked(boolean checked) {
		if (checked) {
			addButton.setChecked(true);
			addButton.setEnabled(false);
		} else {
			addButton.setChecked(false);
			addButton.setEnabled(true);
		}
	}

	/**
	 * Swaps the trailing ITM, OTM or ATM token for its localized string and colors it: ITM uses
	 * the up color, OTM the down color, ATM the neutral color. String.replace swaps every
	 * occurrence of the token, not only the suffix. A null or unrecognized value only changes the
	 * color and leaves the current text in place.
	 */
	public void updateMoneynessColor(MarketQuote2 marketQuote) {
		// For S only the color is reset. Row 15 there holds the dividend payout text, which is
		// kept.
		if (marketQuote.getMarketType().equals("S")) {
			quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			return;
		}
		
		if (marketQuote.getMarketType().equals("W")) {
			// A null moneyness resets the color and keeps the text, which is empty after setData.
			if (marketQuote.getMoneyness() == null) {
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
				return;
			}
		
			// Example: a value such as 5% ITM becomes 5% followed by the localized itm string, and
			// takes the up color.
			if (marketQuote.getMoneyness().endsWith("ITM")) {
				String moneyness = marketQuote.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				quoteItems[15].setTextRight(moneyness);
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][upDownColor]));
			} else if (marketQuote.getMoneyness().endsWith("OTM")) {
				String moneyness = marketQuote.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				quoteItems[15].setTextRight(moneyness);
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][upDownColor]));
			} else if (marketQuote.getMoneyness().endsWith("ATM")) {
				String moneyness = marketQuote.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				quoteItems[15].setTextRight(moneyness);
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			} else {
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			}
		} else if (marketQuote.getMarketType().equals("C")) {
			if (marketQuote.getMoneyness() == null) {
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
				return;
			}
			
			if (marketQuote.getMoneyness().endsWith("ITM")) {
				String moneyness = marketQuote.getMoneyness().replace("ITM", getContext().getString(R.string.itm));
				quoteItems[15].setTextRight(moneyness);
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][upDownColor]));
			} else if (marketQuote.getMoneyness().endsWith("OTM")) {
				String moneyness = marketQuote.getMoneyness().replace("OTM", getContext().getString(R.string.otm));
				quoteItems[15].setTextRight(moneyness);
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][upDownColor]));
			} else if (marketQuote.getMoneyness().endsWith("ATM")) {
				String moneyness = marketQuote.getMoneyness().replace("ATM", getContext().getString(R.string.atm));
				quoteItems[15].setTextRight(moneyness);
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			} else {
				quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
			}
		}
	}

	/**
	 * Overwritten by the next onViewSizeChanged.
	 */
	public void setChartHeight(int chartHeight) {
		this.chartHeight = chartHeight;
	}

	/**
	 * Replaces any earlier listener. With null, chart sizes are still stored but no longer
	 * forwarded.
	 */
	public void setChartWebViewEventListener(ChartWebView.ChartWebViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setChartWidth(int chartWidth) {
		this.chartWidth = chartWidth;
	}

	/**
	 * Takes effect from the next updateData call. setData never flashes.
	 */
	public void setDataFlash(boolean dataFlash) {
		this.dataFlash = dataFlash;
	}

	/**
	 * The listener goes to the inner controls rather than to this layout. The bubble button's tag
	 * is set to 0 each time a listener is attached.
	 */
	@Override
	public void setOnClickListener(OnClickListener listener) {
		bubblePopupButton.setOnClickListener(listener);
		bubblePopupButton.setTag(Integer.valueOf(0));
		codeView.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
		extraItemView.setOnClickListener(listener);

		if (bidButton != null) {
			bidButton.setOnClickListener(listener);
		}
		if (askButton != null)
			askButton.setOnClickListener(listener);
	}

	/**
	 * Touches are routed to the chart only.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		chartWebView.setOnTouchListener(listener);
	}

	/**
	 * Overwritten by the next setData, which clears it first.
	 */
	public void setUnderlyingSymbol(String underlyingSymbol) {
		this.underlyingSymbol = underlyingSymbol;
	}

	/**
	 * The bubble button is hidden only when both flags equal "X". A buy price or detail value that
	 * fails to parse stays 0, which fails the > 0 tests, so the auction view stays hidden in that
	 * case.
	 */
	public void updateLastLabel(MarketQuote2 marketQuote) {
		// Runs on every call, so a quote whose flags stop being both X gets the button back.
		if ("X".equals(marketQuote.getFlagA()) && "X".equals(marketQuote.getFlagB()))
			bubblePopupButton.setVisibility(View.GONE);
		else {
			bubblePopupButton.setVisibility(View.VISIBLE);
		}
		float buyPrice = 0.0F;
		float detail = 0.0F;
		// Catching Exception also covers a null string, because parseFloat throws for null too.
		try {
			buyPrice = Float.parseFloat(marketQuote.getBuyPrice());
		} catch (Exception e) {
		}
		try {
			detail = Float.parseFloat(marketQuote.getDetail1());
		} catch (Exception e) {
		}

		// A name of "C" switches the label to closing price and always hides the auction view. In
		// the other paths the label text is the same, and only the auction view's visibility
		// differs.
		if (!"C".equals(marketQuote.getName())) {
			if (("Y".equals(marketQuote.getFlagA()))
					&& (marketQuote.isCasEligible())
					&& (Float.compare(
							detail, 0.0F) > 0)) {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + marketQuote.getTimestamp() + ")");
				auctionView.setVisibility(View.VISIBLE);
				return;
			}
			// This is checked only when the first auction condition did not apply. Either
			// condition alone is enough to show the auction view.
			if (("Y".equals(marketQuote.getFlagC()))
					&& (marketQuote.isPosEligible())
					&& (Float.compare(
							buyPrice, 0.0F) > 0)) {
				lastLabel.setText(getContext().getString(R.string.last) + "(" + marketQuote.getTimestamp() + ")");
				auctionView.setVisibility(View.VISIBLE);
				return;
			}

			lastLabel.setText(getContext().getString(R.string.last) + "(" + marketQuote.getTimestamp() + ")");
			auctionView.setVisibility(View.INVISIBLE);
		} else {
			lastLabel.setText(getContext().getString(R.string.closing_price) + "(" + marketQuote.getTimestamp() + ")");
			auctionView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The sign of the price difference picks the arrow and the color; zero clears the arrow and
	 * uses the neutral color.
	 */
	public void updateTrendColor(MarketQuote2 mq) {
		// Example: a diff of 0.05 picks the up arrow and the up color at
		// [colorIndex][upDownColor].
		if (mq.getPriceDiff() > 0.0F) {
			priceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[upDownColor]);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][upDownColor]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[colorIndex][upDownColor]));
		} else if (mq.getPriceDiff() < 0.0F) {
			priceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[upDownColor]);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][upDownColor]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[colorIndex][upDownColor]));
		} else {
			// Null clears the arrow image entirely.
			priceArrow.setImageDrawable(null);
			lastPriceView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
			riseDropView.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[colorIndex]));
		}
		
		// In S mode row 15 holds dividend payout, so any moneyness color left from an earlier W or
		// C bind is reset.
		if (mq.getMarketType().equals("S")) {
			quoteItems[15].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[colorIndex]));
		}
	}
}
