/*
 * Displays a snapshot quote for one stock symbol in one of two markets, chosen by useSzMarket. The
 * screen has a chart image, a price and change header, a quote tab and a five-level bid/ask tab.
 * onCreate binds the views, picks a starting symbol and, for users whose info qualifies, asks for
 * the quote meter under tag "60"; onSearch sets a new symbol and asks for the quote under tag
 * "57". Responses come back by tag through requestData, which parses tag "57" into a MarketQuote2,
 * and then onDataReceived, which turns remark codes into error dialogs or hands the model to
 * updateQuote. requestData must run first because it sets quoteLoaded, which decides whether
 * updateQuote refreshes the full display. symbol, chartWidth, chartHeight and showingDefaultChart
 * are shared with onViewSizeChanged, which redraws the chart and which updateQuote and clearQuote
 * call again once a chart size is known.
 */
package com.valletro.dzh;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.abci.hk.R;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.QuoteItemView;
import com.valletro.enterprise.EnterpriseTradingActivity;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.quote.ChartSettings;
import app.quote.MarketQuote2;
import app.quote.ReportLayout;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Acts as its own listener for four things: chart size changes (onViewSizeChanged), finger lifts
 * on the chart (onTouch), numeric searches from the pad dialog (onSearch) and taps on the symbol,
 * tab and buy/sell views (onClick).
 */
public class AQuoteActivity extends BaseActivity implements ChartWebView.ChartWebViewEventListener, View.OnTouchListener,
		NumPadDialog.OnSearchListener, View.OnClickListener {
	private ChartWebView chartView;
	private ImageView priceArrow;
	private TextView nameView;
	private TextView symbolView;
	private TextView lastDescView;
	private TextView lastPriceView;
	private TextView riseDropView;
	private TextView bidPriceView;
	private TextView askPriceView;
	
	/**
	 * Seven rows on the quote tab. updateQuote fills them by index, so the index order is the
	 * order of the id array in onCreate.
	 */
	private QuoteItemView[] quoteItems;
	/**
	 * Thirteen rows in the quote detail section, also addressed by fixed index in updateQuote.
	 */
	private QuoteItemView[] detailItems;
	
	private View quoteLayout;
	private View bidAskLayout;
	
	private TextView quoteTab;
	private TextView bidAskTab;

	/**
	 * Five bid levels and five ask levels, each split into a price view and a lot view. Index i
	 * pairs with element i of the five-element arrays that requestData stores in the model.
	 */
	private TextView[] bidPriceViews;
	private TextView[] bidLotViews;
	private TextView[] askPriceViews;
	private TextView[] askLotViews;
	
	/**
	 * Six summary rows on the bid/ask tab. updateQuote fills them with strings it has already
	 * computed for the detail rows.
	 */
	private QuoteItemView[] bidAskItems;
	private TextView quoteMethodView;
	private TextView lastUpdateView;
	private TextView quoteMeterView;

	/**
	 * True only when the launch bundle's page_id is 58. It selects the second market's snapshot
	 * URLs, the "000001.SZ" default, the "SZA" exchange code for trading and page id 59 for the
	 * chart screen.
	 */
	private boolean useSzMarket = false;
	private NumPadDialog inputDialog;
	/**
	 * The symbol currently shown. An empty string means there is none: onTouch then ignores chart
	 * taps and onViewSizeChanged draws the placeholder image.
	 */
	private String symbol;
	/**
	 * 0 shows the quote layout and 1 shows the bid/ask layout. updateTabs leaves the views
	 * unchanged for any other value.
	 */
	private int tabMode;
	/**
	 * Reset by requestData on every call and set true only after every field of a tag "57" record
	 * has been read. updateQuote reads it to choose between a full refresh and a meter, method and
	 * time update only.
	 */
	private boolean quoteLoaded;
	
	/*************************************************************************************
	 * <p>
	 * OTHER
	 * <p>
	 *************************************************************************************/
	char fileSep = 28;
	/**
	 * Together with fileSep, these are the ASCII file, group, record and unit separator control
	 * codes (28 to 31). requestData uses them to split the decoded quote payload, from the
	 * outermost level to the innermost.
	 */
	char groupSep = 29;
	char recordSep = 30;
	char unitSep = 31;
	/**
	 * Last size reported to onViewSizeChanged. Both stay 0 until the first report, and updateQuote
	 * and clearQuote skip the chart redraw while either is 0.
	 */
	private int chartWidth;
	private int chartHeight;
	/**
	 * Starts true so the first size report draws the placeholder even when a symbol is already
	 * set. onViewSizeChanged clears it, so later calls load the real chart for a non-empty symbol.
	 */
	private boolean showingDefaultChart = true;
	
	/**
	 * Binds every view, chooses the starting symbol and decides between the meter request and the
	 * quote-unavailable dialog. Tabs start on the quote layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_quote);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		if (bundle != null) {
			// page_id defaults to 56 when absent. The same value sets the title and, when it
			// equals 58, switches to the second market.
			super.setTitleById(bundle.getInt("page_id", 56));
			useSzMarket = bundle.getInt("page_id", 56) == 58;
		} else {
			// Without a bundle the title step is skipped and the base views are initialised
			// instead.
			super.initViews();
		}
		super.applyAdSettings(3, true);
		MWinner app = (MWinner) getApplication();
		
		chartView = (ChartWebView) findViewById(R.id.web_view_chart);
		// The background colour is chosen from a table indexed by the theme setting.
		chartView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[settings.getTheme()]));
		chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		chartView.setChartWebViewEventListener(this);
		// Registered so that a finger lift on the chart opens the full chart screen (see onTouch).
		chartView.setOnTouchListener(this);
		
		priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);
		nameView = (TextView) findViewById(R.id.text_view_name);
		symbolView = (TextView) findViewById(R.id.text_view_input);
		lastDescView = (TextView) findViewById(R.id.text_view_last_desp_n_currency);
		lastPriceView = (TextView) findViewById(R.id.text_view_last_price);
		riseDropView = (TextView) findViewById(R.id.text_view_rise_drop);
		
		bidPriceView = (TextView) findViewById(R.id.text_view_bid_price);
		bidPriceView.setText("-");
		askPriceView = (TextView) findViewById(R.id.text_view_ask_price);
		askPriceView.setText("-");
		
		quoteLayout = findViewById(R.id.layout_quote);
		bidAskLayout = findViewById(R.id.layout_bid_ask);
		
		quoteTab = (TextView) findViewById(R.id.text_view_quote);
		bidAskTab = (TextView) findViewById(R.id.text_view_bid_ask);
		quoteMethodView = (TextView) findViewById(R.id.text_view_quote_method);
		lastUpdateView = (TextView) findViewById(R.id.text_view_last_update);
		
		// The order of each id array fixes the index that updateQuote and clearQuote use. The loop
		// bounds (7, 13, 5, 6) must match the array lengths, or the lookup overruns or leaves null
		// entries.
		int[] quoteItemIds = new int[] { R.id.quote_item_101, R.id.quote_item_102, R.id.quote_item_103,
				R.id.quote_item_104, R.id.quote_item_105, R.id.quote_item_106, R.id.quote_item_107, };
		quoteItems = new QuoteItemView[7];
		for (int i = 0; i < 7; i++) {
			quoteItems[i] = (QuoteItemView) findViewById(quoteItemIds[i]);
		}
		
		int[] detailItemids = new int[] { R.id.quote_item_1, R.id.quote_item_2,
				R.id.quote_item_3, R.id.quote_item_4, R.id.quote_item_5,
				R.id.quote_item_6, R.id.quote_item_7, R.id.quote_item_8,
				R.id.quote_item_9, R.id.quote_item_10, R.id.quote_item_11,
				R.id.quote_item_12, R.id.quote_item_13 };
		detailItems = new QuoteItemView[13];
		for (int i = 0; i < 13; i++) {
			detailItems[i] = (QuoteItemView) findViewById(detailItemids[i]);
		}
		
		int[] bidPriceIds = new int[] { R.id.text_view_bid_price_1,
				R.id.text_view_bid_price_2, R.id.text_view_bid_price_3,
				R.id.text_view_bid_price_4, R.id.text_view_bid_price_5 };
		bidPriceViews = new TextView[5];
		for (int i = 0; i < 5; i++) {
			bidPriceViews[i] = (TextView) findViewById(bidPriceIds[i]);
		}

		int[] bidLotIds = new int[] { R.id.text_view_bid_lot_1,
				R.id.text_view_bid_lot_2, R.id.text_view_bid_lot_3,
				R.id.text_view_bid_lot_4, R.id.text_view_bid_lot_5 };
		bidLotViews = new TextView[5];
		for (int i = 0; i < 5; i++) {
			bidLotViews[i] = (TextView) findViewById(bidLotIds[i]);
		}

		int[] askPriceIds = new int[] { R.id.text_view_ask_price_1,
				R.id.text_view_ask_price_2, R.id.text_view_ask_price_3,
				R.id.text_view_ask_price_4, R.id.text_view_ask_price_5 };
		askPriceViews = new TextView[5];
		for (int i = 0; i < 5; i++) {
			askPriceViews[i] = (TextView) findViewById(askPriceIds[i]);
		}
		
		int[] askLotIds = new int[] { R.id.text_view_ask_lot_1,
				R.id.text_view_ask_lot_2, R.id.text_view_ask_lot_3,
				R.id.text_view_ask_lot_4, R.id.text_view_ask_lot_5 };
		askLotViews = new TextView[5];
		for (int i = 0; i < 5; i++) {
			askLotViews[i] = (TextView) findViewById(askLotIds[i]);
		}
		
		int[] bidAskItemIds = new int[] { R.id.bid_ask_item_1,
				R.id.bid_ask_item_2, R.id.bid_ask_item_3, R.id.bid_ask_item_4,
				R.id.bid_ask_item_5, R.id.bid_ask_item_6 };
		bidAskItems = new QuoteItemView[6];
		for (int i = 0; i < 6; i++) {
			bidAskItems[i] = (QuoteItemView) findViewById(bidAskItemIds[i]);
		}
		
		// Clicks on the symbol text, the buy and sell buttons and both tabs all go to onClick.
		symbolView.setOnClickListener(this);
		findViewById(R.id.button_bid).setOnClickListener(this);
		findViewById(R.id.button_ask).setOnClickListener(this);
		quoteTab.setOnClickListener(this);
		bidAskTab.setOnClickListener(this);
		
		tabMode = 0;
		// The starting symbol comes from stored settings, with a hard-coded fallback when the
		// stored value is null or empty. The second market reads a different setting and has its
		// own fallback.
		symbol = settings.getSortOrder();
		if (symbol == null || symbol.equals("")) {
			symbol = "600000.SH";
		}
		if (useSzMarket) {
			symbol = settings.getToken();
			if(symbol == null || symbol.equals("")) {
				symbol = "000001.SZ";
			}
		}
		// Enterprise snapshot
		ChartSettings user = app.getUserInfo();
		// The snapshot layout is shown when user info exists and its height (first market) or
		// depth (second market) is at least 1. quoteMeterView is bound only on this branch, and
		// onDataReceived checks it for null before writing to it.
		if (user != null && ((!useSzMarket && user.getHeight() >= 1) || (useSzMarket && user.getDepth() >= 1))) {
			//found enterprise snapshot to use
			this.findViewById(R.id.layout_enterprise_snapshot).setVisibility(View.VISIBLE);
			this.quoteMeterView = (TextView) this.findViewById(R.id.text_view_quote_meter);
			this.quoteMethodView.setText(R.string.real_time);
			// Clearing the symbol keeps the chart on the placeholder and makes chart taps do
			// nothing until a quote or a search supplies a symbol.
			symbol = "";
			requestQuoteMeter();
		} else {
			// Otherwise the label reads delayed and the unavailable dialog is shown; dismissing
			// that dialog finishes the activity.
			this.quoteMethodView.setText(R.string.delayed);
			if (showQuoteUnavailable()) 
				requestQuote();
		}
		// Applies tabMode 0 so the quote layout is visible and the bid/ask layout is gone.
		updateTabs();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Reacts only to ACTION_UP on the chart, so a drag or scroll does not trigger navigation
		// until the finger lifts.
		if (v.getId() == R.id.web_view_chart
				&& event.getAction() == MotionEvent.ACTION_UP) {
			if (!symbol.equals("")) {
				// The stored layout carries the symbol to the chart screen. The first market
				// writes it as the tertiary name; the second writes it as the code name and also
				// passes page_id 59.
				ReportLayout currentLayout = ChartSettingsStore
						.load(this);
				// from quote to chart
				if (!useSzMarket) {
					currentLayout.setTertiaryName(symbol);
					ChartSettingsStore
							.saveCode(this,
									currentLayout);
					AppUtils.startActivity(this,
							AStockChartActivity.class,
							false);
				} else {
					currentLayout.setCodeName(symbol);
					ChartSettingsStore
							.saveCode(this,
									currentLayout);
					Bundle bundle = new Bundle();
					bundle.putInt("page_id", 59);
					AppUtils.startActivityWithExtras(this,
							AStockChartActivity.class,
							false, bundle);
				}
			}
		}
		// Returning false leaves the event unconsumed, so the web view still handles its own
		// touches.
		return false;
	}

	/*************************************************************************************
	 * 
	 * HTTP REQUEST
	 * 
	 *************************************************************************************/
	
	@Override
	@SuppressLint("NewApi")
	public List<?> requestData(String tag, String response) {
		// Handles only tag "57"; every other tag, including the meter's "60", goes to the base
		// class. The response is '#'-separated as remark, count and content. The content is
		// '|'-separated as notes and a Base64 payload, and the payload is UTF-8 text split by the
		// four separator characters. Clearing quoteLoaded first means any early return leaves it
		// false.
		quoteLoaded = false;
		if (tag.equals("57")) {
			Vector<Object> result = new Vector<Object>();
			// A null or empty response gives an empty list, which onDataReceived's size check
			// ignores.
			if (response == null || response.equals("")) return result;
			MarketQuote2 model = new MarketQuote2();
			
			Tokenizer2 tokenizer = Tokenizers.tokenize(response, "#");
			model.setRemark(tokenizer.nextToken());
			// A count that does not parse as an int is stored as 0, so "abc" gives 0 and "12"
			// gives 12.
			String count = tokenizer.nextToken();
			try {
				model.setCount(Integer.parseInt(count));
			} catch (Exception e) {
				model.setCount(0);
			}
			
			String content = tokenizer.nextToken();
			// Blank content still returns a model carrying only remark and count, with quoteLoaded
			// false. onDataReceived can then act on the remark and updateQuote only refreshes
			// the meter, method and time.
			if (content.trim().equals("")) {
				result.add(model);
				return result;
			}
			// The notes token is read later by updateQuote, where "R" selects the real-time label.
			Tokenizer2 contentTk = Tokenizers.tokenize(content, "|");
			
			model.setNotes(contentTk.nextToken());
			byte[] data = Base64.decode(contentTk.nextToken(), Base64.DEFAULT);
			String decodedResult = "";
			try {
				// Every Java platform must support UTF-8, so the catch, which would leave
				// decodedResult empty, is not expected to run.
				decodedResult = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			//group
			Tokenizer2 gpTk = Tokenizers.tokenize(decodedResult, String.valueOf(fileSep));
			String group = gpTk.nextToken();
			
			//record
			Tokenizer2 tk = Tokenizers.tokenize(group, String.valueOf(groupSep));
			String record = tk.nextToken();
			
			//unit
			Tokenizer2 unitTk = Tokenizers.tokenize(record, String.valueOf(recordSep));
			String unit = unitTk.nextToken();
				
			Tokenizer2 infoTk = Tokenizers.tokenize(unit, String.valueOf(unitSep));
			// An empty unit yields an empty list, so no model reaches onDataReceived.
			if (!infoTk.hasMoreTokens()) return result;

			// The first unit field is the record id. Every later field is read by position inside
			// the try below.
			model.setRecordId(infoTk.nextToken());
			
			// The reads follow the payload's field order. A bare nextToken call skips a position,
			// so adding or removing any read shifts every field after it.
			try {
				model.setKey(infoTk.nextToken());
				model.setIssuer(infoTk.nextToken());
				model.setTimestamp(infoTk.nextToken());
				model.setTimeText(infoTk.nextToken());
				model.setSubType(infoTk.nextToken());
				model.setProductType(infoTk.nextToken());
				
				model.setHigh(infoTk.nextToken());
				model.setExchange(infoTk.nextToken());
				model.setChange(infoTk.nextToken());
				model.setLastPrice(infoTk.nextToken());
				model.setUnits(infoTk.nextToken());
				
				model.setLow(infoTk.nextToken());
				model.setOpen(infoTk.nextToken());
				
				model.setVolume(infoTk.nextToken());
				// Two positions between volume and expiry are skipped.
				infoTk.nextToken();
				infoTk.nextToken();
				model.setExpiry(infoTk.nextToken());
				model.setLimitUp(infoTk.nextToken());
				model.setLimitDown(infoTk.nextToken());
				infoTk.nextToken();
				model.setTurnover(infoTk.nextToken());
				model.setLastTradeTime(infoTk.nextToken());
				model.setPrevClose(infoTk.nextToken());
				model.setPrice(infoTk.nextToken());
				model.setBidSize(infoTk.nextToken());
				model.setBidPrice(infoTk.nextToken());
				model.setAskPrice(infoTk.nextToken());
				model.setTotalQuantity(infoTk.nextToken());
				model.setQuantity(infoTk.nextToken());
				model.setAskVolume(infoTk.nextToken());
				model.setFairValue(infoTk.nextToken());
				
				model.setBid(infoTk.nextToken());
				model.setAsk(infoTk.nextToken());
				// Seven positions between the ask field and the CBBC flag are skipped.
				infoTk.nextToken();
				infoTk.nextToken();
				infoTk.nextToken();
				infoTk.nextToken();
				infoTk.nextToken();
				infoTk.nextToken();
				infoTk.nextToken();
				model.setCbbcFlag(infoTk.nextToken());
				
				// Five level pairs follow in interleaved order: history and depth values
				// alternate, then levels and bidLevels alternate. updateQuote shows history with
				// depth in the bid rows and levels with bidLevels in the ask rows.
				String[] history = new String[5];
				String[] depth = new String[5];
				String[] levels = new String[5];
				String[] bidLevels = new String[5];
				history[0] = infoTk.nextToken();
				depth[0] = infoTk.nextToken();
				history[1] = infoTk.nextToken();
				depth[1] = infoTk.nextToken();
				history[2] = infoTk.nextToken();
				depth[2] = infoTk.nextToken();
				history[3] = infoTk.nextToken();
				depth[3] = infoTk.nextToken();
				history[4] = infoTk.nextToken();
				depth[4] = infoTk.nextToken();
				
				levels[0] = infoTk.nextToken();
				bidLevels[0] = infoTk.nextToken();
				levels[1] = infoTk.nextToken();
				bidLevels[1] = infoTk.nextToken();
				levels[2] = infoTk.nextToken();
				bidLevels[2] = infoTk.nextToken();
				levels[3] = infoTk.nextToken();
				bidLevels[3] = infoTk.nextToken();
				levels[4] = infoTk.nextToken();
				bidLevels[4] = infoTk.nextToken();
				
				// The first element of each side is also stored on its own. updateQuote shows
				// these two values in the top bid and ask price views.
				model.setSpread(history[0]);
				model.setOpenPrice(levels[0]);
				
				model.setHistory(history);
				model.setDepth(depth);
				model.setLevels(levels);
				model.setBidLevels(bidLevels);
				// Reached only after every read above succeeds, so true means the model is
				// complete.
				quoteLoaded = true;
				
			} catch (Exception e) {
				// If any read fails, the partly filled model is dropped and the empty list makes
				// onDataReceived do nothing.
				quoteLoaded = false;
				return result;
			}
			result.add(model);
			return result;
		} else {
			return super.requestData(tag, response);
		}
	}

	/**
	 * Sends the quote request for the current symbol.
	 */
	private void requestQuote() {
		// Passes the user info, language and current symbol to the URL builder for the selected
		// market.
		MWinner app = (MWinner) getApplication();
		// Tag "57" routes the response to the quote parser, which then feeds onDataReceived.
		// Unlike requestQuoteMeter, this shows the loading dialog.
		loadingDialog.show();
		requestTask = new RequestTask();
		requestTask.execute(new String[] {
				"57", 
				useSzMarket ? DataFeed.getSnapshotQuoteSZUrl(app.getUserInfo(), settings.getLanguage(), symbol) :
							DataFeed.getSnapshotQuoteShUrl(app.getUserInfo(), settings.getLanguage(), symbol) });
	}
	
	/**
	 * Uses the same URL builders as requestQuote but passes "0" as the symbol, uses tag "60" and
	 * shows no loading dialog. The base class parses this response, and onDataReceived's tag "60"
	 * branch uses it for the meter count and method label.
	 */
	private void requestQuoteMeter() {
		MWinner app = (MWinner) this.getApplication();
		requestTask = new RequestTask();
		requestTask.execute(new String[] {
				"60", 
				useSzMarket ? DataFeed.getSnapshotQuoteSZUrl(app.getUserInfo(), settings.getLanguage(), "0") :
							DataFeed.getSnapshotQuoteShUrl(app.getUserInfo(), settings.getLanguage(), "0") });
	}
	
	/**
	 * Dispatches parsed responses by tag, and in both branches ignores a null or empty list.
	 */
	@Override
	public void onDataReceived(String tag, List<?> response) {
		if (tag.equals("60")) {
			if (response != null && response.size() > 0) {
				MarketQuote2 model = (MarketQuote2) response.get(0);
				ChartSettings userInfo = ((MWinner) super.getApplication()).getUserInfo(); 
				// The meter branch acts only when the user info height is exactly 1, a narrower
				// test than onCreate's at least 1.
				if (userInfo != null && userInfo.getHeight() == 1) {
					if (model.getMessage() != null) {
						//found method message, ending with R = real time by request
						this.quoteMethodView.setText(model.getMessage().endsWith("R") ? 
								R.string.real_time_by_request : R.string.delay_15_mins);
					}
					if (this.quoteMeterView != null) 
						this.quoteMeterView.setText(model.getSequence() + "");
					// A sequence of 0 shows the unavailable dialog, whose dismissal finishes the
					// activity.
					if (model.getSequence() == 0) {
						showQuoteUnavailable();
					}
				}
			}
		} else if (tag.equals("57")) {
			if (response != null && response.size() > 0) {
				MarketQuote2 model = (MarketQuote2) response.get(0);
				String remark = model.getRemark();
				// Remark "100" is the only code that reaches updateQuote. "202" goes to the base
				// class's duplicate-login handling, and every other code shows a dialog and stops.
				if (remark.equals("202")) {
					super.onDuplicateLogin();
				} else if (!remark.equals("100")) {//error
					String errMsg;
					if (remark.equals("101"))
						errMsg = getString(R.string.error_101);
					else if (remark.equals("201"))
						errMsg = getString(R.string.error_201);
					else if (remark.equals("203")) {
						// "203" also wipes the display through clearQuote, unlike the other error
						// codes.
						showErrorDialog(getString(R.string.error_no_quote_meter));
						clearQuote();
						return;
					} else if (remark.equals("301"))
						errMsg = getString(R.string.error_no_delay_license);
					else if (remark.equals("901") || remark.equals("902") || remark.equals("999"))
						errMsg = getString(R.string.error_901) + "(ES" + remark + ")";
					else
						errMsg = getString(R.string.incorrect_code);
					// Each remark maps to one message. For example, "902" gives the error_901 text
					// followed by "(ES902)", and an unlisted code such as "404" gives the
					// incorrect-code text.
					showErrorDialog(errMsg);
					return;
				}
				updateQuote(model);
			}
		}
	}
	
	/**
	 * Builds a one-button message dialog whose dismissal, by button or otherwise, finishes this
	 * activity. It always returns false.
	 */
	private boolean showQuoteUnavailable() {
		AlertDialog dialog = AppUtils.createMessageDialog(this, getString(R.string.stock_quote_unavailable),
				getString(R.string.ok), null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
		return false;
	}

	//display
	private void updateQuote(MarketQuote2 model) {
		// With quoteLoaded set, refreshes the header, both tabs and the depth rows from the model.
		// The meter, method label and time are updated afterwards for any non-null model,
		// including one that carries only a remark and count.
		if (model == null) return;
		if (quoteLoaded) {
			// The chart is redrawn only after onViewSizeChanged has reported a real size.
			if (chartWidth > 0 && chartHeight > 0) {
				this.onViewSizeChanged(chartWidth, chartHeight);
			}
			//calculate
			float lastPrice = AppUtils.parseFloatOrNaN(model.getPrice());
			float prevClose = AppUtils.parseFloatOrNaN(model.getPrevClose());
			// change is price minus previous close and changeP is change as a percentage of the
			// previous close. A previous close of 0 forces both to 0. For example, 10.50 against
			// 10.00 gives 0.50 and 5.0%.
			float change = lastPrice - prevClose;
			change = prevClose == 0 ? 0 : change;
			float changeP = prevClose == 0 ? 0 : (change / prevClose) * 100;
			//top bar
			this.symbol = model.getKey();
			this.nameView.setText(AppUtils.unescapeHtml(model.getIssuer()));
			this.symbolView.setText(model.getKey());
			this.lastDescView.setText(getString(R.string.last) + "(" + model.getTimestamp() + ")");
			lastPriceView.setText(AppUtils.formatWithDigits(lastPrice, 1, true, -1));
			String changeText = AppUtils.formatWithSign(change, true, -1);
			// The percentage's decimal places come from getDecimalDigits applied to changeP
			// itself.
			String changeTextP = "(" + AppUtils.formatWithSign(changeP, true, AppUtils.getDecimalDigits(changeP)) + "%)";
			
			// If price or previous close is NaN, change is NaN and both comparisons are false, so
			// the no-change branch runs and shows the fixed zero text.
			if (change < 0) {//down 
				// Arrow icons and colours are looked up by the up/down colour setting, with
				// colours also indexed by theme. Falls use downUpColorSchemes and rises use
				// upDownColorSchemes.
				priceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[settings.getUpDownColor()]);
				lastPriceView.setTextColor(getResources().getColor(
						ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setTextColor(getResources().getColor(
						ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setText(changeText + changeTextP);
			} else if (change > 0) {//up
				priceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[settings.getUpDownColor()]);
				lastPriceView.setTextColor(getResources().getColor(
						ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setTextColor(getResources().getColor(
						ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
				riseDropView.setText(changeText + changeTextP);
			} else {//no change
				priceArrow.setImageDrawable(null);
				lastPriceView.setTextColor(getResources().getColor(
						ResourceMappings.blackWhiteColors[settings.getTheme()]));
				riseDropView.setTextColor(getResources().getColor(
						ResourceMappings.blackWhiteColors[settings.getTheme()]));
				riseDropView.setText("0.000(0.000%)");
			}
			
			// quote
			quoteItems[0].setTextLeft(getString(R.string.high));
			quoteItems[1].setTextLeft(getString(R.string.low));
			quoteItems[2].setTextLeft(getString(R.string.open));
			quoteItems[3].setTextLeft(getString(R.string.prev_close_2));
			quoteItems[4].setTextLeft(getString(R.string.avg_price));
			quoteItems[5].setTextLeft(getString(R.string.volume));
			quoteItems[6].setTextLeft(getString(R.string.turnover));
			
			// high
			float bid = AppUtils.parseFloatOrNaN(model.getBidPrice());
			// Each of these rows shows an empty string when its field does not parse as a number
			// (NaN).
			String bidS = (Float.isNaN(bid)) ? "" : AppUtils.formatWithDigits(bid, 1, true, -1);
			quoteItems[0].setTextRight(bidS);
			
			// low
			float ask = AppUtils.parseFloatOrNaN(model.getAskPrice());
			String askS = (Float.isNaN(ask)) ? "" : AppUtils.formatWithDigits(ask, 1, true, -1);
			quoteItems[1].setTextRight(askS);
			
			// open
			float open = AppUtils.parseFloatOrNaN(model.getBidSize());
			String openS = (Float.isNaN(open)) ? "" : AppUtils.formatWithDigits(open, 1, true, -1);
			quoteItems[2].setTextRight(openS);
			
			// prev close
			float prevClose2 = AppUtils.parseFloatOrNaN(model.getPrevClose());
			String prevCloseS = (Float.isNaN(prevClose2)) ? "" : AppUtils.formatWithDigits(prevClose2, 1, true, -1);
			quoteItems[3].setTextRight(prevCloseS);
			
			// volume & turnover
			float qty = AppUtils.parseFloatOrNaN(model.getQuantity());
			// Volume and turnover are shown with locale units and 2 decimals.
			quoteItems[5].setTextRight(AppUtils.formatWithLocaleUnits(qty, true, 2, this));
			
			float tunrover = AppUtils.parseFloatOrNaN(model.getTotalQuantity());
			quoteItems[6].setTextRight(AppUtils.formatWithLocaleUnits(tunrover, true, 2, this));
			
			// average price
			float avgPrice = (qty != 0 && tunrover != 0) ? tunrover / qty : Float.NaN;
			// Average price is turnover divided by volume when both are non-zero. For example,
			// 1,050,000 / 100,000 gives 10.5. If either is NaN the result is NaN and the row is
			// empty.
			String avgPriceS = Float.isNaN(avgPrice) ? "" : AppUtils.formatWithDigits(avgPrice, 1, true, -1);
			quoteItems[4].setTextRight(avgPriceS);
			
			// These two values fill the header bid and ask views that onCreate set to "-".
			float spread = AppUtils.parseFloatOrNaN(model.getSpread());
			bidPriceView.setText(AppUtils.formatDefault(spread));
			
			float prevClosePrice = AppUtils.parseFloatOrNaN(model.getOpenPrice());
			askPriceView.setText(AppUtils.formatDefault(prevClosePrice));
			
			// ///////////////////////////////////////////////////////////////////
			// Quote detail
			// ///////////////////////////////////////////////////////////////////
			detailItems[0].setTextLeft(getString(R.string.eps));
			// Labels are written on every refresh because clearQuote empties the left text of
			// these rows.
			detailItems[1].setTextLeft(getString(R.string.pe_s) + "/" + getString(R.string.pb));
			detailItems[2].setTextLeft(getString(R.string.dividend));
			detailItems[3].setTextLeft(getString(R.string.yield_s) + "/TTM");
			detailItems[4].setTextLeft(getString(R.string.div_pay));
			detailItems[5].setTextLeft(getString(R.string.turn_rate));
			detailItems[6].setTextLeft(getString(R.string.vol_ratio_s) + "/" + getString(R.string.rate_ratio_s));
			detailItems[7].setTextLeft(getString(R.string.sur_drc_lmt));
			detailItems[8].setTextLeft(getString(R.string.circulate));
			detailItems[9].setTextLeft(getString(R.string.mkt_cap));
			detailItems[10].setTextLeft(getString(R.string.lot));
			detailItems[11].setTextLeft(getString(R.string.ba_spread));
			detailItems[12].setTextLeft(getString(R.string._52wk));

			// ///////////////////////////////////////////////////////////////////
			// bid ask detail
			// ///////////////////////////////////////////////////////////////////
			bidAskItems[0].setTextLeft(getString(R.string.rate_ratio));
			bidAskItems[1].setTextLeft(getString(R.string.vol_ratio));
			bidAskItems[2].setTextLeft(getString(R.string.pe_x));
			bidAskItems[3].setTextLeft(getString(R.string.yield));
			bidAskItems[4].setTextLeft(getString(R.string.year_high));
			bidAskItems[5].setTextLeft(getString(R.string.year_low));
			
			// eps
			float eps = AppUtils.parseFloatOrNaN(model.getAsk());
			// EPS, which also feeds P/E and payout below.
			if (Float.isNaN(eps)) {
				detailItems[0].setTextRight("");
			} else {
				detailItems[0].setTextRight(AppUtils.formatFixed(eps, 2));
			}
			// pe
			float pe = (eps == 0) ? 0.0F : lastPrice / eps;
			// P/E is last price divided by EPS, and is blank when EPS is 0. For example, 12.00 /
			// 0.80 gives 15.00.
			String peS = eps == 0 ? "" : AppUtils.formatFixed(pe, 2);
			// pb
			float pb = AppUtils.parseFloatOrNaN(model.getOpen());
			// P/B is last price divided by the parsed value and is blank when that value is 0. It
			// is joined to P/E as "pe/pb".
			String pbS = (pb == 0) ? "" : AppUtils.formatFixed(lastPrice / pb, 2);
			detailItems[1].setTextRight(peS + "/" + pbS);

			// dividend
			float dividend = AppUtils.parseFloatOrNaN(model.getChange());
			if (Float.isNaN(dividend)) {
				detailItems[2].setTextRight("");
			} else {
				detailItems[2].setTextRight(AppUtils.formatFixed(dividend, 3));
			}

			// yield
			float yield = (dividend / lastPrice) * 100;
			// Yield is dividend over price as a percentage, blank when either is 0. For example,
			// 0.30 / 12.00 gives 2.50%.
			String yieldS = (dividend == 0 || lastPrice == 0) ? "" : AppUtils.formatFixed(yield, 2) + "%";
			// TTM
			float ttmYield = AppUtils.parseFloatOrNaN(model.getLow());
			// The TTM yield follows the same rule with its own dividend field, and the two are
			// shown as "yield/ttm".
			String ttmS = (ttmYield == 0 || lastPrice == 0) ? "" : AppUtils.formatFixed(
					(ttmYield / lastPrice * 100), 2) + "%";
			detailItems[3].setTextRight(yieldS + "/" + ttmS);

			// div payable
			String divPayS = (dividend == 0 || eps == 0) ? "" : AppUtils.formatFixed(
					(dividend / eps) * 100, 2);
			// Payout is dividend over EPS times 100, with no % sign. For example, 0.30 / 0.80
			// gives 37.50.
			detailItems[4].setTextRight(divPayS);

			// turn over rate
			float circulate = AppUtils.parseFloatOrNaN(model.getUnits());
			// Turnover rate is volume over the circulate value as a percentage, blank when
			// circulate is 0. The same value feeds market cap below.
			String turnOverS = (circulate == 0) ? "" : AppUtils.formatFixed(
					(qty / circulate) * 100, 2) + "%";
			detailItems[5].setTextRight(turnOverS);

			// vol ratio
			long currentTime = AppUtils.currentTimeWithOffset();
			// The turnover field is reused as a schedule: ';'-separated "start|end" pairs. A pair
			// that fails to parse becomes {0, 0} and adds nothing to the total.
			String tunrOver = model.getTurnover();
			ArrayList<long[]> timeRanges = new ArrayList<long[]>();
			if (tunrOver != null && !tunrOver.equals("")) {
				Tokenizer2 stk = Tokenizers.tokenize(tunrOver, ";");
				while (stk.hasMoreTokens()) {
					Tokenizer2 tk = Tokenizers.tokenize(stk.nextToken(), "|");
					long[] range = new long[2];
					try {
						range[0] = tk.nextLong();
						range[1] = tk.nextLong();
						timeRanges.add(range);
					} catch (Exception e) {
						range[0] = 0;
						range[1] = 0;
						timeRanges.add(range);
					}
				}
			}

			// Sums the time elapsed inside the sessions: a finished session adds end minus start,
			// the current one adds now minus start, and a future one adds nothing. The division by
			// 1000 and 60 shows the bounds are in milliseconds. With sessions 9:30–11:30 and
			// 13:00–15:00 at 14:00, the total is 120 + 60 = 180 minutes.
			long minutes = 0;
			for (int i = 0; i < timeRanges.size(); i++) {
				long[] range = timeRanges.get(i);
				long start = range[0];
				long end = range[1];
				if (currentTime >= start) {
					if (start <= currentTime && currentTime < end) {
						minutes += currentTime - start;
					} else if (end <= currentTime) {
						minutes += end - start;
					}
				}
			}
			minutes = minutes / 1000 / 60;// minute
			float tenMins = AppUtils.parseFloatOrNaN(model.getExpiry());
			// The ratio is volume over minutes times the parsed per-period value, and is 0 (shown
			// blank) unless both are positive. For example, 180,000 / (180 × 500) gives 2.00.
			float volRatio = (minutes > 0 && tenMins > 0) ? (qty / (minutes * tenMins)) : 0.0F;
			String volRatioS = (Float.compare(volRatio, 0.0F) == 0) ? "" : AppUtils.formatFixed(volRatio, 2);
			
			// hl ratio
			long vol1 = 0, vol2 = 0;
			// Any parse failure ends with both values at 0: if the first fails the second was
			// never set, and if the second fails the first is reset. The ratio then becomes 0 and
			// is shown blank.
			try {
				vol1 = Long.parseLong(model.getBid());
				vol2 = Long.parseLong(model.getTotalAsk());
			} catch (Exception e) {
				vol1 = 0;
			}
			long totalVol = vol1 + vol2;
			// The ratio is the difference over the sum as a percentage. For example, 600 and 400
			// give 200 / 1000 × 100 = 20.00%.
			float hlRatio = (totalVol != 0) ? (((vol1 - vol2) * 100.0F) / totalVol) : 0.0F;
			String hlRatioS = (Float.compare(hlRatio, 0.0F) == 0) ? "" : AppUtils.formatFixed(hlRatio, 2) + "%";
			detailItems[6].setTextRight(volRatioS + "/" + hlRatioS);

			// limit up/down
			float limitUp = AppUtils.parseFloatOrNaN(model.getExchange());
			// Two parsed fields shown as "a/b", each blank when NaN.
			float limitDown = AppUtils.parseFloatOrNaN(model.getHigh());
			String limitUpS = (Float.isNaN(limitUp)) ? "" : AppUtils.formatFixed(limitUp, 2);
			String limitDownS = (Float.isNaN(limitDown)) ? "" : AppUtils.formatFixed(limitDown, 2);
			detailItems[7].setTextRight(limitUpS + "/" + limitDownS);

			// circulating market value
			float shares = AppUtils.parseFloatOrNaN(model.getVolume());
			// Circulating value is price times the parsed share figure, blank unless both are
			// positive.
			if (lastPrice <= 0 || shares <= 0)
				shares = Float.NaN;
			else
				shares = lastPrice * shares;
			String sharesS = (Float.isNaN(shares)) ? "" : AppUtils.formatWithLocaleUnits(shares, true, 2, this);
			detailItems[8].setTextRight(sharesS);

			// market cap
			float sharesIssued = (lastPrice > 0 && circulate > 0) ? (lastPrice * circulate) : Float.NaN;
			// Market cap is price times the circulate value, blank unless both are positive.
			String sharesIssuedS = Float.isNaN(sharesIssued) ? "" : AppUtils.formatWithLocaleUnits(sharesIssued,
					true, 2, this);
			detailItems[9].setTextRight(sharesIssuedS);

			// lot size
			detailItems[10].setTextRight(model.getTimeText());
			
			// Two fields shown with formatWithDigits and joined by "/".
			float psratio = AppUtils.parseFloatOrNaN(model.getAskVolume());
			float lamdaiStr = AppUtils.parseFloatOrNaN(model.getFairValue());
			detailItems[11].setTextRight(AppUtils.formatWithDigits(psratio, 1, true, -1) 
					+ "/" + AppUtils.formatWithDigits(lamdaiStr, 1, true, -1));
			
			// 52 week range
			float high52 = AppUtils.parseFloatOrNaN(model.getLimitDown());
			// Shown as "a-b" on the detail row, and reused separately in the bid/ask summary rows.
			float low52 = AppUtils.parseFloatOrNaN(model.getLimitUp());
			String high52S = (Float.isNaN(high52)) ? "" : AppUtils.formatWithDigits(high52, 1, true, -1);
			String low52S = (Float.isNaN(low52)) ? "" : AppUtils.formatWithDigits(low52, 1, true, -1);
			detailItems[12].setTextRight(high52S + "-" + low52S);
			
			// ///////////////////////////////////////////////////////////////
			// depth					
			// ///////////////////////////////////////////////////////////////
			String[] history = model.getHistory();
			String[] depth = model.getDepth();
			String[] levels = model.getLevels();
			String[] bidLevels = model.getBidLevels();

			// The lot size is parsed from the same field that the lot row shows as text. A failed
			// parse leaves 0 and skips both depth loops, so the depth rows keep their previous
			// text.
			long lot = 0;
			try {
				String timeText = model.getTimeText();
				lot = Long.parseLong(timeText);
			} catch (Exception e) {
			}

			if (lot != 0) {
				// Quantities are converted to lots by integer division, so 25,050 with a lot of
				// 100 shows 250 plus the lot suffix. A quantity that does not parse counts as 0
				// lots. All arrays have 5 elements, matching the 5 views on each side.
				for (int i = 0; i < history.length; i++) {
					float price = AppUtils.parseFloatOrNaN(history[i]);
					long value = 0;
					try {
						value = Long.parseLong(depth[i]);
					} catch (Exception e) {
					}
					long volt = value / lot;
					String priceStr = AppUtils.formatFixed(price, 2);
					String voltStr = AppUtils.formatWithDigits(volt, 0, true, 0) + getString(R.string.lot_s);
					bidPriceViews[i].setText(priceStr);
					bidLotViews[i].setText(voltStr);
				}

				for (int i = 0; i < levels.length; i++) {
					float price = AppUtils.parseFloatOrNaN(levels[i]);
					long value = 0;
					try {
						value = Long.parseLong(bidLevels[i]);
					} catch (Exception e) {
					}
					long volt = value / lot;
					String priceStr = AppUtils.formatFixed(price, 2);
					String voltStr = AppUtils.formatWithDigits(volt, 0, true, 0) + getString(R.string.lot_s);
					askPriceViews[i].setText(priceStr);
					askLotViews[i].setText(voltStr);
				}
			}

			// ///////////////////////////////////////////////////////////////
			// detail
			// ///////////////////////////////////////////////////////////////
			bidAskItems[0].setTextRight(hlRatioS);
			// The bid/ask tab reuses strings computed for the detail rows instead of recomputing
			// them.
			bidAskItems[1].setTextRight(volRatioS);
			bidAskItems[2].setTextRight(peS);
			bidAskItems[3].setTextRight(yieldS);
			bidAskItems[4].setTextRight(low52S);
			bidAskItems[5].setTextRight(high52S);
			
			// ///////////////////////////////////////////////////////////////
			// suspension
			// ///////////////////////////////////////////////////////////////
			String suspension = model.getCbbcFlag();
			System.out.println("suspension = " + suspension);
			// A flag of "Y" (in any case) prepares the suspension alert in the inherited
			// currentDialog field.
			if (suspension.equalsIgnoreCase("Y")) {
				currentDialog = AppUtils.createMessageDialog(this, getString(R.string.suspension),
						getString(R.string.confirm), null);
			}
		}		
		// Runs for every non-null model, even when quoteLoaded is false. Levels of 1 or more show
		// the count in the meter and choose the real-time or delayed label from notes ("R" means
		// real time); lower levels always show delayed.
		int userLevel = ((MWinner) getApplication()).getUserInfo().getHeight();
		if (userLevel >= 1) {
			int count = model.getCount();
			if (count == 0)
				this.quoteMeterView.setText("0");
			else
				this.quoteMeterView.setText("" + count);
			this.quoteMethodView.setText(model.getNotes().equals("R") ? 
					R.string.real_time : R.string.delayed);
		} else {
			this.quoteMethodView.setText(R.string.delayed);
		}
		//Time
		this.lastUpdateView.setText(model.getLastTradeTime());
	}

	/**
	 * Called for remark "203". Resets the header, puts "-" back in the header bid and ask views as
	 * onCreate does, and empties the row values and the depth views. The detail and bid/ask rows
	 * also lose their left labels, which updateQuote rewrites. Quote row labels are kept. The
	 * symbol is cleared, so the redraw shows the placeholder.
	 */
	private void clearQuote() {
		this.nameView.setText("");
		this.symbolView.setText("");
		this.lastDescView.setText("");
		this.lastPriceView.setText("");
		this.riseDropView.setText("");
		this.bidPriceView.setText("-");
		this.askPriceView.setText("-");
		for (int i = 0; i < quoteItems.length; i++)
			quoteItems[i].setTextRight("");
		for (int i = 0; i < detailItems.length; i++)
			detailItems[i].setTextLeft("");
		for (int i = 0; i < bidAskItems.length; i++)
			bidAskItems[i].setTextLeft("");
		for (int i = 0; i < bidPriceViews.length; i++)
			bidPriceViews[i].setText("");
		for (int i = 0; i < bidLotViews.length; i++)
			bidLotViews[i].setText("");
		for (int i = 0; i < askPriceViews.length; i++)
			askPriceViews[i].setText("");
		for (int i = 0; i < askLotViews.length; i++)
			askLotViews[i].setText("");
		for (int i = 0; i < bidAskItems.length; i++)
			bidAskItems[i].setTextRight("");
		
		quoteMethodView.setText("");
		lastUpdateView.setText("");
		symbol = "";
		if (chartWidth > 0 && chartHeight > 0)
			this.onViewSizeChanged(chartWidth, chartHeight);
	}
	
	/**
	 * Selected state is shown by swapping the background drawable and text colour of both tabs,
	 * and exactly one of the two layouts is visible.
	 */
	private void updateTabs() {
		switch (tabMode) {
			case 0:
				quoteTab.setBackgroundResource(R.drawable.a_quote_switch_left_selected);
				bidAskTab.setBackgroundResource(R.drawable.a_quote_switch_right);
				quoteTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color_selected));
				bidAskTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color));
				quoteLayout.setVisibility(View.VISIBLE);
				bidAskLayout.setVisibility(View.GONE);
				break;
			case 1:
				quoteTab.setBackgroundResource(R.drawable.a_quote_switch_left);
				bidAskTab.setBackgroundResource(R.drawable.a_quote_switch_right_selected);
				quoteTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color));
				bidAskTab.setTextColor(getResources().getColor(R.color.a_quote_switch_text_color_selected));
				quoteLayout.setVisibility(View.GONE);
				bidAskLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Stores the size so updateQuote and clearQuote can redraw later. With no symbol, or on the
	 * first call, it loads an HTML page with the bundled placeholder image sized to the chart.
	 * Otherwise the image URL is built from the app, symbol, login state, language, theme and
	 * size.
	 */
	@Override
	public void onViewSizeChanged(int width, int height) {
		chartWidth = width;
		chartHeight = height;
		boolean isLogin = ((MWinner) super.getApplication()).isLoggedIn();
		if (symbol.equals("") || showingDefaultChart) {
			String html = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\">"
				+ "<img height=\"" + chartHeight
				+ "\" width=\"" + chartWidth + "\" src=\"file:///android_asset/default_chart.png\"/>"
				+ "</body></html>";
			chartView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			showingDefaultChart = false;
		} else if (useSzMarket || !useSzMarket) {
			String html = "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\">"
				+ "<img src=\"" + DataFeed.getBaseAChartUrl((MWinner) super.getApplication(), symbol, isLogin, settings.getLanguage(), 
						settings.getTheme(), chartWidth, chartHeight)
				+ "\"/></body></html>";
			chartView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	/*************************************************************************************
	 * 
	 * OTHER
	 * 
	 *************************************************************************************/
	
	@Override
	public void onClick(View view) {
		// The symbol view opens the numeric pad, which is created once and reused. The tabs set
		// tabMode and redraw, and the buy and sell buttons open the trading screen. The base
		// class's onClick runs after the switch for every view.
		Bundle bundle;
		switch (view.getId()) {
		case R.id.text_view_input://show search dialog
			if (inputDialog == null) {
				inputDialog = new NumPadDialog(this, true);
				inputDialog.setTitle(R.string.input_stock_symbol);
				inputDialog.setOnSearchListener(this);
			}
			inputDialog.show();
			break;
		case R.id.text_view_bid_ask:
			tabMode = 1;
			updateTabs();
			break;
		case R.id.text_view_quote:
			tabMode = 0;
			updateTabs();
			break;
		case R.id.button_bid:
			bundle = new Bundle();
			// Only the digits of the displayed symbol are passed, so "600000.SH" becomes "600000".
			// The exchange code follows the market and is_buy distinguishes buying from selling.
			bundle.putString("message", symbolView.getText().toString().replaceAll("[^0-9]", ""));
			bundle.putString("exchange_code", useSzMarket ? "SZA" : "SHA");
			bundle.putBoolean("is_buy", true);
			AppUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle);
			break;
		case R.id.button_ask:
			bundle = new Bundle();
			bundle.putString("message", symbolView.getText().toString().replaceAll("[^0-9]", ""));
			bundle.putString("exchange_code", useSzMarket ? "SZA" : "SHA");
			bundle.putBoolean("is_buy", false);
			AppUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle);
			break;
		default:
			break;
		}
		super.onClick(view);
	}

	/**
	 * The search result becomes the symbol before the quote request. An int has no leading zeros,
	 * so a code of 1 becomes "1". Returning true is what the dialog receives from this listener.
	 */
	@Override
	public boolean onSearch(int stockCode) {
		symbol = stockCode + "";
		requestQuote();
		return true;
	}

}
