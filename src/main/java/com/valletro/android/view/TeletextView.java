/*
 * Renders a single-stock quote screen from an inflated layout: header prices, seven label/value
 * quote rows, five-level bid and ask queues, trade records, and a twenty-slot broker table per
 * side. updateQuote fills every part at once. updateChanges applies only the parts whose data
 * objects carry a set flag (isVisible, isLoaded, hasExtra/hasSchedule), clearing each flag so the
 * same data is not applied twice. When dataFlash is on, incoming values are compared with the text
 * still on screen, before it is overwritten, to start red or green flashes and row highlights.
 * Both paths write the price queues before the broker tables, because broker entries such as "+2"
 * read prices back from the queue rows.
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

import app.common.AppUtils;
import app.common.ResourceMappings;
import app.quote.BubblePopupInfo;
import app.quote.DetailSection;
import app.quote.MarketQuote2;
import app.quote.QuoteHistory;
import app.quote.TokenList;
import app.quote.ViewState;

import java.util.HashMap;

public class TeletextView extends LinearLayout {

	private HashMap<String, String> brokerInfoMap;
	/**
	 * Value rows in the order of the quote_item_101..107 ids; updateChanges writes indexes 0, 1,
	 * 2, 4, 5 and 6 but never 3, so the previous-close value only changes through updateQuote.
	 */
	private QuoteItemView quoteItems[] = new QuoteItemView[7];
	/**
	 * Filled from ViewState.getLanguage() and only used as the first argument to
	 * AppUtils.formatAmount for the volume and turnover rows.
	 */
	private int decimalPlaces;
	/**
	 * Slots 0-9 are column 0 of the ten table rows and slots 10-19 are column 1, so queue items
	 * fill the left column top to bottom and then the right column.
	 */
	private TextView askBrokerTexts[] = new TextView[10 + 10];
	private TextView bidBrokerTexts[] = new TextView[10 + 10];
	/**
	 * When true, broker codes are replaced by names from brokerInfoMap where a mapping exists, so
	 * setBrokerInfoMap must be called before the broker queues are shown this way.
	 */
	private boolean showBrokerName;
	/**
	 * Gates every comparison-driven flash and highlight; with it false the values are still
	 * written but nothing animates.
	 */
	private boolean dataFlash = false;
	/**
	 * Taken from ViewState.getTheme() and used as the row index into the ResourceMappings color
	 * tables.
	 */
	private int marketIndex = 0;
	/**
	 * Index into the ResourceMappings up/down tables; value 1 also swaps which flash color a price
	 * change triggers.
	 */
	private int colorMode;
	/**
	 * Paired flash overlays for the last, bid and ask prices; showFlash requires each one's
	 * background to be an AnimationDrawable.
	 */
	private View lastFlashGreen;
	private View lastFlashRed;
	private View bidFlashGreen;
	private View bidFlashRed;
	private View askFlashGreen;
	private View askFlashRed;
	private TextView nameText;
	private TextView inputText;
	private TextView lastPriceText;
	private TextView riseDropText;
	private TextView bidPriceText;
	private TextView askPriceText;
	private ImageView bubblePopupButton;
	private TextView auctionText;
	private ImageView priceArrow;
	private BidQueueView bidQueueView;
	private AskQueueView askQueueView;
	private TradeItemView tradeItemView;
	private TableLayout askBrokerTable;
	private TableLayout bidBrokerTable;
	private RelativeLayout tipLayout;
	private TextView lastLabel;
	private ToggleButton addButton;
	private View bidButton;
	private View askButton;
	private View emptyBubblePopupButton;

	/**
	 * Reads the three display settings from the ViewState first, because the color lookups further
	 * down index tables by them.
	 */
	public TeletextView(Context context, ViewState vs) {
		super(context);
		decimalPlaces = vs.getLanguage();
		marketIndex = vs.getTheme();
		colorMode = vs.getUpDownColor();

		// init layout
		LayoutInflater mInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's children to this LinearLayout, so
		// every findViewById below searches them.
		mInflater.inflate(R.layout.teletext_teletext, this);
		findViewById(R.id.view_bid_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_bid_label).setVisibility(
				View.VISIBLE);
		findViewById(R.id.view_ask_bg).setVisibility(View.INVISIBLE);
		findViewById(R.id.text_view_enterprise_ask_label).setVisibility(
				View.VISIBLE);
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
		nameText = (TextView) findViewById(R.id.text_view_name);
		inputText = (TextView) findViewById(R.id.text_view_input);
		lastPriceText = (TextView) findViewById(R.id.text_view_last_price);
		riseDropText = (TextView) findViewById(R.id.text_view_rise_drop);
		bidPriceText = (TextView) findViewById(R.id.text_view_bid_price);
		askPriceText = (TextView) findViewById(R.id.text_view_ask_price);
		emptyBubblePopupButton = findViewById(R.id.view_empty_bubble_popup_button);
		bubblePopupButton = (ImageView) findViewById(R.id.image_view_bubble_popup_button);
		auctionText = (TextView) findViewById(R.id.text_view_auction);
		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main2);
		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);

		// show QuoteItemView of 101 - 107 (7 data items)
		int quoteItemViewIds[] = { R.id.quote_item_101, R.id.quote_item_102,
				R.id.quote_item_103, R.id.quote_item_104, R.id.quote_item_105,
				R.id.quote_item_106, R.id.quote_item_107 };
		// Both the label and the value text use the same per-theme color, e.g. marketIndex 1
		// selects blackYellowColors[1] for all seven rows.
		for (int i = 0; i < quoteItemViewIds.length; i++) {
			quoteItems[i] = (QuoteItemView) findViewById(quoteItemViewIds[i]);
			quoteItems[i].setTextColorLeft(context
					.getResources()
					.getColor(
							ResourceMappings.blackYellowColors[marketIndex]));
			quoteItems[i]
					.setTextColorRight(context
							.getResources()
							.getColor(
									ResourceMappings.blackYellowColors[marketIndex]));
		}

		// init broker queues
		bidQueueView = (BidQueueView) findViewById(R.id.quote_item_bid);
		askQueueView = (AskQueueView) findViewById(R.id.quote_item_ask);
		tradeItemView = (TradeItemView) findViewById(R.id.quote_item_record);
		bidBrokerTable = (TableLayout) findViewById(R.id.layout_broker_bid_queue);
		// Assumes the bid broker table has at least ten TableRow children with two TextView cells
		// each.
		for (int i = 0; i < 10; i++) {
			TableRow row = (TableRow) bidBrokerTable.getChildAt(i);
			bidBrokerTexts[i] = (TextView) row.getChildAt(0);
			bidBrokerTexts[i + 10] = (TextView) row.getChildAt(1);
		}
		askBrokerTable = (TableLayout) findViewById(R.id.layout_broker_ask_queue);
		for (int i = 0; i < 10; i++) {
			TableRow row = (TableRow) askBrokerTable.getChildAt(i);
			askBrokerTexts[i] = (TextView) row.getChildAt(0);
			askBrokerTexts[i + 10] = (TextView) row.getChildAt(1);
		}

		// set vibrate tip
		tipLayout = (RelativeLayout) findViewById(R.id.layout_tip);
		// The tip stays at its layout-defined visibility unless the ViewState asks for it to be
		// shown.
		if(vs.isShowBrokerInterchangeTip()){
			tipLayout.setVisibility(View.VISIBLE);
		}

		// One fade-out Animation instance is started on both queue captions, so they fade
		// together.
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
		TextView bidBrokerQueueText = (TextView) findViewById(R.id.text_view_bid_text);
		bidBrokerQueueText.setTextColor(context.getResources().getColor(
				ResourceMappings.teletextBidAskTextColors[colorMode]));
		bidBrokerQueueText.startAnimation(anim);
		TextView askBrokerQueueText = (TextView) findViewById(R.id.text_view_ask_text);
		askBrokerQueueText.setTextColor(context.getResources().getColor(
				ResourceMappings.teletextAskBidTextColors[colorMode]));
		askBrokerQueueText.startAnimation(anim);
	}

	/**
	 * Full refresh: quote fields and both section headers and rows are written unconditionally,
	 * while trade records and broker queues still apply only if their isLoaded flag is set.
	 */
	public void updateQuote(MarketQuote2 quote, DetailSection bidSection,
			DetailSection askSection, QuoteHistory history,
			TokenList brokerBidQueue, TokenList brokerAskQueue) {
		// Called first so the bubble button, last label and auction text match the new quote
		// before the prices are drawn.
		updateLastLabel(quote);
		nameText.setText(quote.getIssuer());
		inputText.setText(quote.getKey() + ".HK");
		lastPriceText.setText(quote.getPrice());
		String rateOfReturn = quote.getRateOfReturn();

		// Builds e.g. sign "+", change "0.10", rate "1.5" into "+0.10(+1.5%)"; an empty rate gives
		// "+0.10(+N/A)".
		if (rateOfReturn.equals(""))
			rateOfReturn = "N/A";
		else
			rateOfReturn += "%";
		riseDropText.setText(quote.getSign() + quote.getPriceChange() + "("
				+ quote.getSign() + rateOfReturn + ")");

		bidPriceText.setText(bidSection.getHeader());
		askPriceText.setText(askSection.getHeader());
		updatePriceArrow(quote.getPriceDiff());

		// The "S", "W" and "C" branches write identical labels and values; any other market type
		// leaves the seven rows as they were.
		if (quote.getMarketType().equals("S")) {
			quoteItems[0].setTextLeft(getContext().getResources().getString(
					R.string.high));
			quoteItems[0].setTextRight(quote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getResources().getString(
					R.string.low));
			quoteItems[1].setTextRight(quote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getResources().getString(
					R.string.open));
			quoteItems[2].setTextRight(quote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getResources().getString(
					R.string.prev_cls));
			quoteItems[3].setTextRight(quote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getResources().getString(
					R.string.avg_price));
			quoteItems[4].setTextRight(quote.getRatio());
			quoteItems[5].setTextLeft(getContext().getResources().getString(
					R.string.volume));
			// getQuantity and getTotalQuantity must parse as numbers, or Double.parseDouble throws
			// before the row is set.
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getResources().getString(
					R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getTotalQuantity()), "0.00", getContext()));
		} else if (quote.getMarketType().equals("W")) {
			quoteItems[0].setTextLeft(getContext().getResources().getString(
					R.string.high));
			quoteItems[0].setTextRight(quote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getResources().getString(
					R.string.low));
			quoteItems[1].setTextRight(quote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getResources().getString(
					R.string.open));
			quoteItems[2].setTextRight(quote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getResources().getString(
					R.string.prev_cls));
			quoteItems[3].setTextRight(quote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getResources().getString(
					R.string.avg_price));
			quoteItems[4].setTextRight(quote.getRatio());
			quoteItems[5].setTextLeft(getContext().getResources().getString(
					R.string.volume));
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getResources().getString(
					R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getTotalQuantity()), "0.00", getContext()));
		} else if (quote.getMarketType().equals("C")) {
			quoteItems[0].setTextLeft(getContext().getResources().getString(
					R.string.high));
			quoteItems[0].setTextRight(quote.getBidPrice());
			quoteItems[1].setTextLeft(getContext().getResources().getString(
					R.string.low));
			quoteItems[1].setTextRight(quote.getAskPrice());
			quoteItems[2].setTextLeft(getContext().getResources().getString(
					R.string.open));
			quoteItems[2].setTextRight(quote.getBidSize());
			quoteItems[3].setTextLeft(getContext().getResources().getString(
					R.string.prev_cls));
			quoteItems[3].setTextRight(quote.getPrevClose());
			quoteItems[4].setTextLeft(getContext().getResources().getString(
					R.string.avg_price));
			quoteItems[4].setTextRight(quote.getRatio());
			quoteItems[5].setTextLeft(getContext().getResources().getString(
					R.string.volume));
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextLeft(getContext().getResources().getString(
					R.string.turnover));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getTotalQuantity()), "0.00", getContext()));
		}

		// update bid queue
		for (int i = 0; i < 5; i++) {
			// Each row takes the value and label at the same index, so getValues() and getLabels()
			// need at least five entries.
			bidQueueView.setBidQueueRow(i, new String[] {
					bidSection.getValues()[i], bidSection.getLabels()[i] });
		}

		// update ask queue
		for (int i = 0; i < 5; i++) {
			askQueueView.setAskQueueRow(i, new String[] { askSection.getValues()[i],
					askSection.getLabels()[i] });
		}

		// update record
		updateTradeRecords(history);

		// broker queues
		updateBrokerQueues(brokerBidQueue, brokerAskQueue);
	}

	/**
	 * Makes the overlay visible, then stops and restarts its AnimationDrawable so a repeat flash
	 * runs again from the first frame instead of continuing.
	 */
	public void showFlash(View view) {
		view.setVisibility(View.VISIBLE);
		// Start flash animation
		AnimationDrawable mAnimm = (AnimationDrawable) view.getBackground();
		mAnimm.stop();
		mAnimm.start();
	}

	public void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Incremental refresh: each argument may be null, and each part is applied only when its flag
	 * is set, after which that flag is cleared.
	 */
	public void updateChanges(MarketQuote2 quote, DetailSection bidSection,
			DetailSection askSection, QuoteHistory history, TokenList bidBids,
			TokenList bidAsks) {
		// Only one of the two flags is cleared per call: if both are set, hasExtra is cleared now
		// and hasSchedule stays set, so the next call refreshes the label again.
		if (quote != null
				&& (quote.getHasExtra() || quote.getHasSchedule())) {
			updateLastLabel(quote);
			if(quote.getHasExtra())
				quote.setHasExtra(false);
			else
			quote.setHasSchedule(false);
		}
		
		if (quote != null && quote.isVisible()) {
			updateLastLabel(quote);
			quote.setVisible(false);
			// compareViewValue runs before setText, so it compares the price on screen with the
			// incoming price.
			int checkValue = 0;
			if (dataFlash) {
				checkValue = AppUtils.compareViewValue(lastPriceText,
						quote.getPrice());
				// In colorMode 1 a positive result flashes red and a negative one green; in other
				// modes the colors are reversed, and a result of zero leaves both overlays
				// unchanged.
				if (colorMode == 1) {
					if (checkValue > 0) {
						hideView(lastFlashGreen);
						showFlash(lastFlashRed);
					} else if (checkValue < 0) {
						showFlash(lastFlashGreen);
						hideView(lastFlashRed);
					}
				} else {
					if (checkValue > 0) {
						showFlash(lastFlashGreen);
						hideView(lastFlashRed);
					} else if (checkValue < 0) {
						hideView(lastFlashGreen);
						showFlash(lastFlashRed);
					}
				}
			}
			lastPriceText.setText(quote.getPrice());
			String rateOfReturn = quote.getRateOfReturn();
			if (rateOfReturn.equals(""))
				rateOfReturn = "N/A";
			else
				rateOfReturn += "%";
			riseDropText.setText(quote.getSign() + quote.getPriceChange()
					+ "(" + quote.getSign() + rateOfReturn + ")");
			// Row 3 (previous close) is left out here, so it keeps the value from the last
			// updateQuote.
			quoteItems[2].setTextRight(quote.getBidSize());
			quoteItems[0].setTextRight(quote.getBidPrice());
			quoteItems[1].setTextRight(quote.getAskPrice());
			quoteItems[4].setTextRight(quote.getRatio());
			quoteItems[5].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getQuantity()), "0.00", getContext()));
			quoteItems[6].setTextRight(AppUtils.formatAmount(decimalPlaces,
					Double.parseDouble(quote.getTotalQuantity()), "0.00", getContext()));
			updatePriceArrow(quote.getPriceDiff());
		}

		// Same compare-then-flash pattern as the last price, using the bid header and the bid
		// flash pair.
		if (bidSection != null && bidSection.isLoaded()) {
			bidSection.setLoaded(false);
			int checkValue = 0;
			if (dataFlash) {
				checkValue = AppUtils.compareViewValue(bidPriceText,
						bidSection.getHeader());
				if (colorMode == 1) {
					if (checkValue > 0) {
						hideView(bidFlashGreen);
						showFlash(bidFlashRed);
					} else if (checkValue < 0) {
						showFlash(bidFlashGreen);
						hideView(bidFlashRed);
					}
				} else {
					if (checkValue > 0) {
						showFlash(bidFlashGreen);
						hideView(bidFlashRed);
					} else if (checkValue < 0) {
						hideView(bidFlashGreen);
						showFlash(bidFlashRed);
					}
				}
			}

			bidPriceText.setText(bidSection.getHeader());
			// update bid queue
			for (int i = 0; i < 5; i++) {
				// A row is highlighted when either its value or its label differs from what is
				// shown, checked before setBidQueueRow overwrites it; highlighting is never turned
				// off here.
				if (dataFlash
						&& (!AppUtils.isStringEqual(
								bidQueueView.getBidQueueRow(i)[0],
								bidSection.getValues()[i]) || !AppUtils
								.isStringEqual(
										bidQueueView.getBidQueueRow(i)[1],
										bidSection.getLabels()[i]))) {
					bidQueueView.highlightRow(i, true);
				}
				bidQueueView.setBidQueueRow(i, new String[] {
						bidSection.getValues()[i], bidSection.getLabels()[i] });
			}
		}

		// Mirrors the bid handling with the ask header, ask flash pair and ask queue view.
		if (askSection != null && askSection.isLoaded()) {
			askSection.setLoaded(false);
			int checkValue = 0;
			if (dataFlash) {
				checkValue = AppUtils.compareViewValue(askPriceText,
						askSection.getHeader());
				if (colorMode == 1) {
					if (checkValue > 0) {
						hideView(askFlashGreen);
						showFlash(askFlashRed);
					} else if (checkValue < 0) {
						showFlash(askFlashGreen);
						hideView(askFlashRed);
					}
				} else {
					if (checkValue > 0) {
						showFlash(askFlashGreen);
						hideView(askFlashRed);
					} else if (checkValue < 0) {
						hideView(askFlashGreen);
						showFlash(askFlashRed);
					}
				}
			}

			askPriceText.setText(askSection.getHeader());
			// update ask queue
			for (int i = 0; i < 5; i++) {
				if (dataFlash
						&& (!AppUtils.isStringEqual(askQueueView.getAskQueueRow(i)[0],
								askSection.getValues()[i]) || !AppUtils
								.isStringEqual(askQueueView.getAskQueueRow(i)[1],
										askSection.getLabels()[i]))) {
					askQueueView.highlightRow(i, true);
				}
				askQueueView.setAskQueueRow(i, new String[] {
						askSection.getValues()[i], askSection.getLabels()[i] });
			}
		}

		// update record
		updateTradeRecords(history);

		// update broker queues
		updateBrokerQueues(bidBids, bidAsks);
	}

	/**
	 * A followed quote shows the toggle checked and disabled so it cannot be switched off from
	 * here; otherwise it is unchecked and clickable again.
	 */
	public void setAddChecked(boolean toFollow) {
		if (toFollow) {
			addButton.setChecked(true);
			addButton.setEnabled(false);
		} else {
			addButton.setChecked(false);
			addButton.setEnabled(true);
		}
	}

	/**
	 * Each side is redrawn only when its TokenList is loaded, and the flag is cleared so the same
	 * list is not applied twice.
	 */
	public void updateBrokerQueues(TokenList brokerBidQueue,
			TokenList brokerAskQueue) {
		if (brokerBidQueue != null && brokerBidQueue.isLoaded()) {
			brokerBidQueue.setLoaded(false);
			String text;
			// Visits all twenty slots so that slots past the end of the list are blanked with ""
			// and keep no stale text.
			for (int i = 0; i < bidBrokerTexts.length; i++) {
				try {
					if (brokerBidQueue.getItems().size() > i)
						text = (String) brokerBidQueue.getItems().get(i);
					else
						text = "";
				} catch (Exception e) {
					// Any failure reading the item, such as a non-String element, leaves the slot
					// blank instead of aborting the loop.
					text = "";
				}
				// Plain entries are broker codes shown on a transparent background; an empty
				// string also takes this path.
				if (!text.startsWith("+") && !text.startsWith("-")) {
					if (showBrokerName) {
						String brokerName = brokerInfoMap.get(text);
						if (brokerName != null)
							bidBrokerTexts[i].setText(brokerName);
						else
							bidBrokerTexts[i].setText(text);
					} else {
						bidBrokerTexts[i].setText(text);
					}
					bidBrokerTexts[i].setBackgroundResource(R.color.transparent);
				} else {
					// Entries starting with "+" or "-" refer to a queue level: "+0" shows that
					// row's price alone, "+2" shows e.g. "12.30 [+2]" from bid row 2, and "+7"
					// (level 5 or beyond) shows "[+7]" because only five rows exist.
					int bidQueueIndex = Integer.parseInt(text.substring(1));
					if (bidQueueIndex >= 5) {
						bidBrokerTexts[i].setText("[" + text + "]");
					} else {
						String price = bidQueueView.getBidQueueRow(bidQueueIndex)[0];
						if (bidQueueIndex == 0) {
							bidBrokerTexts[i].setText(price);
						} else {
							bidBrokerTexts[i].setText(price + " [" + text + "]");
						}
					}
					// Level entries get the per-theme queue background so they stand out from
					// broker codes.
					bidBrokerTexts[i]
							.setBackgroundResource(ResourceMappings.teletextBrokerQueueBgColors[marketIndex]);
				}
			}
		}

		// Same rules as the bid side, reading prices back from the ask queue view.
		if (brokerAskQueue != null && brokerAskQueue.isLoaded()) {
			brokerAskQueue.setLoaded(false);
			String text;
			for (int i = 0; i < askBrokerTexts.length; i++) {
				try {
					if (brokerAskQueue.getItems().size() > i)
						text = (String) brokerAskQueue.getItems().get(i);
					else
						text = "";
				} catch (Exception e) {
					text = "";
				}
				if (!text.startsWith("+") && !text.startsWith("-")) {
					if (showBrokerName) {
						String brokerName = brokerInfoMap.get(text);
						if (brokerName != null)
							askBrokerTexts[i].setText(brokerName);
						else
							askBrokerTexts[i].setText(text);
					} else {
						askBrokerTexts[i].setText(text);
					}
					askBrokerTexts[i].setBackgroundResource(R.color.transparent);
				} else {
					int askQueueIndex = Integer.parseInt(text.substring(1));
					if (askQueueIndex >= 5) {
						askBrokerTexts[i].setText("[" + text + "]");
					} else {
						String price = askQueueView.getAskQueueRow(askQueueIndex)[0];
						if (askQueueIndex == 0) {
							askBrokerTexts[i].setText(price);
						} else {
							askBrokerTexts[i].setText(price + " [" + text + "]");
						}

					}
					askBrokerTexts[i]
							.setBackgroundResource(ResourceMappings.teletextBrokerQueueBgColors[marketIndex]);
				}
			}
		}
	}

	/**
	 * Shared by both update paths; it derives the bubble button visibility, the last-price caption
	 * and the auction marker from the quote flags.
	 */
	public void updateLastLabel(MarketQuote2 quote) {
		// The bubble button is hidden only when both flags are exactly "X"; any other combination,
		// including null, shows it.
		if ("X".equals(quote.getFlagA()) && "X".equals(quote.getFlagB())) {
			bubblePopupButton.setVisibility(View.GONE);
		} else {
			bubblePopupButton.setVisibility(View.VISIBLE);
		}
		// Both numbers fall back to 0 when parsing fails, e.g. a getDetail1 of "abc" leaves p at 0
		// so the auction branch that needs p > 0 is skipped.
		float cAs = 0;
		float p = 0;
		try {
			cAs = Float.parseFloat(quote.getBuyPrice());
		} catch (Exception e) {
		}
		try {
			p = Float.parseFloat(quote.getDetail1());
		} catch (Exception e) {
		}
		// The branches are checked in order: a "C" name shows the closing-price caption and hides
		// the auction marker, then each eligible "Y" flag with a positive price shows the marker,
		// otherwise the plain last caption with no marker.
		if ("C".equals(quote.getName())) {
			lastLabel.setText(getContext()
					.getString(R.string.closing_price)
					+ "("
					+ quote.getTimestamp()
					+ ")");
			auctionText.setVisibility(View.INVISIBLE);
		} else if ("Y".equals(quote.getFlagA())
				&& quote.isCasEligible()
				&& Float.compare(p, 0) > 0) {
			lastLabel.setText(getContext().getString(R.string.last) + "("
					+ quote.getTimestamp() + ")");
			auctionText.setVisibility(View.VISIBLE);
		} else if ("Y".equals(quote.getFlagC()) && quote.isPosEligible()
				&& Float.compare(cAs, 0) > 0) {
			lastLabel.setText(getContext().getString(R.string.last) + "("
					+ quote.getTimestamp() + ")");
			auctionText.setVisibility(View.VISIBLE);
		}  else {
			lastLabel.setText(getContext().getString(R.string.last) + "("
					+ quote.getTimestamp() + ")");
			auctionText.setVisibility(View.INVISIBLE);
		}
	}

	public HashMap<String, String> getBrokerInfoMap() {
		return brokerInfoMap;
	}

	/**
	 * Height is one quote row times seven plus the auction text, e.g. rows of 40px and a 30px
	 * auction line give 310; the sizes and window position are 0 until the views have been laid
	 * out.
	 */
	public BubblePopupInfo getBubblePopup() {
		int height = quoteItems[0].getHeight() * quoteItems.length
				+ auctionText.getHeight();
		int emptyBubbleHeight = emptyBubblePopupButton.getHeight();
		int[] loc = new int[2];
		emptyBubblePopupButton.getLocationInWindow(loc);
		return new BubblePopupInfo(true, height, emptyBubbleHeight, loc);
	}

	public ImageView getImageViewBubblePopupButton() {
		return bubblePopupButton;
	}

	/**
	 * Positive and negative differences pick the arrow icon by colorMode and the text color from
	 * the [marketIndex][colorMode] scheme; zero clears the arrow and uses the theme's neutral
	 * color.
	 */
	public void updatePriceArrow(float priceDiff) {
		if (priceDiff > 0) {
			priceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[colorMode]);
			lastPriceText.setTextColor(getResources().getColor(
					ResourceMappings.upDownColorSchemes[marketIndex][colorMode]));
			riseDropText.setTextColor(getResources().getColor(
					ResourceMappings.upDownColorSchemes[marketIndex][colorMode]));
		} else if (priceDiff < 0) {
			priceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[colorMode]);
			lastPriceText.setTextColor(getResources().getColor(
					ResourceMappings.downUpColorSchemes[marketIndex][colorMode]));
			riseDropText.setTextColor(getResources().getColor(
					ResourceMappings.downUpColorSchemes[marketIndex][colorMode]));
		} else {
			priceArrow.setImageDrawable(null);
			lastPriceText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[marketIndex]));
			riseDropText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[marketIndex]));
		}
	}

	/**
	 * Writes one trade row per entry of getCodes(), so the names, prices and changes arrays must
	 * be at least as long.
	 */
	public void updateTradeRecords(QuoteHistory history) {
		if (history != null && history.isLoaded()) {
			// update record
			history.setLoaded(false);
			for (int i = 0; i < history.getCodes().length; i++) {
				tradeItemView.setRow(i, new String[] { history.getCodes()[i],
						history.getNames()[i], history.getPrices()[i],
						history.getChanges()[i] });
			}
			if (dataFlash) {
				// compare record
				int resultValue;
				// Compares the price column of rows 0 and 1: a positive result highlights with 2,
				// a negative one with 1 and equality with 0, all values passed to
				// tradeItemView.highlight.
				resultValue = AppUtils.compareFloatStrings(
						tradeItemView.getRow(0)[2],
						tradeItemView.getRow(1)[2]);
				if (resultValue > 0) {
					tradeItemView.highlight(2, true);
				} else if (resultValue < 0) {
					tradeItemView.highlight(1, true);
				} else {
					tradeItemView.highlight(0, true);
				}
			}
		}
	}

	public void setBrokerInfoMap(HashMap<String, String> brokerInfoMap) {
		this.brokerInfoMap = brokerInfoMap;
	}

	public void setDataFlash(boolean dataFlash) {
		this.dataFlash = dataFlash;
	}

	/**
	 * Instead of making the whole view clickable, the listener is forwarded to the interactive
	 * children, so it must tell them apart by view id; the bubble button is also tagged 0.
	 */
	@Override
	public void setOnClickListener(android.view.View.OnClickListener listener) {
		bubblePopupButton.setOnClickListener(listener);
		bubblePopupButton.setTag(0);
		inputText.setOnClickListener(listener);
		addButton.setOnClickListener(listener);
		bidBrokerTable.setOnClickListener(listener);
		askBrokerTable.setOnClickListener(listener);
		tipLayout.setOnClickListener(listener);
		// The null checks match the other children, though the constructor has already assigned
		// and used both buttons.
		if(bidButton != null)
			bidButton.setOnClickListener(listener);
		if(askButton != null)
			askButton.setOnClickListener(listener);
	}

	/**
	 * Takes effect on the next broker queue redraw; slots already on screen keep their text until
	 * then.
	 */
	public void setShowBrokerName(boolean showBrokerName) {
		this.showBrokerName = showBrokerName;
	}
}
