/*
 * Shows one US stock quote with its chart and lets the user look up another code, open the chart,
 * news or fundamentals, or start a buy or sell order. onCreate picks the symbol, wires the views
 * and calls requestQuote, which starts a RequestTask tagged "50" or "56" with a URL; requestData
 * parses a response for either tag into a list, and onDataReceived shows its first MarketQuote2.
 * The chart is drawn by onViewSizeChanged, which the chart view calls with its size and
 * onDataReceived calls again once a new quote has arrived. The symbol field and the stored chart
 * size are the state these steps share, and each accepted quote saves the symbol to the settings.
 */
package com.valletro.dzh;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valletro.abci.hk.R;
import com.valletro.android.view.ChartWebView;
import com.valletro.android.view.NumPadDialog;
import com.valletro.android.view.QuoteItemView;
import com.valletro.enterprise.EnterpriseTradingActivity;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.quote.ChartSettings;
import app.quote.MarketQuote2;

import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;

import java.util.List;
import java.util.Vector;

/**
 * The activity is its own listener for chart size changes, touches on the chart, and focus and key
 * events on the code input box.
 */
public class USQuote2Activity extends BaseActivity implements ChartWebView.ChartWebViewEventListener, View.OnTouchListener, View.OnFocusChangeListener, View.OnKeyListener {

    private TextView methodText;
    private TextView lastUpdateText;
    private TextView nameText;
    private TextView lastPriceText;
    private TextView riseDropText;
    private TextView lowHighText;
    private TextView bidPriceText;
    private TextView askPriceText;
    private EditText inputEdit;
    private View focusView;
    private ChartWebView chartView;
    /**
     * Thirteen label and value rows, filled by index in onDataReceived; each index reads one fixed
     * MarketQuote2 field.
     */
    private QuoteItemView[] quoteItems;
    private View quoteItemFiveView;
    /**
     * Only onDestroy reads this, dismissing the dialog if it is still showing.
     */
    private NumPadDialog progressDialog;
    /**
     * Zero until the chart view first reports its size; onDataReceived redraws the chart only when
     * both values are positive.
     */
    private int chartWidth;
    private int chartHeight;
    /**
     * Set on the first global layout pass so the root layout height is pinned only once.
     */
    private boolean layoutAdjusted = false;
    /**
     * Taken from the language setting in onCreate and passed to the command 56 URL and to the
     * volume formatter.
     */
    private int marketType;
    /**
     * Used when neither the launching bundle nor the saved settings give a code; an empty value
     * skips the request and shows the placeholder chart.
     */
    private String symbol = "IBM";
    /**
     * Clicking quote row 5 opens a new quote screen only while this is non-null.
     */
    private String linkedSymbol = null;
    private ImageView priceArrow;
    /**
     * The four control characters split a command 56 response at four levels in requestData:
     * field, group, record, then unit.
     */
    char fieldSeparator = (char) 0x1c;
    char groupSeparator = (char) 0x1d;
    char recordSeparator = (char) 0x1e;
    char unitSeparator = (char) 0x1f;
    /**
     * Tracks the last seen keyboard state so the menu bar is shown or hidden only when that state
     * changes.
     */
    boolean keyboardShown = false;
    private View bidButton;
    private View askButton;
    private View rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usquote2);
        rootLayout = (View) findViewById(R.id.layout_usquote2);
        // rootLayout is assigned just above, and the layout listener installed here reads it on
        // its first pass.
        installKeyboardListener();
        
        marketType = settings.getLanguage();
        MWinner mWinner = (MWinner) super.getApplication();
        String serverAddress = mWinner.getServerAddress();
        // Without a server address, the main menu opens and all view setup and the quote request
        // are skipped.
        if (serverAddress == null) {
            AppUtils.openMainMenu(this, 101, false);
        } else {
            super.initViews();
            super.applyAdSettings(3, true);
            if (!mWinner.isLoggedIn()) {
                ChartSettings userInfo = mWinner.getUserInfo();
                if (userInfo != null) {
                	userInfo.getSelectedIndex();
                }
            }

            Intent intent = getIntent();
            Bundle bundle = intent.getBundleExtra("bundle");
            // Precedence is the bundle's "symbol", then a non-empty saved code, then the "IBM"
            // default. For example, no bundle and a saved "AAPL" gives "AAPL".
            if (bundle != null && bundle.getString("symbol") != null) {
                symbol = bundle.getString("symbol");
            } else if (settings.getSelectedCode() != null && !settings.getSelectedCode().equals("")) {
                symbol = settings.getSelectedCode();
            }
            if (!symbol.equals("")) {
                // Saving the chosen code makes it the default the next time this screen opens
                // without a bundle.
                settings.setSelectedCode(symbol);
                ChartSettingsStore.syncPrefs(this, settings);
            }
            
            ((View) findViewById(R.id.view_bid_bg)).setVisibility(View.INVISIBLE);
			((View) findViewById(R.id.text_view_bid_label)).setVisibility(View.INVISIBLE);
			((View) findViewById(R.id.text_view_enterprise_bid_label)).setVisibility(View.VISIBLE);
			((View) findViewById(R.id.view_ask_bg)).setVisibility(View.INVISIBLE);
			((View) findViewById(R.id.text_view_ask_label)).setVisibility(View.INVISIBLE);
			((View) findViewById(R.id.text_view_enterprise_ask_label)).setVisibility(View.VISIBLE);
			
			bidButton = (View) findViewById(R.id.button_bid);
            bidButton.setVisibility(View.VISIBLE);
            // Both buttons go to onClick, which builds an order bundle for
            // EnterpriseTradingActivity.
            bidButton.setOnClickListener(this);
            askButton = (View) findViewById(R.id.button_ask);
            askButton.setVisibility(View.VISIBLE);
            askButton.setOnClickListener(this);

            methodText = (TextView) findViewById(R.id.text_view_method);
            lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);
            methodText.setText(R.string.real_time_by_request);
			
			// With no symbol there is no quote to describe, so the method and update-time texts
			// are blanked.
			if (symbol.equals("")) {
            	methodText.setText("");
            	lastUpdateText.setText("");
            }
            nameText = (TextView) findViewById(R.id.text_view_name);
            lastPriceText = (TextView) findViewById(R.id.text_view_last_price);
            riseDropText = (TextView) findViewById(R.id.text_view_rise_drop);
            lowHighText = (TextView) findViewById(R.id.text_view_low_high);
            bidPriceText = (TextView) findViewById(R.id.text_view_bid_price);
            askPriceText = (TextView) findViewById(R.id.text_view_ask_price);
            focusView = (View) findViewById(R.id.view_focus);
            inputEdit = (EditText) findViewById(R.id.edit_text_input);
            inputEdit.setOnFocusChangeListener(this);
            inputEdit.setOnKeyListener(this);

            priceArrow = (ImageView) findViewById(R.id.image_view_price_arrow);

            chartView = (ChartWebView) findViewById(R.id.web_view_chart);
            // The theme index selects the background colour from the mapping table; the rows below
            // use another table indexed the same way.
            chartView.setBackgroundColor(getResources().getColor(ResourceMappings.whiteBlackColors[settings.getTheme()]));
            chartView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            chartView.setChartWebViewEventListener(this);
            chartView.setOnTouchListener(this);

            // The id array lists the rows in order, so index i binds quote_item_(i+1) and the
            // array sizes must match.
            quoteItems = new QuoteItemView[13];
            int[] quoteItemIds = new int[]{
                    R.id.quote_item_1,
                    R.id.quote_item_2,
                    R.id.quote_item_3,
                    R.id.quote_item_4,
                    R.id.quote_item_5,
                    R.id.quote_item_6,
                    R.id.quote_item_7,
                    R.id.quote_item_8,
                    R.id.quote_item_9,
                    R.id.quote_item_10,
                    R.id.quote_item_11,
                    R.id.quote_item_12,
                    R.id.quote_item_13
            };
            for (int i = 0; i < quoteItems.length; i++) {
                quoteItems[i] = (QuoteItemView) findViewById(quoteItemIds[i]);
                quoteItems[i].setTextColorLeft(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
                quoteItems[i].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
            }
            // This is the same view as quoteItems[4]; it gets a click listener so onClick's
            // quote_item_5 case can fire.
            quoteItemFiveView = (View) findViewById(quoteItemIds[4]);
            quoteItemFiveView.setOnClickListener(this);

            if (!symbol.equals("")) {
                requestQuote(symbol);
            }
        }
    }

    /**
     * Called from onCreate, the refresh button and the Enter key. The parameter hides the symbol
     * field, so the field is not changed here; it changes only when onDataReceived accepts a
     * quote. The loading dialog is shown before the request starts.
     */
    private void requestQuote(String symbol) {
        ChartSettings userInfo = ((MWinner) super.getApplication()).getUserInfo();
        loadingDialog.show();
        requestTask = new RequestTask();
        // A missing userInfo or a width of 0 selects command 50 and its URL; otherwise command 56
        // is used.
        if (userInfo == null || userInfo.getWidth() == 0) {
            requestTask.execute(new String[]{"50",
                    DataFeed.getUSQuoteUrl(settings.getLanguage(), symbol)});
        } else {
            requestTask.execute(new String[]{"56",
                    DataFeed.getNewUsQuoteUrl(userInfo, marketType, symbol)});
        }
        // The page id is the layout suffix followed by "quote". The same id is passed to
        // noopContext and setPageName.
        final String pageId = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, false, true) + "quote";
        AppUtils.noopContext(this, pageId);

        super.setPageName(pageId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards against both a dialog that was never created and one already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the size for later redraws and loads a tiny HTML page holding one image with zero
     * margins. With no symbol, the bundled default image is stretched to the view, for example 480
     * by 300. Otherwise the image comes from the DataFeed chart URL, built for this symbol,
     * language, theme and size.
     */
    @Override
    public void onViewSizeChanged(final int w, final int h) {
        chartWidth = w;
        chartHeight = h;
        if (symbol.equals("")) {
        	chartView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img height=\"" + this.chartHeight + "\" width=\"" + this.chartWidth + "\" src=\"file:///android_asset/default_chart.png\"/></body></html>", "text/html", "utf-8", null);
        } else {
            MWinner mWinner = (MWinner) super.getApplication();
        	chartView.loadDataWithBaseURL(null, "<html><body style=\"margin:0px 0px 0px 0px;\" bgcolor=\"#ffffff\"><img src=\"" + DataFeed.getBaseUSChartUrl(mWinner, symbol, settings.getLanguage(), settings.getTheme(), chartWidth, chartHeight) + "\"/></body></html>", "text/html", "utf-8", null);
        }
    }

    @Override
    public void onDataReceived(String commandCode, List<?> parsedData) {
        // Replies for other command codes are ignored.
        if (commandCode.equals("56") || commandCode.equals("50")) {
            // An empty list means an unknown code. A toast is shown and the input box gets the
            // current symbol back with a ".US" suffix, so "IBM" becomes "IBM.US" and "IBM.US"
            // stays as it is; the rest of the screen is left unchanged.
            if (parsedData.size() == 0) {
                Toast.makeText(this, R.string.incorrect_code, Toast.LENGTH_LONG).show();
                if (symbol.contains(".US")) {
                	inputEdit.setText(symbol);
                	
                } else {
                	inputEdit.setText(symbol + ".US");
                }
                return;
            }
            // Only the first quote is shown; both parsers return at most one.
            MarketQuote2 marketQuote = (MarketQuote2) parsedData.get(0);
            // Both parsers set the market type to "US", so quotes from either command pass this
            // check.
            if (marketQuote.getMarketType().equals("US")) {
                lastUpdateText.setText(marketQuote.getLastTradeTime());
                nameText.setText(AppUtils.unescapeHtml(marketQuote.getIssuer()));
                // Keeps the field without the suffix and the input box with it. For example, key
                // "AAPL.US" gives symbol "AAPL" and input "AAPL.US", and key "AAPL" gives the same
                // result.
                if (marketQuote.getKey().contains(".US")) {
                	symbol = marketQuote.getKey().replace(".US", "");
                	inputEdit.setText(marketQuote.getKey());
                } else {
                	symbol = marketQuote.getKey();
                	inputEdit.setText(marketQuote.getKey() + ".US");
                }
                settings.setSelectedCode(symbol);
                ChartSettingsStore.syncPrefs(this, settings);
                // This parse and the spread and open-price parses below have no catch, so those
                // three fields must be numeric text.
                lastPriceText.setText(AppUtils.formatFixed(Float.parseFloat(marketQuote.getPrice()), -1));
                String changePctText = marketQuote.getRateOfReturn();
                // An empty rate shows as "N/A". Otherwise "%" is appended, so sign "+", change
                // "1.50" and rate "1.50" display as "+1.50(+1.50%)".
                if (changePctText.equals("")) {
                    changePctText = "N/A";
                } else {
                    changePctText += "%";
                }
                riseDropText.setText(marketQuote.getSign() + marketQuote.getPriceChange() + "(" + marketQuote.getSign() + changePctText + ")");
                try {
                    // This line shows the bid and ask fields as a range. If either one fails to
                    // parse, both are shown as raw text.
                    lowHighText.setText(AppUtils.formatFixed(Float.parseFloat(marketQuote.getBidPrice()), -1) + "-" + AppUtils.formatFixed(Float.parseFloat(marketQuote.getAskPrice()), -1));
                } catch (Exception ex) {
                    lowHighText.setText(marketQuote.getBidPrice() + "-" + marketQuote.getAskPrice());
                }
                // The bid and ask price views show the spread and open-price fields as stored by
                // requestData.
                bidPriceText.setText(AppUtils.formatFixed(Float.parseFloat(marketQuote.getSpread()), -1));
                askPriceText.setText(AppUtils.formatFixed(Float.parseFloat(marketQuote.getOpenPrice()), -1));
                // The arrow and colours follow the quote's priceDiff sign.
                updateQuoteColors(marketQuote);

                // Every row follows one pattern: a resource label on the left and a reformatted
                // field on the right, blank if parsing fails. The field each row reads must match
                // the positions filled in requestData, so "open" shows bidSize and "P/E" shows
                // priceRatio.
                quoteItems[0].setTextLeft(getString(R.string.open));
                try {
                    quoteItems[0].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getBidSize()), -1));
                } catch (Exception ex) {
                    quoteItems[0].setTextRight("");
                }

                quoteItems[1].setTextLeft(getString(R.string.prev_close));
                try {
                    quoteItems[1].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getPrevClose()), -1));
                } catch (Exception ex) {
                    quoteItems[1].setTextRight("");
                }

                quoteItems[2].setTextLeft(getString(R.string.volume));
                try {
                    if (commandCode == "56") {
                        quoteItems[2].setTextRight(AppUtils.formatAmount(marketType, Double.parseDouble(marketQuote.getQuantity()), "0.00", this));
                    } else {
                        quoteItems[2].setTextRight(marketQuote.getQuantity());
                    }
                } catch (Exception ex) {
                    quoteItems[2].setTextRight("");
                }

                quoteItems[3].setTextLeft(getString(R.string.eps));
                try {
                    quoteItems[3].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getLastPrice()), -1));
                } catch (Exception ex) {
                    quoteItems[3].setTextRight("");
                }

                quoteItems[4].setTextLeft(getString(R.string.pe));
                try {
                    quoteItems[4].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getPriceRatio()), -1));
                } catch (Exception ex) {
                    quoteItems[4].setTextRight("");
                }

                quoteItems[5].setTextLeft(getString(R.string.yield));
                try {
                    if (commandCode == "56") {
                        quoteItems[5].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getChangePct()), -1) + "%");
                    } else {
                        quoteItems[5].setTextRight(marketQuote.getChangePct());
                    }

                } catch (Exception ex) {
                    quoteItems[5].setTextRight("");
                }

                quoteItems[6].setTextLeft(getString(R.string.div_payout));
                try {
                    quoteItems[6].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getChangeRate()), -1) + "%");
                } catch (Exception ex) {
                    quoteItems[6].setTextRight("");
                }

                quoteItems[7].setTextLeft(getString(R.string._52_week_hi));
                try {
                    quoteItems[7].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getLimitUp()), -1));
                } catch (Exception ex) {
                    quoteItems[7].setTextRight("");
                }

                quoteItems[8].setTextLeft(getString(R.string._52_week_lo));
                try {
                    quoteItems[8].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getLimitDown()), -1));
                } catch (Exception ex) {
                    quoteItems[8].setTextRight("");
                }

                quoteItems[9].setTextLeft(getString(R.string._1_month_hi));
                try {
                    quoteItems[9].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getTitle()), -1));
                } catch (Exception ex) {
                    quoteItems[9].setTextRight("");
                }

                quoteItems[10].setTextLeft(getString(R.string._1_month_lo));
                try {
                    quoteItems[10].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getMarket()), -1));
                } catch (Exception ex) {
                    quoteItems[10].setTextRight("");
                }

                quoteItems[11].setTextLeft(getString(R.string._3_month_hi));
                try {
                    quoteItems[11].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getCategory()), -1));
                } catch (Exception ex) {
                    quoteItems[11].setTextRight("");
                }

                quoteItems[12].setTextLeft(getString(R.string._3_month_lo));
                try {
                    quoteItems[12].setTextRight(AppUtils.formatFixed(Float.parseFloat(marketQuote.getCurrency()), -1));
                } catch (Exception ex) {
                    quoteItems[12].setTextRight("");
                }

                // A message of "D" marks delayed data; any other value, including null, shows the
                // real-time label.
                if (marketQuote.getMessage() != null && marketQuote.getMessage().equals("D")) {
                    methodText.setText(R.string.delay_15_mins);
                } else {
                    methodText.setText(R.string.real_time_by_request);
                }

                // Before the chart view has reported a size there is nothing to redraw; its first
                // size callback will draw the new symbol.
                if (chartWidth > 0 && chartHeight > 0) {
                    onViewSizeChanged(chartWidth, chartHeight);
                }
            }
        }
    }

    /**
     * Turns a raw response into a list of at most one quote, or null for unknown command codes.
     * Both branches fill the same MarketQuote2 fields that onDataReceived reads.
     */
    @Override
    public List<?> requestData(String commandCode, String responseString) {
        if (commandCode.equals("56")) {
            List<MarketQuote2> marketQuotes = new Vector<MarketQuote2>();
            // Only the first token is kept at each level: field, group, record, then unit. Any
            // further fields, groups or records are ignored.
            Tokenizer2 st0 = Tokenizers.tokenize(responseString, String.valueOf(fieldSeparator));
            String headerString = st0.nextToken();
            Tokenizer2 st1 = Tokenizers.tokenize(headerString, String.valueOf(groupSeparator));
            String groupString = st1.nextToken();
            Tokenizer2 st2 = Tokenizers.tokenize(groupString, String.valueOf(recordSeparator));
            String recordString = st2.nextToken();
            Tokenizer2 st3 = Tokenizers.tokenize(recordString, String.valueOf(unitSeparator));

            // Each unit lands in a field by its position alone. onDataReceived reads these same
            // fields back under its own labels, so any change in order has to be made in both
            // places. A record shorter than expected runs out of tokens partway through.
            if (st3.hasMoreTokens()) {
                MarketQuote2 marketQuote = new MarketQuote2();
                marketQuote.setRecordId(st3.nextToken());
                marketQuote.setKey(st3.nextToken());
                marketQuote.setIssuer(st3.nextToken());
                marketQuote.setTimestamp(st3.nextToken());
                marketQuote.setCode(st3.nextToken());
                marketQuote.setChangeRate(st3.nextToken());
                marketQuote.setLastPrice(st3.nextToken());
                marketQuote.setTitle(st3.nextToken());
                marketQuote.setMarket(st3.nextToken());
                marketQuote.setCategory(st3.nextToken());
                marketQuote.setCurrency(st3.nextToken());
                marketQuote.setLimitUp(st3.nextToken());
                marketQuote.setLimitDown(st3.nextToken());
                marketQuote.setStatusCode(st3.nextToken());
                marketQuote.setLastTradeTime(st3.nextToken());
                marketQuote.setPrevClose(st3.nextToken());
                marketQuote.setPrice(st3.nextToken());
                marketQuote.setBidSize(st3.nextToken());
                marketQuote.setBidPrice(st3.nextToken());
                marketQuote.setAskPrice(st3.nextToken());
                marketQuote.setQuantity(st3.nextToken());
                marketQuote.setSpread(st3.nextToken());
                marketQuote.setOpenPrice(st3.nextToken());

                // Change is price minus previous close, and stays 0 if either fails to parse. For
                // example, 101.5 and 100 give 1.5, sign "+" and a rate of 1.5 / 100 * 100 = 1.5.
                float fTemp = 0.0f;
                try {
                    fTemp = Float.parseFloat(marketQuote.getPrice()) - Float.parseFloat(marketQuote.getPrevClose());
                } catch (Exception ex) {
                }
                if (fTemp > 0) {
                    marketQuote.setSign("+");
                }
                float fTemp2 = 0.0f;
                try {
                    // Float division by a zero previous close does not throw; it yields Infinity
                    // or NaN, which is then formatted as is.
                    fTemp2 = fTemp / Float.parseFloat(marketQuote.getPrevClose()) * 100;
                } catch (Exception ex) {
                }
                marketQuote.setPriceChange(AppUtils.formatFixed(fTemp, -1));
                marketQuote.setRateOfReturn(AppUtils.formatFixed(fTemp2, -1));

                // The raw float is kept so updateQuoteColors can choose the arrow and colours
                // without parsing text again.
                marketQuote.setPriceDiff(fTemp);
                try {
                    // The ratio is price over lastPrice, shown in the P/E row. For example, 150 /
                    // 6 = 25. A zero or unparsable lastPrice gives 0.
                    fTemp = Float.parseFloat(marketQuote.getPrice()) / Float.parseFloat(marketQuote.getLastPrice());
                    if (Float.parseFloat(marketQuote.getLastPrice()) == 0) fTemp = 0;
                } catch (Exception ex) {
                    fTemp = 0f;
                }
                marketQuote.setPriceRatio(AppUtils.formatFixed(fTemp, -1));
                try {
                    // Shown in the yield row as changeRate over price times 100. For example, 3 /
                    // 150 * 100 = 2. Any parse failure gives 0.
                    fTemp2 = Float.parseFloat(marketQuote.getChangeRate()) / Float.parseFloat(marketQuote.getPrice()) * 100;
                } catch (Exception ex) {
                    fTemp2 = 0f;
                }
                marketQuote.setChangePct(AppUtils.formatFixed(fTemp2, -1));

                // onDataReceived accepts only quotes marked "US".
                marketQuote.setMarketType("US");
                marketQuotes.add(marketQuote);

            }
            return marketQuotes;
        }

        if (commandCode.equals("50")) {
            List<MarketQuote2> marketQuotes = new Vector<MarketQuote2>();
            // A bare "1" produces an empty list, which onDataReceived treats as an unknown code.
            if (responseString.equals("1")) {
                return marketQuotes;
            }

            MarketQuote2 marketQuote = new MarketQuote2();

            marketQuote.setMarketType("US");
            // The text before the first '#' is the message that onDataReceived checks for "D". The
            // next part is a ';' list read strictly by position.
            Tokenizer2 t = Tokenizers.tokenize(responseString, "#");
            marketQuote.setMessage(t.nextToken());

            t = Tokenizers.tokenize(t.nextToken(), ";");
            marketQuote.setLastTradeTime(t.nextToken());
            t.nextToken();
            String strSymbol = t.nextToken();
            // The key is the text before the first '.', so "IBM.US" gives "IBM". A symbol token
            // with no '.' makes substring throw.
            marketQuote.setKey(strSymbol.substring(0,strSymbol.indexOf(".")));
            marketQuote.setIssuer(t.nextToken());
            marketQuote.setPrice(t.nextToken());
            marketQuote.setPriceChange(t.nextToken());
            marketQuote.setRateOfReturn(t.nextToken());
            marketQuote.setAskPrice(t.nextToken());
            marketQuote.setBidPrice(t.nextToken());
            marketQuote.setTimeText(t.nextToken());
            marketQuote.setSpread(t.nextToken());
            marketQuote.setOpenPrice(t.nextToken());
            marketQuote.setBidSize(t.nextToken());
            marketQuote.setPrevClose(t.nextToken());
            marketQuote.setLimitDown(t.nextToken());
            marketQuote.setLimitUp(t.nextToken());
            marketQuote.setQuantity(t.nextToken());
            t.nextToken();   // Unused
            t.nextToken();   // Unused
            marketQuote.setLastPrice(t.nextToken());
            marketQuote.setPriceRatio(t.nextToken());
            marketQuote.setChangePct(t.nextToken());
            marketQuote.setChangeRate(t.nextToken());
            marketQuote.setCode(t.nextToken());
            t.nextToken();
            t.nextToken();   // Unused
            t.nextToken();
            t.nextToken();
            t.nextToken();
            marketQuote.setMarket(t.nextToken());
            marketQuote.setTitle(t.nextToken());
            marketQuote.setCurrency(t.nextToken());
            marketQuote.setCategory(t.nextToken());

            // Only a positive change sets the "+" sign; an unparsable change leaves the sign
            // unset.
            try {
                float fTemp = Float.parseFloat(marketQuote.getPriceChange());
                if (fTemp > 0) {
                    marketQuote.setSign("+");
                }
            } catch (Exception ex) {
            }

            marketQuotes.add(marketQuote);

            return marketQuotes;
        }
        // Any other command code yields null rather than an empty list.
        return null;
    }

    /**
     * Cases that break open activityClass with their bundle through the shared call at the end.
     * Cases that return handle their own navigation or do nothing. Unknown ids go to the base
     * class.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = null;
        Class<?> activityClass = null;
        switch (v.getId()) {
            case R.id.quote_item_5:
                if (linkedSymbol != null) {
                    // start us quote
                    bundle = new Bundle();
                    bundle.putString("symbol", linkedSymbol);
                    activityClass = USQuote2Activity.class;
                    break;
                }
                return;
            case R.id.button_news:
                // Language 0 shows an error dialog instead of opening the news list.
                if (settings.getLanguage() == 0) {
                    showErrorDialog(getString(R.string.support_chinese_only));
                } else {
                    if (!symbol.equals("")) {
                        bundle = new Bundle();
                        bundle.putString("symbol", symbol);
                        AppUtils.startActivityWithExtras(this, CompanyNewsListActivity.class, false, bundle);
                    }
                }
                return;
            case R.id.button_info:
            	// Fundamentals opens with an empty bundle and only when a symbol is set.
            	if (!symbol.equals("")) {
                    bundle = new Bundle();
                    activityClass = BasicFundamentalsActivity.class;
                    break;
            	}
                return;
			case R.id.button_bid:
				bundle = new Bundle();
				// An order gets the trimmed symbol under "message", exchange "US" and a buy flag;
				// the ask case below differs only in the flag.
				bundle.putString("message", symbol.trim());
				bundle.putString("exchange_code", "US");
				bundle.putBoolean("is_buy", true);
				activityClass = EnterpriseTradingActivity.class;
				break;
			case R.id.button_ask:
				bundle = new Bundle();
				bundle.putString("message", symbol.trim());
				bundle.putString("exchange_code", "US");
				bundle.putBoolean("is_buy", false);
				activityClass = EnterpriseTradingActivity.class;
				break;
            case R.id.button_refresh:
                if (!symbol.equals("")) {
                	requestQuote(symbol);
                }
                return;
            default:
                super.onClick(v);
                return;
        }
        AppUtils.startActivityWithExtras(this, activityClass, true, bundle);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.web_view_chart:
                // Only the finger-up event on a chart with a symbol opens the full chart screen,
                // with page id 50.
                if (event.getAction() == MotionEvent.ACTION_UP && !symbol.equals("")) {
                    bundle = new Bundle();
                    bundle.putString("symbol", symbol);
                    bundle.putInt("page_id", 50);
                    AppUtils.startActivityWithExtras(this, USStockChartActivity.class, false, bundle);
                }
                break;
        }
        // Returning false lets the web view handle every touch as usual, including the one that
        // opened the chart.
        return false;
    }

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch(v.getId())
		{
		case R.id.edit_text_input:
			// Gaining focus empties the box so a new code can be typed; onDataReceived or a failed
			// lookup fills it again.
			if (hasFocus) inputEdit.setText("");
			break;
		}
		
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		switch(v.getId())
		{
		case R.id.edit_text_input:
			// Only the key-up of Enter is acted on; other keys and the key-down fall through and
			// return false.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				switch(keyCode)
				{
				case KeyEvent.KEYCODE_ENTER:
					AppUtils.hideKeyboard(this, inputEdit);
					if (!inputEdit.getText().toString().equals(""))
					{
						// Moving focus away means the next tap on the box gains focus again and
						// clears it. The typed text, such as "AAPL.US", is requested as entered.
						focusView.requestFocus();
						requestQuote(inputEdit.getText().toString());
					}
					// Enter is consumed even when the box is empty, so nothing else handles it.
					return true;
				}
			}
			break;
		}
		return false;
	}

    // Fixes the layout height once and hides the toolbar while the soft keyboard is open.
    public void installKeyboardListener() {
        final View activityRootView = getWindow().getDecorView().findViewById(
                android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The first layout pass pins the root layout to the content height, so
                        // later shrinking of the content area does not resize it. This relies on
                        // the root layout's parameters being FrameLayout parameters.
                        if (!layoutAdjusted) {
                            layoutAdjusted = true;
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                            layoutParams.height = activityRootView.getHeight();
                            rootLayout.setLayoutParams(layoutParams);
                        }
                        // The keyboard is taken as open when the window root is over 100 pixels
                        // taller than the content area. For example, 1920 minus 1100 gives 820, so
                        // the keyboard counts as shown.
                        int heightDiff = activityRootView.getRootView()
                                .getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) {
                            if (!keyboardShown) {
                                if (mainMenuBar != null)
                                    mainMenuBar.setVisibility(View.GONE);
                            }
                            keyboardShown = true;
                        } else {
                            if (keyboardShown) {
                                if (mainMenuBar != null)
                                    mainMenuBar.setVisibility(View.VISIBLE);
                            } else {
                                // Returning here skips the flag write when the keyboard was
                                // already hidden, so each pass without a change does nothing.
                                return;
                            }
                            keyboardShown = false;
                        }
                    }
                });
    }

    /**
     * A positive priceDiff selects the up arrow and up colour, a negative one the down pair, and
     * zero clears the arrow and uses the neutral colour. Each table is indexed by theme and by the
     * up/down colour setting.
     */
    public void updateQuoteColors(MarketQuote2 marketQuotes) {
        if (marketQuotes.getPriceDiff() > 0) {
            priceArrow.setImageResource(ResourceMappings.stockArrowUpIcons[settings.getUpDownColor()]);
            lastPriceText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
            riseDropText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
        } else if (marketQuotes.getPriceDiff() < 0) {
            priceArrow.setImageResource(ResourceMappings.stockArrowDownIcons[settings.getUpDownColor()]);
            lastPriceText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
            riseDropText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
        } else {
            priceArrow.setImageDrawable(null);
            lastPriceText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[settings.getTheme()]));
            riseDropText.setTextColor(getResources().getColor(ResourceMappings.blackWhiteColors[settings.getTheme()]));
        }
        // Only market types "S", "W" and "C" recolour row 11. For "W" and "C" the colour depends
        // on whether the moneyness text ends in the itm, otm or atm string. Quotes marked "US"
        // match none of these, so row 11 keeps the colour set in onCreate.
        if (marketQuotes.getMarketType().equals("S")) {
            quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
        } else if (marketQuotes.getMarketType().equals("W")) {
            if (marketQuotes.getMoneyness().endsWith(getString(R.string.itm)))
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
            else if (marketQuotes.getMoneyness().endsWith(getString(R.string.otm)))
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
            else if (marketQuotes.getMoneyness().endsWith(getString(R.string.atm)))
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[settings.getTheme()]));
            else
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
        } else if (marketQuotes.getMarketType().equals("C")) {
            if (marketQuotes.getMoneyness().endsWith(getString(R.string.itm)))
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
            else if (marketQuotes.getMoneyness().endsWith(getString(R.string.otm)))
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
            else if (marketQuotes.getMoneyness().endsWith(getString(R.string.atm)))
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.blackWhiteColors[settings.getTheme()]));
            else
                quoteItems[11].setTextColorRight(getResources().getColor(ResourceMappings.blackYellowColors[settings.getTheme()]));
        }
    }
}
