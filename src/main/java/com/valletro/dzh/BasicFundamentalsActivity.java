/*
 * Shows fundamentals for one stock symbol across seven pages chosen by index 0-6. Pages 0-4 load
 * DataFeed URLs into a web view, page 5 lists related securities and page 6 lists related warrants
 * or CBBCs. onCreate resolves the symbol, binds the views, opens the page stored in the intent and
 * requests the quote header. Replies come back through RequestTask into onDataReceived, keyed by
 * opcode: "2" fills the name and symbol header, "34" refills stockList, and "35" is parsed into
 * callPutRows and bullBearRows. A new symbol from the number pad or a new spinner type re-runs
 * showPage, which reloads whichever page is current.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valletro.abci.hk.R;
import com.valletro.android.view.BasicFundamentalsCategoryBar;
import com.valletro.android.view.NumPadDialog;

import app.common.AppUtils;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.ui.adapter.RelatedSecuritiesAdapter;
import app.ui.adapter.RelatedWarrantsAdapter;
import app.quote.MarketQuote2;

import java.util.List;
import java.util.Vector;

/**
 * Serves as its own listener for the category bar and toggles, the number pad search, the type
 * spinner and the related securities list, so each callback reads and updates the shared fields
 * below.
 */
public class BasicFundamentalsActivity extends BaseActivity implements View.OnClickListener, NumPadDialog.OnSearchListener,
        AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {

    /**
     * Current stock code as text; it is set in onCreate and onSearch, goes into every page URL and
     * request, and is forwarded to the quote screens.
     */
    private String symbol;
    /**
     * Page shown, 0-6, matching the cases in showPage and the category buttons in onClick.
     */
    private int pageIndex = 0;
    /**
     * Spinner position passed to the earnings, profit and loss, and balance sheet URLs; the other
     * pages ignore it.
     */
    private int typeIndex = 0;
    /**
     * 0 shows warrants (call/put), 1 shows CBBCs (bull/bear); see setWarrantMode.
     */
    private int modeIndex = 0;

    private View inputView;
    /**
     * Created on the first tap of the input view and reused afterwards.
     */
    private NumPadDialog symbolDialog;

    private BasicFundamentalsCategoryBar categoryBar;
    private View typeLayout;
    private TextView typeText;
    private Spinner typeSpinner;

    private View titleLayout;
    private TextView symbolText;
    private TextView nameText;

    // Methods
    private View methodLayout;
    private TextView methodText;
    private TextView lastUpdateText;

    // Related Securities
    private View stockHeaderLayout;
    /**
     * Shared with stockAdapter, so it is cleared and refilled in place rather than replaced,
     * letting notifyDataSetChanged show the new rows.
     */
    private List<MarketQuote2> stockList;
    private RelatedSecuritiesAdapter stockAdapter;
    private ListView stockListView;

    // Related Warrants / CBBCs
    private List<String[]> callPutRows;
    /**
     * Same layout as callPutRows: bull entries in columns 0-2, bear entries in columns 3-5.
     */
    private List<String[]> bullBearRows;
    private RelatedWarrantsAdapter callPutAdapter;
    private RelatedWarrantsAdapter bullBearAdapter;
    private ListView warrantCbbcListView;

    // Profile / Earnings / Statistics / Profit Loss / Balance Sheet
    private WebView webView;
    private EditText symbolEditText;

    private View relatedWarrantLayout;
    private ToggleButton warrantToggle;
    private ToggleButton cbbcToggle;
    private TextView relatedWarrantsText;
    private TextView relatedCbbcsText;
    private TextView callText;
    private TextView putText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a server address the main menu opens with request code 101 and onCreate returns
        // before the layout or any field is set up.
        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        setContentView(R.layout.basic_fundamentals);

        super.initViews();

        Bundle b = getIntent().getBundleExtra("bundle");
        // The symbol comes from the "symbol" string in the "bundle" extra; failing that, from the
        // first recent code in settings; failing both, from the "00001" default set below.
        if ((b == null) || (b.getString("symbol") == null)) {
            if (settings.getRecentCodes()
                    .size() > 0) {
                // Concatenation with "" turns the stored recent code into text whatever its
                // element type.
                symbol = "" + settings.getRecentCodes()
                        .get(0);
            }
        } else {
            symbol = b.getString("symbol");
        }

        categoryBar = (BasicFundamentalsCategoryBar) findViewById(R.id.h_scroll_button_view_bar);
        categoryBar.setOnClickListener(this);

        symbolEditText = (EditText) findViewById(R.id.edit_text_input);
        symbolEditText.setOnClickListener(this);
        if (symbol == null) {
            symbol = "00001";
        }
        // Normalised against the "00000" pattern before it is displayed and before loadQuote
        // parses it as an integer.
        symbol = AppUtils.formatString(symbol, "00000");

        symbolEditText.setText(symbol);
        inputView = findViewById(R.id.view_input);
        inputView.setOnClickListener(this);

        typeSpinner = (Spinner) findViewById(R.id.spinner_type);

        String[] typeArray = getResources().getStringArray(R.array.basic_fundamentals_type);
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, typeArray);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(this);
        // typeIndex is still 0 here, so the first selection callback sees no change and does not
        // reload a page.
        typeSpinner.setSelection(typeIndex);

        typeLayout = findViewById(R.id.layout_type);
        typeLayout.setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.text_view_type);
        // The label mirrors the spinner entry; tapping typeLayout opens the spinner itself.
        typeText.setText(typeArray[typeIndex]);

        titleLayout = findViewById(R.id.layout_basic_fundamentals_title);
        titleLayout.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.text_view_name);
        symbolText = (TextView) findViewById(R.id.text_view_symbol);
        symbolText.setText(symbol);

        methodLayout = findViewById(R.id.layout_method);

        methodText = (TextView) findViewById(R.id.text_view_method);
        lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);

        stockHeaderLayout = findViewById(R.id.layout_stock_header);
        // Vector holding the related securities rows for page 5, shared with stockAdapter.
        stockList = new Vector<MarketQuote2>();
        stockAdapter = new RelatedSecuritiesAdapter(this, stockList, settings);
        stockListView = (ListView) findViewById(R.id.list_view_stock);
        ((MWinner) getApplication()).isLoggedIn();
        stockListView.setAdapter(stockAdapter);
        stockListView.setOnItemClickListener(this);

        callPutRows = new Vector<String[]>();
        bullBearRows = new Vector<String[]>();
        // Both adapters are built up front and setWarrantMode only swaps which one the list shows,
        // so each keeps its rows while the user toggles.
        callPutAdapter = new RelatedWarrantsAdapter(this, callPutRows, this);
        bullBearAdapter = new RelatedWarrantsAdapter(this, bullBearRows, this);
        warrantCbbcListView = (ListView) findViewById(R.id.list_view_warrant_cbbc);
        ((MWinner) getApplication()).isLoggedIn();

        webView = (WebView) findViewById(R.id.web_view_basic_fundamentals);
        webView.setVisibility(View.VISIBLE);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus();
        webView.requestFocusFromTouch();

        relatedWarrantLayout = findViewById(R.id.layout_related_warrant);

        warrantToggle = (ToggleButton) findViewById(R.id.button_warrant);
        warrantToggle.setOnClickListener(this);
        cbbcToggle = (ToggleButton) findViewById(R.id.button_cbbc);
        cbbcToggle.setOnClickListener(this);

        relatedWarrantsText = (TextView) findViewById(R.id.text_view_related_warrants);
        relatedCbbcsText = (TextView) findViewById(R.id.text_view_related_cbbcs);

        callText = (TextView) findViewById(R.id.text_view_call);
        putText = (TextView) findViewById(R.id.text_view_put);
        // Must run after the toggles and header texts are looked up, because setWarrantMode writes
        // to all of them.
        setWarrantMode(modeIndex);

        // showPage writes the index back to this same extra, so a later onCreate with this intent
        // reopens the last page shown.
        pageIndex = getIntent().getIntExtra("position", 0);
        showPage(pageIndex);

        // Runs after the symbol is normalised; the opcode "2" reply fills nameText and symbolText.
        loadQuote();
    }

    @Override
    public void onClick(View view) {
        // Handled ids return early; any other id falls through to BaseActivity's onClick.
        int id = view.getId();

        switch (id) {
            case R.id.layout_type:
                // The prompt follows the current page's title before the spinner is opened from
                // code.
                typeSpinner.setPromptId(ResourceMappings.basicFundamentalsTitles[pageIndex]);
                typeSpinner.performClick();
                return;
            case R.id.layout_basic_fundamentals_title: {
                Bundle b = new Bundle();
                b.putString("symbol", symbol);
                // Logged-in users go to TeletextActivity, others to QuoteActivity; the third
                // argument is true here, while onItemClick passes false.
                AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn()
                        ? TeletextActivity.class : QuoteActivity.class, true, b);
                return;
            }
            // Each category button maps to the page index of the same case in showPage.
            case R.id.button_bf_profile:
                showPage(0);
                return;
            case R.id.button_bf_earnings:
                showPage(1);
                return;
            case R.id.button_bf_statistics:
                showPage(2);
                return;
            case R.id.button_bf_profit_loss:
                showPage(3);
                return;
            case R.id.button_bf_balance_sheet:
                showPage(4);
                return;
            case R.id.button_bf_related_securities:
                showPage(5);
                return;
            case R.id.button_bf_related_warrants:
                showPage(6);
                return;
            case R.id.button_warrant:
                // Stored before switching, so the chosen mode is kept while the activity lives.
                modeIndex = 0;
                setWarrantMode(modeIndex);
                return;
            case R.id.button_cbbc:
                modeIndex = 1;
                setWarrantMode(modeIndex);
                return;
            case R.id.view_input:
                // The dialog reports the typed number through onSearch, which reloads the page and
                // quote.
                if (symbolDialog == null) {
                    symbolDialog = new NumPadDialog(this);
                    symbolDialog.setTitle(R.string.input_stock_symbol);
                    symbolDialog.setOnSearchListener(this);
                }

                symbolDialog.show();
                return;
            case R.id.text_view_symbol_1:
            case R.id.text_view_symbol_2:
            case R.id.text_view_symbol_3:
            case R.id.text_view_symbol_4:
            case R.id.text_view_symbol_5:
            case R.id.text_view_symbol_6: {
                // Deliberately local and shadowing the field, so tapping a symbol label opens
                // another screen without changing this page's symbol.
                String symbol = ((TextView) view).getText()
                        .toString();
                try {
                    // Used only as a numeric check: a label such as "00700" parses and opens the
                    // quote screen, while text such as "ABC" or an empty label throws and nothing
                    // opens.
                    Integer.parseInt(symbol);
                    Bundle b = new Bundle();
                    b.putString("symbol", symbol);

                    AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn()
                            ? TeletextActivity.class : QuoteActivity.class, true, b);
                } catch (Exception e) {
                    // Do Nothing
                }
                return;
            }
            default:
                break;
        }

        super.onClick(view);
    }

    /**
     * For mode 0 or 1 the selected toggle is checked and disabled so it cannot be tapped again,
     * the selected label gets the highlight colour, the column headers are renamed and the
     * matching adapter is attached; any other value changes nothing.
     */
    private void setWarrantMode(int mode) {
        switch (mode) {
            case 0:
                warrantToggle.setChecked(true);
                warrantToggle.setEnabled(false);
                cbbcToggle.setChecked(false);
                cbbcToggle.setEnabled(true);

                // Colour arrays are indexed by the theme number from settings.
                relatedWarrantsText.setTextColor(getResources().getColor(ResourceMappings.relatedWarrantSelectColors[settings.getTheme()]));
                relatedCbbcsText.setTextColor(getResources().getColor(ResourceMappings.relatedWarrantColors[settings.getTheme()]));

                callText.setText(R.string.basic_fundamentals_call);
                putText.setText(R.string.basic_fundamentals_put);

                // The call column uses the up/down scheme and the put column the down/up scheme,
                // each indexed by theme and then by the up/down colour setting.
                callText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
                putText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));

                warrantCbbcListView.setAdapter(callPutAdapter);
                break;
            case 1:
                warrantToggle.setChecked(false);
                warrantToggle.setEnabled(true);
                cbbcToggle.setChecked(true);
                cbbcToggle.setEnabled(false);

                relatedWarrantsText.setTextColor(getResources().getColor(ResourceMappings.relatedWarrantColors[settings.getTheme()]));
                relatedCbbcsText.setTextColor(getResources().getColor(ResourceMappings.relatedWarrantSelectColors[settings.getTheme()]));

                // The same two header views show bull and bear in CBBC mode.
                callText.setText(R.string.basic_fundamentals_bull);
                putText.setText(R.string.basic_fundamentals_bear);

                callText.setTextColor(getResources().getColor(ResourceMappings.upDownColorSchemes[settings.getTheme()][settings.getUpDownColor()]));
                putText.setTextColor(getResources().getColor(ResourceMappings.downUpColorSchemes[settings.getTheme()][settings.getUpDownColor()]));

                warrantCbbcListView.setAdapter(bullBearAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * Records the page in pageIndex and the intent, sets the title, shows only that page's views,
     * then loads it: pages 0-4 load a URL in the web view built from symbol and the display
     * settings, while pages 5 and 6 start a RequestTask. It ends by registering the page name from
     * the language layout suffix plus a fixed key; an index outside 0-6 returns before that.
     */
    private void showPage(int position) {
        // Stays empty only on the default branch, which returns before it is used.
        String titleKey = "";

        pageIndex = position;
        getIntent().putExtra("position", pageIndex);
        super.setTitleText(getString(ResourceMappings.basicFundamentalsTitles[pageIndex]));

        switch (position) {
            // Profile
            case 0:
                // The refresh button is shown only on page 5; every other page hides it.
                titleBar.hideButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(DataFeed.getBasicFundamentalsProfile(symbol, settings.getLanguage(), settings.getTheme(), settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_profile";
                break;
            // Earnings
            case 1:
                titleBar.hideButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                // The type selector is visible only on pages 1, 3 and 4, the ones whose URLs take
                // typeIndex.
                typeLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                // Re-run by onItemSelected when the type changes, so the web view reloads with the
                // new typeIndex.
                webView.loadUrl(DataFeed.getBasicFundamentalsEarnings(symbol, typeIndex, settings.getLanguage(), settings.getTheme(), settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_earnings";
                break;
            // Statistics
            case 2:
                titleBar.hideButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(DataFeed.getBasicFundamentalsStatistics(symbol, settings.getLanguage(), settings.getTheme(), settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_stat";
                break;
            // Profit Loss
            case 3:
                titleBar.hideButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                typeLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(DataFeed.getBasicFundamentalsProfitLoss(symbol, typeIndex, settings.getLanguage(), settings.getTheme(), settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_pl";
                break;
            // Balance Sheet
            case 4:
                titleBar.hideButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                typeLayout.setVisibility(View.VISIBLE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.loadUrl(DataFeed.getBasicFundamentalsBalanceSheet(symbol, typeIndex, settings.getLanguage(), settings.getTheme(), settings.getUpDownColor()));
                webView.setVisibility(View.VISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_balancesheet";
                break;
            // Related Securities
            case 5:
                titleBar.showButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                typeLayout.setVisibility(View.GONE);
                // Only this page shows the method and last update row that onDataReceived fills
                // for opcode "34".
                methodLayout.setVisibility(View.VISIBLE);
                stockHeaderLayout.setVisibility(View.VISIBLE);
                // The web view is hidden, not removed, so the layout stays the same between pages.
                webView.setVisibility(View.INVISIBLE);
                stockListView.setVisibility(View.VISIBLE);
                relatedWarrantLayout.setVisibility(View.INVISIBLE);
                ((MWinner) getApplication()).isLoggedIn();

                // The opcode "34" result arrives in onDataReceived, where it replaces stockList.
                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask.execute(new String[] { "34",
                    DataFeed.getAssociateStockUrl((MWinner) BasicFundamentalsActivity.super.getApplication(), settings.getLanguage(), symbol) });

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_relatedsecurities";
                break;
            // Related Warrants and Cbbcs
            case 6:
                titleBar.hideButton(R.id.button_refresh);

                categoryBar.selectCategory(pageIndex);
                typeLayout.setVisibility(View.GONE);
                methodLayout.setVisibility(View.GONE);
                stockHeaderLayout.setVisibility(View.GONE);
                webView.setVisibility(View.INVISIBLE);
                stockListView.setVisibility(View.INVISIBLE);
                // The warrant layout keeps whichever adapter setWarrantMode last attached while
                // the new rows load.
                relatedWarrantLayout.setVisibility(View.VISIBLE);
                ((MWinner) getApplication()).isLoggedIn();
                loadingDialog.show();
                requestTask = new RequestTask();
                // The opcode "35" result is split into call/put and bull/bear rows in
                // onDataReceived.
                requestTask.execute(new String[] { "35", DataFeed.getRelatedQuoteUrl(symbol) });

                titleKey = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "fun_warrantscbbc";
                break;
            default:
                return;
        }

        // titleKey is the layout suffix for the current language followed by a fixed page key,
        // such as the suffix plus "fun_profile" for page 0.
        AppUtils.noopContext(this, titleKey);
        super.setPageName(titleKey);
    }

    /**
     * Sends a one-symbol list to the delayed watch list URL under opcode "2". The symbol must be
     * numeric: "00005" is parsed to 5, while non-numeric text throws NumberFormatException before
     * any request is made.
     */
    private void loadQuote() {
        MWinner application = (MWinner) getApplication();
        List<Integer> symbols = new Vector<Integer>();
        symbols.add(Integer.parseInt(symbol));

        loadingDialog.show();
        requestTask = new RequestTask();
        requestTask.execute(new String[] { "2", DataFeed.getDelayWatchListUrl(application, symbols, settings.getLanguage()) });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reloads only when the position really changes, which also skips the callback fired when
        // the spinner is first set to position 0.
        if (typeIndex != position) {
            typeIndex = position;
            // The array is re-read so the label text matches the spinner entry at the new index.
            String[] typeArray = getResources().getStringArray(R.array.basic_fundamentals_type);
            typeText.setText(typeArray[typeIndex]);

            showPage(pageIndex);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The typed number becomes the new symbol, formatted as in onCreate, then the current page and
     * the header quote are reloaded; it always returns true.
     */
    @Override
    public boolean onSearch(int input) {
        symbol = "" + input;
        symbol = AppUtils.formatString(symbol, "00000");

        symbolEditText.setText(symbol);
        showPage(pageIndex);

        loadQuote();
        return true;
    }

    /**
     * Dispatches on the opcode chosen when the RequestTask was started: "2" for the header quote,
     * "34" for related securities, "35" for related warrants and CBBCs.
     */
    @Override
    public void onDataReceived(String opcode, List<?> data) {
        if (opcode.equals("2")) {
            if ((data != null) && (data.size() > 0)) {
                // Only the first quote is used, since loadQuote asks for one symbol.
                MarketQuote2 quote = (MarketQuote2) data.get(0);
                nameText.setText(quote.getIssuer());
                symbolText.setText(quote.getKey());
            }
        } else if (opcode.equals("34")) {
            // Cleared even when the reply is empty, so rows from the previous symbol do not stay
            // on screen.
            stockList.clear();
            if ((data != null) && (data.size() > 0)) {
                stockList.addAll((List<MarketQuote2>) data);
            }

            // The method text depends only on the first row's message: "D" shows the 15-minute
            // delay text, anything else the real-time-by-request text.
            if (stockList.size() > 0) {
                if (stockList.get(0)
                        .getMessage()
                        .equals("D")) {
                    methodText.setText(R.string.delay_15_mins);
                } else {
                    methodText.setText(R.string.real_time_by_request);
                }
                // The last update shown is whatever AppUtils.findLargestValue returns across all
                // rows.
                String time = AppUtils.findLargestValue(stockList);
                lastUpdateText.setText(time);
            }

            stockAdapter.notifyDataSetChanged();
        } else if (opcode.equals("35")) {
            callPutRows.clear();
            bullBearRows.clear();

            // An empty reply still notifies both adapters so both lists show as empty.
            if ((data == null) || (data.size() <= 0)) {
                callPutAdapter.notifyDataSetChanged();
                bullBearAdapter.notifyDataSetChanged();
                return;
            }

            // Each reply row is a list of strings: element 0 is a type label (call, put, bull or
            // bear, in any case) and the rest are values in groups of three.
            for (int i = 0; i < data.size(); i++) {
                List<String> row = (List<String>) data.get(i);
                // Starts at 0 for every reply row, so a row with an unknown label is filed as call
                // entries.
                int mode = 0;

                for (int j = 0; j < row.size(); j++) {
                    String value = row.get(j);

                    if (j == 0) {
                        value = value.toLowerCase();

                        if (value.equals("call")) {
                            mode = 0;
                        } else if (value.equals("put")) {
                            mode = 1;
                        } else if (value.equals("bull")) {
                            mode = 2;
                        } else if (value.equals("bear")) {
                            mode = 3;
                        }
                    } else {
                        // Three values per entry; call/bull fill columns 0-2, put/bear columns 3-5
                        int rowIndex = (j - 1) / 3;
                        // Worked example: j = 1 gives row 0, column 0; j = 3 gives row 0, column
                        // 2; j = 4 gives row 1, column 0. For a put row j = 5 gives row 1, column
                        // 1 + 3 = 4, so the nth call group and the nth put group share one
                        // String[6].
                        int colIndex = (j - 1) % 3;
                        String[] r = null;

                        switch (mode) {
                            case 0:
                                try {
                                    // When rowIndex is past the end, get throws, r stays null and
                                    // a fresh row is created below.
                                    r = callPutRows.get(rowIndex);
                                } catch (Exception e) {
                                    // Do Nothing
                                }

                                if (r == null) {
                                    r = new String[6];
                                }

                                r[colIndex] = value;

                                // rowIndex grows by at most one per group and every earlier index
                                // already exists, so add always places the new row at rowIndex.
                                if (rowIndex >= callPutRows.size()) {
                                    callPutRows.add(r);
                                } else {
                                    callPutRows.set(rowIndex, r);
                                }
                                break;

                            case 1:
                                // Put values go in the right half of the same row as the matching
                                // call values.
                                colIndex += 3;
                                try {
                                    r = callPutRows.get(rowIndex);
                                } catch (Exception e) {
                                    // Do Nothing
                                }

                                if (r == null) {
                                    r = new String[6];
                                }

                                r[colIndex] = value;

                                if (rowIndex >= callPutRows.size()) {
                                    callPutRows.add(r);
                                } else {
                                    callPutRows.set(rowIndex, r);
                                }
                                break;

                            case 2:
                                try {
                                    // Bull and bear rows build bullBearRows the same way call and
                                    // put rows build callPutRows.
                                    r = bullBearRows.get(rowIndex);
                                } catch (Exception e) {
                                    // Do Nothing
                                }

                                if (r == null) {
                                    r = new String[6];
                                }

                                r[colIndex] = value;

                                if (rowIndex >= bullBearRows.size()) {
                                    bullBearRows.add(r);
                                } else {
                                    bullBearRows.set(rowIndex, r);
                                }
                                break;

                            case 3:
                                // Bear values go in columns 3-5, beside the bull entry with the
                                // same index.
                                colIndex += 3;
                                try {
                                    r = bullBearRows.get(rowIndex);
                                } catch (Exception e) {
                                    // Do Nothing
                                }

                                if (r == null) {
                                    r = new String[6];
                                }

                                r[colIndex] = value;

                                if (rowIndex >= bullBearRows.size()) {
                                    bullBearRows.add(r);
                                } else {
                                    bullBearRows.set(rowIndex, r);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }

            // Both adapters are notified, whichever of them is attached at the moment.
            callPutAdapter.notifyDataSetChanged();
            bullBearAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MWinner) getApplication()).isLoggedIn();

        // Ignores negative positions before the adapter lookup.
        if (position < 0) {
            return;
        }

        // The tapped security's key is forwarded as the symbol, and the logged-in check picks the
        // target screen as in onClick.
        MarketQuote2 quote = stockAdapter.getItem(position);
        Bundle b = new Bundle();
        b.putString("symbol", quote.getKey());
        AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn()
                ? TeletextActivity.class : QuoteActivity.class, false, b);
    }
}
