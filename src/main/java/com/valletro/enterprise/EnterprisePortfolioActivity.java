/*
 * Shows a trading account's portfolio on two tabs: stock positions and cash balances. switchTab
 * sends a position or cash request whose callback fills the screen on the UI thread. Positions go
 * through loadPositions, which builds one Event per row and asks for quotes for the numeric
 * symbols. Quote text returned in mode "56" or "57" is parsed by requestData. onDataReceived
 * copies prices and changes into the matching Events and refreshes the stock list. Cash results
 * are written by index into the value TextViews built in onCreate, and a broadcast receiver
 * registered in onResume handles the same kinds of results when they arrive as intents.
 */
package com.valletro.enterprise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.android.view.ValleTroViewFlipper;
import com.valletro.dzh.BaseActivity;
import com.valletro.dzh.MWinner;

import app.common.AppUtils;
import app.common.CallbackAdapter;
import app.common.EnterpriseConstants;
import com.valletro.android.DataFeed;
import app.common.ResourceMappings;
import app.common.SettingsStore;
import app.ui.adapter.PortfolioCurrencyAdapter;
import app.ui.adapter.PortfolioStockAdapter;
import app.quote.ChartSettings;
import app.quote.Event;
import app.quote.LinkItem;
import app.quote.MarketQuote2;
import app.core.text.Tokenizer2;
import app.core.text.Tokenizers;
import app.trade.BaseRecord;
import app.trade.PositionData;
import app.trade.QuoteData;
import app.trade.SeriesData;
import app.trade.TradeRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The views are only looked up when the application has a server address in onCreate, so onStart
 * guards its switchTab call with the same check.
 */
public class EnterprisePortfolioActivity extends EnterpriseBaseActivity {

    /**
     * Lists the per-currency cash rows, backed by currencyCashList through currencyAdapter.
     */
    private ListView currencyListView;
    /**
     * Holds the value TextView of each cash-info row, in the same order as
     * EnterpriseConstants.portfolioLabelIds, so list index i is the value beside label i;
     * fillCashValues addresses rows only by this index.
     */
    private List<TextView> cashInfoValues = new Vector<>();
    /**
     * The stock and cash toggles are checked and unchecked together by switchTab, so exactly one
     * shows as selected after each switch.
     */
    private ToggleButton stockToggle;
    private ToggleButton cashToggle;
    /**
     * Hidden (INVISIBLE) on the cash tab and shown on the stock tab.
     */
    private View stockLayout;
    /**
     * Shows "loading" while positions are requested, then the priceChange text of the first quote
     * received, and is cleared when no quotes come back.
     */
    private TextView lastUpdateText;
    private ListView stockListView;
    private PortfolioCurrencyAdapter currencyAdapter;
    private PortfolioStockAdapter stockAdapter;
    private TextView methodText;
    /**
     * Position rows shared by the stock adapter, loadPositions (which clears and refills it),
     * onDataReceived (which updates rows in place) and onClick (which reads a row by its button
     * tag). The adapter keeps this same list, so changes appear after notifyDataSetChanged.
     */
    private List<Event> stockPositions = new Vector<>();
    /**
     * Refilled from the currency-cash broadcast and shown by currencyAdapter.
     */
    private List<LinkItem> currencyCashList = new Vector<>();
    /**
     * Both id lists are cleared on every position load and are sent with the mode "57" quote
     * requests made from the mode "60" result.
     */
    ArrayList<Integer> buyStockIds = new ArrayList<Integer>();
    ArrayList<Integer> sellStockIds = new ArrayList<Integer>();
    // Separators of the quote response levels
    char groupSeparator = 0x1C;
    char rowSeparator = 0x1D;
    char columnSeparator = 0x1E;
    char cellSeparator = 0x1F;

    /**
     * Handles the tab 0 position request. A forced-logout message, either containing "Another user
     * login this account!" or equal to "SEE520", triggers the base class notice. The data is still
     * passed to loadPositions unless the activity is finishing.
     */
    protected CallbackAdapter positionCallback = new CallbackAdapter() {
        @Override
        public void onResult(final TradeRequest request, final Object data) {
            if (data instanceof SeriesData) {
                final SeriesData _data = (SeriesData) data;
                if (_data.isDirty()) {

                    if (_data.getMessage().contains("Another user login this account!") || "SEE520".equals(_data.getMessage())) {
                        EnterprisePortfolioActivity.super.showForcedLogoutMessage(_data.getMessage());
                    }
                }
                if (isFinishing()) {
                    return;
                }
                // loadPositions changes views and the adapter list, so it must run on the UI
                // thread, not on the thread that delivers the result.
                runOnUiThread(new Runnable() {
                    public void run() {
                        SeriesData _data = (SeriesData) data;
                        loadPositions(_data);
                    }
                });
            }
        }

        // The three callbacks share the same failure path, handled by the base activity.
        @Override
        public void onFailure(final TradeRequest request, final Exception exception) {
            EnterprisePortfolioActivity.super.onRequestFailed(request, exception);
        }
    };
    /**
     * Handles the tab 1 cash request by turning one QuoteData into twelve formatted strings for
     * the cash-info rows.
     */
    protected CallbackAdapter cashCallback = new CallbackAdapter() {
        @Override
        public void onResult(final TradeRequest request, final Object data) {
            boolean isRecord = data instanceof BaseRecord;
            if (data instanceof QuoteData) {
                final QuoteData _data = (QuoteData) data;
                // A dirty result stops here, after the logout check, so the rows keep their
                // previous text and the progress dialog stays up.
                if (_data.isDirty()) {

                    if (_data.getMessage().contains("Another user login this account!") || "SEE520".equals(_data.getMessage())) {
                        EnterprisePortfolioActivity.super.showForcedLogoutMessage(_data.getMessage());
                    }
                    return;
                }
                // The Runnable below touches views, so nothing is queued once the activity is
                // finishing.
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        QuoteData _data = (QuoteData) data;
                        // List position decides the row: showCashInfo writes value i into
                        // cashInfoValues i, so reordering these adds moves values under other
                        // labels.
                        List<String> values = new Vector<>();
                        DecimalFormat df = EnterpriseConstants.twoDecimalFormat;
                        values.add(df.format(_data.getBid()));
                        // The second row shows the sum of two fields, for example a low of 100.00
                        // and a change of 5.50 give "105.50".
                        values.add(df.format(_data.getLow() + _data.getChange()));
                        values.add(df.format(_data.getUnclearedCash()));
                        values.add(df.format(_data.getAskSize()));
                        values.add(df.format(_data.getVolume()));
                        values.add(df.format(_data.getHigh()));
                        values.add(df.format(_data.getBidSize()));
                        // The eighth row is the difference of two computeScore results, for
                        // example 80 and 30 give "50.00".
                        values.add(df.format(_data.computeScore(0, 11) - _data.computeScore(0, 10)));
                        values.add(df.format(_data.getChange()));
                        values.add(df.format(_data.computeScore(0, 12)));
                        values.add(df.format(_data.getLow()));
                        values.add(df.format(_data.getAsk()));
                        showCashInfo(values);
                        // The dialog is dismissed only after the rows are written, so it covers
                        // the whole update.
                        progressDialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onFailure(final TradeRequest request, final Exception exception) {
            EnterprisePortfolioActivity.super.onRequestFailed(request, exception);
        }
    };
    /**
     * Handles the per-currency cash result. A dirty result only triggers the logout check, and
     * processing then goes on, unless the activity is finishing.
     */
    protected CallbackAdapter currencyCashCallback = new CallbackAdapter() {
        @Override
        public void onResult(final TradeRequest request, final Object data) {
            boolean isRecord = data instanceof BaseRecord;
            if (data instanceof PositionData) {
                final PositionData _data = (PositionData) data;
                if (_data.isDirty()) {

                    if (_data.getMessage().contains("Another user login this account!") || "SEE520".equals(_data.getMessage())) {
                        EnterprisePortfolioActivity.super.showForcedLogoutMessage(_data.getMessage());
                    }
                }
                if (isFinishing()) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        PositionData _data = (PositionData) data;
                        int level = _data.getCount();
                        currencyCashList.clear();
                        LayoutInflater inflater = LayoutInflater.from(EnterprisePortfolioActivity.this);
                        List<String> values = new Vector<>();
                        DecimalFormat df = EnterpriseConstants.twoDecimalFormat;
                        // Puts three "0.00" values into the last three cash rows first, so they
                        // read zero when no USD row is present.
                        values.add(df.format(0));
                        values.add(df.format(0));
                        values.add(df.format(0));
                        // The offset is the row count minus three, so the values land in the last
                        // three rows; with 8 rows they go into rows 5, 6 and 7.
                        fillCashValues(values, cashInfoValues.size() - values.size());

                        List<Double> positives = new Vector<>();
                        positives.add(Double.valueOf(0));
                        positives.add(Double.valueOf(0));
                        // setLevel selects row j, and the getters below read that row.
                        for (int j = 0; j < level; j++) {
                            _data.setLevel(j);
                            // Only rows whose account is "USD", ignoring case, are shown. If
                            // several match, each one overwrites the same three rows, so the last
                            // one wins.
                            if (_data.getAccount().equalsIgnoreCase("USD")) {
                                List<String> currencyTest = new Vector<>();
                                // Each amount is formatted on its own, so one failing getter gives
                                // "N/A" in its row without losing the other two.
                                try {

                                    currencyTest.add(EnterpriseConstants.twoDecimalFormat.format(_data.getCost()));

                                } catch (Exception e) {
                                    currencyTest.add("N/A");
                                }
                                try {

                                    currencyTest.add(EnterpriseConstants.twoDecimalFormat.format(_data.getPnl()));

                                } catch (Exception e) {
                                    currencyTest.add("N/A");
                                }
                                try {

                                    currencyTest.add(EnterpriseConstants.twoDecimalFormat.format(_data.getMarketValue()));

                                } catch (Exception e) {
                                    currencyTest.add("N/A");
                                }
                                fillCashValues(currencyTest, cashInfoValues.size() - currencyTest.size());

                            }
                        }
                        // Runs once per result, even when no row matched.
                        progressDialog.dismiss();
                    }
                });
            }
        }

        @Override
        public void onFailure(final TradeRequest request, final Exception exception) {
            EnterprisePortfolioActivity.super.onRequestFailed(request, exception);
        }
    };

    /**
     * The whole screen is built only when the application reports a server address; otherwise the
     * user is sent back to the main menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MWinner mApplication = (MWinner) getApplication();
        String account = mApplication.getServerAddress();
        if (account != null) {
            this.setContentView(R.layout.enterprise_portfolio);

            this.setTitleText(getString(R.string.home_menu_enterprise_portfolio));

            // The title bar refresh button reaches onClick, which re-sends the request for the
            // current tab.
            this.titleBar.showButton(R.id.button_refresh);

            this.methodText = (TextView) this.findViewById(R.id.text_view_method);
            // The label reads real-time when logged in and delayed otherwise, matching
            // loadPositions, which picks real-time or delayed quote URLs on the same condition.
            if (mApplication.isLoggedIn()) {
                this.methodText.setText(R.string.real_time);
            } else {
                this.methodText.setText(R.string.delay_15_mins);
            }

            this.lastUpdateText = (TextView) this.findViewById(R.id.text_view_last_update);

            this.stockLayout = this.findViewById(R.id.layout_stock);

            this.stockToggle = (ToggleButton) this.findViewById(R.id.button_stock);
            this.cashToggle = (ToggleButton) this.findViewById(R.id.button_cash);

            this.stockToggle.setOnClickListener(this);
            this.cashToggle.setOnClickListener(this);

            // The adapter gets this activity as a click listener, so the buy and sell buttons in
            // its rows land in onClick.
            this.stockAdapter = new PortfolioStockAdapter(EnterprisePortfolioActivity.this, stockPositions, this.settings, this);
            this.stockListView = (ListView) this.findViewById(R.id.list_view_stock);
            this.stockListView.setAdapter(this.stockAdapter);

            this.currencyAdapter = new PortfolioCurrencyAdapter(EnterprisePortfolioActivity.this, currencyCashList);
            this.currencyListView = (ListView) this.findViewById(R.id.list_view_currency);
            this.currencyListView.setAdapter(this.currencyAdapter);

            LinearLayout container = (LinearLayout) this.findViewById(R.id.layout_cash_container);
            LayoutInflater inflater = LayoutInflater.from(this);

            // One label and value row is inflated per label id. Only the value TextView is kept,
            // in the same order, which sets up the index mapping used by fillCashValues.
            for (int i = 0; i < EnterpriseConstants.portfolioLabelIds.length; i++) {
                View view = inflater.inflate(R.layout.enterprise_portfolio_cash_info_item, null);
                TextView labelText = (TextView) view.findViewById(R.id.text_view_cash_info_label);
                labelText.setText(EnterpriseConstants.portfolioLabelIds[i]);
                TextView valueText = (TextView) view.findViewById(R.id.text_view_cash_info_value);
                this.cashInfoValues.add(valueText);
                container.addView(view);
            }

            Animation slideInHorizontalNext = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_next);
            Animation slideOutHorizontalNext = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_next);
            Animation slideInHorizontalPrevious = AnimationUtils.loadAnimation(this, R.anim.slide_in_horizontal_previous);
            Animation slideOutHorizontalPrevious = AnimationUtils.loadAnimation(this, R.anim.slide_out_horizontal_previous);
            ValleTroViewFlipper flipper = (ValleTroViewFlipper) this.findViewById(R.id.view_flipper_cash);
        } else {
            // Reached when no server address is set, leaving every view field null.
            AppUtils.openMainMenu(this, 101, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The receiver is registered for the position, cash and currency-cash actions each time the
     * activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        listen(receiver, "com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_POSITION_RESPONSE", "com.valletro.abci.hk.action.EBROKER_CASH_RESPONSE",
                "com.valletro.abci.hk.action.TOPTRADER_CASH_RESPONSE", "com.valletro.abci.hk.action.TOPTRADER_CURRENCY_CASH_RESPONSE");
    }

    /**
     * Reopens the tab stored by switchTab and requests fresh data for it on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (((MWinner) getApplication()).getServerAddress() != null) {
            switchTab(service.getCount());
        }
    }

    /**
     * Writes formatted values into the cash-info rows. An offset of 0 writes value i into row i
     * for as many values as there are, and leaves the other rows alone. A positive offset starts
     * writing at that row. A negative offset, or a null list with offset 0, changes nothing. The
     * exact text "-2,147,483,648.00" is shown as "N/A" in both branches.
     */
    public void fillCashValues(List<String> cashValues, int offset) {
        if (offset == 0) {
            if (cashValues != null && cashInfoValues != null) {
                for (int i = 0; i < cashInfoValues.size(); i++) {
                    if ((i) < cashValues.size()) {
                        if ("-2,147,483,648.00".equals(cashValues.get(i))) {
                            this.cashInfoValues.get(i).setText("N/A");
                        } else {
                            this.cashInfoValues.get(i).setText(cashValues.get(i));
                        }
                    }
                }
            }
        } else if (offset >  0) {
            // Values are written from the offset onwards; earlier texts are shifted down
            int j = 0;
            // Before row i gets its new value, its old text is copied to row i plus the value
            // count, if that row exists. With 8 rows, 3 values and offset 2: row 2's old text goes
            // to row 5, and rows 2, 3 and 4 get the values. When offset plus the value count
            // equals the row count, as in the callbacks, nothing is copied.
            for (int i = offset; i < cashInfoValues.size(); i++) {
                if ((cashValues.size() + i) < cashInfoValues.size()) {
                    cashInfoValues.get(cashValues.size() + i).setText(cashInfoValues.get(i).getText());
                }
                if (j < cashValues.size()) {
                    if ("-2,147,483,648.00".equals(cashValues.get(j))) {
                        this.cashInfoValues.get(i).setText("N/A");
                    } else {
                        this.cashInfoValues.get(i).setText(cashValues.get(j));
                    }
                    j++;
                }
            }

        }
    }

    /**
     * Case-sensitive exact match, so "hk" or null give false.
     */
    public boolean isHongKong(String value) {
        if ("HK".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the values from the first row down.
     */
    public void showCashInfo(List<String> cashValues) {
        fillCashValues(cashValues, 0);
    }

    /**
     * Saves the tab first, so onStart and the refresh button reopen it. Then it updates the
     * toggles and sends that tab's request. Tab 0 asks for positions and tab 1 for cash. Any other
     * value is only saved. The stock and cash views must exist, so this needs the full setup in
     * onCreate.
     */
    public void switchTab(int tab) {
        service.setCount(tab);
        SettingsStore.savePortfolioTab(this, service);
        switch (tab) {
            case 0:
                this.stockToggle.setChecked(true);
                this.cashToggle.setChecked(false);
                this.stockLayout.setVisibility(View.VISIBLE);
                // Dismissed by the callbacks or the receiver once the result is shown.
                progressDialog.show();

                this.lastUpdateText.setText(getString(R.string.loading));
                // Shown again by onDataReceived once quotes arrive.
                this.methodText.setVisibility(View.GONE);

                TradeRequest positionRequest = this.getWebServer().createRequest(this.positionCallback);
                // The language setting indexes languageCodes and is sent upper-cased.
                positionRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
                positionRequest.setProperty(0, getAccountNo());
                positionRequest.setProperty(1, getSessionId());
                positionRequest.setProperty(54, getLoginId());
                positionRequest.setProperty(151, "");
                positionRequest.setProperty(25, getAccountType());
                positionRequest.setProperty(20, "MB");

                // The response reaches positionCallback.
                this.sendRequest((short) 509, positionRequest);
                break;
            case 1:
                this.stockToggle.setChecked(false);
                this.cashToggle.setChecked(true);
                this.stockLayout.setVisibility(View.INVISIBLE);
                progressDialog.show();

                TradeRequest cashRequest = this.getWebServer().createRequest(this.cashCallback);
                cashRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
                cashRequest.setProperty(0, getAccountNo());
                cashRequest.setProperty(1, getSessionId());
                cashRequest.setProperty(54, getLoginId());
                cashRequest.setProperty(400, "***");
                cashRequest.setProperty(25, getAccountType());
                cashRequest.setProperty(20, "MB");

                TradeRequest currencyCashRequest = this.getWebServer().createRequest(this.currencyCashCallback);
                currencyCashRequest.setProperty(2, ResourceMappings.languageCodes[settings.getLanguage()].toUpperCase());
                currencyCashRequest.setProperty(0, getAccountNo());
                currencyCashRequest.setProperty(1, getSessionId());
                currencyCashRequest.setProperty(54, getLoginId());
                currencyCashRequest.setProperty(25, getAccountNo());
                currencyCashRequest.setProperty(20, "MB");

                // Only the cash request is sent here, and its result reaches cashCallback.
                this.sendPackets(new short[]{507}, new TradeRequest[]{cashRequest});
                break;
            default:
                break;
        }
    }

    /**
     * Parses quote responses for modes "57" and "56" into MarketQuote2 lists and passes other
     * modes to the base class. Both parsers split only the first group by the group separator,
     * then split it into rows. Only the first column of each row is used, and it is split into
     * cells read in a fixed order. An empty or null response gives an empty list. A row with no
     * cells ends parsing early and returns the rows parsed so far.
     */
    @Override
    public List<?> requestData(String mode, String response) {
        List<MarketQuote2> values;
        if (mode.equals("57")) {
            // Mode "57" text is decoded from UTF-8 before the empty check, and its issuer cell is
            // HTML-unescaped below.
            response = AppUtils.decodeUtf8(response);
            values = new Vector<>();
            if (response == null || response.equals("")) {
                return values;
            }
            Tokenizer2 items = Tokenizers.tokenize(response, String.valueOf(groupSeparator));
            items = Tokenizers.tokenize(items.nextToken(), String.valueOf(rowSeparator));
            while (items.hasMoreTokens()) {
                Tokenizer2 block = Tokenizers.tokenize(items.nextToken(), String.valueOf(columnSeparator));

                Tokenizer2 t = Tokenizers.tokenize(block.nextToken(), String.valueOf(cellSeparator));
                if (!t.hasMoreTokens()) {
                    return values;
                }
                MarketQuote2 quote = new MarketQuote2();
                quote.setRecordId(t.nextToken());
                // Only the part before the first dot is kept as the key, so "0700.HK" becomes
                // "0700". onDataReceived matches keys against position units on this basis.
                String symbol = t.nextToken();
                if (symbol.contains(".")) {
                    symbol = Tokenizers.tokenize(symbol, ".").nextToken();
                }
                quote.setKey(symbol);
                quote.setIssuer(AppUtils.unescapeHtml(t.nextToken()));
                quote.setTimestamp(t.nextToken());
                quote.setTimeText(t.nextToken());
                quote.setSubType(t.nextToken());
                quote.setProductType(t.nextToken());
                quote.setHigh(t.nextToken());
                quote.setExchange(t.nextToken());
                quote.setChange(t.nextToken());
                quote.setLastPrice(t.nextToken());
                quote.setUnits(t.nextToken());
                quote.setLow(t.nextToken());
                quote.setOpen(t.nextToken());
                quote.setVolume(t.nextToken());
                // The cell order is positional, so cells without a setter must still be read to
                // keep the later cells aligned.
                t.nextToken();
                t.nextToken();
                quote.setExpiry(t.nextToken());
                quote.setLimitUp(t.nextToken());
                quote.setLimitDown(t.nextToken());
                t.nextToken();
                quote.setTurnover(t.nextToken());
                quote.setLastTradeTime(t.nextToken());
                quote.setPrevClose(t.nextToken());
                quote.setPrice(t.nextToken());
                quote.setBidSize(t.nextToken());
                quote.setBidPrice(t.nextToken());
                quote.setAskPrice(t.nextToken());
                quote.setTotalQuantity(t.nextToken());
                quote.setQuantity(t.nextToken());
                // The change is price minus previous close, for example 10.50 and 10.00 give 0.5
                // and 5 percent with sign "+". If either value fails to parse, both stay 0 and no
                // sign is set.
                float diff = 0.0f;
                try {
                    diff = Float.parseFloat(quote.getPrice()) - Float.parseFloat(quote.getPrevClose());
                } catch (Exception ignored) {
                }
                if (diff > 0.f) {
                    quote.setSign("+");
                }
                float cp = 0.0f;
                try {
                    cp = diff / Float.parseFloat(quote.getPrevClose()) * 100;
                } catch (Exception ignored) {
                }
                quote.setPriceChange(AppUtils.formatFixed(diff, -1));
                quote.setRateOfReturn(AppUtils.formatFixed(cp, -1));
                quote.setPriceDiff(diff);
                values.add(quote);
            }
            return values;
        } else if (mode.equals("56")) {
            values = new Vector<>();
            if (response == null || response.equals("")) {
                return values;
            }
            Tokenizer2 items = Tokenizers.tokenize(response, String.valueOf(groupSeparator));
            items = Tokenizers.tokenize(items.nextToken(), String.valueOf(rowSeparator));

            while (items.hasMoreTokens()) {
                Tokenizer2 block = Tokenizers.tokenize(items.nextToken(), String.valueOf(columnSeparator));

                Tokenizer2 t = Tokenizers.tokenize(block.nextToken(), String.valueOf(cellSeparator));
                if (!t.hasMoreTokens()) {
                    return values;
                }
                MarketQuote2 quote = new MarketQuote2();
                quote.setRecordId(t.nextToken());
                String symbol = t.nextToken();
                if (symbol.contains(".")) {
                    symbol = Tokenizers.tokenize(symbol, ".").nextToken();
                }
                quote.setKey(symbol);
                quote.setIssuer(t.nextToken());
                quote.setTimestamp(t.nextToken());
                quote.setBid(t.nextToken());
                quote.setAsk(t.nextToken());
                quote.setLastPrice(t.nextToken());
                quote.setTitle(t.nextToken());
                quote.setMarket(t.nextToken());
                quote.setCategory(t.nextToken());
                quote.setCurrency(t.nextToken());
                quote.setLimitUp(t.nextToken());
                quote.setLimitDown(t.nextToken());
                quote.setStatusCode(t.nextToken());
                quote.setLastTradeTime(t.nextToken());
                quote.setPrevClose(t.nextToken());
                quote.setPrice(t.nextToken());
                quote.setBidSize(t.nextToken());
                quote.setBidPrice(t.nextToken());
                quote.setAskPrice(t.nextToken());
                quote.setQuantity(t.nextToken());
                quote.setSpread(t.nextToken());
                quote.setOpenPrice(t.nextToken());
                float diff = 0.0f;
                try {
                    diff = Float.parseFloat(quote.getPrice()) - Float.parseFloat(quote.getPrevClose());
                } catch (Exception ignored) {
                }
                if (diff > 0.f) {
                    quote.setSign("+");
                }
                float cp = 0.0f;
                try {
                    cp = diff / Float.parseFloat(quote.getPrevClose()) * 100;
                } catch (Exception ignored) {
                }
                quote.setPriceChange(AppUtils.formatFixed(diff, -1));
                quote.setRateOfReturn(AppUtils.formatFixed(cp, -1));
                quote.setPriceDiff(diff);
                // The ratio is price over last price, for example 12 over 10 gives 1.2. It stays 0
                // if parsing fails.
                float pr = 0.0f;
                try {
                    pr = Float.parseFloat(quote.getPrice()) / Float.parseFloat(quote.getLastPrice());
                } catch (Exception ignored) {
                }
                quote.setPriceRatio(AppUtils.formatFixed(pr, -1));
                // getChangeRate is read without being set from a cell here, so its value depends
                // on MarketQuote2 itself. A parse failure leaves 0.
                float cps = 0.0f;
                try {
                    cps = Float.parseFloat(quote.getChangeRate()) / Float.parseFloat(quote.getPrice()) * 100;
                } catch (Exception ignored) {
                }
                quote.setChangePct(AppUtils.formatFixed(cps, -1));
                quote.setMarketType("US");
                values.add(quote);
            }
            return values;
        }

        // Modes other than "56" and "57" are parsed by the base activity.
        return super.requestData(mode, response);
    }

    /**
     * Merges quote results into the position rows. Any non-empty result shows the first quote's
     * priceChange as the last-update text. Mode "60" may start mode "57" requests. Modes "23" and
     * "2" match quotes by numeric code, and modes "56" and "57" by trimmed upper-case symbol.
     */
    @Override
    public void onDataReceived(String mode, List<?> values) {

        if (values.size() != 0) {
            MarketQuote2 statusQuote = (MarketQuote2) values.get(0);
            this.lastUpdateText.setText(statusQuote.getPriceChange());
            this.methodText.setVisibility(View.VISIBLE);
        }

        if (mode.equals("60")) {
            if (values != null && values.size() > 0) {
                MarketQuote2 quote = (MarketQuote2) values.get(0);
                ChartSettings settings = ((MWinner) super.getApplication()).getUserInfo();

                // Each user-info flag equal to 1 starts a separate mode "57" request: height for
                // the buy ids and depth for the sell ids. Both also need a positive count on the
                // first quote.
                if (settings != null && settings.getHeight() == 1 && quote.getCount() > 0) {
                    BaseActivity.RequestTask rfs = new BaseActivity.RequestTask();
                    rfs.execute(new String[]{"57", DataFeed.getDelayAQuoteUrl(settings, this.settings.getLanguage(), buyStockIds, true)});
                }

                if (settings != null && settings.getDepth() == 1 && quote.getCount() > 0) {
                    BaseActivity.RequestTask rfs = new BaseActivity.RequestTask();
                    rfs.execute(new String[]{"57", DataFeed.getDelayAQuoteUrl(settings, this.settings.getLanguage(), sellStockIds, false)});
                }
            }
        }

        // Modes "23" and "2" carry the numeric-code quotes requested by loadPositions.
        if (mode.equals("23") || mode.equals("2")) {
            if (values != null && values.size() > 0) {
                Map<Integer, MarketQuote2> valuesMap = new HashMap<>();
                for (int i = 0; i < values.size(); i++) {
                    MarketQuote2 quote = (MarketQuote2) values.get(i);
                    // Keys are parsed to integers so leading zeros do not matter, for example key
                    // "00700" and unit "700" both map to 700.
                    valuesMap.put(Integer.parseInt(quote.getKey()), quote);
                }

                for (int i = 0; i < stockPositions.size(); i++) {
                    Event event = stockPositions.get(i);
                    MarketQuote2 quote = null;
                    try {
                        // A quote is looked up when the market contains "HK" or the unit is five
                        // characters long. A non-numeric unit throws, and the row is left without
                        // a quote.
                        if (event.getDetail().contains("HK")) {
                            quote = valuesMap.get(Integer.parseInt(event.getUnit()));
                        } else if (event.getUnit().length() == 5) {
                            quote = valuesMap.get(Integer.parseInt(event.getUnit()));
                        }
                    } catch (Exception e) {
                        quote = null;
                    }
                    if (quote == null) {
                        if ("US".equals(event.getDetail())) {
                            continue;
                        }
                    } else {
                        // A matched row gets price, change, change percent, sign and numeric
                        // change, which the stock adapter reads from these Event fields.
                        event.setTitle(quote.getPrice());
                        event.setAuthor(quote.getPriceChange());
                        event.setSource(quote.getRateOfReturn());
                        event.setSummary(quote.getSign());
                        event.setScore(quote.getPriceDiff());
                    }
                }
            } else {
                // Runs when modes "23" or "2" return no quotes; the rows keep their old values and
                // the last-update text is cleared.
                for (int i = 0; i < stockPositions.size(); i++) {
                    Event event = stockPositions.get(i);
                    boolean isHk = false;
                    try {
                        int parseResult = Integer.parseInt(event.getUnit());
                        isHk = true;
                    } catch (Exception ignored) {
                    }
                    if (!isHk) {
                        event.getDetail().equals("US");
                    }
                }
                this.lastUpdateText.setText("");
                this.methodText.setVisibility(View.GONE);
            }
        } else {
            // Modes other than "23", "2", "56" and "57", or empty results, return here without
            // refreshing the list.
            if (!mode.equals("56") && !mode.equals("57") || values == null || values.size() <= 0) {
                return;
            }
            Map<String, MarketQuote2> valuesMap = new HashMap<>();
            for (int i = 0; i < values.size(); i++) {
                MarketQuote2 quote = (MarketQuote2) values.get(i);
                // Trimming and upper-casing both sides lets " aapl" match "AAPL".
                valuesMap.put(quote.getKey().trim().toUpperCase(), quote);
            }

            for (int i = 0; i < stockPositions.size(); i++) {
                Event event = stockPositions.get(i);
                MarketQuote2 quote = null;
                try {
                    quote = valuesMap.get(event.getUnit().trim().toUpperCase());
                } catch (Exception e) {
                    quote = null;
                }
                if (quote != null) {
                    // Only mode "57" quotes also replace the row's venue with the issuer name.
                    if (mode.equals("57")) {
                        event.setVenue(quote.getIssuer());
                    }

                    event.setTitle(quote.getPrice());
                    event.setAuthor(quote.getPriceChange());
                    event.setSource(quote.getRateOfReturn());
                    event.setSummary(quote.getSign());
                    event.setScore(quote.getPriceDiff());
                }
            }
        }
        // One refresh covers all the rows updated above.
        this.stockAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds stockPositions from a position result and requests quotes for its numeric symbols.
     * With no rows it clears the status, refreshes the empty list and returns. With only
     * non-numeric symbols it shows the rows without asking for quotes.
     */
    private void loadPositions(SeriesData _data) {
        int level = _data.getCount();

        this.stockPositions.clear();

        buyStockIds.clear();
        sellStockIds.clear();

        List<Integer> hkIds = new Vector<>();
        List<String> usIds = new Vector<>();

        // Zero rows ends the load here, since no quotes are needed.
        if (level == 0) {
            progressDialog.dismiss();
            this.lastUpdateText.setText("");
            this.methodText.setVisibility(View.GONE);
            this.stockAdapter.notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < level; i++) {
            _data.setLevel(i);
            Event event = new Event();
            // Each Event takes its fields from row i: venue from the tail, symbol unit from the
            // head, market from the trail.
            event.setVenue(_data.getTail());
            event.setUnit(_data.getHead());
            event.setStartTime(_data.getLength());
            event.setEndTime(_data.getPoint(3));
            event.setDetail(_data.getTrail());
            this.stockPositions.add(event);

            // Numeric heads such as "700" are taken as code-based symbols for the quote request.
            // Any head that fails to parse, such as "AAPL", goes to the other list.
            try {
                int symbol = Integer.parseInt(_data.getHead());
                hkIds.add(symbol);
            } catch (Exception e) {
                String symbol = _data.getHead();
                usIds.add(symbol);
            }
        }

        MWinner mApplication = (MWinner) getApplication();
        mApplication.getUserInfo();
        // A new task is created for every load, so each position result makes its own quote
        // request.
        requestTask = new BaseActivity.RequestTask();

        if (hkIds.size() > 0) {
            if (mApplication.isLoggedIn()) {
                // Quotes are requested in batches of 20 symbols
                int size = (hkIds.size() / 20) + 1;
                // With 45 ids, size is 3 and the batches are ids 0–20, 20–40 and 40–45. Slot 0
                // holds the mode, so the array has one more slot than the batch count.
                String[] hkRequests = new String[size + 1];
                // "23" is the mode that onDataReceived matches for these real-time results.
                hkRequests[0] = "23";
                for (int i = 0; i < size; i++) {
                    int start = i * 20;
                    int end = (i + 1) * 20;
                    if (end > hkIds.size()) {
                        end = hkIds.size();
                    }
                    List<Integer> subList = hkIds.subList(start, end);
                    hkRequests[i + 1] = DataFeed.getRealTimeWatchListUrl((MWinner) getApplication(), subList, settings.getLanguage(), false);
                }

                requestTask.execute(hkRequests);
            } else {
                // Without login, all ids go in one delayed request under mode "2", which
                // onDataReceived handles the same way as "23".
                requestTask.execute(new String[]{"2", DataFeed.getDelayWatchListUrl((MWinner) getApplication(), hkIds, settings.getLanguage())});
            }
        } else if (usIds.size() > 0) {
            progressDialog.dismiss();
            this.lastUpdateText.setText("");
            this.stockAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Routes the tab toggles, the per-row buy and sell buttons, the refresh button and anything
     * else to the base class.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.button_stock:
                switchTab(0);
                return;
            case R.id.button_cash:
                switchTab(1);
                return;
            case R.id.button_portfolio_buy:
                // The button tag must be an Integer row index into stockPositions, so the order of
                // the list and the adapter's rows must match.
                int buyPosition = (Integer) v.getTag();
                Event buyEvent = this.stockPositions.get(buyPosition);
                bundle = new Bundle();
                // A Hong Kong row with a numeric unit passes the code as an int "symbol". If the
                // unit is not numeric, it falls back to the message and exchange code extras that
                // other markets use.
                if (isHongKong(buyEvent.getDetail())) {
                    try {
                        bundle.putInt("symbol", Integer.parseInt(buyEvent.getUnit()));
                    } catch (Exception ignored) {
                        bundle.putString("message", buyEvent.getUnit().trim());
                        bundle.putString("exchange_code", buyEvent.getDetail());
                    }
                } else {
                    bundle.putString("message", buyEvent.getUnit().trim());
                    if (buyEvent.getDetail().equalsIgnoreCase("CN")) {
                        // For "CN" rows, a six-digit code starting with "6" goes to "SHA", for
                        // example "600000", and every other code, such as "000001", goes to "SZA".
                        if (buyEvent.getUnit().length() == 6 && buyEvent.getUnit().startsWith("6")) {
                            bundle.putString("exchange_code", "SHA");
                        } else {
                            bundle.putString("exchange_code", "SZA");
                        }
                    } else {
                        // Other markets pass their market text as the exchange code unchanged.
                        bundle.putString("exchange_code", buyEvent.getDetail());
                    }
                }
                // The trading screen is told the side through "is_buy"; the sell case below builds
                // the same bundle with false.
                bundle.putBoolean("is_buy", true);
                AppUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle);
                return;
            case R.id.button_portfolio_sell:
                int sellPosition = (Integer) v.getTag();
                Event sellEvent = this.stockPositions.get(sellPosition);
                bundle = new Bundle();
                if (isHongKong(sellEvent.getDetail())) {
                    try {
                        bundle.putInt("symbol", Integer.parseInt(sellEvent.getUnit()));
                    } catch (Exception ignored) {
                        bundle.putString("message", sellEvent.getUnit().trim());
                        bundle.putString("exchange_code", sellEvent.getDetail());
                    }
                } else {
                    bundle.putString("message", sellEvent.getUnit().trim());
                    if (sellEvent.getDetail().equalsIgnoreCase("CN")) {
                        if (sellEvent.getUnit().length() == 6 && sellEvent.getUnit().startsWith("6")) {
                            bundle.putString("exchange_code", "SHA");
                        } else {
                            bundle.putString("exchange_code", "SZA");
                        }
                    } else {
                        bundle.putString("exchange_code", sellEvent.getDetail());
                    }
                }
                bundle.putBoolean("is_buy", false);
                AppUtils.startActivityWithExtras(this, EnterpriseTradingActivity.class, true, bundle);
                return;
            // Re-sends the request for the stored tab.
            case R.id.button_refresh:
                switchTab(service.getCount());
                return;
            default:
                super.onClick(v);
                return;
        }
    }

    /**
     * Receives position, cash and currency-cash results delivered as broadcasts. They use the same
     * display paths as the request callbacks but read their data from intent extras.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if (intentAction != null) {
                if (intentAction.equals("com.valletro.abci.hk.action.EBROKER_POSITION_RESPONSE") || intentAction.equals("com.valletro.abci.hk.action.TOPTRADER_POSITION_RESPONSE")) {
                    SeriesData data = (SeriesData) intent.getSerializableExtra("position");
                    // Message "130" shows the summary in a dialog and resets the stock tab to an
                    // empty state, without rebuilding the list. Any other message loads the
                    // positions.
                    if (data.getMessage().equals("130")) {
                        showMessageDialog(null, data.getSummary());
                        progressDialog.dismiss();
                        lastUpdateText.setText("");
                        methodText.setVisibility(View.GONE);
                        stockAdapter.notifyDataSetChanged();
                    } else {
                        loadPositions(data);
                    }
                } else if (intentAction.equals("com.valletro.abci.hk.action.EBROKER_CASH_RESPONSE")) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    // Fills the first three rows: account type, then bid and ask size formatted as
                    // buying power and withdrawable amounts.
                    QuoteData cashData = (QuoteData) intent.getSerializableExtra("cash_info");
                    double buyPower = cashData.getBid();
                    double withdrawable = cashData.getAskSize();
                    List<String> values = new Vector<String>();
                    values.add(EnterprisePortfolioActivity.super.getAccountType());

                    values.add(EnterpriseConstants.twoDecimalFormat.format(buyPower));
                    values.add(EnterpriseConstants.twoDecimalFormat.format(withdrawable));

                    String tmp = cashData.getSymbol();
                    showCashInfo(values);
                } else if (intentAction.equals("com.valletro.abci.hk.action.TOPTRADER_CASH_RESPONSE")) {
                    if (progressDialog != null) {
                        progressDialog.cancel();
                    }
                    QuoteData cashData = (QuoteData) intent.getSerializableExtra("cash_info");
                    double value = cashData.getBid();
                    String cashType = cashData.getExchange();
                    List<String> values = new Vector<String>();
                    // Fills the first three rows with account number, cash type and bid.
                    values.add(EnterprisePortfolioActivity.super.getAccountNo());
                    values.add(cashType);
                    values.add(EnterpriseConstants.twoDecimalFormat.format(value));
                    showCashInfo(values);
                } else if (intentAction.equals("com.valletro.abci.hk.action.TOPTRADER_CURRENCY_CASH_RESPONSE")) {
                    // The adapter is switched to show the available balance before its rows are
                    // rebuilt.
                    currencyAdapter.enableAvailableBalance();
                    PositionData data = (PositionData) intent.getSerializableExtra("currency_cash_info");
                    int level = data.getCount();
                    currencyCashList.clear();
                    // Each level becomes one row with the currency name, the formatted cost and
                    // the formatted available quantity.
                    for (int i = 0; i < level; i++) {
                        data.setLevel(i);
                        LinkItem item = new LinkItem();
                        item.setName(data.getAccount());
                        item.setValue(EnterpriseConstants.twoDecimalFormat.format(data.getCost()));
                        item.setCurrentAvailable(EnterpriseConstants.twoDecimalFormat.format(data.getQuantity()));
                        currencyCashList.add(item);
                        currencyAdapter.notifyDataSetChanged();
                    }
                    // Called once after all currency rows are added.
                    progressDialog.dismiss();
                }
            }
        }
    };
}
