/*
 * Shows the top-ten stock list for an industry picked from a spinner. onCreate requests the
 * industry list under method "5". When that list arrives, onDataReceived restores the last chosen
 * index from settings and selects it. A selection change then reaches onItemSelected, which stores
 * the index and requests the top-ten list under method "15". A "bundle" extra carrying an industry
 * name overrides the restored choice and requests that industry directly, and tapping a row opens
 * a quote screen for its symbol.
 */
package com.valletro.dzh;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.abci.hk.R;

import app.common.AppUtils;
import app.common.ChartSettingsStore;
import app.common.ResourceMappings;
import com.valletro.android.DataFeed;
import app.ui.adapter.IndustryTopTenAdapter;
import app.quote.CodeLabel;
import app.quote.MarketQuote2;

import java.util.List;
import java.util.Vector;

public class IndustryTopTenActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    private View typeLayout;
    private Spinner typeSpinner;
    private TextView typeText, methodText, lastUpdateText;
    private IndustryTopTenAdapter stockAdapter;
    private List<CodeLabel> industries;
    private ListView stockListView;
    private List<MarketQuote2> stocks;
    private ArrayAdapter<CodeLabel> industryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a server address no request URL can be built, so the screen hands over to the
        // main menu and skips all of the view setup below.
        if (((MWinner) getApplication()).getServerAddress() == null) {
            AppUtils.openMainMenu(this, 101, false);
            return;
        }

        setContentView(R.layout.industry_top_ten);
        super.initViews();

        // Both lists are handed to adapters and later refilled in place by onDataReceived, so they
        // must keep their identity; assigning new lists would leave the adapters showing the old
        // ones.
        industries = new Vector<CodeLabel>();
        stocks = new Vector<MarketQuote2>();
        stockAdapter = new IndustryTopTenAdapter(this, stocks, settings);
        stockListView = (ListView) findViewById(R.id.list_view_stock);
        ((MWinner) getApplication()).isLoggedIn();

        stockListView.setAdapter(stockAdapter);
        stockListView.setOnItemClickListener(this);

        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        typeSpinner.setPromptId(ResourceMappings.pageTitles[15]);

        industryAdapter = new ArrayAdapter<CodeLabel>(this, android.R.layout.simple_spinner_item, industries);
        industryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(industryAdapter);
        typeSpinner.setOnItemSelectedListener(this);
        typeLayout = findViewById(R.id.layout_type);
        typeLayout.setOnClickListener(this);
        typeText = (TextView) findViewById(R.id.text_view_type);
        methodText = (TextView) findViewById(R.id.text_view_method);
        lastUpdateText = (TextView) findViewById(R.id.text_view_last_update);

        loadingDialog.show();
        requestTask = new RequestTask();
        // The first argument is the method key that onDataReceived switches on; "5" marks the
        // industry list reply.
        requestTask.execute(new String[] { "5", DataFeed.getIndustryTopTenTypeListUrl(settings.getLanguage()) });

        String pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "industrytop10";
        AppUtils.noopContext(this, pageName);
        super.setPageName(pageName);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onDataReceived(String method, List<?> data) {
        if (method.equals("5")) { // Industry
            industries.clear();
            industries.addAll((List<CodeLabel>) data);

            if (industries.size() > 0) {
                // The saved industry index is kept in the column-width setting, which
                // onItemSelected writes. It resets to 0 when the list has shrunk: a saved 7 with 5
                // industries gives 7 > 4, so index 0 is used.
                int industryIndex = settings.getColumnWidth();
                if (industryIndex > industries.size() - 1) {
                    industryIndex = 0;
                }

                typeText.setText(industries.get(industryIndex).getLabel());
                industryAdapter.notifyDataSetChanged();
                // Setting the selection makes the spinner report it through onItemSelected, which
                // saves the index and requests that industry's top ten.
                typeSpinner.setSelection(industryIndex);
            }
            
            Bundle bundle = getIntent().getBundleExtra("bundle");
            if (bundle != null) {
                String industry = bundle.getString("industry_name");
                // When no label equals the requested name, index 0 is selected and an empty code
                // is sent, while the text still shows the requested name.
                int idx = 0;
                String code = "";

                if (industries != null) {
                    for (int i = 0; i < industries.size(); i++) {
                        CodeLabel codeLabel = industries.get(i);
                        if (industry.equals(codeLabel.getLabel())) {
                            idx = i;
                            code = codeLabel.getCode();
                            break;
                        }
                    }
                }

                typeSpinner.setSelection(idx);
                typeText.setText(industry);

                loadingDialog.show();
                requestTask = new RequestTask();
                requestTask.execute(new String[] { "15", DataFeed.getIndustryTopTenListUrl((MWinner) getApplication(), settings.getLanguage(), code) });
            }
        } else if (method.equals("15")) { // Top Ten
            // The list is cleared before refilling, so an empty or null reply leaves it empty
            // while the delay and update texts keep their previous values.
            stocks.clear();

            if (data != null && data.size() > 0) {
                stocks.addAll((List<MarketQuote2>) data);
            }

            if (stocks.size() > 0) {
                // Only the first row's message decides the label: "D" gives the 15-minute-delay
                // text, and anything else gives the real-time text.
                if (stocks.get(0).getMessage().equals("D")) {
                    methodText.setText(R.string.delay_15_mins);
                } else {
                    methodText.setText(R.string.real_time_by_request);
                }

                lastUpdateText.setText(AppUtils.findLargestValue(stocks));
            }

            stockAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
        case R.id.layout_type:
            typeSpinner.performClick();
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MWinner) getApplication()).isLoggedIn();

        // A negative position has no adapter row behind it, so nothing is opened.
        if (position < 0) {
            return;
        }

        MarketQuote2 stock = stockAdapter.getItem(position);
        Bundle bundle = new Bundle();
        bundle.putString("symbol", stock.getKey());
        // Logged-in users go to TeletextActivity and others to QuoteActivity; both receive the
        // row's key under "symbol".
        AppUtils.startActivityWithExtras(this, ((MWinner) getApplication()).isLoggedIn() ? TeletextActivity.class : QuoteActivity.class, false, bundle);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Persists the position so the next industry-list reply in onDataReceived can reselect it.
        settings.setColumnWidth(position);
        ChartSettingsStore.saveIndustryIndex(this, settings);

        typeText.setText(industries.get(position).getLabel());
        super.applyAdSettings(2, false);

        loadingDialog.show();
        requestTask = new RequestTask();
        // The request carries the code of the industry at the selected position, so the spinner
        // index and the industries list must stay aligned.
        requestTask.execute(new String[] { "15", DataFeed.getIndustryTopTenListUrl((MWinner) super.getApplication(), settings.getLanguage(), industries.get(position).getCode()) });

        String pageName = AppUtils.getLayoutSuffix(getApplication(), settings.getLanguage(), false, true, true) + "industrytop10";
        AppUtils.noopContext(this, pageName);
        super.setPageName(pageName);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
